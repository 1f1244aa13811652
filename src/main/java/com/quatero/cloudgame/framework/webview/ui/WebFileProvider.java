package com.quatero.cloudgame.framework.webview.ui;

import android.support.v4.content.FileProvider;

/**
 * The web page's camera files ("com.alibaba.cg.boyu.FILE_PROVIDER_PATHS"): a FileProvider holds one
 * authority, and the app's own ".fileprovider" is the other one.
 */
public class WebFileProvider extends FileProvider {
}
