package com.alibaba.cloudgame.service.protocol;

/**
 * Analytics service the SDK offers its plug-ins (UTProtocolImpl).
 */
public interface CGUTProtocol {
}
