/*
 * Tracks the procedure of each live page in two weak-keyed maps, one by Page and one by the owning
 * activity or fragment, so an entry disappears once its key is garbage collected. All access goes
 * through the synchronized methods of the single shared instance.
 */
package com.taobao.monitor;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.taobao.monitor.impl.processor.page.Page;
import com.taobao.monitor.procedure.IProcedure;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The running page procedures, by page and by the activity or fragment the page belongs to.
 */
public class GlobalProcedures {
    public static final PageProcedures pageProcedures = new PageProcedures();

    private GlobalProcedures() {
    }

    public static class PageProcedures {
        private final Map<Page, IProcedure> byPage = new WeakHashMap<>();
        /**
         * Keys are Activity or Fragment objects, and the values repeat those held in byPage.
         */
        private final Map<Object, IProcedure> byOwner = new WeakHashMap<>();

        public synchronized void putActivityProcedure(Activity activity, Page page, IProcedure procedure) {
            byOwner.put(activity, procedure);
            byPage.put(page, procedure);
        }

        public synchronized void putFragmentProcedure(Fragment fragment, Page page, IProcedure procedure) {
            byOwner.put(fragment, procedure);
            byPage.put(page, procedure);
        }

        public synchronized void putPageProcedure(Page page, IProcedure procedure) {
            byPage.put(page, procedure);
        }

        public synchronized void removePageProcedure(Page page) {
            IProcedure procedure = byPage.remove(page);
            // The owner is not passed in, so its entry is cleared by value. Only the first entry
            // whose value equals the procedure is removed.
            byOwner.values().remove(procedure);
        }
    }
}
