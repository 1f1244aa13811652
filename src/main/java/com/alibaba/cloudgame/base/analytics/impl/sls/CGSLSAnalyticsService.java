/*
 * Uploads analytics events to the SLS log service through its Android producer client. init builds
 * the producer, then loads stored credentials through CGSLSConfigObject. If those are incomplete
 * or expired, it asks the server for new ones and SlsConfigCallback finishes init; otherwise it
 * applies them and reports success itself. Each commitEvent posts a task to one shared handler
 * thread, which fills mSlsArgsMap with app, device and business fields and adds them as one Log.
 * SlsProducerCallback watches upload results and calls refreshSLSConfigInfo when uploads are
 * rejected as unauthorized.
 */
package com.alibaba.cloudgame.base.analytics.impl.sls;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.base.global.DeviceInfoCollector;
import com.alibaba.cloudgame.base.utils.LogUtil;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.cgexecutor.tbhandler.HandlerThreadFactory;
import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.model.CGHttpRequest;
import com.alibaba.cloudgame.service.model.CGServiceClusterType;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.fastjson.JSON;
import com.aliyun.sls.android.producer.Log;
import com.aliyun.sls.android.producer.LogProducerClient;
import com.aliyun.sls.android.producer.LogProducerConfig;
import com.aliyun.sls.android.producer.LogProducerException;
import com.aliyun.sls.android.producer.LogProducerResult;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 阿里云日志服务(SLS)
 */
public class CGSLSAnalyticsService extends BaseCGAnalyticsService {

    /**
     * Package-private so the callback classes log under the same tag.
     */
    String TAG = "CGSLSAnalyticsService";

    /**
     * Static, so every instance of this service posts to the same single thread, which runs all
     * commitEvent tasks one after another.
     */
    private static HandlerThread mHandlerThread = HandlerThreadFactory.handlerThread("cgSlsLogThread");

    /**
     * Current credentials and endpoint, replaced by SlsConfigCallback after a successful refresh
     * and read by addBusinessInfo for biz_sign and token.
     */
    CGSLSConfigObject mCgSlsConfigObject;

    /**
     * Set when a remote config request starts and cleared by SlsConfigCallback once any response
     * arrives.
     */
    boolean isRefreshingToken;

    /**
     * Guards initSuccess so it fires at most once, whichever of the local and remote config paths
     * succeeds first.
     */
    boolean hasInit;

    static {
        // Started once when the class loads, so its looper exists before any init creates a
        // Handler on it.
        mHandlerThread.start();
    }

    /**
     * Sls 上传使用
     */
    private LogProducerConfig mLogProducerConfig = null;

    /**
     * Stays null if initLogProducer throws, and commitEvent tasks then skip the upload.
     */
    private LogProducerClient mLogProducerClient = null;

    private Handler mSlsLogHandler;

    /**
     * Scratch map rebuilt for each event on the handler thread. ConcurrentHashMap rejects null
     * keys and values, which addSlsArgs keeps out by skipping empty ones.
     */
    private Map<String, String> mSlsArgsMap;

    private DeviceInfoCollector mDeviceInfo;

    private final int RETRY_MAX_TIME = 10;

    /**
     * Count of consecutive unauthorized upload results, updated by SlsProducerCallback and cleared
     * by SlsConfigCallback.
     */
    volatile int mRetryTimes = 0;


    @Override
    public void init(Context context, String appKey, String accessKey, String accessSecret,
                           String serviceName, OnInitListener onInitListener) {
        super.init(context, appKey, accessKey, accessSecret, serviceName, onInitListener);
        // Created only once per instance, so a repeated init keeps posting to the same handler.
        if (mSlsLogHandler == null) {
            mSlsLogHandler = new Handler(mHandlerThread.getLooper());
        }
        // Must run before setLogConfigInfo, which writes the endpoint, project, store and token
        // into the mLogProducerConfig created here.
        initLogProducer(appKey);

        // A new map on every init, so a re-init starts without any leftover fields.
        mSlsArgsMap = new ConcurrentHashMap<>();

        mDeviceInfo = new DeviceInfoCollector(context);
        mCgSlsConfigObject = new CGSLSConfigObject(mContext);
        LogUtil.e(TAG, "local LogConfigInfo : " + mCgSlsConfigObject.toString());
        // Stored values missing any field, or past expireTime, trigger an async refresh, and
        // initSuccess then comes from SlsConfigCallback instead of here.
        if (mCgSlsConfigObject.isIllegalConfig()) {
            refreshSLSConfigInfo(appKey);
        } else {
            setLogConfigInfo();
            if (!hasInit && mOnInitListener != null) {
                LogUtil.d(TAG, "local LogConfigInfo init success ! ");
                hasInit = true;
                mOnInitListener.initSuccess();
            }
        }
    }

    @Override
    public void commitEvent(String moduleName, String functionName, Map<String, Object> u) {
        // Uses an SlsSendListener bound to this service as the default listener.
        commitEvent(moduleName, functionName, u, new SlsSendListener(this));
    }

    @Override
    public void commitEvent(final String module, final String phase, final Map<String, Object> args, final OnSendListener onSendListener) {
        // 添加到Sls 任务队列中
        mSlsLogHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the producer client failed to build, the event is dropped and the listener
                // gets no callback.
                if (mSlsArgsMap != null && mLogProducerClient != null) {
                    // 清空数据
                    mSlsArgsMap.clear();
                    Log log = new Log();
                    // 基础参数处理
                    addAppInfo();
                    addDeviceInfo();
                    addBusinessInfo(module, phase, args);
                    for (Map.Entry<String, String> entry : mSlsArgsMap.entrySet()) {
                        if (entry != null) {
                            log.putContent(entry.getKey(), entry.getValue());
                        }
                    }
                    // 写入日志
                    LogProducerResult result = mLogProducerClient.addLog(log);
                    // No callback is made when addLog returns null.
                    if (onSendListener != null && result != null) {
                        // Only LOG_PRODUCER_OK counts as success, and every other result calls
                        // sendFail.
                        if (result.ordinal() == LogProducerResult.LOG_PRODUCER_OK.ordinal()) {
                            onSendListener.sendSuccess();
                        } else {
                            onSendListener.sendFail();
                        }
                    }
                }
            }
        });
    }

    /**
     * 添加App信息
     */
    private void addAppInfo() {
        // Each version field is skipped when empty, so the log carries only the values that are
        // set.
        if (!TextUtils.isEmpty(mSdkVersion)) {
            addSlsArgs("sdk_version", mSdkVersion);
        }
        if (!TextUtils.isEmpty(mAppVersion)) {
            addSlsArgs("app_version", mAppVersion);
        }
        if (!TextUtils.isEmpty(mPluginVersion)) {
            addSlsArgs("plugin_version", mPluginVersion);
        }
        if (!TextUtils.isEmpty(mUtdid)) {
            addSlsArgs("utdid", mUtdid);
        }
    }

    /**
     * 添加设备信息
     */
    private void addDeviceInfo() {
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfoCollector(mContext);
        }
        // 公共部分
        mDeviceInfo.collectRuntimeInfo(mContext);
        if (mDeviceInfo.getDeviceInfo() != null) {
            for (String key : mDeviceInfo.getDeviceInfo().keySet()) {
                Object value = mDeviceInfo.getDeviceInfo().get(key);
                // Only String and Map values are sent, maps as JSON text; values of any other type
                // are dropped.
                if (value instanceof String) {
                    addSlsArgs(key, (String) value);
                } else if (value instanceof Map) {
                    addSlsArgs(key, JSON.toJSONString(value));
                }
            }
        }
    }

    /**
     * 添加业务信息
     */
    private void addBusinessInfo(String moduleName, String functionName, Map<String, Object> u) {
        // A null config leaves out biz_sign and token, and the empty check in addSlsArgs also
        // drops any other unset field below.
        if (mCgSlsConfigObject != null) {
            addSlsArgs("biz_sign", mCgSlsConfigObject.bizSig);
            addSlsArgs("token", mCgSlsConfigObject.token);
        }
        addSlsArgs("access_key", mAccessKey);
        addSlsArgs("game_id", mGameId);
        addSlsArgs("game_version_id", mGameVersionId);
        addSlsArgs("game_type", mGameType);
        addSlsArgs("guid", mGuid);
        addSlsArgs("vm_id", mVmId);
        addSlsArgs("instance_id", mInstanceId);
        addSlsArgs("container_id", mContainerId);
        addSlsArgs("game_isv", mGameISV);
        addSlsArgs("module", moduleName);
        addSlsArgs("phase", functionName);
        // Client clock time in milliseconds, written as decimal text.
        addSlsArgs("local_timestamp", Long.toString(System.currentTimeMillis()));
        if (u != null) {
            // These calls lift selected keys out of a nested "args" map and store them under SLS
            // field names; for example args {regionId: "cn"} becomes region_id=cn.
            addFilterLog("event", "event", u);
            addFilterLog("entity", "entity", u);
            addFilterLog("chain_type", "chainType", u);
            addFilterLog("chain_id", "chainId", u);
            addFilterLog("game_session", "gameSession", u);
            addFilterLog("region_id", "regionId", u);
            addFilterLog("isv_sdk_version", "isvSdkVersion", u);
            addFilterLog("timestamp_offset", "timestamp_offset", u);
            addFilterLog("game_session", "gameSession", u);
            addFilterLog("access_key", "accessKey", u);
            addFilterLog("network_access", "monitor_networkAccess", u);
            addFilterLog("client_ip", "clientIp", u);

            // Copies the top-level entries after the lifted ones, so they override a lifted field
            // of the same name, and a Map under "args" is also sent whole as JSON under the key
            // args.
            for (Map.Entry<String, Object> entry : u.entrySet()) {
                if (entry != null) {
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
    }

    /**
     * 添加一些需要单独过滤的参数
     */
    private void addFilterLog(String slsTag, String paramsTag, Map<String, Object> u) {
        if (u != null && u.containsKey("args")) {
            Object obj = u.get("args");
            if (obj instanceof Map) {
                Map map = (Map) obj;
                if (map.containsKey(paramsTag)) {
                    // String.valueOf turns any value into text, and a present key holding null
                    // becomes the text "null", which passes the empty check in addSlsArgs.
                    addSlsArgs(slsTag, String.valueOf(map.get(paramsTag)));
                }
            }
        }
    }

    /**
     * 添加额外参数
     */
    private void addSlsArgs(String key, String value) {
        // An empty or null key or value is ignored, which keeps nulls out of the ConcurrentHashMap
        // and leaves any earlier value for that key in place.
        if (mSlsArgsMap != null && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            mSlsArgsMap.put(key, value);
        }
    }

    /**
     * 初始化日志服务
     */
    private void initLogProducer(String appKey) {
        try {
            // Endpoint, project, logstore and credentials are not set here; setLogConfigInfo fills
            // them in once a config is loaded or fetched.
            mLogProducerConfig = new LogProducerConfig(mContext);

            mLogProducerConfig.setTopic("paas_sdk_android");
            mLogProducerConfig.addTag("paas_sdk", "android");
            mLogProducerConfig.setPacketLogBytes(1048576);                              // 每个 LogGroup 大小
            mLogProducerConfig.setPacketLogCount(1024);                                 // 每个 LogGroup 条数
            mLogProducerConfig.setPacketTimeout(3000);                                 // 每个 LogGroup 时间间隔：3s
            mLogProducerConfig.setMaxBufferLimit(64 * 1024 * 1024);                     // 每个 Producer 实例缓存大小
            mLogProducerConfig.setSendThreadCount(1);                                // 上传线程数
            mLogProducerConfig.setPersistent(1);                                       // 是否持久化
            mLogProducerConfig.setPersistentFilePath(mContext.getFilesDir() + "/log.dat"); // 持久化路径
            mLogProducerConfig.setPersistentForceFlush(1);                             // 是否采用同步操作 ForceFlush 性能换取可靠性
            mLogProducerConfig.setPersistentMaxFileCount(10);                         // 持久化文件最大数量
            mLogProducerConfig.setPersistentMaxFileSize(1024 * 1024);                 // 持久化文件大小
            mLogProducerConfig.setPersistentMaxLogCount(64 * 1024);                   // 持久化最大日志条数
            mLogProducerConfig.setConnectTimeoutSec(10);                              // 连接超时时间
            mLogProducerConfig.setSendTimeoutSec(15);                                 // 消息发送超时时间
            mLogProducerConfig.setDestroyFlusherWaitSec(2);                           // 停止 flusher 超时时间
            mLogProducerConfig.setDestroySenderWaitSec(2);                            // 停止 sender 超时时间
            mLogProducerConfig.setCompressType(1);                                      // 压缩方式 ：0：不压缩，1：lz4，2：zstd
            mLogProducerConfig.setNtpTimeOffset(3);                                     //   ntptime 时差
            mLogProducerConfig.setMaxLogDelayTime(7 * 24 * 60 * 60);                   // 日志时间，7 天
            mLogProducerConfig.setDropDelayLog(0);                                      // 是否丢弃超出时间回调丢弃日志
            mLogProducerConfig.setDropUnauthorizedLog(0);                               // 是否丢弃 token 失效日志

            // The callback gets appKey so it can request new credentials on its own when uploads
            // are rejected.
            mLogProducerClient = new LogProducerClient(mLogProducerConfig, new SlsProducerCallback(this, appKey));
        } catch (LogProducerException e) {
            // mLogProducerClient stays null here, so commitEvent tasks skip uploads.
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * 获取SlsToken
     */
    final void refreshSLSConfigInfo(final String appKey) {
        // Package-private so SlsProducerCallback can call it. It returns before any reply arrives,
        // and SlsConfigCallback applies the result.
        try {
            isRefreshingToken = true;
            CGHttpRequestProtocol requestProtocol = CloudGameService.getService(CGHttpRequestProtocol.class);
            if (requestProtocol != null) {
                HashMap<String, Object> params = new HashMap<>();
                // 创建一个请求对象
                CGHttpRequest request = new CGHttpRequest();
                // The API name depends on the cluster type, and SlsConfigCallback reads the reply
                // in the matching shape, taking the config from a nested model field for
                // CLUSTER_YUANJING.
                if (CGConfig.getInstance().getServiceClusterType().equals(CGServiceClusterType.CLUSTER_YUANJING)) {
                    request.apiName = "getSlsConfig";
                } else {
                    request.apiName = "emas.cloudgame.gaming.cgconfig.sls.querytoken";
                }
                request.version = "1.0";
                request.parameters = params;
                request.method = "POST";
                request.needSendErrorEvent = true;
                request.chainType = "0";
                request.appKey = appKey;
                requestProtocol.asyncRequest(request, new SlsConfigCallback(this));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "remote logConfig Exception ： " + e.getMessage());
        }
    }

    private void reset() {
        mLogProducerConfig.setEndpoint("");
        mLogProducerConfig.setProject("");
        mLogProducerConfig.setLogstore("");
        mLogProducerConfig.setAccessKeyId("");
        mLogProducerConfig.setAccessKeySecret("");
    }


    private void setLogConfigInfo() {
        // Token and key pair go through resetSecurityToken, while endpoint, project and logstore
        // are set directly. It reads mCgSlsConfigObject, so that field must be non-null.
        mLogProducerConfig.resetSecurityToken(mCgSlsConfigObject.accessKeyId,
                mCgSlsConfigObject.accessKeySecret, mCgSlsConfigObject.token);
        mLogProducerConfig.setEndpoint(mCgSlsConfigObject.logEndpoint);
        mLogProducerConfig.setProject(mCgSlsConfigObject.logProject);
        mLogProducerConfig.setLogstore(mCgSlsConfigObject.logStore);
    }

    /**
     * 根据服务端返回进行更新
     */
    final void updateConfig() {
        // Called by SlsConfigCallback after it has installed a validated mCgSlsConfigObject. It
        // stores each field under the keys that CGSLSConfigObject(Context) reads back, so the next
        // init can start from local storage, then applies them to the producer. Times are stored
        // as decimal strings.
        StorageTools.savePreference(mContext, "token", mCgSlsConfigObject.token);
        StorageTools.savePreference(mContext, "access_id", mCgSlsConfigObject.accessKeyId);
        StorageTools.savePreference(mContext, "access_key", mCgSlsConfigObject.accessKeySecret);
        StorageTools.savePreference(mContext, "end_point", mCgSlsConfigObject.logEndpoint);
        StorageTools.savePreference(mContext, "project", mCgSlsConfigObject.logProject);
        StorageTools.savePreference(mContext, "log_store", mCgSlsConfigObject.logStore);
        StorageTools.savePreference(mContext, "biz_sig", mCgSlsConfigObject.bizSig);
        StorageTools.savePreference(mContext, "currentTime", Long.toString(mCgSlsConfigObject.currentTime));
        StorageTools.savePreference(mContext, "expireTime", Long.toString(mCgSlsConfigObject.expireTime));
        setLogConfigInfo();
    }


}
