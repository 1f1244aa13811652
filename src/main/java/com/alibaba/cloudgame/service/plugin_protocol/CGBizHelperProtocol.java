package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Offered by the biz-helper plug-in; while it is open the game core gets its own game id.
 */
public interface CGBizHelperProtocol {
    boolean isBizHelperOpen();
}
