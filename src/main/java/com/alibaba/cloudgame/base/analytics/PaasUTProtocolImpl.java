package com.alibaba.cloudgame.base.analytics;

import com.alibaba.cloudgame.service.protocol.CGPaasUTProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Custom events of the SDK and its plug-ins, committed to the analytics back-end: arg2/arg3 are
 * its module and phase, the event's own fields travel under "args".
 */
public class PaasUTProtocolImpl implements CGPaasUTProtocol {

    @Override
    public void trackCustomEvent(String pageName, int eventId, String arg1, String arg2, String arg3,
                                 Map<String, Object> args, String userId) {
        Map<String, Object> event = new HashMap<>();
        event.put("args", args == null ? new HashMap<String, Object>() : args);
        BaseCGAnalyticsService.putIfNotEmpty(event, "arg1", arg1);
        BaseCGAnalyticsService.putIfNotEmpty(event, "page", pageName);
        BaseCGAnalyticsService.putIfNotEmpty(event, "user_id", userId);
        if (eventId != 0) {
            event.put("event_id", String.valueOf(eventId));
        }
        BaseCGAnalyticsService.getInstance().commitEvent(arg2, arg3, event);
    }
}
