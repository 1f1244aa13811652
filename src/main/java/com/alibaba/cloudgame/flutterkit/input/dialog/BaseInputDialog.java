/*
 * Base for input dialogs: a themed Dialog that also serves as InputController and touch listener.
 * It holds the InputState it is given, so subclasses read and write the same object the creator
 * configured.
 */
package com.alibaba.cloudgame.flutterkit.input.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.alibaba.cloudgame.flutterkit.input.InputController;
import com.alibaba.cloudgame.flutterkit.input.model.InputState;

public abstract class BaseInputDialog extends Dialog implements InputController, View.OnTouchListener {

    protected final InputState inputState;

    public BaseInputDialog(@NonNull Context context, int themeResId, InputState inputState) {
        super(context, themeResId);
        this.inputState = inputState;
    }
}
