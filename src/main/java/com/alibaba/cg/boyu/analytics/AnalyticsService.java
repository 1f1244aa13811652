/*
 * Base for analytics event routing. A single lazily created instance, an SlsAnalyticsService,
 * holds the device and app identity set by init. It builds the identifiers and common arguments
 * that subclasses attach to the events they upload through commitEvent. Record IDs and request IDs
 * both join the device utdid, a millisecond timestamp and a counter, and every getNormalArgs map
 * receives a fresh record ID. If init has not run, generated IDs begin with "unknown".
 */
package com.alibaba.cg.boyu.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.cg.base.util.NetworkUtil;
import com.alibaba.cg.boyu.analytics.impl.sls.SlsAnalyticsService;
import com.ut.device.UTDevice;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 核心日志路由
 */
public abstract class AnalyticsService {

    /**
     * 生成时间戳的日期格式
     */
    private static final String CONST_TIME_STAMP_FORMAT = "yyyyMMddHHmmssSSS";
    /**
     * SimpleDateFormat is not thread-safe, so every use goes through formatData, which locks on
     * it.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(CONST_TIME_STAMP_FORMAT, Locale.CHINA);
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AnalyticsService mCGSLSAnalyticsService = null;

    protected String mUtdid = "unknown";
    protected String mAppVersion = "unknown";
    protected String mUserId;
    protected Context mContext;
    /**
     * 时间戳偏差
     */
    private long mTimestampOffset;
    /**
     * 用于recordId后缀分配
     */
    private int mRecordIdIndex = -1;
    private Map<String, String> mChainIdMap = new HashMap();
    /**
     * 初始化监听器
     */
    public InitListener mOnInitListener;
    /**
     * Request IDs start with suffix 1; getAndIncrement gives each concurrent call its own suffix.
     */
    private final AtomicInteger mRequestIdIndexAtomicInteger = new AtomicInteger(1);

    /**
     * 格式化时间戳
     *
     * @param time
     * @return
     */
    private static String formatData(long time) {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(time);
        }
    }

    public static AnalyticsService getInstance() {
        if (mCGSLSAnalyticsService == null) {
            synchronized (AnalyticsService.class) {
                if (mCGSLSAnalyticsService == null) {
                    mCGSLSAnalyticsService = new SlsAnalyticsService();
                }
            }
        }
        return mCGSLSAnalyticsService;
    }

    /**
     * 初始化
     *
     * @param context
     * @param listener
     */
    public void init(Context context, InitListener listener) {
        mContext = context;
        // Replaces the "unknown" default, so IDs built before init carry that text in place of a
        // device id.
        mUtdid = UTDevice.getUtdid(context);
        mAppVersion = getAppVersion(context, "unknown");
        mOnInitListener = listener;
    }

    /**
     * 生成recordId,规则：utdid+时间戳+后缀自增id
     *
     * @return
     */
    String getGenerateRecordId() {
        // For a utdid "abc", the first call yields "abc" followed by a 17-digit timestamp and then
        // "0".
        mRecordIdIndex++;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mUtdid);
        stringBuilder.append(getTimeStampFormatTimeString());
        stringBuilder.append(mRecordIdIndex);
        return stringBuilder.toString();
    }

    private String get4RandomNum() {
        Random random = new Random();
        // nextInt(9000) returns 0 to 8999, so the result always has four digits, from 1000 to
        // 9999.
        int rand = random.nextInt(9000) + 1000;
        return String.valueOf(rand);
    }

    /**
     * 生成requestId,规则：utdid+时间戳+自增id
     *
     * @return
     */
    public String getGenerateRequestId() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(mUtdid);
        stringBuilder.append(getTimeStampFormatTimeString());
        stringBuilder.append(mRequestIdIndexAtomicInteger.getAndIncrement());
        return stringBuilder.toString();
    }

    /**
     * 获取全局通用属性集合,包括：appVersion
     *
     * @return
     */
    public Map<String, String> getGloabalNormalArgs() {
        Map<String, String> map = new HashMap<>();
        map.put("appVersion", mAppVersion);
        return map;
    }

    /**
     * 获取通用属性集合,包括：全局通用属性,chainType,recordId
     *
     * @return
     */
    public Map<String, String> getNormalArgs(String chainType) {
        Map<String, String> map = new HashMap<>();
        map.putAll(getGloabalNormalArgs());
        // Each call uses up a new record ID, so two maps built for one event carry different IDs.
        map.put("chainType", chainType);
        map.put("recordId", getGenerateRecordId());
        return map;
    }

    /**
     * 获取应用版本号
     *
     * @param context
     * @param def
     * @return
     */
    private String getAppVersion(Context context, String def) {
        try {
            if (context != null) {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    PackageInfo packageInfo = packageManager.getPackageInfo(
                            context.getPackageName(), 0);
                    if (packageInfo != null) {
                        // String.valueOf turns a null versionName into the text "null" instead of
                        // falling back to def.
                        return String.valueOf(packageInfo.versionName);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // def is returned when the context, package manager or package info is missing, or when
        // the lookup throws.
        return def;
    }

    String getTimeStampFormatTimeString() {
        return formatData(System.currentTimeMillis());
    }

    public long getTimestampOffset() {
        return mTimestampOffset;
    }

    public String getUserId() {
        return mUserId;
    }

    public boolean isNetworkConnectedWithoutPing() {
        // Before init mContext is null, and the method reports the network as connected.
        return mContext == null || NetworkUtil.isNetworkConnectedWithoutPing(mContext);
    }

    /**
     * 上传日志
     *
     * @param operationChainType 日志类型
     */
    public abstract void commitEvent(String operationChainType, String operation, Map<String, Object> groupKeyValuesMap);

    /**
     * 上传日志
     *
     * @param operationChainType 日志类型
     */
    public abstract void commitEventWithCallback(String operationChainType, String operation, Map<String, Object> groupKeyValuesMap, final SendCallback sendCallback);

    /**
     * Generated timestamps use the raw clock; this offset is only stored for callers of
     * getTimestampOffset.
     */
    public void setTimestampOffset(long timestampOffset) {
        mTimestampOffset = timestampOffset;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setUtdid(String utdid) {
        mUtdid = utdid;
    }

    public interface InitListener {
        /**
         * 初始化失败
         */
        void initFailed(int errorCode, String errorString);

        /**
         * 初始化成功
         */
        void initSuccess();
    }

    /**
     * 上传结果回调
     */
    public interface SendCallback {
        /**
         * 上传成功
         */
        void sendSuccess();

        /**
         * 上传失败
         */
        void sendFail();
    }
}
