package com.alibaba.cloudgame.base.analytics;

import com.alibaba.cloudgame.service.protocol.CGUTProtocol;

/**
 * The SDK's analytics service as its plug-ins look it up; the events themselves go through
 * PaasUTProtocolImpl.
 */
public class UTProtocolImpl implements CGUTProtocol {
}
