// Stand-in for the UT analytics SDK's com.ut.mini.internal.UTOriginalCustomHitBuilder: a custom
// hit given as page, event id, three arguments and properties.
package com.ut.mini.internal;

import com.ut.mini.UTHitBuilders;

import java.util.Map;

public class UTOriginalCustomHitBuilder extends UTHitBuilders.UTHitBuilder {

    public UTOriginalCustomHitBuilder(String page, int eventId, String arg1, String arg2, String arg3,
                                      Map<String, String> properties) {
        super(page, eventId, arg1, arg2, arg3, properties);
    }
}
