/*
 * Shows a web page in a full-screen activity whose layout has a title bar, a progress bar and a
 * back icon. onCreate works out the page address from the intent and may hide the toolbar.
 * initWebView later builds the WebView and loads the page, and onResume posts a ReloadRunnable
 * whenever webView is still null. Two statics are shared with the JS bridge: currentActivity and
 * JsBridgeHolder.holder. Static accessors let the helper classes read and write this activity's
 * fields. For file uploads, openFileChooser starts the camera (request code 1) or a picker
 * (request code 2), and onActivityResult answers the pending filePathCallback and clears it.
 */
package com.quatero.cloudgame.framework.webview.ui;

import webview.jsbridge.JsBridgeHolder;
import webview.ui.BackClickListener;
import webview.ui.CGWebChromeClient;
import webview.ui.CGWebViewClient;
import webview.ui.ReloadRunnable;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.framework.R;
import com.quatero.cloudgame.framework.webview.jsbridge.AndroidJSBridgeMethod;
import com.quatero.cloudgame.widget.CGToastUtil;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.LogUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CGSysWebViewActivity extends AppCompatActivity {

    private final static String TAG = "CGSysWebViewActivityTAG";

    /**
     * Set in onCreate and set to null in every onDestroy. If two instances exist, the one created
     * last is current. The bridge's close message finishes this activity.
     */
    public static CGSysWebViewActivity currentActivity;


    public ProgressBar progressBar;
    public TextView pageTitleView;
    public WebView webView;
    public String url;
    /**
     * Pending page upload callback. Each path that ends a request, in openFileChooser or
     * onActivityResult, calls it once and then sets it to null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Set to true at the end of onCreate so the first onResume does not call setFullScreen a
     * second time. Later resumes apply full screen again.
     */
    public boolean skipFullScreen = false;
    /**
     * Where the camera writes its photo. It becomes the result when the camera returns OK without
     * any data.
     */
    public Uri cameraImageUri;
    public String pageTag = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before the checks below, so an activity that finishes at once still counts as
        // current until its onDestroy.
        currentActivity = this;
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // Null or empty when neither the extras nor the intent data give an address. The activity
        // then finishes.
        String intentUrl = parseIntentUrl();
        LogUtil.logd(TAG, "webView url:" + intentUrl);
        url = intentUrl;
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        try {
            setContentView(R.layout.boot_web_view_activity);

            pageTitleView = findViewById(R.id.cg_web_view_page_title);
            progressBar = findViewById(R.id.uc_progress);
            progressBar.setVisibility(View.VISIBLE);
            boolean shouldHideNavigationBar = false;
            if (url.indexOf('?') != -1) {
                String argsUrl = url.substring(url.indexOf('?') + 1);
                String[] args = argsUrl.split("&");
                for (String arg : args) {
                    int separatorIndex = arg.indexOf("=");
                    if (separatorIndex == -1) {
                        continue;
                    }
                    String key = arg.substring(0, separatorIndex);
                    String value = arg.substring(separatorIndex + 1);
                    if (key.equals("shouldHideNavigationBar")
                            && !TextUtils.isEmpty(value)) {
                        shouldHideNavigationBar = value.equals("1");
                        break;
                    }
                }
            }

            if (shouldHideNavigationBar) {
                RelativeLayout toolbar = findViewById(R.id.cg_uc_toolbar);
                toolbar.setVisibility(View.GONE);
            }

            ImageView backImageView = findViewById(R.id.cg_web_view_page_back_icon);
            backImageView.setOnClickListener(new BackClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.loge(TAG, "出错了， 请稍后重试");
            CGToastUtil.showToast(ContextUtil.mContext, "出错了，请稍后重试!", Toast.LENGTH_SHORT);
            finish();
            return;
        }
        setFullScreen();
        skipFullScreen = true;
    }

    // Static accessors used by the web view helper classes
    public static ValueCallback setFilePathCallback(CGSysWebViewActivity activity, ValueCallback callback) {
        activity.filePathCallback = callback;
        return callback;
    }

    public static WebView setWebView(CGSysWebViewActivity activity, WebView webView) {
        activity.webView = webView;
        return webView;
    }

    public static String getPageTag(CGSysWebViewActivity activity) {
        return activity.pageTag;
    }

    public static String setPageTag(CGSysWebViewActivity activity, String pageTag) {
        activity.pageTag = pageTag;
        return pageTag;
    }

    public static ProgressBar getProgressBar(CGSysWebViewActivity activity) {
        return activity.progressBar;
    }

    public static void openIntentUrl(CGSysWebViewActivity activity, String intentUri) {
        activity.openIntentUrl(intentUri);
    }

    public static WebView getWebView(CGSysWebViewActivity activity) {
        return activity.webView;
    }

    public static TextView getPageTitleView(CGSysWebViewActivity activity) {
        return activity.pageTitleView;
    }

    public String parseIntentUrl() {
        String pageUrl = null;
        JSONObject argumentsObj = null;
        Bundle bundle = getIntent().getExtras();
        LogUtil.logd(TAG, "Intent:" + getIntent().toString());
        if (bundle != null) {
            pageUrl = bundle.getString("url");
            LogUtil.logd(TAG, "bundle data: " + bundle.toString());
            // "arguments" is parsed even when the "url" extra is present, but it is only applied
            // on the http/https data path.
            argumentsObj = JSON.parseObject(bundle.getString("arguments"));
        }

        if (TextUtils.isEmpty(pageUrl)) {
            Uri uri = getIntent().getData(); // Uri
            if (uri == null)
                return null;

            Uri uriFinal = null;
            // Each key of the arguments object is appended as a query parameter on a copy,
            // uriFinal. The original uri is left unchanged for the otthelper branch.
            if (argumentsObj != null) { // Uri 带参数
                Uri.Builder uriBuilder = uri.buildUpon();
                for(String key: argumentsObj.keySet()) {
                    uriBuilder.appendQueryParameter(key, argumentsObj.getString(key));
                }
                uriFinal = uriBuilder.build();
            }
            LogUtil.logd(TAG, "uri:" + uri.toString());

            String scheme = uri.getScheme();
            String host = uri.getHost();
            if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                if(uriFinal != null) {
                    pageUrl = uriFinal.toString();
                } else {
                    pageUrl = uri.toString();
                }
            } else if ("otthelper".equals(uri.getScheme()) && "web".equals(host)) {
                pageUrl = uri.getQueryParameter("url");
            }
        }

        return pageUrl;
    }

    /**
     * Draws the content behind the system bars and hides both bars. With the sticky immersive
     * flag, a swipe shows the bars only for a while. Failures are only logged.
     */
    public void setFullScreen() {


        LogUtil.logd(TAG, "hideStateBarAndNavigation");
        try {
            Window window = getWindow();
            if (window != null) {
                LogUtil.logd(TAG, "set full screen display");

                window.setNavigationBarColor(getResources().getColor(android.R.color.black));

                Log.d(TAG, "invoke hideStateBarAndNavigation");
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar here.
                                | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar here.
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        } catch (Exception ex) {
            LogUtil.loge(TAG, "hideStateBarAndNavigation error");
            ex.printStackTrace();
        }

    }

    /**
     * Parses an intent: URI and limits it to browsable targets. Clearing the component means the
     * target is resolved from the intent's action and data rather than named directly. This
     * activity finishes only when launching succeeds. A parse or launch failure is printed and the
     * page stays open.
     */
    public final void openIntentUrl(String intentUri) {
        try {
            Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while a WebView already exists. The new JsBridgeHolder is installed before the
     * clients and the page load, so bridge replies go to this view. If the constructor throws, the
     * activity finishes and the method returns.
     */
    public void initWebView() {
        if (null != webView) {
            return;
        }
        try {
            webView = new WebView(this);
            JsBridgeHolder.holder = new JsBridgeHolder(webView);
        } catch (Exception e) {
            finish();
        }
        if (null == webView) {
            return;
        }

        WebSettings webSettings = webView.getSettings();

        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception npe) {

        }

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setSupportZoom(false);//设置是否支持缩放
        webSettings.setBuiltInZoomControls(false);//设置内置的缩放控件,若为false，则该WebView不可缩放 false（default）
        webSettings.setNeedInitialFocus(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setDomStorageEnabled(true);

        // Enable WebView remote debugging for debuggable builds through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> clazz = Class.forName("android.webkit.WebView");
                Method method = clazz.getMethod("setWebContentsDebuggingEnabled", boolean.class);
                if (method != null) {
                    method.setAccessible(true);
                    method.invoke(null, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.loge(TAG, "开启允许javascript出错报错");
            }
        }

        // The clients and the bridge object are registered before loadUrl, so the first page
        // loaded can already reach AndroidJSBridgeMethod.
        webView.setWebViewClient(new CGWebViewClient(this));
        webView.setWebChromeClient(new CGWebChromeClient(this));
        webView.addJavascriptInterface(new AndroidJSBridgeMethod(), "AndroidJSBridgeMethod");
        if (null != webView) {
            LogUtil.logd(TAG, "webView load url:" + url);
            webView.loadUrl(url);

        }
        // The WebView fills the uc_root container. If that container is missing, the view is never
        // attached.
        ViewGroup container = findViewById(R.id.uc_root);
        if (null != container)
            container.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void openFileChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if(!TextUtils.isEmpty(acceptType)) {
            intent.setType(acceptType);
            if(acceptType.equals("camera/*")) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;

                        // Create an image file name
                        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                        String imageFileName = "JPEG_" + timeStamp + "_";
                        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        try {
                            photoFile = File.createTempFile(
                                    imageFileName,  /* prefix */
                                    ".jpg",         /* suffix */
                                    storageDir      /* directory */
                            );
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            cameraImageUri = FileProvider.getUriForFile(this,
                                    "com.alibaba.cg.boyu.FILE_PROVIDER_PATHS",
                                    photoFile);
                        } else {

                            cameraImageUri = Uri.fromFile(photoFile);
                        }
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                        startActivityForResult(takePictureIntent, 1);
                        return;
                    }

                }
                // Reached when no camera app resolves or the file could not be created. The
                // pending upload is answered with an empty array.
                if (null != filePathCallback) {
                    filePathCallback.onReceiveValue(new Uri[0]);
                    filePathCallback = null;
                }
                return;
            } else if(acceptType.equals("image/*")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                }
            }
        } else {
            intent.setType("*/*");
        }
        startActivityForResult(Intent.createChooser(intent, "请选择文件"), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logd(TAG, "resultCode:" + resultCode + ", requestCode:" + requestCode);
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == 2 || requestCode == 1) {
                if (null == filePathCallback) {
                    return;
                }

                Uri[] result = null;

                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // Example: three clip items with no data string yield an array of three URIs.
                    if (clipData != null) {
                        int itemCount = clipData.getItemCount();
                        result = new Uri[itemCount];
                        for (int i = 0; i < itemCount; i++) {
                            result[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    // A data string, when present, replaces any clip-data result with a single
                    // URI.
                    if (dataString != null)
                        result = new Uri[]{Uri.parse(dataString)};
                }
                // Camera apps writing to EXTRA_OUTPUT may return no data, so the prepared URI is
                // used as the result.
                if (result == null && requestCode == 1) {
                    result = new Uri[]{cameraImageUri};
                }

                if (result == null) {
                    LogUtil.logd("zhoulei", "result is null");
                    filePathCallback.onReceiveValue(new Uri[0]);
                } else {
                    LogUtil.logd("zhoulei", "result is not null:");
                    filePathCallback.onReceiveValue(result);
                }
                filePathCallback = null;
            }
        } else if (requestCode == 2 || requestCode == 1) {
            if (null == filePathCallback) {
                return;
            }
            filePathCallback.onReceiveValue(new Uri[0]);
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page's history first. The activity finishes only when there is no
        // earlier page.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The holder is cleared only while this instance is still current, so destroying an older
        // instance leaves a newer one's bridge in place.
        if (currentActivity == this) {
            JsBridgeHolder.holder = null;
        }
        currentActivity = null;
        // The WebView is hidden and detached from its parent before destroy() is called.
        if (null != webView) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (null != parent) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        try {
            super.onDestroy();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logd(TAG, "enter onPause method");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logd(TAG, "enter onResume method");
        // Posted to the decor view so the WebView is built later on the UI thread, after this
        // resume has finished.
        if (webView == null) {
            getWindow().getDecorView().post(new ReloadRunnable(this));
        }

        if (skipFullScreen) {
            skipFullScreen = false;
        } else {
            setFullScreen();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.logd(TAG, "enter onStart method");
        // WebView onResume and onPause follow onStart and onStop, so the page runs whenever the
        // activity is visible, not only while it has focus.
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.logd(TAG, "enter onStop method");
        if (null != webView) {
            webView.onPause();
        }
    }

}
