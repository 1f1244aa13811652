/*
 * Makes an IPage for a root view, or sets up an automatically tracked page from a view.
 */
package com.taobao.monitor.procedure;

import android.view.View;

import java.util.Map;

public interface IPageFactory {
    IPage createPage(View root, boolean enabled);

    void createAutoPage(View rootView, String type, String customName, Map<String, Object> params);
}
