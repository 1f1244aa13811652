/*
 * Robolectric tests that drive the system WebView activity from start to finish. Each test begins
 * from a consented app state and opens the activity the way the navigation layer would. It then
 * checks what the page receives and how the activity reacts. The tests cover the JavaScript bridge
 * answering a configuration lookup, passing a tracking event to the registered UT service and
 * closing. They also cover the toolbar flag and back-press order on a plain http link, and the
 * file chooser's camera path with and without a camera app. startWithConsent must run first,
 * because it runs the app's startup that the bridge test relies on for a registered UT service.
 */
package com.quatero.cloudgame.framework.webview.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebChromeClient;

import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatero.cloudgame.framework.R;
import com.quatero.cloudgame.framework.webview.jsbridge.AndroidJSBridgeMethod;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.configuration.ConfigurationProtocol;
import com.quatero.cloudgame.service.ut.CGUTProtocol;
import com.quatero.cloudgame.widget.ContextUtil;
import com.taobao.android.nav.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CGSysWebViewActivityTest {

    /**
     * Nothing listens on this loopback address. ShadowWebView only records the URLs passed to
     * loadUrl, so the tests check which URL was requested and never fetch it.
     */
    private static final String PAGE = "http://127.0.0.1:8080/page.html";
    /**
     * This is the start of the javascript: URL through which the activity answers the page. The
     * reply JSON sits between this prefix and the final closing parenthesis.
     */
    private static final String REPLY = "javascript:nativeCallJS.messageHandlers(";

    private Application app;

    @Before
    public void startWithConsent() {
        app = RuntimeEnvironment.getApplication();
        // Storing false and clearing the cached static makes PrivacyUtil read the stored flag
        // again, so a value cached by an earlier test is not reused.
        PrivacyUtil.savePrivacyFlag(app, false);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
        // onCreate is called by hand only after the flag is set, so startup takes the consented
        // path. The idle then runs any work that startup posted to the main looper.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // As the nav channel does: Nav resolves the URL against the manifest
    private CGSysWebViewActivity navTo(String url) {
        // toUri returns true only when Nav found a target. The started intent is then taken from
        // the shadow application instead of being launched, and the class-name check proves the
        // URL resolved to this activity.
        assertTrue(Nav.from(ContextUtil.getContext()).toUri(url));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CGSysWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume. The idle that follows runs
        // posted work such as the first page load.
        CGSysWebViewActivity activity = Robolectric.buildActivity(CGSysWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void navOpensPageWhoseBridgeAnswersConfigurationAndCloses() {
        QuateRoGameService.getService(ConfigurationProtocol.class).saveConfiguration("token", "abc");
        // The page URL is encoded as the url query parameter of the custom scheme. The check below
        // shows the activity decodes it and loads PAGE unchanged.
        CGSysWebViewActivity activity = navTo("otthelper://web?url=" + Uri.encode(PAGE));
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(PAGE, web.getLastLoadedUrl());

        // The bridge object is looked up under its registered name, and messageHandlers is called
        // on it as the page's script would call it.
        AndroidJSBridgeMethod bridge = (AndroidJSBridgeMethod) web.getJavascriptInterface("AndroidJSBridgeMethod");
        bridge.messageHandlers("{\"methodName\":\"getConfiguration\",\"data\":{\"key\":\"token\"}}");
        // The answer reaches the WebView only after the main looper runs, so the last loaded URL
        // is read after the idle.
        shadowOf(Looper.getMainLooper()).idle();
        String script = web.getLastLoadedUrl();
        assertTrue(script, script.startsWith(REPLY));
        // For "javascript:nativeCallJS.messageHandlers({...})", removing the prefix and the last
        // character ")" leaves the JSON object. Its data field is itself a JSON string, so it is
        // parsed a second time.
        JSONObject reply = JSON.parseObject(script.substring(REPLY.length(), script.length() - 1));
        assertEquals("configuration", reply.getString("methodName"));
        assertEquals("abc", JSON.parseObject(reply.getString("data")).getString("value"));

        // ut goes to the UT service that the boot registered; a recorder stands in its place here
        assertNotNull(QuateRoGameService.getService(CGUTProtocol.class));
        List<Object> tracked = new ArrayList<>();
        // This registration replaces the UT service with a lambda that appends name, value, arg1
        // and props in that order.
        QuateRoGameService.registerService(CGUTProtocol.class, (CGUTProtocol) (page, id, name, value, arg1, props) ->
                tracked.addAll(Arrays.asList(name, value, arg1, props)));
        bridge.messageHandlers("{\"methodName\":\"ut\",\"entity\":\"banner\",\"event\":\"click\",\"args\":\"{\\\"pos\\\":\\\"1\\\"}\"}");
        // The expected list shows the mapping: the name is fixed, the event becomes value, the
        // entity becomes arg1, and the args string is parsed into the props map.
        assertEquals(Arrays.asList("alicgBoyu", "click", "banner", Collections.singletonMap("pos", "1")), tracked);

        bridge.messageHandlers("{\"methodName\":\"close\"}");
        // close finishes the activity inside the call, so no idle is needed before the check.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void httpLinkHidesToolbarOnFlagAndBackWalksHistoryFirst() {
        // A plain http URL also resolves to this activity. The shouldHideNavigationBar=1 query
        // flag hides the toolbar.
        CGSysWebViewActivity activity = navTo(PAGE + "?shouldHideNavigationBar=1");
        assertEquals(View.GONE, activity.findViewById(R.id.cg_uc_toolbar).getVisibility());
        ShadowWebView web = shadowOf(activity.webView);
        // While the WebView can go back, a back press walks its history and the activity stays
        // open. Once it cannot go back, the same press finishes the activity.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraChooserGivesThePageAFileProviderUri() throws IOException {
        CGSysWebViewActivity activity = navTo("otthelper://web?url=" + Uri.encode(PAGE));
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        // Registering a capture activity for ACTION_IMAGE_CAPTURE lets the chooser find a camera
        // app. The test with no such registration below takes the other branch.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // A one-element array lets the callback lambdas store the result they receive.
        final Uri[][] picked = new Uri[1][];

        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView,
                uris -> picked[0] = uris, new Chooser("camera/*"));
        // The activity starts the capture for a result. EXTRA_OUTPUT carries the content URI where
        // the camera is to write the photo.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.alibaba.cg.boyu.FILE_PROVIDER_PATHS", photo.getAuthority());
        // Opening a stream on the URI checks that a provider answers for its authority.
        app.getContentResolver().openInputStream(photo).close();
        // The result intent is null, so the URI handed to the page must be the one the activity
        // saved before starting the capture.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, picked[0]);

        // A camera app may answer with an empty intent: the saved photo still goes to the page
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView,
                uris -> picked[0] = uris, new Chooser("camera/*"));
        photo = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An empty intent carries no data, so the page must again get the saved output URI.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{photo}, picked[0]);
    }

    @Test
    public void cameraChooserWithoutACameraAppAnswersThePageWithNoFile() {
        CGSysWebViewActivity activity = navTo("otthelper://web?url=" + Uri.encode(PAGE));
        final Uri[][] picked = new Uri[1][];

        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView,
                uris -> picked[0] = uris, new Chooser("camera/*"));
        // With no capture activity registered, the callback receives an empty array instead of
        // null.
        assertArrayEquals(new Uri[0], picked[0]);
    }

    /**
     * These are minimal chooser parameters: open mode, a single accept type taken from the
     * constructor, and capture off. createIntent returns null, so the activity has to build its
     * own capture intent.
     */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        private final String type;

        Chooser(String type) {
            this.type = type;
        }

        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{type}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }
}
