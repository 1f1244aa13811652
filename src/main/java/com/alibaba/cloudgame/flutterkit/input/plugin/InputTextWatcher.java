/*
 * Forwards each edit of the text panel to the plug-in's updateCount; beforeTextChanged and
 * onTextChanged do nothing, so only the finished edit triggers a refresh.
 */
package com.alibaba.cloudgame.flutterkit.input.plugin;

import android.text.Editable;
import android.text.TextWatcher;

class InputTextWatcher implements TextWatcher {
    /**
     * Set once in the constructor and called after every edit.
     */
    final EditInputPlugin plugin;

    InputTextWatcher(EditInputPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit refreshes the counter and the send button.
        plugin.updateCount();
    }
}
