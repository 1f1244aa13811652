/*
 * Stand-in for the SLS log producer's checked exception (outside code, not served).
 */
package com.aliyun.sls.android.producer;

public class LogProducerException extends Exception {

    public LogProducerException(String message) {
        super(message);
    }
}
