/*
 * Wires the plugin framework's network layer to this app. init loads a same-day HTTPDNS result
 * from shared preferences and installs a Downloader and a Requester; when no result is cached,
 * each first fetches HTTPDNS and saves it before passing the call on. Requests whose address lacks
 * an http prefix go to the request protocol, and the rest are posted or fetched through
 * UrlHttpUtil with the first resolved IP for their host. Plugins report back through
 * addInstalledPlugin and addUpdatedPlugin, which count names against the plugin total to fire the
 * all-success event, call deleteDir on the download helper and show the upgrade dialogs. A
 * connectivity receiver re-runs uninstalled plugins when a mobile or wifi link comes up, and init
 * must run first because it sets the context and download helper the rest use.
 */
package com.alibaba.cloudgame.cgplugin.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.cloudgame.cgplugin.CGPluginManager;
import com.alibaba.cloudgame.cgplugin.base.download.CGDownloaderHelper;
import com.alibaba.cloudgame.cgplugin.base.httpclient.CallBackUtil;
import com.alibaba.cloudgame.cgplugin.base.httpclient.RealResponse;
import com.alibaba.cloudgame.cgplugin.base.httpclient.UrlHttpUtil;
import com.alibaba.cloudgame.cgplugin.base.network.DnsItem;
import com.alibaba.cloudgame.cgplugin.base.network.DnsResponse;
import com.alibaba.cloudgame.cgplugin.base.network.ErrorResponse;
import com.alibaba.cloudgame.cgplugin.ui.CGPluginDialog;
import com.alibaba.cloudgame.cgplugin.utils.LifecycleCallbackAdapter;
import com.alibaba.cloudgame.cgplugin.utils.LogUtil;
import com.alibaba.fastjson.JSON;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.net.Downloader;
import com.calbetra.agileplugin.net.HttpResponse;
import com.calbetra.agileplugin.net.NetworkUtils;
import com.calbetra.agileplugin.net.Requester;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 提供插件的初始化入口
 */
public class CGPluginInstallProxy {

    /**
     * Context taken from CGPluginManager in init; while it is null, addRetryByNetWorkChange
     * registers nothing and DNS results are not saved to preferences.
     */
    private Context mContext;
    /**
     * Created in init; every plugin download is handed to it, and onAllPluginReady calls deleteDir
     * on it.
     */
    private CGDownloaderHelper mDownloadHelper;
    /**
     * While true, getDownloadIpByUrl returns an empty string without consulting the DNS result.
     */
    private boolean isFail = false;

    /**
     * Turns connectivity broadcasts into retries of plugins that are not yet installed. The proxy
     * is held weakly, so each retry first checks that it can still be reached.
     */
    public static class NetWorkChangeReceiver extends BroadcastReceiver {
        /**
         * Count of skipped broadcasts. It reaches 1 on the first broadcast and is never reset, so
         * exactly that one broadcast is ignored and every later one is handled.
         */
        private long mNetWorkBreakCheck = 0;
        private final WeakReference<CGPluginInstallProxy> mCGManager;

        public NetWorkChangeReceiver(CGPluginInstallProxy manager) {
            mCGManager = new WeakReference<>(manager);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // CONNECTIVITY_ACTION is the same string that addRetryByNetWorkChange registers;
                // any exception below, including one from a null action, is caught and logged.
                if (intent.getAction().equals(
                        ConnectivityManager.CONNECTIVITY_ACTION)) {
                    LogUtil.e("ANDROID_NET_CHANGE_ACTION");
                    if (mNetWorkBreakCheck < 1) { // 剔除重复发送广播的请求
                        mNetWorkBreakCheck++;
                        return;
                    }
                    // Below API 21 only the fixed wifi and mobile NetworkInfo entries are queried,
                    // and a retry happens if either is connected.
                    if (Build.VERSION.SDK_INT < 21) {
                        ConnectivityManager connectivityManager = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo wifiNetworkInfo = connectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                        NetworkInfo mobileNetworkInfo = connectivityManager
                                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

                        if (wifiNetworkInfo.isConnected()
                                || mobileNetworkInfo.isConnected()) {
                            CGPluginInstallProxy temp = mCGManager.get();
                            if (null != temp) {
                                temp.loadUnReadyPlugin();
                            }
                        }
                    } else {
                        // From API 21 every known network is checked, so loadUnReadyPlugin runs
                        // once per connected mobile or wifi network; with both up, it runs twice
                        // for one broadcast.
                        ConnectivityManager con = (ConnectivityManager) context
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network[] networks = con.getAllNetworks();
                        if (null != networks) {
                            for (Network network : networks) {
                                NetworkInfo networkInfo = con
                                        .getNetworkInfo(network);
                                if (null != networkInfo && networkInfo.isConnected()) {
                                    int mNetType = networkInfo.getType();
                                    if (mNetType == ConnectivityManager.TYPE_MOBILE ||
                                            mNetType == ConnectivityManager.TYPE_WIFI) {
                                        CGPluginInstallProxy temp = mCGManager.get();
                                        if (null != temp) {
                                            temp.loadUnReadyPlugin();
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.printError(e);
            }

        }
    }

    /**
     * Used both as the shared-preferences file name and as the key that stores the serialized
     * DnsResponse.
     */
    private final static String SHARETAG = "QW_PLUGIN_DNS";
    /**
     * Same string as ConnectivityManager.CONNECTIVITY_ACTION, which onReceive compares against.
     */
    public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private NetWorkChangeReceiver mNetWorkChangeReceiver;

    /**
     * Needs init to have run, since registration uses mContext; each call creates and registers a
     * fresh receiver and keeps only the latest one in mNetWorkChangeReceiver.
     */
    public void addRetryByNetWorkChange() {
        LogUtil.d("addRetryByNetWorkChange");
        mNetWorkChangeReceiver = new NetWorkChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ANDROID_NET_CHANGE_ACTION);
        if (null != mContext) {
            mContext.registerReceiver(mNetWorkChangeReceiver, intentFilter);
        }
    }

    /**
     * HTTPDNS result shared by the Downloader, the Requester and both IP lookups. Null means
     * nothing is cached, so the next download or request fetches a result first; mValidTime holds
     * the day of the fetch.
     */
    private DnsResponse mDnsResponse;

    /**
     * Created eagerly when the class loads, and getInstance returns this one object.
     */
    private static CGPluginInstallProxy sPluginManager = new CGPluginInstallProxy();

    /**
     * Set when any plugin reports update type 11; this class never clears it.
     */
    private boolean mNeedShowUpgradeDialog;
    /**
     * Set when any plugin reports update type 12; this class never clears it, and it takes
     * precedence over mNeedShowUpgradeDialog.
     */
    private boolean mNeedRestartApp;

    /**
     * Start time of the current install round, taken in init and sent with the all-success event.
     */
    private long mInstalledTime;

    /**
     * Names of installed plugins, kept without duplicates; its size against getPluginSize decides
     * completion.
     */
    private List<String> mInstalledList = new ArrayList<>();
    /**
     * Names of plugins that reported update results, kept without duplicates; the dialogs wait
     * until its size reaches getPluginSize.
     */
    private List<String> mUpdatedList = new ArrayList<>();

    public static CGPluginInstallProxy getInstance() {
        return sPluginManager;
    }

    /**
     * HTTPDNS lookup address; the system property "cgplugin.httpdns.url" replaces it.
     */
    static String getHttpDnsUrl() {
        // The default queries several hosts at once, and the hosts in the reply are matched
        // exactly against URL hosts in getIpByUrl and getDownloadIpByUrl.
        return System.getProperty("cgplugin.httpdns.url", "https://203.0.113.33/ACCOUNT_ID/resolve?host=appdownload.cdn.example,appupgrade.ott-a.example,appupgrade.ott-b.example,appupgrade.cdn.example");
    }

    /**
     * Returns an empty string for a null context, an empty key or a missing value, so callers need
     * only an isEmpty check.
     */
    public static String getPreference(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return "";
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARETAG,
                Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * Prepares a new install round and must run before downloads, requests or the network
     * receiver; with no context it returns at once and installs no Downloader or Requester.
     */
    public void init() {
        mContext = CGPluginManager.instance().getContext();
        if (null == mContext) {
            return;
        }
        // Only the installed list is reset; mUpdatedList and both upgrade flags keep their values
        // from any earlier round.
        mInstalledList.clear();
        mInstalledTime = System.currentTimeMillis();
        // The context is cast to Application, so CGPluginManager must supply an application
        // context or this line throws ClassCastException.
        AgilePluginManager.instance().initPluginInfo((Application) mContext, CGPluginInstallProxy.class.getClassLoader());
        mDownloadHelper = new CGDownloaderHelper(mContext);
        String preStr = getPreference(mContext, SHARETAG);
        // A cached result is kept only if its mValidTime equals today's getCurrentDate string, so
        // one saved on an earlier day is dropped and the next call fetches afresh; a parse failure
        // is only logged.
        if (!TextUtils.isEmpty(preStr)) {
            try {
                mDnsResponse = JSON.parseObject(preStr, DnsResponse.class);
                if (null != mDnsResponse && !mDnsResponse.mValidTime.equals(getCurrentDate())) {
                    mDnsResponse = null;
                }
            } catch (Exception e) {
                LogUtil.printError(e);
            }
        }
        // Every plugin download passes through here. With no cached DNS result it fetches HTTPDNS
        // first, then hands off to mDownloadHelper whether that fetch succeeded or not.
        NetworkUtils.setDownloader(new Downloader() {

            @Override
            public void download(final String url, String targetPath, final String targetName, final DownloadListener finishCallback) {
                LogUtil.d("setDownloader load url=" + url + " targetPath=" + targetPath);
                if (null == mDnsResponse) {
                    final String realUrl = getHttpDnsUrl();
                    UrlHttpUtil.get(realUrl, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(int code, String errorMessage) {
                            LogUtil.e(" setDownloader onFailure code=" + url + " errorMessage=" + errorMessage);
                            //网络失败控制台未配置的，直接下载
                            mDownloadHelper.download(url, targetPath, targetName, finishCallback);
                        }

                        @Override
                        public void onResponse(String response) {
                            try {

                                LogUtil.d(" setDownloader onResponse response=" + response);
                                // A parsed reply is stamped with today's date and saved, so later
                                // calls and later init calls on the same day skip the lookup; a
                                // parse error is logged and the download still proceeds.
                                mDnsResponse = JSON.parseObject(response, DnsResponse.class);
                                if (null != mDnsResponse) {
                                    mDnsResponse.mValidTime = getCurrentDate();
                                    if (null != mContext) {
                                        savePreference(mContext, SHARETAG, JSON.toJSONString(mDnsResponse));
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.printError(e);
                            }
                            mDownloadHelper.download(url, targetPath, targetName, finishCallback);
                        }
                    });
                } else {
                    mDownloadHelper.download(url, targetPath, targetName, finishCallback);
                }

            }


            @Override
            public int getProgress() {
                // Progress is not tracked here and is always reported as 0.
                return 0;
            }
        });

        // Plugin HTTP requests follow the same pattern: fetch HTTPDNS when nothing is cached, then
        // call loadPlugin with the resolved IP for the URL's host.
        NetworkUtils.setRequester(new Requester() {
            @Override
            public void request(final String url, final Map<String, String> param, final ResponseCallback callback) {
                LogUtil.d("setHttpClient load url=" + url + " param=" + JSON.toJSONString(param));
                if (null == mDnsResponse) {
                    final String realUrl = getHttpDnsUrl();
                    UrlHttpUtil.get(realUrl, new CallBackUtil.CallBackString() {
                        @Override
                        public void onFailure(int code, String errorMessage) {
                            LogUtil.e("setHttpClient onFailure code=" + url + " errorMessage=" + errorMessage);
                            // Without a DNS result the request still goes ahead, with an empty
                            // remote IP.
                            loadPlugin(url, "",  param, callback);
                        }

                        @Override
                        public void onResponse(String response) {

                            LogUtil.d(" setHttpClient onResponse response=" + response);
                            try {
                                mDnsResponse = JSON.parseObject(response, DnsResponse.class);
                                if (null != mDnsResponse) {
                                    mDnsResponse.mValidTime = getCurrentDate();
                                    if (null != mContext) {
                                        savePreference(mContext, SHARETAG, JSON.toJSONString(mDnsResponse));
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.printError(e);
                            }
                            // mDnsResponse is assigned only when parsing succeeds, so after a
                            // parse failure it stays null and getIpByUrl returns an empty string.
                            loadPlugin(url, getIpByUrl(url), param, callback);
                        }
                    });
                } else {
                    loadPlugin(url, getIpByUrl(url), param, callback);
                }

            }

        });
        CGPluginManager.instance().getPluginMonitor().sendPluginAllStartEvent();

    }

    /**
     * Dispatches one plugin request. A url without an http prefix is a plugin name for the request
     * protocol; otherwise a non-empty param map means POST and a null or empty one means GET, and
     * remoteIp is passed to UrlHttpUtil as it is.
     */
    private void loadPlugin(String url,String remoteIp, final Map<String, String> param, final Requester.ResponseCallback finishCallback) {
        if (!url.startsWith("http")) {
            //其他的再次请求QWGame接口
            requestUpdateInfo(url, param, finishCallback);
        } else {
            if (null != param && !param.isEmpty()) {
                LogUtil.d("loadPlugin1 url=" + url);
                UrlHttpUtil.post(url, remoteIp, param, new CallBackUtil.CallBackDefault() {
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        LogUtil.e("loadPlugin1 post onFailure code=" + code + " errorMessage=" + errorMessage);
                        finishCallback.onError(new ErrorResponse(code, errorMessage));
                    }

                    @Override
                    public void onResponse(RealResponse response) {
                        // The body stream and its length go to the framework callback, with
                        // contentLength narrowed to int.
                        finishCallback.onResponse(new HttpResponse(response.inputStream,
                                (int) response.contentLength));
                    }
                });

            } else {
                UrlHttpUtil.get(url, remoteIp, param, new CallBackUtil.CallBackDefault() {
                    @Override
                    public void onFailure(int code, String errorMessage) {
                        LogUtil.e("loadPlugin1 get onFailure code=" + code + " errorMessage=" + errorMessage);
                        finishCallback.onError(new ErrorResponse(code, errorMessage));
                    }

                    @Override
                    public void onResponse(RealResponse response) {
                        finishCallback.onResponse(new HttpResponse(response.inputStream,
                                (int) response.contentLength));
                    }
                });
            }
        }
    }

    /**
     * 根据url的host返回dns解析到的第一个ip，找不到时返回空串
     */
    public String getIpByUrl(String url) {
        // Only URLs with an http prefix are looked up; anything else, such as a bare plugin name,
        // yields an empty string.
        if (!url.startsWith("http")) {
            return "";
        }
        try {
            URL aURL = new URL(url);
            url = aURL.getHost();
        } catch (MalformedURLException e) {
            LogUtil.printError(e);
            url = "";
        }
        // Hosts are compared by exact string equality and the first matching item decides. For
        // example, with an item for host h with ips [ip1, ip2], any URL on h returns ip1, while a
        // matching item with no ips ends the search with an empty result.
        if (null != mDnsResponse && null != mDnsResponse.dns && !mDnsResponse.dns.isEmpty()) {
            for (DnsItem item : mDnsResponse.dns) {
                if (item.host.equals(url)) {
                    if (null != item.ips && !item.ips.isEmpty()) {
                        return item.ips.get(0);
                    }
                    break;
                }
            }
        }
        return "";
    }
    /**
     * 根据下载url的host返回dns解析到的第一个ip，找不到时返回空串
     */
    public String getDownloadIpByUrl(String url) {
        // While isFail is true, no lookup happens at all.
        if (isFail) {
            return "";
        }
        // Unlike getIpByUrl there is no http prefix check; a URL that fails to parse leaves
        // urlHost empty.
        String urlHost = "";
        try {
            URL aURL = new URL(url);
            urlHost = aURL.getHost();
        } catch (MalformedURLException e) {
            LogUtil.printError(e);
        }
        if (null != mDnsResponse && null != mDnsResponse.dns && !mDnsResponse.dns.isEmpty()) {
            for (DnsItem item : mDnsResponse.dns) {
                if (item.host.equals(urlHost)) {
                    if (null != item.ips && !item.ips.isEmpty()) {
                        return item.ips.get(0);
                    }
                    break;
                }
            }
        }
        return "";
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored when this returns;
     * a null context skips the write.
     */
    public static void savePreference(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(SHARETAG, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(key, value).commit();
    }

    /**
     * 返回当前日期
     *
     * @return yyyy-mm-dd格式日期
     */

    public static String getCurrentDate() {
        // Uses the device's default time zone and locale, with a new formatter per call because
        // SimpleDateFormat is not thread-safe. init compares this string for equality, so two
        // results match only on the same calendar day.
        Date d = new Date(System.currentTimeMillis());
        // 用于格式化日期
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormater.format(d);
    }

    /**
     * Called once the installed count reaches the plugin total; it does nothing if init never
     * created the download helper.
     */
    private static void onAllPluginReady() {
        if (getInstance().mDownloadHelper != null) {
            getInstance().mDownloadHelper.deleteDir();
        }
    }

    /**
     * 检查是否安装完成
     */
    public boolean isInstallFinished() {
        // Compares counts only, so it is also true with zero plugins and nothing installed.
        return mInstalledList.size() == CGPluginManager.instance().getPluginSize();
    }

    /**
     * 记录已安装的插件
     */
    public void addInstalledPlugin(String pluginName) {
        LogUtil.e("addInstalledPlugin name=" + pluginName);
        // A duplicate name is ignored entirely: it triggers no completion check and no
        // install-protocol callback.
        if (!mInstalledList.contains(pluginName)) {
            mInstalledList.add(pluginName);
            // Completion is checked before the install protocol hears about this plugin, so for
            // the last plugin the cleanup and the all-success event come first.
            if (isInstallFinished()) {
                onAllPluginReady();
                CGPluginManager.instance().getPluginMonitor().sendPluginAllSuccessEvent(getInstance().mInstalledTime);
            }
            if (null != CGPluginManager.instance().getInstallProtocol()) {
                CGPluginManager.instance().getInstallProtocol().onPluginInstalled(pluginName);
            }
        }
    }


    /**
     * Type 11 asks for an optional upgrade and 12 for a forced one. Both flags stay set across
     * calls, and the decision waits until every plugin has reported. For example, with 3 plugins
     * reporting 12, 11, 0, the forced dialog appears after the third call, using the third
     * call's message.
     */
    public void addUpdatedPlugin(String pluginName, int updateType, String updateMsg) {
        // The name is deduplicated, but the flags below are set on every call, so a second report
        // from the same plugin can still raise a flag.
        if (!mUpdatedList.contains(pluginName)) {
            mUpdatedList.add(pluginName);
        }
        if (updateType == 11) { //可选升级
            mNeedShowUpgradeDialog = true;
        } else if (updateType == 12) { //强制升级
            mNeedRestartApp = true;
        }

        LogUtil.d("update finished: addUpdatedPlugin " + pluginName + " upgradeType=" + updateType);
        // Once the list has reached the total, every later call re-runs the choice below and can
        // show a dialog again.
        if (mUpdatedList.size() < CGPluginManager.instance().getPluginSize()) {
            return;
        }
        // The forced dialog wins over the optional one whenever any plugin asked for a forced
        // upgrade.
        if (mNeedRestartApp) {
            showForceUpgradeDialog(updateMsg);
        } else if (mNeedShowUpgradeDialog) {
            showUpgradeDialog(updateMsg);
        }
    }


    /**
     * Posts to the main thread because the dialog needs the UI thread, and skips silently when
     * there is no current activity. Confirm restarts the app; cancel only dismisses the dialog.
     */
    private void showUpgradeDialog(final String updateMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = LifecycleCallbackAdapter.getCurrentActivity();
                if (activity == null) {
                    return;
                }

                final CGPluginDialog dialog = new CGPluginDialog(activity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setData("升级提示", updateMsg,
                        "确定", "取消");
                dialog.setOnDialogClickListener(new CGPluginDialog.OnDialogClickListener() {
                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                        //应用方自行处理
                    }

                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        restartApp();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Same as showUpgradeDialog but with a single confirm button, which always leads to
     * restartApp; touching outside the dialog does not close it.
     */
    private void showForceUpgradeDialog(final String updateMsg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = LifecycleCallbackAdapter.getCurrentActivity();
                if (activity == null) {
                    return;
                }

                final CGPluginDialog dialog = new CGPluginDialog(activity);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setData("升级提示", updateMsg,
                        "确定");
                dialog.setOnDialogClickListener(new CGPluginDialog.OnCofirmClickListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        restartApp();
                    }
                });
                dialog.show();
            }
        });


    }

    /**
     * 通过请求协议获取更新信息
     */
    public void requestUpdateInfo(String qwPluginName, Map<String, String> param, Requester.ResponseCallback callback) {
        // With no request protocol configured, the callback is never invoked, so the caller gets
        // neither a response nor an error.
        if (null != CGPluginManager.instance().getRequestProtocol()) {
            CGPluginManager.instance().getRequestProtocol().request(qwPluginName, param, callback);
        }
    }

    /**
     * Called from NetWorkChangeReceiver, possibly once per connected network for a single
     * broadcast, so the same plugin can be run more than once.
     */
    private void loadUnReadyPlugin() {
        LogUtil.e("loadUnReadyPlugin installedSize=" + mInstalledList.size());

        // Nothing to do when every plugin is installed. Otherwise every plugin not yet recorded as
        // installed is run again.
        if (mInstalledList.size() == CGPluginManager.instance().getPluginSize()) { // 已经安装完毕
            return;
        }
        for (XBasePlugin plugin : CGPluginManager.instance().getPluginList()) {
            if (!mInstalledList.contains(plugin.getPluginName())) {
                plugin.run();
            }
        }

    }

    /**
     * Starts the activity for the scheme and authority built below, then kills this process.
     * FLAG_ACTIVITY_NEW_TASK is required because the context used here is not an Activity; init
     * casts it to Application.
     */
    public void restartApp() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = new Uri.Builder().scheme("qwcg").authority("splash").build();
        intent.setData(uri);
        CGPluginManager.instance().getContext().startActivity(intent);
        // The start request is issued before the kill, so the new task can launch after this
        // process is gone.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
