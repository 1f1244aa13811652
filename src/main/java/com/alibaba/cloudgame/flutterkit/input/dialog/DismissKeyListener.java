/*
 * Closes the SendDialog on the back key and consumes that event; returning false leaves every
 * other key to normal handling.
 */
package com.alibaba.cloudgame.flutterkit.input.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DismissKeyListener implements DialogInterface.OnKeyListener {

    final SendDialog dialog;

    DismissKeyListener(SendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.dismiss();
            return true;
        }
        return false;
    }
}
