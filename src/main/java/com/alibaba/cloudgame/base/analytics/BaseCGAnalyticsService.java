package com.alibaba.cloudgame.base.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.cloudgame.base.analytics.impl.sls.CGSLSAnalyticsService;
import com.alibaba.cloudgame.common.CommonUtils;
import com.ut.device.UTDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Analytics routing of the SDK: keeps the app, device and game fields the back-ends add to each
 * event and the chain ids that tie the events of one operation together ("0" init, "10" game,
 * "20" region). The back-end is the SLS one.
 */
public abstract class BaseCGAnalyticsService {

    private static volatile BaseCGAnalyticsService sInstance = null;

    protected Context mContext;
    protected String mAppVersion;
    protected String mBizId;
    protected String mSdkVersion;
    protected String mPluginVersion;
    protected String mUtdid;
    protected String mAccessKey;
    protected String mGameId;
    protected String mGameVersionId;
    protected String mGameType;
    protected String mGuid;
    protected String mVmId;
    protected String mInstanceId;
    protected String mContainerId;
    protected String mGameISV;

    /**
     * 初始化监听器
     */
    public OnInitListener mOnInitListener;

    private final Map<String, String> mChainIdMap = new ConcurrentHashMap<>();
    private final AtomicInteger mIdIndex = new AtomicInteger(1);

    public static BaseCGAnalyticsService getInstance() {
        if (sInstance == null) {
            synchronized (BaseCGAnalyticsService.class) {
                if (sInstance == null) {
                    sInstance = new CGSLSAnalyticsService();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param accessKey     the app key of the SDK user
     * @param bizId         the business the events belong to ("cloud-game" or "cloud-game-pre")
     * @param sdkVersion    version of the SDK
     * @param pluginVersion version of the plug-ins, may be empty
     */
    public void init(Context context, String accessKey, String bizId, String sdkVersion,
                     String pluginVersion, OnInitListener onInitListener) {
        mContext = context;
        mAccessKey = accessKey;
        mBizId = bizId;
        mSdkVersion = sdkVersion;
        mPluginVersion = pluginVersion;
        mUtdid = UTDevice.getUtdid(context);
        mAppVersion = CommonUtils.getAppVersion(context);
        mOnInitListener = onInitListener;
    }

    /**
     * Starts a new chain of the given type with a generated id: utdid + timestamp + counter.
     */
    public void putChainId(String chainType) {
        putChainId(chainType, mUtdid + CommonUtils.getTimeStampFormatTimeString() + mIdIndex.getAndIncrement());
    }

    /**
     * Starts a new chain of the given type with the caller's id; an empty id starts a generated one.
     */
    public void putChainId(String chainType, String chainId) {
        if (TextUtils.isEmpty(chainId)) {
            putChainId(chainType);
            return;
        }
        mChainIdMap.put(chainType, chainId);
    }

    /**
     * The id of the current chain of this type, "" before one was started.
     */
    public String getChainId(String chainType) {
        String chainId = chainType == null ? null : mChainIdMap.get(chainType);
        return chainId == null ? "" : chainId;
    }

    /**
     * Fields every report carries: app and SDK versions, utdid and app key.
     */
    public Map<String, Object> getGloabalNormalArgs() {
        Map<String, Object> map = new HashMap<>();
        putIfNotEmpty(map, "appVersion", mAppVersion);
        putIfNotEmpty(map, "sdkVersion", mSdkVersion);
        putIfNotEmpty(map, "utdid", mUtdid);
        putIfNotEmpty(map, "accessKey", mAccessKey);
        return map;
    }

    /**
     * The global fields plus the chain's type and id and a record id of its own.
     */
    public Map<String, Object> getNormalArgs(String chainType) {
        Map<String, Object> map = getGloabalNormalArgs();
        map.put("chainType", chainType);
        map.put("chainId", getChainId(chainType));
        map.put("recordId", mUtdid + CommonUtils.getTimeStampFormatTimeString() + mIdIndex.getAndIncrement());
        return map;
    }

    public void setGameId(String gameId) {
        mGameId = gameId;
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public void refreshAccessKey(String accessKey) {
        mAccessKey = accessKey;
    }

    static void putIfNotEmpty(Map<String, Object> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }

    /**
     * 上传日志
     */
    public abstract void commitEvent(String moduleName, String functionName, Map<String, Object> args);

    /**
     * 上传日志，结果回调给 onSendListener
     */
    public abstract void commitEvent(String moduleName, String functionName, Map<String, Object> args,
                                     OnSendListener onSendListener);

    public interface OnInitListener {
        /**
         * 初始化成功
         */
        void initSuccess();

        /**
         * 初始化失败
         */
        void initFailed(int errorCode, String errorString);
    }

    /**
     * 上传结果回调
     */
    public interface OnSendListener {
        void sendSuccess();

        void sendFail();
    }
}
