/*
 * A processor that keeps the page wiring but records nothing: every hook is a no-op, so it
 * registers with no dispatcher and creates no procedure. Because initProcedure is empty, the
 * inherited procedure field stays null, and onEvent, addProperty and onStage are overridden so
 * they never reach it. PageBuilder uses it when useProcessor is false.
 */
package com.taobao.monitor.impl.processor.page;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Map;

public class EmptyPageProcessor extends BasePageProcessor {

    public EmptyPageProcessor(Page page, boolean init) {
        super(page, init);
    }

    public EmptyPageProcessor(final Page page) {
        super(page);
    }

    /**
     * Never consulted, since initProcedure, its only caller in the base class, is overridden here.
     */
    @Override
    protected String getProcedureName() {
        return null;
    }

    @Override
    protected void initProcedure() {
    }

    /**
     * Left empty, so this instance never receives onPageCreate from the custom lifecycle
     * dispatcher, and the base initDispatcher path is never entered through it.
     */
    @Override
    protected void initLifecycleDispatcher() {

    }

    @Override
    protected void initDispatcher() {

    }

    @Override
    public void onPageDestroyed() {

    }

    @Override
    public void onPageStarted(String pageName, String pageUrl, Map<String, Object> properties) {

    }

    @Override
    public void onPageVisible() {

    }

    @Override
    public void onPageDisappeared() {

    }

    @Override
    public void onStageChanged(int stage, long timestamp) {

    }

    @Override
    public void onRenderStatus(int status) {

    }

    @Override
    public void onInteractive(long timestamp) {

    }

    @Override
    public void onVisible(long timestamp) {
    }

    @Override
    public void onLoadFinish(long timestamp) {

    }

    @Override
    public void onUsable(long timestamp) {

    }

    @Override
    public void onRenderStart(long timestamp) {

    }

    @Override
    public void onRenderPercent(float percent, long timestamp) {

    }

    /**
     * Overrides the base counters, so no FPS, memory, jank or GC data accumulates even while the
     * page is in the foreground.
     */
    @Override
    public void onFpsLevel(int level) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemoryLevel(int level) {

    }

    @Override
    public void onJank(int jankCount) {

    }

    @Override
    public void onFps(int fps) {

    }

    @Override
    public void gc() {

    }

    @Override
    public void onKey(Activity activity, KeyEvent event, long timestamp) {

    }

    @Override
    public void onTouch(Activity activity, MotionEvent event, long timestamp) {

    }

    @Override
    public void onEvent(String eventId, Object ext) {

    }

    @Override
    public void addProperty(String key, Object value) {

    }

    @Override
    public void onStage(String stage, long timestamp) {

    }

}
