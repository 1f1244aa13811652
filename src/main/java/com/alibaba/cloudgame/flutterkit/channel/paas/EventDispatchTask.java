/*
 * Turns one game event into a JSON string, pushes it to the sink held by the given
 * GameEventListener, and then logs it. The string is built under fixed keys for type, level, code
 * and message.
 */
package com.alibaba.cloudgame.flutterkit.channel.paas;

import com.alibaba.fastjson.JSON;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.HashMap;
import java.util.Map;

class EventDispatchTask implements Runnable {
    final EventChannelManager.GameEventListener listener;
    final String type;
    final String level;
    final String code;
    final Object message;

    EventDispatchTask(EventChannelManager.GameEventListener listener, String type, String level, String code, Object message) {
        this.listener = listener;
        this.type = type;
        this.level = level;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // type must be decimal text: "3" is sent as the number 3. A null or non-numeric type makes
        // parseInt throw, so nothing is sent or logged.
        int t = Integer.parseInt(type);
        Map<String, Object> map = new HashMap<>();
        map.put("EVENT_TYPE", t);
        map.put("EVENT_LEVEL", level);
        map.put("EVENT_CODE", code);
        map.put("EVENT_MESSAGE", message);
        String json = JSON.toJSONString(map);
        listener.sink.success(json);
        LogUtil.logd("GameEvent", "event json = " + json);
    }
}
