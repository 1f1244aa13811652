/*
 * Gathers static helpers for app identity, device identifiers, permission checks, resource strings
 * and URI building. Most getters return a static cache when it is filled, and otherwise compute
 * the value from the Context, the PackageManager, resources or device APIs and store it. Several
 * read ContextUtil.mContext instead of a parameter, so that field must be set before they run.
 * getGUID chains others: it reads StorageTools, then getMacAddress and getIMEI, hashes the result
 * with md5 and saves it back. getTTID likewise combines getChannelIdFromResources and
 * getVersionName.
 */
package com.quatero.cloudgame.widget;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.taobao.windvane.util.PhoneInfo;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.analytics.core.network.NetworkUtil;
import com.ut.device.UTDevice;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class XUtils {
    public static final String BROADCAST_PERMISSION = "com.alibaba.cg.ott.helper.helper_broadcast";
    /**
     * These volatile caches use an empty string or -1 to mean "not loaded", so a lookup that
     * yields that same value is simply retried on the next call.
     */
    public static volatile String sPackageName = "";
    public static volatile int sVersionCode = -1;
    public static volatile String sVersionName = "";
    public static volatile String sTTID = "";
    public static volatile String sChannelId = "";


    /**
     * Device caches; null or empty means not fetched yet.
     */
    public static String sGUID;
    public static String sIMEI;
    public static String sMacAddress;
    public static String sUtdid;

    /**
     * null means unread. Unlike the empty-string caches, an empty resource result is still cached
     * here.
     */
    public static String sBuildId = null;
    /**
     * Tri-state: null until the first read, then fixed at true or false.
     */
    public static Boolean sIsMonkeyPackage = null;
    public static String sDebugPackage;

    public static final String DEFAULT_CHANNEL_ID = "600000";
    public static final String sAppId = "cloudgame_boyu";
    public static final String TAG = "XUtils";

    public static final String sRsapublishkeyTlog = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDTqzowJRz9hTul/fdc64wlJw2szwSQO0e97fa2BHCZSHYUbpdMkijQL7ztMDCJxnu2l3qfskK6Oq9b961KaKgyb1+k5imiLMPxujI5SGu9uaK+X+3RDLsoSNAmVgnMq+sOTS6W92lLYHQW9wVuVLF4TvkbVEWiYP8ktF+TF6EVAwIDAQAB";

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Reads the "build_id" string resource through ContextUtil.mContext once; a missing resource
     * caches "" for good.
     */
    public static String getMTLBuildId() {
        if (sBuildId == null) {
            sBuildId = getStringValue(ContextUtil.mContext, "build_id");
        }
        return sBuildId;
    }

    /**
     * Returns "" without caching when ContextUtil.mContext is null. Otherwise it asks UTDevice on
     * each call until that returns a non-empty id.
     */
    public static String getUtdid() {
        Context ctx = ContextUtil.mContext;
        if (ctx == null) {
            return "";
        }

        if (TextUtils.isEmpty(sUtdid)) {
            sUtdid = UTDevice.getUtdid(ctx);
            LogUtil.logd(TAG, "getUtdid, UTDevice.getUtdid=" + sUtdid);
        }
        LogUtil.logd(TAG, "getUtdid, sUtdid=" + sUtdid);
        return sUtdid;
    }

    /**
     * Only the resource value "1" counts as true. An empty or missing value is re-read on every
     * call because the cache test is isEmpty.
     */
    public static boolean isDebugPackage() {
        if (TextUtils.isEmpty(sDebugPackage)) {
            sDebugPackage = getStringValue(ContextUtil.mContext, "isDebugPackage");
        }
        return "1".equals(sDebugPackage);
    }

    /**
     * The cache is set to false before the lookup, so anything other than "1", including a missing
     * resource, is cached as false.
     */
    public static boolean isMonkeyPackage() {
        if (sIsMonkeyPackage == null) {
            sIsMonkeyPackage = false;
            String monkeyPackage = getStringValue(ContextUtil.mContext, "isMonkeyPackage");
            if ("1".equals(monkeyPackage)) {
                sIsMonkeyPackage = true;
            }
        }
        return sIsMonkeyPackage;
    }

    /**
     * Compares the running process name with the package name. If either cannot be found, the
     * process is treated as the main one.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getCurProcessName(context);
        String packageName = getAppPackageName(context);

        boolean flag = true;
        if (!TextUtils.isEmpty(processName) && !TextUtils.isEmpty(packageName)) {
            flag = processName.equals(packageName);
        }

        return flag;
    }


    /**
     * Checks the permission for the caller or this app; any exception is logged and treated as
     * denied.
     */
    @SuppressLint("WrongConstant")
    public static boolean checkPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * From API 23 it uses ContextCompat.checkSelfPermission, and below that it falls back to
     * checkPermission. A null Context or an empty permission is denied.
     */
    public static boolean checkPermissionM(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }

        return checkPermission(context, permission);
    }

    /**
     * Returns null for null input or an unsupported encoding instead of throwing.
     */
    public static String encode(String s, String enc) {
        if (s == null) {
            return null;
        }

        try {
            return URLEncoder.encode(s, enc);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Caches the package name from getPackageInfo. If that fails, "" is stored and the lookup
     * repeats next time.
     */
    public static String getAppPackageName(Context context) {
        if (TextUtils.isEmpty(sPackageName)) {
            PackageInfo pInfo = getPackageInfo(context);
            sPackageName = pInfo == null ? "" : pInfo.packageName;
        }

        return sPackageName;
    }

    /**
     * Prefers the application Context's PackageManager. A missing package logs the message and
     * returns "". The result is not cached here; getVersionName adds the cache.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            if (context.getApplicationContext() == null) {
                version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } else {
                version = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return version;
    }

    /**
     * Reads the "ttid" string resource, and missing or empty values give DEFAULT_CHANNEL_ID. When
     * the resource id is not found, the default is returned without being cached, so the lookup
     * repeats on every call.
     */
    public static String getChannelIdFromResources(Context context) {
        if (TextUtils.isEmpty(sChannelId)) {
            String channelId;
            try {
                int resId = context.getResources().getIdentifier("ttid", "string", context.getPackageName());

                if (resId <= 0) {
                    return DEFAULT_CHANNEL_ID;
                }

                channelId = context.getResources().getString(resId);
                channelId = TextUtils.isEmpty(channelId) ? DEFAULT_CHANNEL_ID : channelId;
            } catch (Exception e) {
                channelId = DEFAULT_CHANNEL_ID;
                e.printStackTrace();
            }

            sChannelId = channelId;
        }

        return sChannelId;
    }


    /**
     * Walks the running processes looking for this process's pid. Returns "" if none matches or if
     * the service or its list is unavailable.
     */
    public static String getCurProcessName(Context context) {
        if (context == null) {
            return "";
        }

        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (activityManager == null || activityManager.getRunningAppProcesses() == null) {
            return "";
        }

        Iterator<ActivityManager.RunningAppProcessInfo> iterator = activityManager.getRunningAppProcesses().iterator();

        ActivityManager.RunningAppProcessInfo appProcess;

        // Each pass returns "" once the list is exhausted, otherwise it advances; the loop exits
        // only on a non-null entry whose pid matches, skipping null entries.
        do {
            if (!iterator.hasNext()) {
                return "";
            }

            appProcess = iterator.next();
        } while (appProcess == null || appProcess.pid != pid);

        return appProcess.processName;
    }


    /**
     * Resolves in order: the memory cache, then the stored "guid" preference, then a new value
     * derived from MAC address and IMEI. The new value is a 32-character lowercase hex MD5 digest
     * and is saved back so later launches reuse it.
     */
    public static String getGUID(Context context) {
        if (TextUtils.isEmpty(sGUID)) {
            sGUID = StorageTools.getPreference(context, "guid");

            if (TextUtils.isEmpty(sGUID)) {
                String macAddress = getMacAddress(context);
                String imei = getIMEI(context);

                String source;

                // Fall back to a random UUID when neither a real MAC address nor an IMEI is available.
                if (TextUtils.isEmpty(macAddress) || "02:00:00:00:00:00".equalsIgnoreCase(macAddress)) {
                    // With no usable MAC and no IMEI, a random UUID is hashed, so the id is not
                    // reproducible once its stored copy is gone.
                    if (TextUtils.isEmpty(imei)) {
                        source = UUID.randomUUID().toString();
                        sGUID = md5(source);
                    } else {
                        source = macAddress + "&" + imei + "&&";
                        sGUID = md5(source);
                    }
                } else {
                    // Source format example: MAC "aa:bb" and IMEI "123" give "aa:bb&123&&" before
                    // hashing.
                    source = macAddress + "&" + imei + "&&";
                    sGUID = md5(source);
                }

                // md5 returns "" on failure. In that case nothing is saved, and the empty sGUID
                // makes the next call try again.
                if (TextUtils.isEmpty(sGUID)) {
                    return "";
                }

                StorageTools.savePreference(context, "guid", sGUID);
            }
        }

        return sGUID;
    }


    /**
     * Without READ_PHONE_STATE it returns "" and caches nothing. If PhoneInfo throws, the cached
     * value is left as it was, possibly null.
     */
    public static String getIMEI(Context context) {
        if (TextUtils.isEmpty(sIMEI)) {
            try {
                if (!checkPermissionM(context, Manifest.permission.READ_PHONE_STATE)) {
                    return "";
                }

                sIMEI = PhoneInfo.getImei(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sIMEI;
    }

    /**
     * Caches the Wi-Fi MAC from NetworkUtil. An exception leaves the field unchanged, possibly
     * null.
     */
    public static String getMacAddress(Context context) {
        if (TextUtils.isEmpty(sMacAddress)) {
            try {
                sMacAddress = NetworkUtil.getWifiMacAddress(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return sMacAddress;
    }

    /**
     * Returns null on any failure; the callers here turn null into "" or 0.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            return manager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds "host?k1=v1&k2=v2" with keys and values URL-encoded as UTF-8, in the map's iteration
     * order. A null or empty map returns host unchanged, and String.valueOf turns a null value
     * into "null".
     */
    public static String getSchemeUri(String host, Map<String, String> data) {
        if (null == data || data.size() <= 0) {
            return host;
        } else {
            StringBuilder tmp = new StringBuilder(host + '?');
            int i = 0;

            String key;
            String value;

            // The for-loop's update clause appends each entry's value after the body has written
            // the key and "=". Tracing {a=1, b="x y"} gives "host?", then "a=", "1", "&b=" and
            // "x+y".
            for (Iterator iterator = data.entrySet().iterator(); iterator.hasNext(); tmp.append(encode(value, "utf-8"))) {
                Map.Entry entry = (Map.Entry) iterator.next();
                key = (String) entry.getKey();
                value = String.valueOf(entry.getValue());

                // i counts emitted pairs, so "&" goes only between pairs and never before the
                // first.
                if (0 != i) {
                    tmp.append("&");
                }

                tmp.append(encode(key, "utf-8"));
                tmp.append("=");
                i++;
            }

            return tmp.toString();
        }
    }

    /**
     * Looks up a string resource by name in this package; an empty key, a missing resource or any
     * exception yields "".
     */
    public static String getStringValue(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            try {
                int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());

                if (resId > 0) {
                    return context.getResources().getString(resId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static String getTTID(Context context) {
        if (TextUtils.isEmpty(sTTID)) {
            sTTID = getChannelIdFromResources(context) + "@" + sAppId + "_" + getVersionName(context);
        }

        return sTTID;
    }

    /**
     * -1 means unread. A missing PackageInfo caches 0, so it is not retried.
     */
    public static int getVersionCode(Context context) {
        if (sVersionCode == -1) {
            PackageInfo pInfo = getPackageInfo(context);
            sVersionCode = pInfo == null ? 0 : pInfo.versionCode;
        }

        return sVersionCode;
    }

    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(sVersionName)) {
            sVersionName = getAppVersionName(context);
        }

        return sVersionName;
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns lowercase hex, or ""
     * if any step throws, including for a null src.
     */
    public static String md5(String src) {
        StringBuilder md5StrBuff;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(src.getBytes());
            byte[] byteDigest = messageDigest.digest();
            md5StrBuff = new StringBuilder();

            byte aByte;
            String tmp;

            for (byte b : byteDigest) {
                aByte = b;
                tmp = Integer.toHexString(aByte & 255);

                // toHexString drops leading zeros, so each byte is padded to two digits: byte 0x0A
                // gives "a", padded to "0a". The 16 digest bytes therefore give 32 characters.
                while (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }

                md5StrBuff.append(tmp);
            }

            return md5StrBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
