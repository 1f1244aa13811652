/*
 * Stand-in for the SLS log producer's result codes (outside code, not served). The callers switch
 * on ordinals: LOG_PRODUCER_OK is 0, LOG_PRODUCER_SEND_UNAUTHORIZED 6 and
 * LOG_PRODUCER_PARAMETERS_INVALID 11; the RESERVED places keep those numbers and are never
 * reported by this stand-in.
 */
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK,
    /** The log or the client cannot be used. */
    LOG_PRODUCER_INVALID,
    /** The endpoint could not be reached or did not answer in time. */
    LOG_PRODUCER_SEND_NETWORK_ERROR,
    /** The endpoint answered 5xx. */
    LOG_PRODUCER_SEND_SERVER_ERROR,
    /** The endpoint answered with another non-2xx status. */
    LOG_PRODUCER_SEND_REJECTED,
    RESERVED_5,
    /** The endpoint answered 401 or 403: the credentials are not accepted. */
    LOG_PRODUCER_SEND_UNAUTHORIZED,
    RESERVED_7,
    RESERVED_8,
    RESERVED_9,
    RESERVED_10,
    /** Endpoint, project, logstore or access key is missing, so nothing was sent. */
    LOG_PRODUCER_PARAMETERS_INVALID;

    public static LogProducerResult fromInt(int value) {
        LogProducerResult[] results = values();
        return value >= 0 && value < results.length ? results[value] : LOG_PRODUCER_INVALID;
    }
}
