package com.alibaba.cloudgame.base.utils;

import com.alibaba.cloudgame.service.protocol.CGLogProtocol;

/**
 * Lets the installed plug-ins log through the SDK's LogUtil.
 */
public class LogProtocolImpl implements CGLogProtocol {
    @Override
    public void d(String tag, String msg) {
        LogUtil.d(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        LogUtil.e(tag, msg);
    }
}
