package com.alibaba.cloudgame.service.plugin_protocol;

import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeepAliveProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeepAliveUplinkProtocol;

/**
 * Offered by the emas plug-in: the HTTP and keep-alive services of each cluster, which the SDK
 * registers when the cluster changes.
 */
public interface CGEmasInstanceProtocol {
    /**
     * HTTP service of the YUANJING cluster.
     */
    CGHttpRequestProtocol getRetrofitInstance();

    /**
     * HTTP service of the ACG cluster.
     */
    CGHttpRequestProtocol getMtopInstance();

    CGKeepAliveProtocol getKeepAliveInstance();

    CGKeepAliveUplinkProtocol getKeepAliveUplinkInstance();
}
