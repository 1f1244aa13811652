/*
 * Routes tracking events to AnalyticsService: source goes under "entity" and params under "args",
 * with operation used as the chain type and curPage as the operation; pageName and groupKey are
 * not passed on.
 */
package com.alibaba.cg.boyu.analytics;

import com.quatero.cloudgame.service.ut.CGUTProtocol;

import java.util.HashMap;
import java.util.Map;

public class UtAnalyticsAdapter implements CGUTProtocol {
    @Override
    public void trackCustomEvent(String pageName, int groupKey, String operation, String curPage,
                                 String source, Map<String, String> params) {
        Map<String, Object> map = new HashMap<>();
        map.put("entity", source);
        map.put("args", params);
        if (AnalyticsService.getInstance() != null) {
            AnalyticsService.getInstance().commitEvent(operation, curPage, map);
        }
    }
}
