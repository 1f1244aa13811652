/*
 * Shows a URL taken from its launching intent in a library web view, with a title bar, a back icon
 * and a progress bar. onCreate resolves the URL and builds the layout, then initWebView creates,
 * configures, loads and attaches the view. The page and chrome clients update the bar and title
 * through the static getters. Back uses in-page history first, the lifecycle callbacks resume,
 * pause and destroy the view, and each finish call made while not already finishing sets result
 * -1.
 */
package webview.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatero.cloudgame.framework.R;
import com.quatero.cloudgame.widget.CGToastUtil;
import com.quatero.cloudgame.widget.ContextUtil;
import com.quatero.cloudgame.widget.XEnv;
import com.quatero.cloudgame.widget.XUtils;
import com.quatero.cloudgame.widget.statusbar.StatusBarCompat;
import com.uc.webview.export.WebSettings;

public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * onBackPressed consults this only when there is no web view.
     */
    public WVWebViewFragment fragment;
    public WVUCWebView webView;
    public TextView titleView;
    public String url;
    public ProgressBar progressBar;

    /**
     * Creates the web view once: later calls return at the first check while a view exists. A
     * failed construction finishes the activity and leaves webView null, which the second check
     * catches. The view is then configured, given both clients, loaded with url, and added to
     * uc_root.
     */
    public void initWebView() {
        if (webView != null) {
            return;
        }
        try {
            // Turns off use of the system WebView before the view is constructed, because the flag
            // is read at creation.
            WVUCWebView.setUseSystemWebView(false);
            webView = new WVUCWebView(this);
        } catch (Exception e) {
            finish();
        }

        if (webView == null) {
            return;
        }

        WebSettings webSettings = webView.getSettings();

        // A failure to enable JavaScript is ignored, and setup continues.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
        }

        String defaultAgent = "";

        if (webSettings == null) {
            defaultAgent = "";
        } else {
            try {
                // Appends to the default agent " Alicg/<version> (Android <release>; Bridge_SDK;",
                // then the optional id parts, then the app key and ")". With both ids empty, it
                // ends "Bridge_SDK;<appkey>)", with no space before the key.
                StringBuilder sb = new StringBuilder();
                sb.append(webSettings.getUserAgentString());
                sb.append(" Alicg/");
                sb.append(XUtils.getVersionName(ContextUtil.mContext));
                sb.append(" (Android ");
                sb.append(Build.VERSION.RELEASE);
                sb.append(";");
                sb.append(" Bridge_SDK;");

                // Each id part is added only when its value is non-empty, so a missing id leaves
                // no bare label.
                if (!TextUtils.isEmpty(XUtils.getGUID(ContextUtil.mContext))) {
                    sb.append(" GUID ");
                    sb.append(XUtils.getGUID(ContextUtil.mContext));
                    sb.append(";");
                }
                if (!TextUtils.isEmpty(XUtils.getTTID(ContextUtil.mContext))) {
                    sb.append(" UTDID ");
                    sb.append(XUtils.getTTID(ContextUtil.mContext));
                    sb.append(";");
                }

                sb.append(XEnv.getAppkey());
                sb.append(")");

                defaultAgent = sb.toString();
            } catch (Throwable e) {
                Log.d("WebViewUtils", e.getMessage());
                defaultAgent = webSettings.getUserAgentString();
            }
        }

        webSettings.setUserAgentString(defaultAgent);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        webSettings.setNeedInitialFocus(true);
        // Mixed-content mode exists from API 21. Blocking it keeps http resources off https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Both clients receive this activity so they can reach its progress bar and title view.
        webView.setWebViewClient(new WVUCPageClient(this, this));
        webView.setWebChromeClient(new WVUCChromeClient(this, this));

        if (webView != null) {
            webView.loadUrl(url);
        }

        // The view is attached after its load starts; without a uc_root container, it loads but is
        // never shown.
        ViewGroup rootView = findViewById(R.id.uc_root);
        if (rootView != null) {
            rootView.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an intent there is no URL to show.
        if (getIntent() == null) {
            finish();
            return;
        }

        /*
         * 做兼容，优先取extra中的url
         * */
        String schemeUrl = null;
        // The "url" extra takes priority, and the intent data is read only when that extra is
        // missing or empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            schemeUrl = bundle.getString("url");
        }

        if (TextUtils.isEmpty(schemeUrl)) {
            Uri uri = getIntent().getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();

                if ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme)) {
                    schemeUrl = uri.toString();
                } else if ("otthelper".equals(uri.getScheme()) && "web".equals(host)) {
                    schemeUrl = uri.getQueryParameter("url");
                }
            }
        }
        // With no URL from either source, the activity closes before any layout is set.
        if (TextUtils.isEmpty(schemeUrl)) {
            finish();
            return;
        }



        // Stored before initWebView, which loads this field.
        url = schemeUrl;
        try {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(android.R.color.white), true);

            setContentView(R.layout.boot_web_view_activity);
            titleView = findViewById(R.id.cg_web_view_page_title);
            progressBar = findViewById(R.id.uc_progress);
            // Shown at once so loading is visible before the clients' first callback.
            progressBar.setVisibility(View.VISIBLE);
            ImageView mCgBack = findViewById(R.id.cg_web_view_page_back_icon);
            mCgBack.setOnClickListener(new CloseClickListener(this));

            // Called after setContentView because initWebView looks up uc_root in this layout.
            initWebView();

        } catch (Exception e) {
            // Any failure while building the screen shows an error toast and closes the activity.
            CGToastUtil.showToast(ContextUtil.mContext, "出错了，请稍后重试!", Toast.LENGTH_SHORT);
            finish();
        }
    }


    /**
     * Static accessors the page and chrome clients use to reach the bar and title view.
     */
    public static ProgressBar getProgressBar(WebViewActivity activity) {
        return activity.progressBar;
    }

    public static TextView getTitleView(WebViewActivity activity) {
        return activity.titleView;
    }

    @Override
    public void finish() {
        // Repeated calls, such as a back press after an error already finished the activity,
        // return here, so the result is set and finish runs once.
        if (isFinishing()) {
            return;
        }

        // -1 is Activity.RESULT_OK, so the caller sees success however the page was left.
        setResult(-1);

        super.finish();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The result is forwarded to the web view as well, for activities it may have started.
        if (webView != null) {
            webView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        boolean webViewRet = false;

        // In-page history comes first. The fragment is asked only when there is no web view. When
        // neither goes back, the activity finishes.
        if (webView != null) {
            webViewRet = webView.back();
        }

        else if (fragment != null) {
            webViewRet = fragment.onBackPressed();
        }

        if (!webViewRet) {
            finish();
        }
    }

    @Override
    public void onDestroy() {

        // The view is hidden and emptied before its core is destroyed. The field is then cleared
        // so the onStart and onStop checks skip it.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.removeAllViews();

            // isDestroied keeps the core from being destroyed a second time.
            if (!webView.isDestroied()) {
                webView.coreDestroy();
            }
            webView = null;
        }

        // Exceptions from the superclass teardown are printed, not rethrown.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view resumes in onStart and pauses in onStop, so it follows visibility rather than
        // focus.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Skips a view whose core is already destroyed.
        if (webView != null && !webView.isDestroied()) {
            webView.onPause();
        }
    }
}
