/*
 * Stand-in for the SLS log producer's send-result callback (outside code, not served).
 * resultCode is the ordinal of a LogProducerResult.
 */
package com.aliyun.sls.android.producer;

public interface LogProducerCallback {

    void onCall(int resultCode, String reqId, String errorMessage, int logBytes, int compressedBytes);
}
