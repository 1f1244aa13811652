/*
 * Collects dialog settings through a fluent Builder, copies them into a new InputState, and builds
 * a SendDialog around that state and the builder's callback. create() builds the dialog right
 * away, but it appears only when show() is called. Each manager owns one dialog and one state, so
 * a second create() from the same Builder yields an independent dialog.
 */
package com.alibaba.cloudgame.flutterkit.input.builder;

import android.app.Activity;

import com.alibaba.cloudgame.flutterkit.input.InputCallback;
import com.alibaba.cloudgame.flutterkit.input.dialog.SendDialog;
import com.alibaba.cloudgame.flutterkit.input.model.InputState;

public class SendDialogManager {

    private final SendDialog dialog;
    private final InputState state = new InputState();

    private SendDialogManager(Activity activity, Builder builder) {

        // Values are copied once, here, so changing the Builder after create() does not affect a
        // dialog that already exists.
        state.initialText = builder.initialText;
        state.hint = builder.hint;
        state.maxLength = builder.maxLength;
        state.maxLines = builder.maxLines;
        state.rows = builder.rows;
        state.cancelable = builder.cancelable;
        // The callback may be null; SendDialog checks for null before each callback call.
        dialog = new SendDialog(activity, state, builder.getCallback());

    }

    public void show() {
        dialog.show();
    }

    public static class Builder {

        private InputCallback callback;

        private String initialText;
        /**
         * The defaults are not cancelable, maxLength and maxLines of 0, and one row, which match
         * InputState's own field defaults.
         */
        private boolean cancelable = false;
        private String hint;
        private int maxLength = 0;
        private int maxLines = 0;

        private int rows = 1;

        public InputCallback getCallback() {
            return callback;
        }

        public Builder setMaxLines(int lines) {
            this.maxLines = lines;
            return this;
        }

        public Builder setCallback(InputCallback callback) {
            this.callback = callback;
            return this;
        }


        public Builder setInitialText(String text) {
            this.initialText = text;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SendDialogManager create(Activity activity) {
            return new SendDialogManager(activity, this);
        }

        public Builder setRows(int rows) {
            this.rows = rows;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setMaxLength(int maxLength) {
            this.maxLength = maxLength;
            return this;
        }
    }
}
