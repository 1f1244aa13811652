package com.alibaba.cloudgame.cgexecutor.config;

/**
 * Switches read by the CG executors when they are built. sFake 2 lets them apply the configured
 * keep-alive and core sizes; any other value leaves them plain executors.
 */
public class ExecutorConfig {
    public static volatile int sFake = 1;
}
