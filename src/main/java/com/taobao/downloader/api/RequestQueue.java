package com.taobao.downloader.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taobao.downloader.engine.LoaderEngine;
import com.taobao.downloader.util.DLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs requests on THREAD_NUM worker threads, highest priority first (Request.compareTo). A
 * request leaves the queue through Request.finish, which calls finish here. Locks are taken in the
 * order request, then mCurrent.
 */
public class RequestQueue {
    private static final String TAG = "RequestQueue";
    private static final int THREAD_NUM = 3;
    private static final AtomicInteger sQueueSeq = new AtomicInteger(0);

    private final Context mContext;
    private final QueueConfig mConfig;
    private final int mQueueSeq = sQueueSeq.incrementAndGet();
    private final AtomicInteger mReqSeq = new AtomicInteger(0);
    private final PriorityBlockingQueue<Request> mWaiting = new PriorityBlockingQueue<>();
    /**
     * Added and not finished yet: waiting or running.
     */
    private final Set<Request> mCurrent = new HashSet<>();
    private final Set<Request> mRunning = new HashSet<>();
    /**
     * Paused by the network policy, resumed by the connectivity receiver.
     */
    private final Set<Request> mNetworkLimited = new LinkedHashSet<>();
    /**
     * Taken while a request for the same url, name and cache path runs; queued again when it ends.
     */
    private final Set<Request> mParked = new LinkedHashSet<>();
    private boolean mStarted;

    public RequestQueue(Context context, QueueConfig config) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config != null ? config : new QueueConfig.Build().build();
    }

    public synchronized void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        for (int i = 0; i < THREAD_NUM; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    dispatch();
                }
            }, "downloader-" + mQueueSeq + "-" + i);
            worker.setDaemon(true);
            worker.start();
        }
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onNetworkChanged();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * A request without url, name or a usable cache path fails at once; a cache hit completes at
     * once. An earlier request for the same url, name and cache path that is still queued or
     * running is canceled, as both would write the same file. A request that is still queued or
     * running (stopped and resumed before its worker got to it) is left to its worker.
     */
    public void add(Request request) {
        List<Request> superseded = new ArrayList<>();
        synchronized (mCurrent) {
            if (mCurrent.contains(request)) {
                return;
            }
            mNetworkLimited.remove(request);
            if (request.verifyUrl()) {
                for (Request other : mCurrent) {
                    if (other.getUniqueKey().equals(request.getUniqueKey())) {
                        superseded.add(other);
                    }
                }
            }
            mCurrent.add(request);
        }
        request.setRequestQueue(this);
        if (request.reqSeq == 0) {
            request.queueSeq = mQueueSeq;
            request.reqSeq = mReqSeq.incrementAndGet();
        }
        request.resetStatus();
        if (request.netConnection == null) {
            request.netConnection = mConfig.netConnection;
        }
        if (request.retryPolicy == null) {
            request.retryPolicy = mConfig.retryPolicy;
        }
        if (DLog.isPrintLog(2)) {
            DLog.i(TAG, "add", request.getSeq(), request);
        }
        if (!request.verifyUrl() || !request.verifyCachePath()) {
            request.getResponse().errorCode = LoaderEngine.ERROR_PARAM;
            request.getResponse().errorMsg = "invalid url, name or cachePath";
            request.setStatus(Request.Status.FAILED);
            request.finish();
            return;
        }
        for (Request other : superseded) {
            other.cancel();
            // A waiting one is finished here, a running one by its worker.
            if (mWaiting.remove(other)) {
                other.finish();
            }
        }

        if (request.hitCache()) {
            request.getResponse().fromCache = true;
            request.setStatus(Request.Status.COMPLETED);
            request.finish();
            return;
        }
        mWaiting.add(request);
    }

    /**
     * Called by Request.finish for any status but STARTED.
     */
    void finish(Request request) {
        synchronized (mCurrent) {
            mCurrent.remove(request);
            mParked.remove(request);
            if (mRunning.remove(request)) {
                Iterator<Request> it = mParked.iterator();
                while (it.hasNext()) {
                    Request parked = it.next();
                    if (parked.getUniqueKey().equals(request.getUniqueKey())) {
                        it.remove();
                        mWaiting.add(parked);
                    }
                }
            }
            if (request.getStatus() == Request.Status.PAUSED && request.isNetworkLimit && mConfig.autoResumeLimitReq) {
                mNetworkLimited.add(request);
            }
        }
    }

    private void dispatch() {
        while (true) {
            Request request;
            try {
                request = mWaiting.take();
            } catch (InterruptedException e) {
                return;
            }
            try {
                Request.Network network = getNetwork();
                synchronized (request) {
                    if (!request.checkIsPauseOrCancel() && !isNetworkAllowed(request, network)) {
                        pauseForNetwork(request);
                    }
                    if (request.checkIsPauseOrCancel()) {
                        request.finish();
                        continue;
                    }
                    synchronized (mCurrent) {
                        if (isKeyRunning(request)) {
                            mParked.add(request);
                            continue;
                        }
                        mRunning.add(request);
                    }
                }
                LoaderEngine.load(request);
            } catch (Throwable e) {
                DLog.e(TAG, "dispatch", request.getSeq(), e);
                synchronized (request) {
                    if (request.getStatus() == Request.Status.STARTED) {
                        request.setStatus(Request.Status.FAILED);
                        request.finish();
                    }
                }
            }
        }
    }

    /**
     * Called with mCurrent held.
     */
    private boolean isKeyRunning(Request request) {
        for (Request other : mRunning) {
            if (other.getUniqueKey().equals(request.getUniqueKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes the requests the network now allows; with allowStop, also pauses running requests
     * it no longer allows.
     */
    private void onNetworkChanged() {
        Request.Network network = getNetwork();
        DLog.i(TAG, "onNetworkChanged", null, network);
        List<Request> resumable = new ArrayList<>();
        List<Request> stoppable = new ArrayList<>();
        synchronized (mCurrent) {
            for (Request request : mNetworkLimited) {
                if (isNetworkAllowed(request, network)) {
                    resumable.add(request);
                }
            }
            mNetworkLimited.removeAll(resumable);
            if (mConfig.allowStop) {
                for (Request request : mRunning) {
                    if (!isNetworkAllowed(request, network)) {
                        stoppable.add(request);
                    }
                }
            }
        }
        for (Request request : stoppable) {
            pauseForNetwork(request);
        }
        for (Request request : resumable) {
            request.resume();
        }
    }

    private static void pauseForNetwork(Request request) {
        synchronized (request) {
            if (request.getStatus() == Request.Status.STARTED) {
                request.setStatus(Request.Status.PAUSED);
                request.setIsNetworkLimit(true);
            }
        }
    }

    /**
     * Each Network value allows itself and those after it: a request for MOBILE runs on mobile or
     * wifi, one for WIFI only on wifi, one for NONE even without a connection.
     */
    private boolean isNetworkAllowed(Request request, Request.Network current) {
        int need = Math.max(request.network == null ? 0 : request.network.ordinal(), mConfig.network.ordinal());
        return current.ordinal() >= need;
    }

    /**
     * NONE without a connected network, MOBILE on a mobile one, WIFI on any other (wifi, ethernet).
     */
    private Request.Network getNetwork() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return Request.Network.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? Request.Network.MOBILE : Request.Network.WIFI;
    }
}
