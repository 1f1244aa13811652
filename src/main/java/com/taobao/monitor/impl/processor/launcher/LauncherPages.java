/*
 * Answers whether a page name belongs to one of four static sets: specific view area pages, shadow
 * pages, strict shadow pages and canvas pages. Each check returns false for a null name before the
 * set is queried.
 */
package com.taobao.monitor.impl.processor.launcher;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Pages that use a visibility algorithm of their own instead of the default one.
 */
public class LauncherPages {
    /**
     * Copy-on-write sets let lookups run on any thread without locking while names are added, at
     * the cost of copying the set on each write.
     */
    private static final Set<String> specificViewAreaPages = new CopyOnWriteArraySet<>();
    private static final Set<String> shadowPages = new CopyOnWriteArraySet<>();
    private static final Set<String> strictShadowPages = new CopyOnWriteArraySet<>();
    private static final Set<String> canvasPages = new CopyOnWriteArraySet<>();

    private LauncherPages() {
    }

    public static boolean isSpecificViewAreaPage(String pageName) {
        return pageName != null && specificViewAreaPages.contains(pageName);
    }

    public static boolean isShadowPage(String pageName) {
        return pageName != null && shadowPages.contains(pageName);
    }

    public static boolean isShadowStrict(String pageName) {
        return pageName != null && strictShadowPages.contains(pageName);
    }

    public static boolean isCanvasPage(String pageName) {
        return pageName != null && canvasPages.contains(pageName);
    }
}
