/*
 * A full-width, bottom-anchored dialog that hosts one edit plugin and reports text to an
 * InputCallback. The constructor requests the plugin, and onCreate sets up the window, inflates
 * the layout and attaches the plugin's view. Plugin commands hide or show the keyboard or submit
 * the shared InputValue. Submitting, tapping the view_text_remaining area, the back key and
 * dismissInput all close the dialog through dismiss.
 */
package com.alibaba.cloudgame.flutterkit.input.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.cloudgame.flutterkit.R;
import com.alibaba.cloudgame.flutterkit.input.InputCallback;
import com.alibaba.cloudgame.flutterkit.input.InputPluginView;
import com.alibaba.cloudgame.flutterkit.input.model.InputState;
import com.alibaba.cloudgame.flutterkit.input.model.InputValue;
import com.alibaba.cloudgame.flutterkit.input.plugin.EditInputPlugin;
import com.alibaba.cloudgame.flutterkit.input.plugin.InputPluginEnum;
import com.alibaba.cloudgame.flutterkit.input.plugin.InputPluginManager;

import java.lang.ref.WeakReference;
import java.util.List;

public class SendDialog extends BaseInputDialog {

    private final WeakReference<Activity> activityRef;

    private final InputPluginManager pluginManager;
    private final InputCallback callback;

    /**
     * Only submit sets this, and nothing resets it, so after one send every later dismiss of this
     * instance skips the onTextChanged report.
     */
    private boolean submitted = false;


    private LinearLayout topContainer;

    private DialogInterface.OnDismissListener dismissListener;

    public SendDialog(Activity activity, InputState state, InputCallback listener) {
        super(activity, R.style.ACG_Input_Dialog, state);

        activityRef = new WeakReference<>(activity);
        pluginManager = new InputPluginManager(activity, this);
        this.callback = listener;

        // Requests the edit plugin up front; its view is attached to the layout only later, in
        // refreshEditField during onCreate.
        pluginManager.createPlugin(InputPluginEnum.Plugin_Edit);
    }

    private void refreshEditField() {
        // Removing the existing children first keeps repeated calls from stacking duplicate edit
        // views.
        topContainer.removeAllViews();
        InputPluginView plugin = pluginManager.getPlugin(InputPluginEnum.Plugin_Edit);
        if (plugin != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0,
                    (int) getContext().getResources().getDimension(R.dimen.acg_input_dialog_edit_field_height));
            layoutParams.weight = 1;
            topContainer.addView(plugin.getView(), layoutParams);

            plugin.bindData(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        Window window = getWindow();
        if (window != null) {
            // ADJUST_RESIZE shrinks the window when the keyboard opens, which keeps the
            // bottom-aligned field above it; STATE_VISIBLE asks for the keyboard to show when the
            // dialog takes focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager
                    .LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // Turning off fitsSystemWindows on the decor's first child stops it from padding for
            // the system bars; the child-count check avoids an index error on an empty decor.
            if (decorView.getChildCount() > 0) {
                decorView.getChildAt(0).setFitsSystemWindows(false);
            }

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            // The cutout mode field exists only from API 28 onward; SHORT_EDGES lets the window
            // extend into a cutout on the short screen edges.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            layoutParams.gravity = Gravity.BOTTOM;
            window.setAttributes(layoutParams);
        }

        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }

        this.setContentView(R.layout.acg_input_send_dialog);
        // This must follow setContentView, because findViewById searches only the inflated layout.
        initViews();

        this.setOnKeyListener(new DismissKeyListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private void initViews() {

        topContainer = (LinearLayout) findViewById(R.id.send_dialog_top);

        View matchParent = findViewById(R.id.view_text_remaining);

        matchParent.setOnTouchListener(this);

        refreshEditField();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN counts, so one tap dismisses once, not on both down and up. Returning
        // false still passes the event on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int id = v.getId();
            if (id == R.id.view_text_remaining) {
                dismiss();
            }
        }

        return false;
    }

    @Override
    public void show() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.show();
    }

    @Override
    public void dismissInput() {
        dismiss();
    }

    @Override
    public void onPluginCommands(InputPluginEnum targetPlugin, List<String> commands) {

        if (pluginManager != null) {

            // Commands run in list order and unrecognized strings are skipped. "send" dismisses
            // the dialog, but any later commands in the same list still run.
            for (String cmd : commands) {
                if ("hideInput".equals(cmd)) {
                    hideEditor();
                } else if ("showInput".equals(cmd)) {
                    // show edit plugin
                    showEditor();
                } else if (cmd.equals("send")) {
                    // send
                    // callback to listener
                    submit(inputState.getValue());
                }
            }
        }
    }

    @Override
    public void setInputText(String text) {
        // Edits inputState's InputValue in place, so a later "send" command submits this text.
        InputValue inputValue = this.inputState.getValue();
        inputValue.text = text;
        inputValue.cursor = -1; // set to end
    }

    @Override
    public InputState getInputState() {
        return inputState;
    }

    /**
     * The flag is set before dismiss so that dismiss reports the text only through onTextSent, not
     * also as a draft through onTextChanged.
     */
    private void submit(InputValue value) {
        submitted = true;
        if (callback != null) {
            callback.onTextSent(value.text);
        }

        dismiss();
    }

    /**
     * This and showEditor do nothing when there is no edit plugin.
     */
    public void hideEditor() {
        if (pluginManager != null) {
            InputPluginView pluginView = pluginManager.getPlugin(InputPluginEnum.Plugin_Edit);
            if (pluginView != null) {
                EditInputPlugin plugin = (EditInputPlugin) pluginView;
                plugin.hideKeyboard();
            }
        }
    }

    public void showEditor() {
        if (pluginManager != null) {
            InputPluginView pluginView = pluginManager.getPlugin(InputPluginEnum.Plugin_Edit);
            if (pluginView != null) {
                EditInputPlugin plugin = (EditInputPlugin) pluginView;
                plugin.showKeyboard();
            }
        }
    }

    /**
     * The edit text is passed to onTextChanged only if nothing was submitted. The keyboard is then
     * hidden and the field cleared before the window closes. Every close path in this class comes
     * through here.
     */
    @Override
    public void dismiss() {

        // save current content before dismiss
        if (pluginManager != null) {
            InputPluginView pluginView = pluginManager.getPlugin(InputPluginEnum.Plugin_Edit);
            if (pluginView != null && pluginView instanceof EditInputPlugin) {
                if (!submitted) {
                    if (callback != null) {
                        String text = ((EditInputPlugin) pluginView).getInputText();
                        callback.onTextChanged(text);
                    }
                }

                EditInputPlugin plugin = (EditInputPlugin) pluginView;
                plugin.hideKeyboard();
                plugin.clearText();
            }
        }

        hideEditor();

        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
