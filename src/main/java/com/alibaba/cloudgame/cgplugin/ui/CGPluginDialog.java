/*
 * A confirmation dialog whose texts come from setData, which has to be called before the dialog is
 * first shown because onCreate reads them once while building views from
 * plugin_confirm_dialog_layout. The message view and the negative button are hidden when their
 * text is empty. The positive button keeps the layout's default text when none is given. onClick
 * sends taps to either of two listener kinds, set through the overloaded setOnDialogClickListener,
 * and dismisses the dialog after each listener call.
 */
package com.alibaba.cloudgame.cgplugin.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.cloudgame.plugin.R;

/**
 * 提示dialog
 */

public class CGPluginDialog extends Dialog implements View.OnClickListener {

    private CharSequence mTitle;
    private CharSequence mMessage;
    private String mPositiveText;
    private String mNegativeText;
    private OnDialogClickListener mOnDialogClickListener;
    private OnCofirmClickListener mOnCofirmClickListener;

    /**
     * Uses the CGPlugin_Dialog style unless the caller supplies a theme.
     */
    public CGPluginDialog(Context context) {
        this(context, R.style.CGPlugin_Dialog);
    }

    public CGPluginDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setData(CharSequence title, CharSequence message, String positiveText, String negativeText) {
        mTitle = title;
        mMessage = message;
        mPositiveText = positiveText;
        mNegativeText = negativeText;
    }

    /**
     * Leaves mNegativeText as it was, so on a fresh dialog it stays null and the negative button
     * is hidden.
     */
    public void setData(CharSequence title, CharSequence message, String positiveText) {
        mTitle = title;
        mMessage = message;
        mPositiveText = positiveText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_confirm_dialog_layout);
        TextView titleView = (TextView) findViewById(R.id.qw_dialog_title);
        titleView.setText(mTitle);
        TextView messageView = (TextView) findViewById(R.id.qw_dialog_message);
        if (!TextUtils.isEmpty(mMessage)) {
            messageView.setText(mMessage);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        TextView positiveTextView = (TextView) findViewById(R.id.qw_dialog_positive_text);
        TextView negativeTextView = (TextView) findViewById(R.id.qw_dialog_negative_text);
        if (!TextUtils.isEmpty(mPositiveText)) {
            positiveTextView.setText(mPositiveText);
        }
        if (!TextUtils.isEmpty(mNegativeText)) {
            negativeTextView.setText(mNegativeText);
        } else {
            negativeTextView.setVisibility(View.GONE);
        }
        positiveTextView.setOnClickListener(this);
        negativeTextView.setOnClickListener(this);
        // Removes decor padding and sizes the window to its content, centered, so the layout sets
        // the dialog's size instead of the theme.
        Window window = getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.gravity = Gravity.CENTER;
            window.setAttributes(attributes);
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed only by a listener path. With no listener set, tapping either
        // button leaves it open.
        if (v.getId() == R.id.qw_dialog_negative_text) {
            //点击取消
            if (mOnDialogClickListener != null) {
                mOnDialogClickListener.onNegativeClick();
                dismiss();
            }
        } else if (v.getId() == R.id.qw_dialog_positive_text) {
            //点击确认
            if (mOnDialogClickListener != null) {
                mOnDialogClickListener.onPositiveClick();
                dismiss();
            }
            // If both listener kinds are set, a positive tap calls both and dismiss runs twice.
            if (mOnCofirmClickListener != null) {
                mOnCofirmClickListener.onPositiveClick();
                dismiss();
            }
        }
    }

    /**
     * A positive-only callback for confirm dialogs that need no cancel handling.
     */
    public interface OnCofirmClickListener {
        void onPositiveClick();
    }

    /**
     * The two overloads fill separate fields, so setting one kind of listener does not clear the
     * other.
     */
    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        mOnDialogClickListener = onDialogClickListener;
    }

    public void setOnDialogClickListener(OnCofirmClickListener onDialogClickListener) {
        mOnCofirmClickListener = onDialogClickListener;
    }

    public interface OnDialogClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

}
