package com.quatero.cloudgame.widget.span;

import android.net.Uri;
import android.text.style.URLSpan;
import android.view.View;

import com.quatero.cloudgame.widget.LogUtil;
import com.quatero.cloudgame.widget.XEnv;
import com.taobao.android.nav.Nav;

/**
 * A link in a dialog text: a click opens its URL in the app's web page (otthelper://web?url=).
 */
public class BootUrlSpan extends URLSpan {

    public BootUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        LogUtil.logd("BootUrlSpan", "onClick url=" + getURL());
        Nav.from(widget.getContext()).toUri(XEnv.APP_SCHEME + "://web?url=" + Uri.encode(getURL()));
    }
}
