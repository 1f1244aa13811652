package com.calbetra.agileplugin.exception;

/**
 * An install failure with its error code (see ErrorCode and the install steps).
 */
public class AgilePluginException extends Exception {
    public int exceptionId;

    public AgilePluginException(int exceptionId, Throwable cause) {
        super("agile plugin error: " + exceptionId, cause);
        this.exceptionId = exceptionId;
    }

    public AgilePluginException(int exceptionId, String message) {
        super(message);
        this.exceptionId = exceptionId;
    }

    public AgilePluginException(int exceptionId, String message, Throwable cause) {
        super(message, cause);
        this.exceptionId = exceptionId;
    }
}
