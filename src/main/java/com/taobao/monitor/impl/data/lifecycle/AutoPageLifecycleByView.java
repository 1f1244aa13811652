/*
 * Reports a page's lifecycle from its root view's window attachment. Construction sends started,
 * then sends visible at once if the view is already attached, or otherwise on the first attach.
 * Detaching sends disappeared and destroyed, then unregisters this listener, so no later attach or
 * detach of the view reaches the page.
 */
package com.taobao.monitor.impl.data.lifecycle;

import android.support.v4.view.ViewCompat;
import android.view.View;

import com.taobao.monitor.procedure.IPage;

import java.util.Map;

/**
 * 用于处理页面回调的类
 *
 */
public class AutoPageLifecycleByView implements View.OnAttachStateChangeListener{

    private final View rootView;

    private final IPage page;

    public AutoPageLifecycleByView(View rootView, IPage page, String name, String url, Map<String,Object> params){
        this.rootView = rootView;

        this.page = page;

        page.getLifecycleCallback().onPageStarted(name,url,params);

        rootView.addOnAttachStateChangeListener(this);

        isAttachedToWindow = ViewCompat.isAttachedToWindow(rootView);

        if (isAttachedToWindow){
            isAttachedToWindow = true;
            page.getLifecycleCallback().onPageVisible();
        }

    }

    /**
     * Field initializers run before the constructor body, so the value set in the constructor is
     * kept; the flag stops a second visible callback.
     */
    boolean isAttachedToWindow = false;

    @Override
    public void onViewAttachedToWindow(View v) {
        if (isAttachedToWindow){
            return;
        }
        isAttachedToWindow = true;
        page.getLifecycleCallback().onPageVisible();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (null != page){
            page.getLifecycleCallback().onPageDisappeared();
            page.getLifecycleCallback().onPageDestroyed();
        }
        rootView.removeOnAttachStateChangeListener(this);
    }

}
