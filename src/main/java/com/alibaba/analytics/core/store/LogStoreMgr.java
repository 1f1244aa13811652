/*
 * Collects log records in memory and sends them in batches from a delayed task. add stamps each
 * record's args with shared fields and reschedules the upload; the task takes everything collected
 * so far, syncs config against the collector's base address, and hands each record to SendService
 * as JSON before flushing. The list is guarded by the manager's lock, while sending happens
 * outside it.
 */
package com.alibaba.analytics.core.store;

import android.content.Context;

import com.alibaba.analytics.core.logbuilder.BackgroundCounterManager;
import com.alibaba.analytics.core.logbuilder.LogLevelManager;
import com.alibaba.analytics.core.logbuilder.SecurityTokenProvider;
import com.alibaba.analytics.core.model.LogRecord;
import com.alibaba.analytics.core.network.NetworkOperatorUtil;
import com.alibaba.analytics.core.sync.SyncManager;
import com.alibaba.analytics.info.SdkInfoImpl;
import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.analytics.tnet.TnetConfig;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.ParseUtils;
import com.alibaba.analytics.utils.TaskExecutor;
import com.alibaba.analytics.utils.UTMCDevice;
import com.alibaba.fastjson.JSON;
import com.alibaba.motu.tbrest.SendService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;

/**
 * Keeps the logs until they are uploaded: a second after the last one came in, the config is
 * synced and the logs go to the collector (TnetConfig's endpoint) through SendService. Without a
 * collector the logs are dropped.
 */
public class LogStoreMgr {

    private static final long UPLOAD_DELAY_MS = 1000;
    private static final String UPLOAD_PATH = "/upload";
    private static final LogStoreMgr instance = new LogStoreMgr();

    private final List<LogRecord> logs = new ArrayList<LogRecord>();
    /**
     * Kept so that each add passes the pending upload back to the scheduler along with the task.
     */
    private ScheduledFuture uploadFuture;

    public static LogStoreMgr getInstance() {
        return instance;
    }

    /**
     * Adds the fields every log carries (sequence, level, network, token) and keeps the log.
     */
    public synchronized void add(LogRecord log) {
        Context context = AnalyticsManager.getInstance().getContext();
        // The args map is changed in place; _seq takes the next value of the primary counter, so
        // records are numbered in the order add is called.
        log.args.put("_seq", String.valueOf(BackgroundCounterManager.getInstance().incrementPrimaryCount()));
        log.args.put("_level", LogLevelManager.getInstance().getLevelOrDefault(log.eventId));
        log.args.put("_access", UTMCDevice.getNetworkStatus());
        // _carrier and _token are added only when a value is available; a null operator or token
        // leaves the key out.
        if (NetworkOperatorUtil.currentNetworkOperator != null) {
            log.args.put("_carrier", NetworkOperatorUtil.currentNetworkOperator);
        }
        String token = SecurityTokenProvider.fetchSecurityToken(context);
        if (token != null) {
            log.args.put("_token", token);
        }
        logs.add(log);
        uploadFuture = TaskExecutor.getInstance().schedule(uploadFuture, uploadTask, UPLOAD_DELAY_MS);
    }

    private final Runnable uploadTask = new Runnable() {
        @Override
        public void run() {
            List<LogRecord> pending;
            synchronized (LogStoreMgr.this) {
                // Copying and clearing under the lock means records added while this upload runs
                // wait for the next one.
                pending = new ArrayList<LogRecord>(logs);
                logs.clear();
            }
            TnetConfig.Endpoint endpoint = new TnetConfig().getEndpoint();
            if (endpoint == null) {
                Logger.w("LogStoreMgr", "no collector, dropped", pending.size());
                return;
            }
            // The base is the http scheme, the host, a colon and the port. The config sync runs
            // before any record is sent, and each record goes to the base plus /upload.
            String baseUrl = "http://" + endpoint.getHost() + ":" + endpoint.getPort();
            SyncManager.getInstance().sync(baseUrl);
            String appKey = SdkInfoImpl.getInstance().getAppKey();
            for (LogRecord log : pending) {
                // An event id that fails to parse is sent as 0.
                int eventId = 0;
                try {
                    eventId = ParseUtils.parseInteger(log.eventId);
                } catch (Exception e) {
                }
                SendService.getInstance().sendRequest(appKey, baseUrl + UPLOAD_PATH, eventId, JSON.toJSONString(log));
            }
            SendService.getInstance().flush();
        }
    };
}
