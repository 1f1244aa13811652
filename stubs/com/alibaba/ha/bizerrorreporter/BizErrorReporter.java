/*
 * Stand-in for the business error reporter SDK (outside code, not served): a plain reporter that
 * writes each report to the log.
 */
package com.alibaba.ha.bizerrorreporter;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;

public class BizErrorReporter {

    private static final BizErrorReporter INSTANCE = new BizErrorReporter();

    public static BizErrorReporter getInstance() {
        return INSTANCE;
    }

    public void send(Context context, BizErrorModule module) {
        Log.e("BizErrorReporter", module.businessType + " " + module.exceptionId + " " + module.exceptionCode
                + "\n" + module.exceptionDetail);
    }
}
