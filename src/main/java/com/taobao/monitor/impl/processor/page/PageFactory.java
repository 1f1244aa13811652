/*
 * Adapts the IPageFactory interface to PageBuilder, reading the global page monitor switch from
 * CommonConfig each time a page is built.
 */
package com.taobao.monitor.impl.processor.page;

import android.support.annotation.NonNull;
import android.view.View;

import com.taobao.monitor.impl.data.lifecycle.AutoPageLifecycleByView;
import com.taobao.monitor.procedure.IPage;
import com.taobao.monitor.procedure.IPageFactory;

import java.util.Map;

public class PageFactory implements IPageFactory {
    /**
     * 这里传入的 enabled 是开启了这个 Page
     * 在 PageBuilder 的 create 里
     * 通过 pageMonitorEnabled 开关页面
     */
    @NonNull
    @Override
    public IPage createPage(@NonNull View root, boolean enabled) {
        return new PageBuilder()
            .setMonitorEnabled(com.taobao.monitor.impl.common.CommonConfig.pageMonitorEnabled)
            .setRootView(root)
            .setEnabled(enabled)
            .create();
    }

    @NonNull
    @Override
    public void createAutoPage(@NonNull View rootView, String type, String customName, Map<String, Object> params) {
        // Here the page is always enabled and carries the custom name, yet it can still be an
        // empty page when the global switch is off or the root view is null. It is passed to
        // AutoPageLifecycleByView with the type, a null argument and the params, and no reference
        // to that object is kept.
        @NonNull IPage page = new PageBuilder()
            .setMonitorEnabled(com.taobao.monitor.impl.common.CommonConfig.pageMonitorEnabled)
            .setEnabled(true)
            .setRootView(rootView)
            .setCustomName(customName)
            .create();

        new AutoPageLifecycleByView(rootView, page, type, null, params);
    }
}
