/*
 * Responds to the edit field reporting that the soft keyboard was hidden by asking the plugin's
 * host to dismiss input; it does nothing while no host is set.
 */
package com.alibaba.cloudgame.flutterkit.input.plugin;

import com.alibaba.cloudgame.flutterkit.input.widget.ACGInputEditTextView;

class KeyboardHideCallback implements ACGInputEditTextView.OnKeyBoardHideListener {
    final EditInputPlugin plugin;

    KeyboardHideCallback(EditInputPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onKeyBoardHide() {
        if (plugin.host != null) {
            plugin.host.dismissInput();
        }
    }
}
