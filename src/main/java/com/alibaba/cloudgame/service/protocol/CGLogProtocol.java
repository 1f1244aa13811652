package com.alibaba.cloudgame.service.protocol;

/**
 * Logging the SDK offers its plug-ins.
 */
public interface CGLogProtocol {
    void d(String tag, String msg);

    void e(String tag, String msg);
}
