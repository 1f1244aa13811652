/*
 * Binds one Page to a monitoring procedure and turns app-wide trace events into per-page metrics.
 * Construction registers with the custom page lifecycle dispatcher. It also creates and begins the
 * procedure and stores it in the global page procedure registry, keyed by the page's activity, its
 * fragment or the page itself. A matching onPageCreate attaches the remaining dispatchers, starts
 * the processor and calls onPageStarted; onPageDestroy, or a home or back leave, stops it, and
 * onProcessorStop detaches every dispatcher and removes the registry entry. Each callback first
 * checks the Page by identity, because every dispatcher broadcasts events for all pages, and the
 * FPS, trim, jank and GC counters grow only while foreground is true.
 */
package com.taobao.monitor.impl.processor.page;

import com.taobao.monitor.common.util.ProcedureNameUtils;
import com.taobao.monitor.impl.processor.AbstractProcessor;
import com.taobao.monitor.impl.trace.ActivityFpsDispatcher;
import com.taobao.monitor.impl.trace.ApplicationBackgroundChangedDispatcher;
import com.taobao.monitor.impl.trace.ApplicationLowMemoryDispatcher;
import com.taobao.monitor.impl.trace.CustomPageLifecycleDispatcher;
import com.taobao.monitor.impl.trace.Dispatcher;
import com.taobao.monitor.impl.trace.GcDispatcher;
import com.taobao.monitor.impl.trace.ImageStageDispatcher;
import com.taobao.monitor.impl.trace.NetworkStageDispatcher;
import com.taobao.monitor.impl.trace.PageLeaveDispatcher;
import com.taobao.monitor.impl.trace.PageRenderDispatcher;
import com.taobao.monitor.impl.trace.TraceUtils;
import com.taobao.monitor.impl.trace.WindowEventDispatcher;
import com.taobao.monitor.procedure.IPage;
import com.taobao.monitor.procedure.IProcedure;
import com.taobao.monitor.procedure.ProcedureConfig;
import com.taobao.monitor.procedure.ProcedureFactoryProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面加载的核心逻辑
 */
public abstract class BasePageProcessor extends AbstractProcessor
    implements
    CustomPageLifecycleDispatcher.CustomPageLifecycleListener,
    IPage.PageLifecycleCallback,
    IPage.PageDataCollector,
    IPage.PageRenderRecorder,
    IPage.PageStageRecorder,
    ActivityFpsDispatcher.ActivityFpsListener,
    GcDispatcher.GcListener,
    ApplicationLowMemoryDispatcher.LowMemoryListener,
    ApplicationBackgroundChangedDispatcher.BackgroundChangedListener,
    WindowEventDispatcher.WindowEventListener,
    ImageStageDispatcher.ImageStageListener,
    NetworkStageDispatcher.NetworkStageListener,
    PageRenderDispatcher.PageRenderListener,
    PageLeaveDispatcher.PageLeaveListener {
    //分发器
    //生命周期分发
    protected CustomPageLifecycleDispatcher customPageLifecycleDispatcher;
    //低内存收集
    private ApplicationLowMemoryDispatcher lowMemoryDispatcher;
    //window事件（用于采集触摸事件）
    private WindowEventDispatcher windowEventDispatcher;
    //fps分发器（采集fps）
    private ActivityFpsDispatcher fpsDispatcher;
    //gc分发器
    private GcDispatcher gcDispatcher;
    //应用后台切换
    private ApplicationBackgroundChangedDispatcher backgroundChangedDispatcher;
    //网络阶段事件收集
    private NetworkStageDispatcher networkStageDispatcher;
    //图片加载阶段的事件收集
    private ImageStageDispatcher imageStageDispatcher;
    //页面渲染阶段的事件收集
    private PageRenderDispatcher pageRenderDispatcher;
    //页面离开阶段的事件收集
    private PageLeaveDispatcher pageLeaveDispatcher;

    // 可以关闭监控
    protected boolean enabled = true;

    // 是否在前台
    protected boolean foreground = true;

    // fps等级0的总次数
    protected int fpsLevel0Count = 0;
    // fps等级1的总次数
    protected int fpsLevel1Count = 0;
    // fps等级2的总次数
    protected int fpsLevel2Count = 0;
    // fps等级3的总次数
    protected int fpsLevel3Count = 0;

    // fps的样本
    protected final List<Integer> fpsSamples = new ArrayList<>();

    // 低内存等级0的次数
    protected int trimLevel0Count = 0;
    // 低内存等级1的次数
    protected int trimLevel1Count = 0;
    // 低内存等级2的次数
    protected int trimLevel2Count = 0;
    // 低内存等级3的次数
    protected int trimLevel3Count = 0;

    // 页面内jank总次数
    protected int jankCount = 0;

    // 页面内触发gc总次数
    protected int gcCount = 0;

    /**
     * The page this processor serves; isCurrentPage compares every incoming page against it by
     * reference.
     */
    protected final Page page;

    /**
     * Created and begun in initProcedure during construction; it stays null if a subclass
     * overrides initProcedure without assigning it, and onEvent, addProperty and onStage then have
     * nothing to write to unless they are overridden too.
     */
    protected IProcedure procedure;

    /**
     * Order matters: initProcedure runs before the subclass constructor body, so getProcedureName
     * must not rely on subclass fields, and the page's activity or fragment must already be set
     * because initProcedure picks the registry key from them.
     */
    public BasePageProcessor(Page page, boolean init) {
        super(init);
        this.page = page;
        initLifecycleDispatcher();
        initProcedure();
    }

    /**
     * Undoes initLifecycleDispatcher and initDispatcher; each field is checked with
     * TraceUtils.isEmpty because a lookup may have found no dispatcher of the expected type. The
     * last step drops this page's entry from the global registry that initProcedure filled.
     */
    @Override
    protected void onProcessorStop() {
        super.onProcessorStop();
        /*
         * removeListener - 从已注册的分发器中取消注册
         */
        if (!TraceUtils.isEmpty(customPageLifecycleDispatcher)) {
            customPageLifecycleDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(lowMemoryDispatcher)) {
            lowMemoryDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(windowEventDispatcher)) {
            windowEventDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(fpsDispatcher)) {
            fpsDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(gcDispatcher)) {
            gcDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(backgroundChangedDispatcher)) {
            backgroundChangedDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(imageStageDispatcher)) {
            imageStageDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(networkStageDispatcher)) {
            networkStageDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(pageRenderDispatcher)) {
            pageRenderDispatcher.removeListener(this);
        }
        if (!TraceUtils.isEmpty(pageLeaveDispatcher)) {
            pageLeaveDispatcher.removeListener(this);
        }

        com.taobao.monitor.GlobalProcedures.pageProcedures.removePageProcedure(page);
    }

    /**
     * 初始化 Procedure
     */
    protected void initProcedure() {
        ProcedureConfig procedureConfig = new ProcedureConfig.Builder()
                .setIndependent(false)
                .setUpload(true)
                .setParentNeedStats(true)
                .setParent(null)
                .build();
        procedure =
                ProcedureFactoryProxy.PROXY.createProcedure(ProcedureNameUtils.toTopic(getProcedureName()), procedureConfig);
        // begin() is called at construction time, so the procedure is already running before
        // onPageCreate arrives.
        procedure.begin();
        // Registry key precedence: a live activity wins over a fragment, and a page with neither,
        // or whose weak references have been cleared, is registered under the page itself.
        if (page.getActivity() != null) {
            com.taobao.monitor.GlobalProcedures.pageProcedures.putActivityProcedure(page.getActivity(), page, procedure);
        } else if (page.getFragment() != null) {
            com.taobao.monitor.GlobalProcedures.pageProcedures.putFragmentProcedure(page.getFragment(), page, procedure);
        } else {
            com.taobao.monitor.GlobalProcedures.pageProcedures.putPageProcedure(page, procedure);
        }
    }

    /**
     * Procedure 的名字
     *
     * @return procedure name
     */
    protected abstract String getProcedureName();


    /**
     * 初始化页面的生命周期的分发器
     * 这是自定义页面用于观测生命周期
     */
    protected void initLifecycleDispatcher() {
        //获取 CustomPageLifecycleDispatcher
        Dispatcher dispatcher = TraceUtils.getDispatcher("CUSTOM_PAGE_LIFECYCLE_DISPATCHER");
        // The lookup returns the generic Dispatcher type; a missing dispatcher or an instanceof
        // mismatch leaves the field null, and then no listener is added.
        if (dispatcher instanceof CustomPageLifecycleDispatcher) {
            customPageLifecycleDispatcher = (CustomPageLifecycleDispatcher) dispatcher;
        }
        if (!TraceUtils.isEmpty(customPageLifecycleDispatcher)) {
            customPageLifecycleDispatcher.addListener(this);
        }
    }

    /**
     * 开关页面加载监控
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 由 CustomPageLifecycleDispatcher 分发
     * 页面初始化
     */
    @Override
    public void onPageCreate(Page page, Map<String, Object> properties) {
        // Only the matching page proceeds. The metric dispatchers are attached here rather than in
        // the constructor, so counting starts at page creation, not at processor construction.
        if (!isCurrentPage(page)) {
            return;
        }
        initDispatcher();
        startProcessor();
        // onPageStarted receives the name and URL as stored on the Page, and either may be null.
        onPageStarted(page.getPageName(), page.getPageUrl(), properties);
    }

    /**
     * 绑定页面分发器
     */
    protected void initDispatcher() {
        /*
         * 各个阶段使用的分发器
         * 这里进行初始化，并且添加监听，监听到了信息之后会进行转发
         */
        //窗口事件
        Dispatcher _windowEventDispatcher = lookupDispatcher("WINDOW_EVENT_DISPATCHER");
        // Every lookup below follows the same rule: only an instance of the expected class is
        // kept; otherwise the field keeps its previous value, which is null on the first call.
        if (_windowEventDispatcher instanceof WindowEventDispatcher) {
            windowEventDispatcher = (WindowEventDispatcher) _windowEventDispatcher;
        }
        //低内存事件
        Dispatcher _lowMemoryDispatcher = lookupDispatcher("APPLICATION_LOW_MEMORY_DISPATCHER");
        if (_lowMemoryDispatcher instanceof ApplicationLowMemoryDispatcher) {
            lowMemoryDispatcher = (ApplicationLowMemoryDispatcher) _lowMemoryDispatcher;
        }
        //界面刷新率
        Dispatcher _fpsDispatcher = lookupDispatcher("ACTIVITY_FPS_DISPATCHER");
        if (_fpsDispatcher instanceof ActivityFpsDispatcher) {
            fpsDispatcher = (ActivityFpsDispatcher) _fpsDispatcher;
        }
        //GC
        Dispatcher _gcDispatcher = lookupDispatcher("APPLICATION_GC_DISPATCHER");
        if (_gcDispatcher instanceof GcDispatcher) {
            gcDispatcher = (GcDispatcher) _gcDispatcher;
        }
        //应用的前后台切换
        Dispatcher _backgroundChangeDispatcher = lookupDispatcher("APPLICATION_BACKGROUND_CHANGED_DISPATCHER");
        if (_backgroundChangeDispatcher instanceof ApplicationBackgroundChangedDispatcher) {
            backgroundChangedDispatcher = (ApplicationBackgroundChangedDispatcher) _backgroundChangeDispatcher;
        }
        //Network
        Dispatcher _networkRequestDispatcher = lookupDispatcher("NETWORK_STAGE_DISPATCHER");
        if (_networkRequestDispatcher instanceof NetworkStageDispatcher) {
            networkStageDispatcher = (NetworkStageDispatcher) _networkRequestDispatcher;
        }
        //图片
        Dispatcher _imageDispatcher = lookupDispatcher("IMAGE_STAGE_DISPATCHER");
        if (_imageDispatcher instanceof ImageStageDispatcher) {
            imageStageDispatcher = (ImageStageDispatcher) _imageDispatcher;
        }
        //页面渲染
        Dispatcher _renderDispatcher = lookupDispatcher("PAGE_RENDER_DISPATCHER");
        if (_renderDispatcher instanceof PageRenderDispatcher) {
            pageRenderDispatcher = (PageRenderDispatcher) _renderDispatcher;
        }
        //页面离开事件
        Dispatcher _pageLeaveDispatcher = lookupDispatcher("PAGE_LEAVE_DISPATCHER");
        if (_pageLeaveDispatcher instanceof PageLeaveDispatcher) {
            pageLeaveDispatcher = (PageLeaveDispatcher) _pageLeaveDispatcher;
        }

        /*
         * 对上面获取的事件增加回调
         * 这样分发器收集到了事件，就会转发给 BasePageProcessor 进行处理
         */
        if (!TraceUtils.isEmpty(gcDispatcher)) {
            // This registers the same set of dispatchers that onProcessorStop later removes, so
            // any dispatcher added here must also be removed there.
            gcDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(lowMemoryDispatcher)) {
            lowMemoryDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(windowEventDispatcher)) {
            windowEventDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(fpsDispatcher)) {
            fpsDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(backgroundChangedDispatcher)) {
            backgroundChangedDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(networkStageDispatcher)) {
            networkStageDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(imageStageDispatcher)) {
            imageStageDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(pageRenderDispatcher)) {
            pageRenderDispatcher.addListener(this);
        }
        if (!TraceUtils.isEmpty(pageLeaveDispatcher)) {
            pageLeaveDispatcher.addListener(this);
        }
    }

    /**
     * The render-side callbacks (shown, render percent, render start, render status, interactive)
     * are dropped when enabled is false; appear, disappear, destroy and leave are not gated by it.
     */
    @Override
    public void onPageShown(Page data, long timestamp) {
        if (enabled && isCurrentPage(data)) {
            onVisible(timestamp);
        }
    }

    @Override
    public void onPageRenderPercent(Page data, float value, long timestamp) {
        if (enabled && isCurrentPage(data)) {
            onRenderPercent(value, timestamp);
        }
    }

    @Override
    public void onPageRenderStart(Page data, long timestamp) {
        if (enabled && isCurrentPage(data)) {
            onRenderStart(timestamp);
        }
    }

    @Override
    public void onPageRenderStatus(Page data, int value) {
        if (enabled && isCurrentPage(data)) {
            onRenderStatus(value);
        }
    }


    /**
     * 页面可见
     *
     * @param data
     */
    @Override
    public void onPageAppear(Page data) {
        if (!isCurrentPage(data)) {
            return;
        }
        // foreground is set before onPageVisible, so metric callbacks are counted again from this
        // point on.
        foreground = true;
        onPageVisible();
    }


    /**
     * 记录事件到 procedure
     *
     * @param eventId
     * @param ext
     */
    @Override
    public void onEvent(String eventId, Object ext) {
        // The event id is passed as the event name and is also stored under the name key, with ext
        // beside it; a null ext is stored as is.
        Map<String, Object> map = new HashMap<>();
        map.put("name", eventId);
        map.put("ext", ext);
        procedure.event(eventId, map);
    }

    @Override
    public void addProperty(String key, Object value) {
        procedure.addProperty(key, value);
    }

    @Override
    public void onStage(String stage, long timestamp) {
        // Passes straight to the procedure, so procedure must be non-null whenever this base
        // version runs.
        procedure.stage(stage, timestamp);
    }

    /**
     * 页面销毁
     *
     * @param page
     */
    @Override
    public void onPageDestroy(Page page) {
        if (!isCurrentPage(page)) {
            return;
        }
        // onPageDestroyed runs before stopProcessor, so subclass reporting happens while the
        // processor is still running.
        onPageDestroyed();
        stopProcessor();
    }

    /**
     * 页面不可见
     *
     * @param page
     */
    @Override
    public void onPageDisappear(Page page) {
        if (!isCurrentPage(page)) {
            return;
        }
        // Clearing foreground here pauses every counter below until the next onPageAppear.
        foreground = false;
        onPageDisappeared();
    }

    @Override
    public void onPageInteractive(Page page, long timestamp) {
        if (enabled && isCurrentPage(page)) {
            onInteractive(timestamp);
        }
    }

    @Override
    public void onPageLeave(Page page, int type) {
        if (isCurrentPage(page)) {
            // TYPE_SWITCH only records the jump and keeps collecting. TYPE_HOME and TYPE_BACK record
            // the event and stop the processor. Any other value is ignored.
            switch (type) {
                case PageLeaveDispatcher.TYPE_SWITCH:
                    onNavigationEvent("jumpNextPage");
                    break;
                case PageLeaveDispatcher.TYPE_HOME:
                    onNavigationEvent("back");
                    stopProcessor();
                    break;
                case PageLeaveDispatcher.TYPE_BACK:
                    onNavigationEvent("F2B");
                    stopProcessor();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hook for subclasses; it receives jumpNextPage, back or F2B from onPageLeave and does nothing
     * by default.
     */
    protected void onNavigationEvent(String eventType) { }

    /**
     * 返回FPS等级
     *
     * @param level
     */
    @Override
    public void onFpsLevel(int level) {
        // Only levels 0 to 3 are bucketed. For example, level 2 in the foreground raises
        // fpsLevel2Count by one, while level 5, or any level in the background, changes nothing.
        if (foreground) {
            if (level == 0) {
                fpsLevel0Count++;
            } else if (level == 1) {
                fpsLevel1Count++;
            } else if (level == 2) {
                fpsLevel2Count++;
            } else if (level == 3) {
                fpsLevel3Count++;
            }
        }
    }

    /**
     * 低内存返回等级
     *
     * @param level
     */
    @Override
    public void onTrimMemoryLevel(int level) {
        // Same bucketing as onFpsLevel: only levels 0 to 3 received in the foreground are counted.
        if (foreground) {
            if (level == 0) {
                trimLevel0Count++;
            } else if (level == 1) {
                trimLevel1Count++;
            } else if (level == 2) {
                trimLevel2Count++;
            } else if (level == 3) {
                trimLevel3Count++;
            }
        }
    }

    @Override
    public void onJank(int jankTotalCount) {
        // Adds the reported count instead of incrementing by one: reports of 3 and then 2 leave
        // jankCount at 5.
        if (foreground) {
            jankCount += jankTotalCount;
        }
    }

    /**
     * fps采样，最多保留200个
     *
     * @param fps
     */
    @Override
    public void onFps(int fps) {
        // Keeps only the first 200 foreground samples; the 201st and later are dropped, not
        // rotated in.
        if (fpsSamples.size() < 200 && foreground) {
            fpsSamples.add(fps);
        }
    }


    @Override
    public void gc() {
        if (foreground) {
            gcCount++;
        }
    }

    protected boolean isCurrentPage(Page currentPage) {
        // Reference equality, not equals: a different Page object with the same name counts as
        // another page, and null never matches.
        return currentPage != null && currentPage == page;
    }

    /**
     * Unlike the two-argument constructor, this one uses the superclass's no-argument constructor;
     * the rest of the setup is the same.
     */
    public BasePageProcessor(Page page) {
        this.page = page;
        initLifecycleDispatcher();
        initProcedure();
    }

}
