/*
 * Delayed task posted by showKeyboard that asks the input method manager to show the keyboard for
 * the edit field.
 */
package com.alibaba.cloudgame.flutterkit.input.plugin;

class ShowSoftInputTask implements Runnable {

    final EditInputPlugin plugin;

    ShowSoftInputTask(EditInputPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.inputMethodManager.showSoftInput(plugin.editText, 0);
    }
}
