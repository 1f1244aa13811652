/*
 * A full-screen dialog showing a title, an optional message, a positive and an optional negative
 * button, and a close icon. Callers fill the public fields through setData and the setters before
 * the first show, because onCreate copies them into the views only once, when the content is
 * built. Every click goes through onClick, which runs the matching listener and then dismisses.
 * The window is stretched to fill the screen, given a background color, and switched to immersive
 * mode with the status and navigation bars hidden.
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

public class BoyuNormalDialog extends Dialog implements View.OnClickListener{
    public CharSequence mTitle;

    public CharSequence mMessage;
    public String mPositiveText;
    public String mNegativeText;
    public OnDialogClickListener mOnDialogClickListener;
    public View.OnClickListener mOnCloseListener;
    /**
     * Stays null until onCreate looks it up, so setData can hide it only after the dialog has been
     * created.
     */
    public TextView mNegativeButton;
    public MovementMethod mMovementMethod;

    /**
     * Uses the QW_Common_Dialog theme when the caller gives none.
     */
    public BoyuNormalDialog(@NonNull Context context) {
        super(context, R.style.QW_Common_Dialog);
    }

    public BoyuNormalDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }


    /**
     * Any failure while setting the system UI flags is printed and ignored, so the dialog still
     * shows with visible bars.
     */
    private void hideStateBarAndNavigation(@NonNull Window window) {
        try {
            // 底部导航栏隐藏
            final int UI_OPTIONS =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN//这个标记使我们的显示内容会填充整个屏幕
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟导航栏
                            | View.SYSTEM_UI_FLAG_FULLSCREEN//隐藏状态栏
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;//在使用UI标记位SYSTEM_UI_FLAG_IMMERSIVE的基础上，增加SYSTEM_UI_FLAG_IMMERSIVE_STICKY。

            window.getDecorView().setSystemUiVisibility(UI_OPTIONS);//设置全面屏UI操作显示内容
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        // If the matching listener is null, each branch returns early, which leaves the dialog
        // open. Clicks on any other view also return without dismissing.
        if (view.getId() == R.id.qw_dialog_negative_text) {
            if (mOnDialogClickListener == null) {
                return;
            }
            mOnDialogClickListener.onNegativeClick();
        } else if (view.getId() == R.id.qw_dialog_positive_text) {
            if (mOnDialogClickListener == null) {
                return;
            }
            mOnDialogClickListener.onPositiveClick();
        } else if (view.getId() == R.id.qw_dialog_close_icon) {
            if (mOnCloseListener == null) {
                return;
            }
            mOnCloseListener.onClick(view);

        } else {
            return;
        }
        // Runs after the callback, so the callback still sees the dialog showing.
        this.dismiss();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boyu_common_dialog_layout);

        TextView titleView = findViewById(R.id.qw_dialog_title);
        titleView.setText(mTitle);


        TextView messageView = findViewById(R.id.qw_dialog_message);

        // A null or empty message removes the message view from the layout rather than leaving a
        // blank gap.
        if (TextUtils.isEmpty(mMessage)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(mMessage);
            messageView.setVisibility(View.VISIBLE);
        }

        if (mMovementMethod != null) {
            messageView.setMovementMethod(mMovementMethod);
        }

        TextView positiveButton = findViewById(R.id.qw_dialog_positive_text);
        mNegativeButton = findViewById(R.id.qw_dialog_negative_text);
        // An empty positive text keeps whatever label the layout already gives the button.
        if (!TextUtils.isEmpty(mPositiveText)) {
            positiveButton.setText(mPositiveText);
        }
        // With no negative text the button is hidden, leaving only the positive one.
        if (!TextUtils.isEmpty(mNegativeText)) {
            mNegativeButton.setText(mNegativeText);
        } else {
            mNegativeButton.setVisibility(View.GONE);
        }
        positiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        ImageView closeIcon = findViewById(R.id.qw_dialog_close_icon);
        closeIcon.setOnClickListener(this);


        // Zero decor padding together with MATCH_PARENT width and height lets the background color
        // cover the whole screen, with the content centered.
        Window window = this.getWindow();
        if (window != null) {
            hideStateBarAndNavigation(window);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
            window.setBackgroundDrawableResource(R.color.color_000000_a50);
        }


    }

    /**
     * These fields are read only in onCreate, so calling this after the dialog is created does not
     * change the text already shown. The one live effect is hiding the negative button when the
     * new text is empty. It never makes the button visible again.
     */
    public void setData(CharSequence title, CharSequence message, String positiveText, String negativeText) {
        this.mTitle = title;
        this.mMessage = message;
        this.mPositiveText = positiveText;
        this.mNegativeText = negativeText;
        if (TextUtils.isEmpty(mNegativeText) && mNegativeButton != null) {
            mNegativeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Takes effect only if set before onCreate, which applies it to the message view once.
     */
    public void setMessageTextMovementMethod(MovementMethod movementMethod) {
        this.mMovementMethod = movementMethod;
    }


    public void setOnCloseListener(View.OnClickListener onCloseListener) {
        this.mOnCloseListener = onCloseListener;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.mOnDialogClickListener = onDialogClickListener;
    }


    /**
     * Both callbacks run before the dialog dismisses itself.
     */
    public interface OnDialogClickListener {
        void onNegativeClick();

        void onPositiveClick();
    }

}
