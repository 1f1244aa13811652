/*
 * Returns true as soon as one filter's IntentFilter.match gives a non-negative result for the
 * intent's action, resolved type, scheme, data and categories; a null list matches nothing.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

/**
 * Matches an implicit intent against a component's intent filters, as the platform resolves it.
 */
public class IntentMatcher {
    public static boolean matches(Context context, Intent intent, List<IntentFilter> filters) {
        if (filters == null) {
            return false;
        }
        for (IntentFilter filter : filters) {
            // Negative results are no-match codes; the last argument is only a log tag.
            int match = filter.match(intent.getAction(), intent.resolveTypeIfNeeded(context.getContentResolver()),
                    intent.getScheme(), intent.getData(), intent.getCategories(), "APlugin");
            if (match >= 0) {
                return true;
            }
        }
        return false;
    }
}
