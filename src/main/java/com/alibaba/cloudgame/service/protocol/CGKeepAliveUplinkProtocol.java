package com.alibaba.cloudgame.service.protocol;

/**
 * Upstream half of the keep-alive connection of the ACG cluster.
 */
public interface CGKeepAliveUplinkProtocol {
}
