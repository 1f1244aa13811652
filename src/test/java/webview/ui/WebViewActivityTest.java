/*
 * Checks WebViewActivity under Robolectric. The activity is started with a url extra, and the test
 * drives the page callbacks by hand through the shadow of the Android WebView inside the
 * activity's web view. It then checks the title, the progress bar, back handling and destroy.
 */
package webview.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE = "http://127.0.0.1:8080/page.html";

    @Test
    public void opensItsUrlShowsTitleHidesProgressAndBackWalksHistoryFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", PAGE);
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        WebViewActivity activity = controller.get();
        // The Android WebView is the first child of the activity's web view; its shadow records
        // the last load, the clients set on it, back calls and destroy.
        WebView core = (WebView) activity.webView.getChildAt(0);
        ShadowWebView web = shadowOf(core);
        assertEquals(PAGE, web.getLastLoadedUrl());

        // The page loads: the WVUC clients set the title and hide the progress bar
        web.getWebViewClient().onPageStarted(core, PAGE, null);
        web.getWebChromeClient().onReceivedTitle(core, "Page");
        web.getWebChromeClient().onProgressChanged(core, 100);
        assertEquals("Page", activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        // With history, back goes back once and the activity stays open; without history, back
        // finishes the activity with RESULT_OK.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Destroying the activity must destroy the WebView too.
        controller.destroy();
        assertTrue(web.wasDestroyCalled());
    }
}
