/*
 * Routes log calls to a CGTlogProtocol implementation fetched from the service registry. Each log
 * level has a short overload that fills in the default module name, and a full overload that
 * fetches the protocol and forwards the call. When no implementation is available, the message is
 * silently dropped. The protocol is cached in a static field only once a lookup succeeds.
 */
package com.quatero.cloudgame.framework.utils;

import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.tlog.CGTlogProtocol;

public class TLogUtil {
    /**
     * Default module for every two-argument overload in this class.
     */
    public static final String MODULE = "otthelper";

    public static CGTlogProtocol sTLogProtocol;

    public static CGTlogProtocol getTLogProtocol() {
        // A null result is not cached, so the lookup is retried on each call until a service
        // appears. There is no locking, so concurrent first calls may each do the lookup, and the
        // last write wins.
        if (sTLogProtocol == null) {
            sTLogProtocol = QuateRoGameService.getService(CGTlogProtocol.class);
        }
        return sTLogProtocol;
    }

    public static void iLog(String tag, String msg) {
        iLog(MODULE, tag, msg);
    }

    public static void iLog(String module, String tag, String msg) {
        CGTlogProtocol tLogProtocol = getTLogProtocol();
        // A missing service means the message is discarded, not buffered, so logs written before
        // registration are lost.
        if (tLogProtocol == null) {
            return;
        }
        tLogProtocol.iLog(module, tag, msg);
    }

    public static void iLogTrace(String tag, String msg) {
        iLogTrace(MODULE, tag, msg);
    }

    public static void iLogTrace(String module, String tag, String msg) {
        CGTlogProtocol tLogProtocol = getTLogProtocol();
        if (tLogProtocol == null) {
            return;
        }
        tLogProtocol.iLogTrace(module, tag, msg);
    }

    /**
     * Exceptions take no module or tag and have no short overload; they go to the protocol as they
     * are.
     */
    public static void printException(Throwable throwable) {
        CGTlogProtocol tLogProtocol = getTLogProtocol();
        if (tLogProtocol == null) {
            return;
        }
        tLogProtocol.printException(throwable);
    }

    public static void testLog(String tag, String msg) {
        testLog(MODULE, tag, msg);
    }

    public static void testLog(String module, String tag, String msg) {
        CGTlogProtocol tLogProtocol = getTLogProtocol();
        if (tLogProtocol == null) {
            return;
        }
        tLogProtocol.testLog(module, tag, msg);
    }

    public static void testLogTrace(String tag, String msg) {
        testLogTrace(MODULE, tag, msg);
    }

    public static void testLogTrace(String module, String tag, String msg) {
        CGTlogProtocol tLogProtocol = getTLogProtocol();
        if (tLogProtocol == null) {
            return;
        }
        tLogProtocol.testLogTrace(module, tag, msg);
    }

    public static void toInvestigateTomorrow(String tag, String msg) {
        toInvestigateTomorrow(MODULE, tag, msg);
    }

    public static void toInvestigateTomorrow(String module, String tag, String msg) {
        CGTlogProtocol tLogProtocol = getTLogProtocol();
        if (tLogProtocol == null) {
            return;
        }
        tLogProtocol.toInvestigateTomorrow(module, tag, msg);
    }

    public static void wakeMeInTheMiddleOfTheNight(String tag, String msg) {
        wakeMeInTheMiddleOfTheNight(MODULE, tag, msg);
    }

    public static void wakeMeInTheMiddleOfTheNight(String module, String tag, String msg) {
        CGTlogProtocol tLogProtocol = getTLogProtocol();
        if (tLogProtocol == null) {
            return;
        }
        tLogProtocol.wakeMeInTheMiddleOfTheNight(module, tag, msg);
    }
}
