/*
 * Shows a full-window dialog with a title, an optional message, positive and negative buttons and
 * a close icon. Callers set texts, the message movement method and listeners before the dialog is
 * created, because onCreate inflates the layout and copies these fields into the views only once.
 * Every tap goes through the single onClick. It calls the matching listener and then dismisses the
 * dialog. If that listener is absent, the dialog stays open.
 */
package com.quatero.cloudgame.widget.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatero.cloudgame.framework.R;

public class QWNormalDialog extends Dialog implements View.OnClickListener {

    public CharSequence mTitle;
    public CharSequence mMessage;
    public String mPositiveText;
    public String mNegativeText;
    public MovementMethod mMovementMethod;
    public View.OnClickListener mOnCloseListener;

    /**
     * Assigned in onCreate and null before that, which is why setData checks it before hiding it.
     */
    public TextView mNegativeButton;

    public interface OnDialogClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    /**
     * Shared by both buttons; while it is null, tapping either button neither calls anything nor
     * dismisses.
     */
    public OnDialogClickListener mOnDialogClickListener;

    public QWNormalDialog(@NonNull Context context) {
        super(context, R.style.QW_Common_Dialog);
    }

    public QWNormalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    private void hideStateBarAndNavigation(@NonNull Window window) {
        try {
            // Hides the navigation and status bars, and sticky immersive mode lets swiped-in bars
            // hide again by themselves. The layout flags lay the content out as if the bars were
            // absent, so it does not jump when they appear.
            int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

            window.getDecorView().setSystemUiVisibility(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores values that onCreate reads. After onCreate has run, only the hiding of the negative
     * button takes effect here, since no text view is updated.
     */
    public void setData(CharSequence title, CharSequence message, String positiveText, String negativeText) {
        this.mTitle = title;
        this.mMessage = message;
        this.mPositiveText = positiveText;
        this.mNegativeText = negativeText;
        if (TextUtils.isEmpty(mNegativeText)) {
            if (mNegativeButton != null) {
                mNegativeButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch returns before dismiss when its listener is missing. Ids that match no
        // branch are ignored.
        if (v.getId() == R.id.qw_dialog_negative_text) {
            if (mOnDialogClickListener == null) {
                return;
            }

            mOnDialogClickListener.onNegativeClick();
        }else if (v.getId() == R.id.qw_dialog_positive_text) {
            if (mOnDialogClickListener == null) {
                return;
            }

            mOnDialogClickListener.onPositiveClick();
        } else if (v.getId() == R.id.qw_dialog_close_icon) {
            if (mOnCloseListener == null) {
                return;
            }

            mOnCloseListener.onClick(v);
        } else {
            return;
        }

        // Reached only after a listener ran, so the callback sees the dialog still showing.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.qw_common_dialog_layout);

        TextView title = findViewById(R.id.qw_dialog_title);
        title.setText(mTitle);
        TextView message = findViewById(R.id.qw_dialog_message);
        // A null or empty message removes the view from layout with GONE, so it takes no space.
        if (TextUtils.isEmpty(mMessage)) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(mMessage);
            message.setVisibility(View.VISIBLE);
        }

        if (null != mMovementMethod) {
            message.setMovementMethod(mMovementMethod);
        }
        TextView positiveButton = findViewById(R.id.qw_dialog_positive_text);
        mNegativeButton = findViewById(R.id.qw_dialog_negative_text);
        // With empty positive text the button keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(mPositiveText)) {
            positiveButton.setText(mPositiveText);
        }

        // An empty negative text removes the button entirely, leaving only the positive button.
        if (!TextUtils.isEmpty(mNegativeText)) {
            mNegativeButton.setText(mNegativeText);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }

        positiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        ImageView closeIcon = findViewById(R.id.qw_dialog_close_icon);
        closeIcon.setOnClickListener(this);

        // Runs after setContentView. Without a window, none of the sizing below is applied.
        Window window = this.getWindow();
        if (window != null) {
            hideStateBarAndNavigation(window);
            // Zero decor padding together with MATCH_PARENT width and height makes the window
            // cover the whole screen; the colour resource then fills the area around the dialog
            // content.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.color_000000_a50);
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.mOnDialogClickListener = onDialogClickListener;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        this.mOnCloseListener = listener;
    }

    public void setMessageTextMovementMethod(MovementMethod movementMethod) {
        this.mMovementMethod = movementMethod;
    }
}
