package com.taobao.application.common;

/**
 * Base type of the launch listeners kept by the lifecycle delegate.
 */
public interface IAppLaunchListener {
}
