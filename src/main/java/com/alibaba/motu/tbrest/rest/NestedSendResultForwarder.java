/*
 * Passes dispatcher results for a batch resent from the retry queue back to the owning
 * RestBlockHandler, so a retry that fails is queued again and one that succeeds pulls the next.
 */
package com.alibaba.motu.tbrest.rest;

import com.alibaba.motu.tbrest.data.SendBatch;

class NestedSendResultForwarder implements SendDispatcher.SendCallback {
    final RestBlockHandler owner;
    NestedSendResultForwarder(RestBlockHandler owner){
        this.owner = owner;
    }

    @Override
    public void onSendSucceed(SendBatch batch) {
        owner.handleSucceed(batch);
    }

    @Override
    public void onSendFail(SendBatch batch) {
        owner.handleFail(batch);
    }
}
