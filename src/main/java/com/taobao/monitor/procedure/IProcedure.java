package com.taobao.monitor.procedure;

import java.util.Map;

/**
 * A measured run (for example one page load): its events, properties and stage times.
 */
public interface IProcedure {
    IProcedure begin();

    IProcedure event(String name, Map<String, Object> properties);

    IProcedure addProperty(String key, Object value);

    IProcedure stage(String name, long timestamp);

    IProcedure end();
}
