/*
 * Routes gamepad input coming from the Flutter channel. Key events are sorted by their action code
 * into down and up handlers whose bodies are empty. Extended events are tagged with a source
 * string and forwarded to the game core service, if one is registered. init only writes a log
 * line.
 */
package com.alibaba.cloudgame.flutterkit.channel.gamepad;

import android.content.Context;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGCustomGamepadEventObj;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.quatero.cloudgame.widget.LogUtil;

public class GamePadEventAdapter {

    public void init(Context context) {
        LogUtil.logd("CGGamePadAdapter", "CGGamePadEventHandlerAdapter init");
    }

    /**
     * 发送自定义游戏手柄消息
     */
    private void sendCustomGamepadEvent(CGCustomGamepadEventObj obj) {
        CGGameCoreProtocol protocol = CloudGameService.getService(CGGameCoreProtocol.class);
        // Without a registered core service the event is dropped silently, with no log.
        if (protocol == null) {
            return;
        }
        // Overwrites whatever source the caller set, so every event sent from here carries the
        // same source value.
        obj.source = "virtualGamePadEnabled";
        protocol.customGamepadEvent(obj);
    }

    private void onKeyUp(CGGamePadKeyEventObj obj) {
        // key up is not handled
    }


    private void onKeyDown(CGGamePadKeyEventObj obj) {
        // key down is not handled
    }

    public void dispatchKeyEvent(CGGamePadKeyEventObj obj) {
        int actionCode = obj.gamepadEvent.action;
        // Action 0 goes to onKeyDown and 1 to onKeyUp; any other action code is ignored.
        if (0 == actionCode) {
            this.onKeyDown(obj);
        } else if (1 == actionCode) {
            this.onKeyUp(obj);
        }
    }

    public void handleExtendEvent(GamePadExtendObj obj) {
        // GamePadExtendObj extends CGCustomGamepadEventObj, so the object is passed on as is, and
        // its extra fields travel with it.
        this.sendCustomGamepadEvent(obj);

    }
}
