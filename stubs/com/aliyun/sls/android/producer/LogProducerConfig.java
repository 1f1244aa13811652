/*
 * Stand-in for the SLS log producer's configuration (outside code, not served). It holds where
 * logs go (endpoint, project, logstore), the credentials, the topic, the tags and the
 * timeouts. The packet, buffer, persistence, compression and delay settings are accepted and have
 * no effect: the stand-in's client sends each log at once, unbuffered and uncompressed.
 */
package com.aliyun.sls.android.producer;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogProducerConfig {

    private String endpoint = "";
    private String project = "";
    private String logstore = "";
    private String accessKeyId = "";
    private String accessKeySecret = "";
    private String securityToken = "";
    private String topic = "";
    private final Map<String, String> tags = new LinkedHashMap<>();
    private int connectTimeoutSec = 10;
    private int sendTimeoutSec = 15;

    public LogProducerConfig(Context context) throws LogProducerException {
        if (context == null) {
            throw new LogProducerException("context is null");
        }
    }

    public synchronized void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public synchronized void setProject(String project) {
        this.project = project;
    }

    public synchronized void setLogstore(String logstore) {
        this.logstore = logstore;
    }

    public synchronized void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public synchronized void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public synchronized void resetSecurityToken(String accessKeyId, String accessKeySecret, String securityToken) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
    }

    public synchronized void setTopic(String topic) {
        this.topic = topic;
    }

    public synchronized void addTag(String key, String value) {
        tags.put(key, value);
    }

    public synchronized void setConnectTimeoutSec(int seconds) {
        this.connectTimeoutSec = seconds;
    }

    public synchronized void setSendTimeoutSec(int seconds) {
        this.sendTimeoutSec = seconds;
    }

    /**
     * In this stub these setters ignore their argument, while the SLS producer's setters pass each
     * value on to the configuration of its native producer.
     */
    public void setPacketLogBytes(int bytes) {
    }

    public void setPacketLogCount(int count) {
    }

    public void setPacketTimeout(int millis) {
    }

    public void setMaxBufferLimit(int bytes) {
    }

    public void setSendThreadCount(int count) {
    }

    public void setPersistent(int persistent) {
    }

    public void setPersistentFilePath(String path) {
    }

    public void setPersistentForceFlush(int forceFlush) {
    }

    public void setPersistentMaxFileCount(int count) {
    }

    public void setPersistentMaxFileSize(int bytes) {
    }

    public void setPersistentMaxLogCount(int count) {
    }

    public void setDestroyFlusherWaitSec(int seconds) {
    }

    public void setDestroySenderWaitSec(int seconds) {
    }

    public void setCompressType(int type) {
    }

    public void setNtpTimeOffset(int seconds) {
    }

    public void setMaxLogDelayTime(int seconds) {
    }

    public void setDropDelayLog(int drop) {
    }

    public void setDropUnauthorizedLog(int drop) {
    }

    /** A consistent copy of the settings one send needs. */
    synchronized Snapshot snapshot() {
        Snapshot s = new Snapshot();
        s.endpoint = endpoint;
        s.project = project;
        s.logstore = logstore;
        s.accessKeyId = accessKeyId;
        s.accessKeySecret = accessKeySecret;
        s.securityToken = securityToken;
        s.topic = topic;
        s.tags = new LinkedHashMap<>(tags);
        s.connectTimeoutSec = connectTimeoutSec;
        s.sendTimeoutSec = sendTimeoutSec;
        return s;
    }

    static class Snapshot {
        String endpoint;
        String project;
        String logstore;
        String accessKeyId;
        String accessKeySecret;
        String securityToken;
        String topic;
        Map<String, String> tags;
        int connectTimeoutSec;
        int sendTimeoutSec;
    }
}
