package com.alibaba.cloudgame.service.plugin_protocol;

/**
 * Image loader the app registers for the controller views of the gamepad plug-in.
 */
public interface CGImageLoaderProtocol {
}
