/*
 * Settings plus the live InputValue for one input dialog. The value object is created once per
 * state, and getValue always returns that same instance, so writes through it are seen by every
 * holder.
 */
package com.alibaba.cloudgame.flutterkit.input.model;

public class InputState {

    public String initialText;
    public boolean cancelable = false;
    public String hint;
    public int maxLength = 0;
    public int maxLines = 0;

    public int rows = 1;

    private final InputValue value = new InputValue();

    public InputValue getValue() {
        return value;
    }
}
