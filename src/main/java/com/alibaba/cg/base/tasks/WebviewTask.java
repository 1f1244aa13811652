package com.alibaba.cg.base.tasks;

import android.content.Context;
import android.webkit.CookieManager;

import com.alibaba.cg.base.tasks.base.AppTask;

/**
 * Prepares what the web pages share: the cookie store they keep their sessions in.
 */
public class WebviewTask extends AppTask {

    public WebviewTask(Context context, boolean isRunOnMainThread) {
        super(context, "WebviewTask", isRunOnMainThread);
    }

    @Override
    public void execute() {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
