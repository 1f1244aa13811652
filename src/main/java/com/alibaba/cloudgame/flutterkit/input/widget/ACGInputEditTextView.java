/*
 * An EditText that notifies one registered listener when the back key is released, so the host can
 * react to the soft keyboard being dismissed.
 */
package com.alibaba.cloudgame.flutterkit.input.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

@SuppressLint("AppCompatCustomView")
public class ACGInputEditTextView extends EditText {
    private OnKeyBoardHideListener keyBoardHideListener;

    public ACGInputEditTextView(Context context) {
        super(context);
    }

    public ACGInputEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ACGInputEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * onKeyPreIme runs before the input method handles the key, so the back release is seen even
     * while the keyboard is open; only ACTION_UP fires, giving one call per press, and super still
     * runs so normal handling continues.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyBoardHideListener != null) {
                keyBoardHideListener.onKeyBoardHide();
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnKeyBoardHideListener(OnKeyBoardHideListener listener) {
        this.keyBoardHideListener = listener;
    }

    public interface OnKeyBoardHideListener {
        void onKeyBoardHide();
    }
}
