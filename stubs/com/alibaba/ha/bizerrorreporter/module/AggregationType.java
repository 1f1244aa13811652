/*
 * Stand-in for the error reporter SDK's aggregation types (outside code, not served).
 */
package com.alibaba.ha.bizerrorreporter.module;

public enum AggregationType {
    STACK,
    CONTENT
}
