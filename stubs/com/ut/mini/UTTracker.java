// Stand-in for the UT analytics SDK's com.ut.mini.UTTracker: keeps the page each activity shows
// (name, properties, appear time) and records every hit it sends, page hits included, in order.
package com.ut.mini;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UTTracker {

    private static final String TAG = "UTTracker";
    /** Event id of the hit sent when a page disappears. */
    static final int EVENT_PAGE = 2001;

    private final Map<Activity, Page> pages = new WeakHashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    private static final class Page {
        String name;
        Map<String, String> properties = new HashMap<>();
        long appearTime;
    }

    private Page page(Activity activity) {
        Page page = pages.get(activity);
        if (page == null) {
            page = new Page();
            pages.put(activity, page);
        }
        return page;
    }

    /** The activity starts showing the page: its time counts from now. */
    public synchronized void pageAppearDonotSkip(Activity activity, String pageName) {
        Page page = page(activity);
        page.name = pageName;
        page.appearTime = SystemClock.elapsedRealtime();
    }

    /** A copy of the page's properties, or null when the activity shows no page. */
    public synchronized Map<String, String> getPageProperties(Activity activity) {
        Page page = pages.get(activity);
        return page == null ? null : new HashMap<>(page.properties);
    }

    public synchronized void updatePageProperties(Activity activity, Map<String, String> properties) {
        if (properties != null) {
            page(activity).properties.putAll(properties);
        }
    }

    public synchronized void updatePageName(Activity activity, String pageName) {
        page(activity).name = pageName;
    }

    /** The page leaves: one page hit with its name, properties and time shown, then it is gone. */
    public synchronized void pageDisAppear(Activity activity) {
        Page page = pages.remove(activity);
        if (page == null || page.name == null) {
            return;
        }
        long duration = page.appearTime > 0 ? SystemClock.elapsedRealtime() - page.appearTime : 0;
        send(new UTHitBuilders.UTHitBuilder(page.name, EVENT_PAGE, null, null, String.valueOf(duration),
                page.properties).build());
    }

    public synchronized void send(Map<String, String> hit) {
        if (hit == null) {
            return;
        }
        Log.d(TAG, "send " + hit);
        hits.add(new HashMap<>(hit));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(hits);
    }
}
