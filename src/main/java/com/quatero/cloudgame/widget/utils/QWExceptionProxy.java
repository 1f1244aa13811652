/*
 * Turns a caught Throwable into a business-error record and sends it through the BizErrorReporter
 * singleton, using the shared ContextUtil.mContext as the sending context.
 */
package com.quatero.cloudgame.widget.utils;

import android.util.Log;

import com.alibaba.ha.bizerrorreporter.BizErrorReporter;
import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.XUtils;

/**
 * Util to record exception event
 **/
public class QWExceptionProxy {

    public static final String BUSINESS_TYPE = "FLUTTER_EXCEPTION";

    /**
     * Builds the record from the throwable's message and full stack text. If anything throws,
     * including a null argument, it is caught and printed here, so callers never see a reporting
     * failure.
     */
    public static void reportCustomEvent(Throwable exception) {
        try {
            String exceptionReason = exception.getMessage();
            String exceptionStack = Log.getStackTraceString(exception);
            // A null message is written by string concatenation as the word null.
            String exceptionDetail = "native_exception: " + exceptionReason + " " + "" + " Stack[]:" + exceptionStack;
            XUtils.getVersionName(ContextUtil.mContext);
            BizErrorReporter bizErrorReporter = BizErrorReporter.getInstance();
            BizErrorModule bizErrorModule = new BizErrorModule();
            bizErrorModule.aggregationType = AggregationType.CONTENT;
            bizErrorModule.businessType = BUSINESS_TYPE;
            bizErrorModule.exceptionCode = "native_exception: " + exceptionReason;
            bizErrorModule.exceptionId = "-2013";
            bizErrorModule.exceptionDetail = exceptionDetail;
            bizErrorModule.thread = Thread.currentThread();
            // The stack reaches the report only as text inside exceptionDetail, not as a throwable
            // object.
            bizErrorModule.throwable = null;
            bizErrorModule.exceptionArg1 = "";
            bizErrorModule.exceptionArg2 = "";
            bizErrorReporter.send(ContextUtil.mContext, bizErrorModule);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
