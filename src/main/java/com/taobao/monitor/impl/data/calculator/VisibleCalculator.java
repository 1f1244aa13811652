/*
 * Contract for a screen-visibility algorithm that returns its score as a float.
 */
package com.taobao.monitor.impl.data.calculator;

/**
 * 屏幕可见性算法接口
 * */

public interface VisibleCalculator {
    float calculate();
}
