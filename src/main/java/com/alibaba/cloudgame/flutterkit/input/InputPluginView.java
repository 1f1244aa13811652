/*
 * A plugin that supplies a View and accepts bound data, which may be null.
 */
package com.alibaba.cloudgame.flutterkit.input;

import android.view.View;

public interface InputPluginView {

    void bindData(Object data);

    View getView();
}
