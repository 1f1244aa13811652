package com.alibaba.cloudgame.service.protocol;

/**
 * Feature switches the SDK offers its plug-ins (SwitchConfigImpl).
 */
public interface CGSwitchConfigProtocol {
}
