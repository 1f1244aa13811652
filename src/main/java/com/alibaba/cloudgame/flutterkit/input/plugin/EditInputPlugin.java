/*
 * Provides a text-entry panel that is inflated once, on the first getView call, and set up from
 * the host's InputState: length limit, side padding, hint, initial text, input type and an
 * optional symbol filter. The send button and the keyboard's send action both lead to sendText,
 * which stores the trimmed single-line text on the host and issues a "send" command. updateCount
 * keeps the remaining count, the counter label and the send button's state in step with the text.
 * The edit field is created in getView, so hideKeyboard, showKeyboard and bindData need getView to
 * have run, and getView needs setHost first.
 */
package com.alibaba.cloudgame.flutterkit.input.plugin;

import android.content.Context;
import android.os.IBinder;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.cloudgame.flutterkit.R;
import com.alibaba.cloudgame.flutterkit.input.model.InputState;
import com.alibaba.cloudgame.flutterkit.input.widget.ACGInputEditTextView;
import com.quatero.cloudgame.widget.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class EditInputPlugin extends BaseInputPlugin implements View.OnTouchListener {

    View sendButton;
    private TextView countView;

    /**
     * The limit defaults to 99 and is replaced by InputState.maxLength when that value is
     * positive; remaining is the limit minus the typed length.
     */
    private int maxLength = 99;
    private int remaining = 99;

    ACGInputEditTextView editText;

    protected InputMethodManager inputMethodManager;

    public EditInputPlugin(Context context) {
        super(context);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Wraps the count in an HTML font tag, using one colour for zero and another for any other
     * count.
     */
    private String colorCount(int word) {
        return "<font color='#" + (word == 0 ? "bebebe" : "ff3112") + "'>" + word + "</font>";
    }

    /**
     * Example: 5 typed against a limit of 99 renders as the coloured "5" followed by "/99" in the
     * zero-count colour.
     */
    private String numberFormat(int word) {
        return "" + colorCount(word) + "<font color='#bebebe'>/" + maxLength + "</font>";
    }

    private String getHint() {
        return "";
    }

    private void sendText() {
        // A negative remaining count blocks sending, and whitespace-only text is skipped because
        // getInputText trims it to empty.
        if (remaining < 0) {
            return;
        }
        String text = getInputText();
        if (!TextUtils.isEmpty(text)) {

            if (host != null) {
                host.setInputText(text);

                List<String> actions = new ArrayList<>();
                actions.add("send");
                host.onPluginCommands(InputPluginEnum.Plugin_None, actions);
            }
        }
    }

    /**
     * Counts the raw, untrimmed text and enables the send button only when 1 to maxLength
     * characters are present; otherwise the button is dimmed to 35% opacity.
     */
    final void updateCount() {
        int count = editText.getText().toString().length();
        remaining = maxLength - count;
        countView.setText(Html.fromHtml(numberFormat(count)));

        sendButton.setEnabled(remaining >= 0 && count > 0);
        sendButton.setAlpha(remaining >= 0 && count > 0 ? 1.0f : 0.35f);
    }

    @Override
    public View getView() {

        // All setup runs on the first call only; later calls return the same view without reading
        // InputState again.
        if (view == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.acg_input_plugin_edit_layout, null);

            sendButton = view.findViewById(R.id.btn_send);
            sendButton.setOnClickListener(this);

            // A null host here throws a NullPointerException, so setHost must come before the
            // first getView.
            InputState inputState = host.getInputState();

            // 设置最大长度
            if (inputState.maxLength > 0) {
                maxLength = inputState.maxLength;
            }
            if (inputState.maxLines > 0) {
                // maxLines is converted from dp to pixels and used as the panel's left and right
                // padding.
                int padding = DisplayUtils.dip2px(inputState.maxLines);
                view.setPadding(padding, 0, padding, 0);
            }

            countView = (TextView) view.findViewById(R.id.text_character_count);
            countView.setText(String.valueOf(maxLength));

            editText = (ACGInputEditTextView) this.view.findViewById(R.id.input_edit_content);
            editText.setFocusable(true);

            // 过滤器
            if (maxLength > 0) {
                editText.setFilters(new InputFilter[] {
                         new InputFilter.LengthFilter(maxLength)
                });
            }

            // 设置初始化
            if (inputState.hint != null && inputState.hint.length() > 0) {
                editText.setHint(inputState.hint);
            }
            if (inputState.initialText != null && inputState.initialText.length() > 0) {
                editText.setText(inputState.initialText);
            }

            // The listeners are attached after the initial text is set, so that setText does not
            // reach them; updateCount is called directly instead.
            editText.setOnTouchListener(this);
            editText.setOnKeyBoardHideListener(new KeyboardHideCallback(this));
            editText.addTextChangedListener(new InputTextWatcher(this));
            editText.setOnEditorActionListener(new EditorActionListener(this));

            updateCount();

            // 键盘
            editText.setInputType(inputState.rows);

            // 过滤表情等特殊符号
            InputFilter[] oldFilter = editText.getFilters();
            InputFilter[] newFilter;
            if (inputState.cancelable) {
                newFilter = new InputFilter[oldFilter.length + 1];
                newFilter[oldFilter.length] = new SpecialCharFilter();
                System.arraycopy(oldFilter, 0, newFilter, 0, oldFilter.length);
            } else {
                List<InputFilter> tempList = new ArrayList<>();
                for (InputFilter item : oldFilter) {
                    if (!(item instanceof SpecialCharFilter)) {
                        tempList.add(item);
                    }
                }
                newFilter = new InputFilter[tempList.size()];
                tempList.toArray(newFilter);
            }

            editText.setFilters(newFilter);

            editText.requestFocus();
        }

        return view;
    }

    @Override
    public void bindData(Object data) {
        String hint = getHint();
        if (!TextUtils.isEmpty(hint)) {
            editText.setHint(hint);
        }
    }

    /**
     * Returns null before getView has created the field. Otherwise it trims both ends and then
     * deletes every run of line breaks, so "a\nb" becomes "ab".
     */
    public String getInputText() {
        if (editText != null) {
            return editText.getText().toString().trim().replaceAll("[\\r\\n]+", "");
        }
        return null;
    }

    public void hideKeyboard() {
        IBinder binder = editText.getWindowToken();
        inputMethodManager.hideSoftInputFromWindow(binder, 0);
    }

    public void clearText() {
        if (editText != null) {
            editText.setText("");
        }
    }

    public void showKeyboard() {
        editText.requestFocus();
        // Focus is requested first, and the keyboard is asked for 200 ms later through
        // ShowSoftInputTask.
        editText.postDelayed(new ShowSoftInputTask(this), 200);
    }

    @Override
    public void onClick(View view){
        if(view == sendButton){
            sendText();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press on the edit field opens the keyboard; returning false leaves the event
        // unconsumed, so the field still does its own touch handling.
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getId() == R.id.input_edit_content) {
            showKeyboard();
        }
        return false;
    }

    private static class SpecialCharFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }
            return null;
        }
    }
}
