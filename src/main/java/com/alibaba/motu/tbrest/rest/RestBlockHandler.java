/*
 * Groups sampled records into batches keyed by app key and URL, encodes a batch once it passes a
 * configured limit, and hands it to a SendDispatcher. Every batch, queue and counter update runs
 * as a task on one single-thread executor. Failed batches wait in a bounded queue of 100, and each
 * later success resends one of them.
 */
package com.alibaba.motu.tbrest.rest;

import android.content.Context;

import com.alibaba.motu.tbrest.SendService;
import com.alibaba.motu.tbrest.data.BatchStore;
import com.alibaba.motu.tbrest.data.BatchStore.Batch;
import com.alibaba.motu.tbrest.data.BoundedQueue;
import com.alibaba.motu.tbrest.data.ConfigManager;
import com.alibaba.motu.tbrest.data.SendBatch;
import com.alibaba.motu.tbrest.log.TraceLogger;
import com.alibaba.motu.tbrest.codec.RequestEncoder;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class RestBlockHandler {

    private static final String TAG = "RestBlockHandler";

    /**
     * Static, so all handler instances share this one worker thread and their tasks run in
     * submission order.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();



    private final ConfigManager configure = ConfigManager.instance();
    private final BatchStore batches = new BatchStore();
    private final SendDispatcher dispatcher = new SendDispatcher();
    private final BoundedQueue<SendBatch> queue = new BoundedQueue<SendBatch>(100);
    private final Random random = new Random();

    private int successCount = 0;//用于日志记录
    private int failCount = 0;//用于日志记录

    /**
     * nextFloat is in [0, 1), so a rate of 0.25 accepts about one call in four, 1 or more accepts
     * all, and 0 or less accepts none.
     */
    private boolean shouldSample(int requestId){
        return random.nextFloat() < configure.getSampleRate(String.valueOf(requestId));
    }


    /**
     * Returns whether the record was sampled, not whether it was sent; batching happens later on
     * the executor.
     */
    public boolean addRecord(final int eventId, final String appKey, final Context context, final String url, final String requestData){
        if(shouldSample(eventId)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Batch batch = batches.getOrCreate(appKey, url);
                    batch.addData(String.valueOf(eventId), requestData);
                    // The limits are checked after adding, so the record that crosses one travels
                    // in this batch.
                    if (batch.dataSize() >= configure.getDataSize() || batch.getCount() >= configure.getMaxCount()) {
                        sendBatch(batch, context);
                        // The next record for this key and URL starts a fresh batch; removal
                        // happens even if encoding failed.
                        batches.remove(appKey, url);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Sends every open batch whatever its size, using the context held by SendService, then
     * empties the store.
     */
    void flush(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String,Batch> ms = batches.getAll();
                for(Batch b : ms.values()) {
                    sendBatch(b, SendService.getInstance().context);
                }
                batches.clear();
            }
        });
    }


    /**
     * When encoding yields null nothing is dispatched, so the batch is counted as neither success
     * nor failure.
     */
    private void sendBatch(Batch batch, Context context){
        byte[] bb = encodeBatch(batch.getAppKey(),context,batch.getParams());
        if(bb != null){
            SendBatch sendBatch = new SendBatch(batch.getAppKey(), batch.getUrl(), batch.getCount(), bb);
            dispatcher.send(sendBatch, new SendResultForwarder(this));
        }

    }

    /**
     * Any exception from the encoder is printed and becomes a null result.
     */
    private byte[] encodeBatch(String appKey, Context context, Map<String,String> params){
        byte[] bb = null;
        try{
            bb = RequestEncoder.encode(appKey,context,params);
        }catch (Exception e){
            e.printStackTrace();
        }

        return bb;
    }




    //网络请求成功,统计发送的个数,并发送一条缓存的数据
    final void handleSucceed(final SendBatch succeedData) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int currentCount = succeedData.getCount();
                successCount+=currentCount;
                TraceLogger.log("success", "totalCount", successCount, "currentCount", currentCount);
                // One queued batch is resent per success, so a backlog drains as a chain.
                SendBatch d = queue.poll();
                if (null != d) {
                    dispatcher.send(d, new NestedSendResultForwarder(RestBlockHandler.this));
                }
            }
        });
    }


    //网络异常,缓存失败数据,统计被挤出缓存的个数
    final void handleFail(final SendBatch failData){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //缓存更多数据
                SendBatch d = queue.push(failData);
                // Only a batch returned by push adds its count to failCount.
                if(d != null){
                    int currentCount = d.getCount();
                    failCount+=currentCount;
                    TraceLogger.log("fail", "totalCount", failCount, "currentCount", currentCount);
                }

            }
        });
    }

}
