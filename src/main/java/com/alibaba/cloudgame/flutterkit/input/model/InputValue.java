package com.alibaba.cloudgame.flutterkit.input.model;

/**
 * Mutable holder. setInputText overwrites both fields directly.
 */
public class InputValue {

    /**
     * The current text being edited.
     */
    public String text = "";
    /**
     * The offset in the text at which the selection ends. create a cursor at end by default
     */
    public int cursor = -1;
}
