package com.alibaba.cloudgame.service.protocol;

/**
 * Settings of the ISV plug-in.
 */
public interface CGISVProtocol {
    void setMouseSensitivity(float sensitivity);
}
