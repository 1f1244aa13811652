package com.alibaba.cloudgame.base.global;

import com.alibaba.cloudgame.service.protocol.CGSwitchConfigProtocol;

/**
 * The SDK's switch config, registered for the plug-ins as CGSwitchConfigProtocol.
 */
public class SwitchConfigImpl implements CGSwitchConfigProtocol {
    private static final SwitchConfigImpl INSTANCE = new SwitchConfigImpl();

    public static SwitchConfigImpl getInstance() {
        return INSTANCE;
    }

    private SwitchConfigImpl() {
    }
}
