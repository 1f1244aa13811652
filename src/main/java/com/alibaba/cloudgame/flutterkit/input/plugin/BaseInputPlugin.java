/*
 * Shared base for input panels: it holds the context given at construction and the host controller
 * that setHost supplies, and leaves the view field for subclasses to create. The host stays null
 * until setHost is called.
 */
package com.alibaba.cloudgame.flutterkit.input.plugin;

import android.content.Context;
import android.view.View;

import com.alibaba.cloudgame.flutterkit.input.InputController;
import com.alibaba.cloudgame.flutterkit.input.InputPluginView;

public abstract class BaseInputPlugin implements InputPluginView, View.OnClickListener {

    protected Context context;
    protected View view;

    protected InputController host;

    public BaseInputPlugin(Context context){
        this.context = context;
    }

    public void setHost(InputController host){
        this.host = host;
    }

}
