/*
 * Sends analytics events through the SLS log producer. init starts a shared handler thread, builds
 * the producer config and client, then loads a locally stored config object: if it is illegal,
 * refreshSlsConfig asks HttpService for a remote one, and otherwise setLogConfigInfo applies it
 * and the init listener is told of success once. Each event is posted to the handler thread. There
 * a shared argument map is cleared and refilled with app, device and business fields, copied into
 * a Log and passed to addLog, and the result is reported to the send callback. init must run
 * before any commit, because commits post to the handler that init creates.
 */
package com.alibaba.cg.boyu.analytics.impl.sls;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.cg.boyu.analytics.AnalyticsService;
import com.alibaba.cg.boyu.device.DeviceInfo;
import com.alibaba.fastjson.JSON;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.env.EnvProtocol;
import com.quatero.cloudgame.widget.LogUtil;

import app.service.registry.ServiceRegistry;
import app.http.api.HttpService;
import app.http.model.HttpRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SlsAnalyticsService extends AnalyticsService {

    String TAG = "CGSLSAnalyticsService";

    /**
     * Static, so all instances share one thread; init starts it only if it is not alive, since a
     * Java thread cannot be started twice.
     */
    private static HandlerThread mHandlerThread = new HandlerThread("cgSlsLogThread");

    /**
     * refreshSlsConfig picks this URL when the environment reports 1 and configUrl otherwise.
     */
    private final String prePubConfigUrl =  "https://prepub.cloudgame.example/stsconfig/schedslsconf";
    private final String configUrl =  "https://cloudgame.example/stsconfig/schedslsconf";
    String hangzhouEndpoint = "cn-hangzhou.log.aliyuncs.com";
    String prePubProject = "boyu-log-sls-pre";
    String defaultProject = "boyu-log";

    String shanghaiEndpoint = "cn-shanghai.log.aliyuncs.com";
    String project = "boyu-log-sls";
    String logStore = "boyu-log";

    // Where the logs of each env go; RemoteLogConfigCallback puts them into the fetched config.
    // The system property boyu.sls.endpoint points both at another log endpoint (a local server
    // in tests).
    String testLogEndpoint = System.getProperty("boyu.sls.endpoint", hangzhouEndpoint);
    String testLogProject = prePubProject;
    String testLogStore = logStore;
    String formalLogEndpoint = System.getProperty("boyu.sls.endpoint", shanghaiEndpoint);
    String formalLogProject = project;
    String formalLogStore = logStore;
    /**
     * Holds credentials, token, biz signature and destination; setLogConfigInfo pushes it into the
     * producer config and addBusinessInfo copies its biz_sign and token into each event.
     */
    CGSLSConfigObject mCgSlsConfigObject;

    /**
     * Keeps the local-config path of init from calling initSuccess more than once.
     */
    boolean hasInit;

    boolean isRefreshingToken;

    /**
     * Per-event scratch map, created in init and cleared at the start of each event; it is only
     * filled on the handler thread, where events run one at a time.
     */
    private Map<String, String> mSlsArgsMap;
    private Handler mSlsLogHandler;

    private DeviceInfo mDeviceInfo;

    private LogProducerConfig mLogProducerConfig = null;
    private LogProducerClient mLogProducerClient = null;

    /**
     * Empty version or utdid values are skipped, so those keys are absent from the log rather than
     * blank.
     */
    private void addAppInfo() {//应用版本与设备标识
        if (!TextUtils.isEmpty(this.mAppVersion)) {
            addSlsArgs("app_version", this.mAppVersion);
        }
        if (!TextUtils.isEmpty(this.mUtdid)) {
            addSlsArgs("utdid", this.mUtdid);
        }
    }

    /**
     * Order matters because later puts overwrite earlier ones for the same key: a top-level item
     * named "module" replaces the module argument, and filtered fields taken from items.args can
     * be overwritten by a top-level item with the same key.
     */
    private void addBusinessInfo(String module, String phase, Map<String, Object> items) {
        if (this.mCgSlsConfigObject != null) {
            addSlsArgs("biz_sign", this.mCgSlsConfigObject.bizSig);
            addSlsArgs("token", this.mCgSlsConfigObject.token);
        }

        addSlsArgs("module", module);
        addSlsArgs("phase", phase);
        addSlsArgs("local_timestamp", Long.toString(System.currentTimeMillis()));
        if (items != null) {
            addFilterLog("event", "event", items);
            addFilterLog("entity", "entity", items);
            addFilterLog("chain_type", "chainType", items);
            addFilterLog("chain_id", "chainId", items);
            addFilterLog("game_session", "gameSession", items);
            addFilterLog("region_id", "regionId", items);
            addFilterLog("isv_sdk_version", "isvSdkVersion", items);
            addFilterLog("timestamp_offset", "timestamp_offset", items);
            addFilterLog("game_session", "gameSession", items);
            addFilterLog("access_key", "accessKey", items);
            addFilterLog("network_access", "monitor_networkAccess", items);
            // Every top-level item is copied as well: String values as they are and Map values as
            // JSON, so the "args" map itself also lands under "args"; other types such as Integer
            // are dropped.
            for (Map.Entry<String, Object> entry : items.entrySet()) {
                if (entry == null)
                    continue;

                String key = entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    addSlsArgs(key, (String) value);
                } else if (value instanceof Map) {
                    addSlsArgs(key, JSON.toJSONString(value));
                }
            }
        }
    }

    /**
     * Device info is created lazily and refreshed with fillDynamicInfo on each event, so dynamic
     * fields reflect the moment of sending.
     */
    private void addDeviceInfo() {//手机信息参数
        if (this.mDeviceInfo == null) {
            this.mDeviceInfo = new DeviceInfo(this.mContext);
        }

        this.mDeviceInfo.fillDynamicInfo(this.mContext);
        if (this.mDeviceInfo.getParams() == null) {
            return;
        }

        for (String key : this.mDeviceInfo.getParams().keySet()) {
            Object value = this.mDeviceInfo.getParams().get(key);
            if (value instanceof String) {
                addSlsArgs(key, (String) value);
            } else if (value instanceof Map) {
                addSlsArgs(key, JSON.toJSONString(value));
            }

        }
    }

    /**
     * Reads only from the nested "args" map and renames the key: items {"args": {"chainId": 42}}
     * adds chain_id = "42"; a key present with a null value becomes the string "null".
     */
    private void addFilterLog(String slsKey, String key, Map<String, Object> items) {
        if (items == null || !items.containsKey("args")) {
            return;
        }

        Object value = items.get("args");
        if (!(value instanceof Map)) {
            return;
        }

        Map<String, Object> values = (Map) value;
        if (!values.containsKey(key)) {
            return;
        }

        addSlsArgs(slsKey, String.valueOf(values.get(key)));
    }

    /**
     * Writes before init has created the map are ignored, and empty keys or values are dropped so
     * they never overwrite an earlier value.
     */
    private void addSlsArgs(String key, String value) {
        if (mSlsArgsMap == null) {
            return;
        }

        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }

        mSlsArgsMap.put(key, value);
    }

    /**
     * Clears the destination and both keys on the producer config; the security token set by
     * resetSecurityToken is left as it is.
     */
    private void reset() {
        this.mLogProducerConfig.setEndpoint("");
        this.mLogProducerConfig.setProject("");
        this.mLogProducerConfig.setLogstore("");

        this.mLogProducerConfig.setAccessKeyId("");
        this.mLogProducerConfig.setAccessKeySecret("");
    }

    /**
     * Requires both mCgSlsConfigObject and mLogProducerConfig to be set; the credentials and token
     * are applied before the endpoint, project and logstore.
     */
    private void setLogConfigInfo() {
        LogUtil.logd(TAG, "setLogConfigInfo: " + this.mCgSlsConfigObject.toString());
        this.mLogProducerConfig.resetSecurityToken(mCgSlsConfigObject.accessKeyId, this.mCgSlsConfigObject.accessKeySecret, this.mCgSlsConfigObject.token);
        this.mLogProducerConfig.setEndpoint(this.mCgSlsConfigObject.logEndpoint);
        this.mLogProducerConfig.setProject(this.mCgSlsConfigObject.logProject);
        this.mLogProducerConfig.setLogstore(this.mCgSlsConfigObject.logStore);
    }

    /**
     * Logs are batched and sent at 1 MiB, 1024 logs or 3000 ms, whichever comes first, with one
     * send thread and a 64 MiB buffer; unsent logs persist under the app files dir in up to 10
     * files of 1 MiB each. If the constructor throws, the client stays null and every commit
     * returns early.
     */
    private void initLogProducer() {
        try {
            // topic: 日志主题。日志数据来源的分类。
            this.mLogProducerConfig = new LogProducerConfig(mContext);
            this.mLogProducerConfig.setTopic("boyu_android");
            this.mLogProducerConfig.addTag("boyu", "android");    //设置日志的全局标签

            this.mLogProducerConfig.setPacketLogBytes(1024 * 1024);
            this.mLogProducerConfig.setPacketLogCount(1024);
            this.mLogProducerConfig.setPacketTimeout(3000);
            this.mLogProducerConfig.setMaxBufferLimit(64 * 1024 * 1024);
            this.mLogProducerConfig.setSendThreadCount(1);
            this.mLogProducerConfig.setPersistent(1);
            this.mLogProducerConfig.setPersistentFilePath(mContext.getFilesDir() + "/log.dat");
            this.mLogProducerConfig.setPersistentForceFlush(1);
            this.mLogProducerConfig.setPersistentMaxFileCount(10);
            this.mLogProducerConfig.setPersistentMaxFileSize(1024 * 1024);
            this.mLogProducerConfig.setPersistentMaxLogCount(64 * 1024);
            this.mLogProducerConfig.setConnectTimeoutSec(10);
            this.mLogProducerConfig.setSendTimeoutSec(15);
            this.mLogProducerConfig.setDestroyFlusherWaitSec(2);
            this.mLogProducerConfig.setDestroySenderWaitSec(2);
            this.mLogProducerConfig.setCompressType(1);
            this.mLogProducerConfig.setNtpTimeOffset(3);
            this.mLogProducerConfig.setMaxLogDelayTime(604800);
            this.mLogProducerConfig.setDropDelayLog(0);
            this.mLogProducerConfig.setDropUnauthorizedLog(0);
            this.mLogProducerClient = new LogProducerClient(mLogProducerConfig, new ProducerResultCallback(this));
        } catch (LogProducerException e) {
            LogUtil.loge(TAG, e.getMessage());
        }
    }

    final void updateConfig() {
        setLogConfigInfo();
    }

    /**
     * Environment value from the last refreshSlsConfig; it is reset to 0 (online) before each
     * read, so a missing EnvProtocol service selects configUrl.
     */
    int env=0;
    /**
     * The request is asynchronous: this only starts it, and RemoteLogConfigCallback receives the
     * reply. Any exception is printed and swallowed, so init still returns normally.
     */
    final void refreshSlsConfig() {

        try {
            isRefreshingToken = true;
            HttpService httpService = ServiceRegistry.getService(HttpService.class);
            if (httpService != null) {

                //获取远程配置
                Map<String, Object> parameters = new HashMap<>();
                HttpRequest httpRequest = new HttpRequest();

                env =0;
                EnvProtocol environment = QuateRoGameService.getService(EnvProtocol.class);
                if (environment !=null) {
                    env = environment.getEnv(mContext);
                }
                if (env == 1) { //预发
                    httpRequest.apiName = prePubConfigUrl;
                } else {        //线上
                    httpRequest.apiName = configUrl;
                }
                // The system property boyu.sls.config.url points the config request elsewhere.
                httpRequest.apiName = System.getProperty("boyu.sls.config.url", httpRequest.apiName);

                LogUtil.logd(TAG,"sls env:"+env+"， apiName:"+httpRequest.apiName);

                httpRequest.version = "1.0";
                httpRequest.parameters = parameters;
                httpRequest.method = "POST";
                httpRequest.needSendErrorEvent = true;
                httpService.requestAsync(httpRequest, new RemoteLogConfigCallback(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void commitEvent(String module, String phase, Map<String, Object> items) {
        // Uses LogSendStatusCallback as the default listener, so plain commits still report their
        // addLog result.
        this.commitEventWithCallback(module, phase, items, new LogSendStatusCallback(this));
    }


    @Override
    public void init(final Context context, InitListener initListener) {
        // The base init runs first; mContext and mOnInitListener, used below, are read after it.
        super.init(context, initListener);
        try {
            // The handler is created only once per instance; a repeat init reuses it.
            if (this.mSlsLogHandler == null) {
                if (!mHandlerThread.isAlive()) {
                    mHandlerThread.start();
                }
                mSlsLogHandler = new Handler(mHandlerThread.getLooper());
            }
        } catch (IllegalThreadStateException ise) {
            LogUtil.loge(TAG, "mHandlerThread start IllegalThreadStateException");
        }

        // Creates a new config and client on each call to init.
        initLogProducer();

        // The map and device info are recreated on each init, so argument values from earlier
        // events are lost.
        this.mSlsArgsMap = new ConcurrentHashMap<>();
        this.mDeviceInfo = new DeviceInfo(context);

        //使用本地配置
        this.mCgSlsConfigObject = new CGSLSConfigObject(mContext);
        LogUtil.logd(TAG, "local LogConfigInfo : " + mCgSlsConfigObject.toString());
        // On this branch initSuccess is not called here; the reply to the remote request comes
        // through RemoteLogConfigCallback.
        if (mCgSlsConfigObject.isIllegalConfig()) {
            refreshSlsConfig();
        } else {
            //更新 配置
            setLogConfigInfo();
            if (!hasInit && mOnInitListener != null) {
                LogUtil.logd(TAG, "local LogConfigInfo init success ! ");
                hasInit = true;
                mOnInitListener.initSuccess();
            }
        }
    }

    @Override
    public void commitEventWithCallback(final String module, final String phase, final Map<String,
            Object> items, final AnalyticsService.SendCallback onSendListener) {
        // Posting serializes events on one looper, which is what lets the single shared
        // mSlsArgsMap be cleared and refilled without mixing fields from two events.
        this.mSlsLogHandler.post(new Runnable() {//提交打点的时候放到另一个线程,不占用主线程
            @Override
            public void run() {
                if (mSlsArgsMap == null || mLogProducerClient == null) {
                    return;
                }
                // Clearing first keeps fields of the previous event, such as an optional chain_id,
                // from leaking into this one.
                mSlsArgsMap.clear();

                Log log = new Log();
                addAppInfo();
                addDeviceInfo();
                addBusinessInfo(module, phase, items);

                for (Map.Entry<String, String> entry : mSlsArgsMap.entrySet()) {
                    if (entry != null) {
                        log.putContent(entry.getKey(), entry.getValue());
                    }
                }

                // The callback reports only whether addLog returned LOG_PRODUCER_OK; a null result
                // fires neither sendSuccess nor sendFail.
                LogProducerResult logProducerResult = mLogProducerClient.addLog(log);
                if (onSendListener != null && (logProducerResult != null)) {
                    if (logProducerResult.ordinal() == LogProducerResult.LOG_PRODUCER_OK.ordinal()) {
                        onSendListener.sendSuccess();
                    } else {
                        onSendListener.sendFail();
                    }
                }
            }
        });
    }

}
