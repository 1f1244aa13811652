/*
 * Forwards logging to TLogUtil through an instance instead of static calls. Each of its six
 * methods passes tag, message and additional info unchanged to the one TLogUtil method named in
 * its body. It keeps no state, so any instance behaves the same as any other.
 */
package com.alibaba.cloudgame.flutterkit.log;

import com.quatero.cloudgame.framework.utils.TLogUtil;

/**
 * 内部使用，使用TLOG记录日志
 */

public class TLogProxy {
    public void logInfo(String tag, String message, String leanAdditionalInfo) {
        TLogUtil.iLog(tag, message, leanAdditionalInfo);
    }
    public void logInfoTrace(String tag, String message, String leanAdditionalInfo) {
        TLogUtil.iLogTrace(tag, message, leanAdditionalInfo);
    }
    public void logTest(String tag,String message, String leanAdditionalInfo) {
        TLogUtil.testLog(tag, message, leanAdditionalInfo);
    }
    public void logTestTrace(String tag, String message, String leanAdditionalInfo) {
        TLogUtil.testLogTrace(tag, message, leanAdditionalInfo);
    }
    public void logDebugLater(String tag, String message, String leanAdditionalInfo) {
        TLogUtil.toInvestigateTomorrow(tag, message, leanAdditionalInfo);
    }
    public void logWakeNight(String tag, String message, String leanAdditionalInfo) {
        TLogUtil.wakeMeInTheMiddleOfTheNight(tag, message, leanAdditionalInfo);
    }
}
