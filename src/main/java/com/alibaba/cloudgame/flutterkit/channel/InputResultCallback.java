/*
 * Answers a pending showInput call once, with a map holding the entered text and whether it was
 * sent.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import com.alibaba.cloudgame.flutterkit.input.InputCallback;

class InputResultCallback implements InputCallback {

    final InputDialogChannel handler;
    final MethodChannel.Result result;
    /**
     * Set by the first callback. A Flutter result may be answered only once, so later text changes
     * or sends are dropped. For example, typing "a" and then sending "ab" replies {send=false,
     * text=a}.
     */
    private boolean replied;

    InputResultCallback(InputDialogChannel handler, MethodChannel.Result result) {
        this.handler = handler;
        this.result = result;
    }

    /**
     * 文字变化回调
     */
    @Override
    public void onTextChanged(String text) {
        if (replied) {
            return;
        }
        replied = true;
        HashMap<String, Object> res = new HashMap<>();
        res.put("send", false);
        res.put("text", text);
        result.success(res);
    }

    /**
     * 发送按钮点击回调
     */
    @Override
    public void onTextSent(String text) {
        if (replied) {
            return;
        }
        replied = true;
        HashMap<String, Object> res = new HashMap<>();
        res.put("send", true);
        res.put("text", text);
        result.success(res);
    }

}
