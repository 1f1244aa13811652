/*
 * Keeps a process-wide list of live pages, added when an activity page is created and removed when
 * it is destroyed.
 */
package com.taobao.monitor;

import com.taobao.monitor.procedure.IPage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Monitor-wide state: the pages that are alive.
 */
public class MonitorGlobal {
    public static final PageManager pageManager = new PageManager();

    private MonitorGlobal() {
    }

    public static class PageManager {
        /**
         * Copy-on-write, so readers can iterate while other threads add or remove pages.
         */
        private final List<IPage> pages = new CopyOnWriteArrayList<>();

        public void addPage(IPage page) {
            pages.add(page);
        }

        public void removePage(IPage page) {
            pages.remove(page);
        }
    }
}
