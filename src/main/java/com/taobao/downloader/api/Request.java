/*
 * Describes one download: source URL, target file (cachePath plus name), optional md5 and size
 * checks, HTTP method, body, headers, priority, allowed network, and a listener for results.
 * Instances come from the Build builder; setRequestQueue then records the owning queue and the
 * entry time. The status field drives control. stop marks a running request PAUSED, and resume
 * re-adds a paused, completed or failed one to the queue. cancel marks it CANCELED, and finish
 * releases it from the queue and dispatches the matching listener callback. compareTo orders
 * queued requests by the foreground flag, then priority, then reqSeq.
 */
package com.taobao.downloader.api;

import android.support.annotation.AnyThread;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.taobao.downloader.impl.Response;
import com.taobao.downloader.inner.IBaseLoaderListener;
import com.taobao.downloader.inner.IEnLoaderListener;
import com.taobao.downloader.inner.ILoaderListener;
import com.taobao.downloader.inner.INetConnection;
import com.taobao.downloader.inner.IRetryPolicy;
import com.taobao.downloader.util.DLog;
import com.taobao.downloader.util.Md5Util;

import java.io.File;
import java.util.Map;

public class Request implements Comparable<Request> {
    private static final String TAG = "Request";

    private static final int DEFAULT_LOADER_THREAD_NUM = 1;

    /**
     * STARTED is both the initial state and the state restored by resume; finish turns each of the
     * other four into a listener callback.
     */
    public enum Status {
        STARTED, COMPLETED, PAUSED, CANCELED, FAILED
    }

    public enum Method {
        GET, POST
    }

    /**
     * Declared from low to high. compareTo uses ordinal, so IMMEDIATE (3) sorts ahead of LOW (0).
     */
    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    public enum Network {
        NONE, MOBILE, WIFI
    }

    public volatile IBaseLoaderListener listener;
    public volatile IRetryPolicy retryPolicy;

    public volatile String url, name, md5, bizId, tag, cachePath, bodyContentType;
    public volatile byte[] body;
    public volatile long size;
    @Deprecated
    public volatile boolean foreground = false;
    /**
     * These are private, unlike the neighbouring flags, so they are read through isSupportRange
     * and isAutoCheckSize. Only supportRange can be changed after build, through setSupportRange.
     */
    private volatile boolean supportRange = true, autoCheckSize = false;
    public volatile boolean useCache = true, followRedirects = true;

    public Map<String, String> headers;

    public volatile Method method = Method.GET;
    public volatile Priority priority = Priority.NORMAL;
    public volatile Network network = Network.MOBILE;
    /**
     * Stamped by setRequestQueue. On completion, finish subtracts it from the current time to
     * report elapsed milliseconds to the listener.
     */
    private long enterQueueTime;

    private RequestQueue requestQueue;
    /**
     * Package-private sequence numbers assigned outside this class. getSeq needs both to be
     * non-zero before it builds its label, and reqSeq breaks priority ties in compareTo.
     */
    int reqSeq = 0, queueSeq = 0;
    @Deprecated
    private int threadNum = DEFAULT_LOADER_THREAD_NUM;
    private Status status = Status.STARTED;
    /**
     * Passed to onPaused to tell the listener whether the pause came from a network limit; resume
     * and stop both clear it.
     */
    boolean isNetworkLimit = false;
    private Response response = new Response();

    public volatile Class<? extends INetConnection> netConnection;
    /**
     * Cached result of getSeq; it stays null until both sequence numbers are non-zero.
     */
    private String finalSeq;

    /**
     * Only rejects a null or empty URL; the URL format is not checked.
     */
    boolean verifyUrl() {
        return !TextUtils.isEmpty(url);
    }

    /**
     * Valid only when name is non-empty, cachePath is non-empty, and cachePath either does not
     * exist yet or is a directory. A cachePath that names an existing regular file fails the
     * check.
     */
    boolean verifyCachePath() {
        File thePath = null;
        if (!TextUtils.isEmpty(cachePath)) {
            thePath = new File(cachePath);
        }
        return !TextUtils.isEmpty(name) && thePath != null && (!thePath.exists() || thePath.isDirectory());
    }

    /**
     * Counts cachePath/name as a hit only if caching is on, the file exists and is non-empty, its
     * length equals size when size is non-zero, and its MD5 matches md5 (ignoring case) when md5
     * is set. Example: size 1024 with a 1000-byte file returns false, while size 0 skips the
     * length check.
     */
    boolean hitCache() {
        if (!useCache) {
            return false;
        }
        File file = new File(cachePath, name);
        if (!file.exists() || file.length() <= 0L) {
            return false;
        } else if (size != 0 && size != file.length()) {
            return false;
        } else
            return !(!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(Md5Util.computeFileMD5(file)));
    }

    /**
     * Clearing the flag stops a re-queued request from carrying the reason for its last pause.
     */
    void resetStatus() {
        status = Status.STARTED;
        isNetworkLimit = false;
    }

    /**
     * Rejected while STARTED (already running or queued) or CANCELED. Otherwise the request resets
     * to STARTED and re-adds itself to the queue stored by setRequestQueue, which must therefore
     * have run first.
     */
    @AnyThread
    public synchronized void resume() {
        if (status == Status.STARTED || status == Status.CANCELED) {
            DLog.w(TAG, "resume", getSeq(), "illegal status", status);
            return;
        }

        if (DLog.isPrintLog(1)) {
            DLog.d(TAG, "resume", getSeq());
        }

        resetStatus();
        requestQueue.add(this);
    }

    /**
     * Only a STARTED request can be paused. This changes nothing but status, so the pause takes
     * effect wherever running code polls checkIsPauseOrCancel.
     */
    @AnyThread
    public synchronized void stop() {
        if (status == Status.STARTED) {
            if (DLog.isPrintLog(1)) {
                DLog.d(TAG, "stop", getSeq());
            }
            status = Status.PAUSED;
            // Cleared so that a stop requested by the caller reaches onPaused as false, not as a
            // network limit.
            isNetworkLimit = false;
        } else {
            DLog.w(TAG, "stop", getSeq(), "illegal status", status);
        }
    }

    /**
     * Unconditional: any status, even COMPLETED, becomes CANCELED.
     */
    synchronized void cancel() {
        if (DLog.isPrintLog(2)) {
            DLog.i(TAG, "cancel", getSeq());
        }
        status = Status.CANCELED;
    }

    /**
     * Any status other than STARTED first removes the request from its queue through
     * requestQueue.finish. The switch then reports COMPLETED, PAUSED, CANCELED or FAILED to the
     * listener, and STARTED reports nothing. Anything thrown during dispatch, including a
     * NullPointerException from a null listener, is caught and logged instead of reaching the
     * caller.
     */
    public synchronized void finish() {
        if (status != Status.STARTED) {
            if (DLog.isPrintLog(1)) {
                DLog.d(TAG, "finish", getSeq(), "status", status);
            }
            requestQueue.finish(this);
        }

        try {
            switch (status) {
            case COMPLETED:
                // Completion is dispatched by listener type. ILoaderListener gets fromCache and
                // the elapsed time, and IEnLoaderListener also gets the absolute path of
                // cachePath/name. Any other listener type, or null, is only logged.
                if (listener instanceof ILoaderListener) {
                    ((ILoaderListener) listener).onCompleted(response.fromCache, System.currentTimeMillis() - enterQueueTime);
                } else if (listener instanceof IEnLoaderListener) {
                    ((IEnLoaderListener) listener).onCompleted(response.fromCache,
                            System.currentTimeMillis() - enterQueueTime, new File(cachePath, name).getAbsolutePath());
                } else {
                    DLog.e(TAG, "finish error as unknow type listener", getSeq());
                }
                break;
            case PAUSED:
                listener.onPaused(isNetworkLimit);
                break;
            case CANCELED:
                listener.onCanceled();
                break;
            case FAILED:
                // The code and message are read from this request's Response object, the same one
                // returned by getResponse.
                listener.onError(response.errorCode, response.errorMsg);
                break;
            default:
                break;
            }
        } catch (Throwable e) {
            DLog.w(TAG, "finish", getSeq(), e);
        }
    }

    /**
     * Synchronized with the status writers, so a poller sees a stop or cancel made on another
     * thread.
     */
    public synchronized boolean checkIsPauseOrCancel() {
        return (status == Status.PAUSED || status == Status.CANCELED);
    }

    public boolean isAutoCheckSize() {
        return autoCheckSize;
    }

    public long getEnterQueueTime() {
        return enterQueueTime;
    }

    public void setIsNetworkLimit(boolean isNetworkLimit) {
        this.isNetworkLimit = isNetworkLimit;
    }

    /**
     * Each call stores the queue that resume and finish use and resets enterQueueTime. The elapsed
     * time reported on completion therefore counts from the latest call.
     */
    void setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        enterQueueTime = System.currentTimeMillis();
    }

    public synchronized Status getStatus() {
        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public Response getResponse(){
        return response;
    }

    public boolean isSupportRange() {
        return supportRange;
    }

    public void setSupportRange(boolean supportRange) {
        this.supportRange = supportRange;
    }

    /**
     * Joins url, name and cachePath with single spaces; for example "u f.zip /cache", so requests
     * for the same source and target share a key. A null url makes the StringBuilder constructor
     * throw NullPointerException.
     */
    public String getUniqueKey() {
        return new StringBuilder(url).append(" ").append(name).append(" ").append(cachePath).toString();
    }

    /**
     * Once both numbers are non-zero, builds "queueSeq-reqSeq" and caches it; for example,
     * queueSeq 3 and reqSeq 12 give "3-12". Before that it returns null, which then appears in the
     * log calls.
     */
    public String getSeq() {
        if (TextUtils.isEmpty(finalSeq) && reqSeq != 0 && queueSeq != 0) {
            finalSeq = String.valueOf(queueSeq) + "-" + reqSeq;
        }
        return finalSeq;
    }

    /**
     * Foreground requests sort first regardless of priority, and a null priority counts as LOW.
     * Example: HIGH (2) against NORMAL (1) returns 1 - 2 = -1, so HIGH comes first. Two NORMAL
     * requests with reqSeq 5 and 7 return -2.
     */
    @Override
    public int compareTo(Request another) {
        if (foreground && !another.foreground) {
            return -1;
        } else if (!foreground && another.foreground) {
            return 1;
        }
        int mine = priority == null ? 0 : priority.ordinal();
        int theirs = another.priority == null ? 0 : another.priority.ordinal();

        /*
         * High-priority requests are "lesser" so they are sorted to the front. Equal priorities are sorted by sequence number to provide FIFO
         * ordering.
         */
        return (mine == theirs ? reqSeq - another.reqSeq : theirs - mine);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Request{");
        sb.append("url:'").append(url).append('\'');
        sb.append(", name:'").append(name).append('\'');
        sb.append(", md5:'").append(md5).append('\'');
        sb.append(", tag:'").append(tag).append('\'');
        sb.append(", cachePath:'").append(cachePath).append('\'');
        sb.append(", supportRange:").append(supportRange);
        sb.append(", autoCheckSize:").append(autoCheckSize);
        sb.append(", useCache:").append(useCache);
        sb.append(", size:").append(size);
        sb.append(", headers:").append(headers);
        sb.append(", method:").append(method);
        sb.append(", priority:").append(priority);
        sb.append(", network:").append(network);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Identity equality, as in Object: two requests with identical fields are still distinct, even
     * though getUniqueKey gives them the same key.
     */
    @Override
    public boolean equals(Object that) {
        return super.equals(that);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * Holds settings and copies them into a new Request on each build call, so one builder can
     * produce several requests. The headers map and body array are assigned by reference, so those
     * requests share them.
     */
    public static class Build {
        private String url, name, md5, bizId, tag, cachePath, bodyContentType;
        private Map<String, String> headers;
        private boolean supportRange = true, autoCheckSize = false;
        private boolean useCache = true, followRedirects = true;
        private long size;
        private Method method = Method.GET;
        private byte[] body;
        private Priority priority = Priority.NORMAL;
        private Network network = Network.MOBILE;
        private IRetryPolicy retryPolicy;
        private IBaseLoaderListener listener;

        /**
         * Like the other string setters here except setBodyContentType, this ignores a null or
         * empty value and keeps the earlier one, so a set field cannot be cleared.
         */
        public Build setUrl(@NonNull String url) {
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }
            return this;
        }

        public Build setName(@Nullable String name) {
            if (!TextUtils.isEmpty(name)) {
                this.name = name;
            }
            return this;
        }

        public Build setMd5(@Nullable String md5) {
            if (!TextUtils.isEmpty(md5)) {
                this.md5 = md5;
            }
            return this;
        }

        public Build setBizId(@Nullable String bizId) {
            if (!TextUtils.isEmpty(bizId)) {
                this.bizId = bizId;
            }
            return this;
        }

        public Build setTag(@Nullable String tag) {
            if (!TextUtils.isEmpty(tag)) {
                this.tag = tag;
            }
            return this;
        }

        public Build setCachePath(@Nullable String cachePath) {
            if (!TextUtils.isEmpty(cachePath)) {
                this.cachePath = cachePath;
            }
            return this;
        }

        public Build setSupportRange(boolean supportRange) {
            this.supportRange = supportRange;
            return this;
        }

        public Build setAutoCheckSize(boolean autoCheckSize) {
            this.autoCheckSize = autoCheckSize;
            return this;
        }

        public Build setUseCache(boolean useCache) {
            this.useCache = useCache;
            return this;
        }

        public Build setFollowRedirects(boolean followRedirects) {
            this.followRedirects = followRedirects;
            return this;
        }

        /**
         * The lower bound of 0 is only an annotation and nothing here checks it. The default of 0
         * makes hitCache skip its size check.
         */
        public Build setSize(@IntRange(from = 0) long size) {
            this.size = size;
            return this;
        }

        public Build setHeaders(@Nullable Map<String, String> headers) {
            if (headers != null) {
                this.headers = headers;
            }
            return this;
        }

        /**
         * Unlike setPriority and setNetwork, this stores null as given, replacing the GET default.
         */
        public Build setMethod(@Nullable Method method) {
            this.method = method;
            return this;
        }

        public Build setBodyContentType(@Nullable String bodyContentType) {
            this.bodyContentType = bodyContentType;
            return this;
        }

        public Build setBody(@Nullable byte[] body) {
            this.body = body;
            return this;
        }

        public Build setPriority(@Nullable Priority priority) {
            if (priority != null) {
                this.priority = priority;
            }
            return this;
        }

        public Build setNetwork(@Nullable Network network) {
            if (network != null) {
                this.network = network;
            }
            return this;
        }

        public Build setRetryPolicy(@Nullable IRetryPolicy retryPolicy) {
            if (retryPolicy != null) {
                this.retryPolicy = retryPolicy;
            }
            return this;
        }

        /**
         * Both overloads write the same field; finish tells the two listener types apart with
         * instanceof when reporting completion.
         */
        @Deprecated
        public Build setListener(@Nullable ILoaderListener listener) {
            this.listener = listener;
            return this;
        }

        public Build setListener(@Nullable IEnLoaderListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Neither verifyUrl nor verifyCachePath is called here, so a request missing url, name or
         * cachePath is built as is. Sequence numbers and enterQueueTime stay unset until the
         * request is queued.
         */
        public Request build() {
            Request req = new Request();
            req.url = this.url;
            req.name = this.name;
            req.md5 = this.md5;
            req.size = this.size;
            req.bizId = this.bizId;
            req.tag = this.tag;
            req.cachePath = this.cachePath;
            req.supportRange = this.supportRange;
            req.autoCheckSize = this.autoCheckSize;
            req.useCache = this.useCache;
            req.followRedirects = this.followRedirects;
            req.headers = this.headers;
            req.method = this.method;
            req.bodyContentType = this.bodyContentType;
            req.body = this.body;
            req.priority = this.priority;
            req.network = this.network;
            req.retryPolicy = this.retryPolicy;
            req.listener = this.listener;
            return req;
        }
    }
}
