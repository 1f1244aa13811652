/*
 * Logging interface: every method takes a tag, key and value except printException, which takes a
 * Throwable, and the info and test logs each have a trace variant.
 */
package com.quatero.cloudgame.service.tlog;

public interface CGTlogProtocol {
    void iLog(String tag, String key, String value);

    void testLog(String tag, String key, String value);

    void printException(Throwable throwable);

    void iLogTrace(String tag, String key, String value);

    void testLogTrace(String tag, String key, String value);

    void toInvestigateTomorrow(String tag, String key, String value);

    void wakeMeInTheMiddleOfTheNight(String tag, String key, String value);
}
