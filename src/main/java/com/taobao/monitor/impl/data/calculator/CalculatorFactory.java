package com.taobao.monitor.impl.data.calculator;

import android.support.annotation.Nullable;
import android.view.View;

/**
 * Implementations may return null when no algorithm applies, as ViewCalculatorFactory does.
 */
public interface CalculatorFactory {

    /**
     * 创建一个屏幕算法的计算器
     * @param pageName 页面名称，用于选择特定的算法
     * @param container 想要测量可见性的根View
     * @param rootView 真正显示容器的view
     * */
    VisibleCalculator create(@Nullable String pageName, View container, View rootView);

}
