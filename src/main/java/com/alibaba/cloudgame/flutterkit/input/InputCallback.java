/*
 * Receives text from the input dialog: the unsent draft when it closes, or the submitted text.
 */
package com.alibaba.cloudgame.flutterkit.input;

public interface InputCallback {

    void onTextChanged(String text);

    void onTextSent(String text);

}
