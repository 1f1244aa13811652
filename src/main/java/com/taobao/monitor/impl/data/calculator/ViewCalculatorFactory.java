/*
 * Picks the visibility algorithm for a page. It first checks the page's membership in the
 * LauncherPages lists, then falls back to CommonConfig's default algorithm; in both steps an
 * algorithm is used only when its need flag is on.
 */
package com.taobao.monitor.impl.data.calculator;

import android.text.TextUtils;
import android.view.View;

import com.taobao.monitor.impl.common.CommonConfig;
import com.taobao.monitor.impl.common.PageVisibleAlgorithm;
import com.taobao.monitor.impl.processor.launcher.LauncherPages;

public class ViewCalculatorFactory implements CalculatorFactory {
    @Override
    public VisibleCalculator create(String activityName, View container, View root) {
        VisibleCalculator calculator = null;

        // Page-specific choices are tried in a fixed order: specific area, then shadow, then
        // canvas; an empty name goes straight to the default.
        if(!TextUtils.isEmpty(activityName)) {
            if (CommonConfig.needSpecificViewAreaAlgorithm && LauncherPages.isSpecificViewAreaPage(activityName)) {
                calculator = new SpecificAreaCalculator(container, root);
            } else if (CommonConfig.needShadowAlgorithm && LauncherPages.isShadowPage(activityName)) {
                calculator = new ShadowCalculator(container, root, LauncherPages.isShadowStrict(activityName));
            } else if (CommonConfig.needCanvasAlgorithm && LauncherPages.isCanvasPage(activityName)) {
                calculator = new DrawCalculator(container, root);
            }
        }
        if(calculator==null){
            if (CommonConfig.needSpecificViewAreaAlgorithm
                    && CommonConfig.defaultAlgorithm == PageVisibleAlgorithm.SPECIFIC_VIEW_AREA) {
                calculator = new SpecificAreaCalculator(container, root);
            } else if (CommonConfig.needShadowAlgorithm
                    && CommonConfig.defaultAlgorithm == PageVisibleAlgorithm.SHADOW) {
                // A page that is not on the shadow list gets strict mode; a listed page uses its
                // own strict setting.
                boolean strict = !LauncherPages.isShadowPage(activityName) || LauncherPages.isShadowStrict(activityName);
                calculator = new ShadowCalculator(container, root, strict);
            } else if (CommonConfig.needCanvasAlgorithm
                    && CommonConfig.defaultAlgorithm == PageVisibleAlgorithm.CANVAS) {
                calculator = new DrawCalculator(container, root);
            }
        }

        // The result is null when no enabled algorithm matches either the page or the default, so
        // callers must handle a missing calculator.
        return calculator;
    }
}
