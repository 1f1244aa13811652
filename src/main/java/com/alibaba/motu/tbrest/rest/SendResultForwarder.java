/*
 * Passes dispatcher results for a newly encoded batch back to the owning RestBlockHandler, whose
 * handleSucceed and handleFail then run that work on its executor.
 */
package com.alibaba.motu.tbrest.rest;

import com.alibaba.motu.tbrest.data.SendBatch;

class SendResultForwarder implements SendDispatcher.SendCallback {
    final RestBlockHandler handler;
    SendResultForwarder(RestBlockHandler handler){
        this.handler = handler;
    }

    @Override
    public void onSendSucceed(SendBatch batch) {
        handler.handleSucceed(batch);
    }

    @Override
    public void onSendFail(SendBatch batch) {
        handler.handleFail(batch);
    }
}
