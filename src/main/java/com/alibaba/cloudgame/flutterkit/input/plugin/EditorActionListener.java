/*
 * Makes the keyboard's send action act like a tap on the send button, clicking it only when it is
 * enabled. The send action is consumed either way, while other actions are left to default
 * handling.
 */
package com.alibaba.cloudgame.flutterkit.input.plugin;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final EditInputPlugin plugin;

    EditorActionListener(EditInputPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (plugin.sendButton.isEnabled()) {
                plugin.sendButton.performClick();
            }

            return true;
        }
        return false;
    }
}
