/*
 * Click handler that closes the WebView activity directly through finish, skipping its in-page
 * back navigation.
 */
package webview.ui;

import android.view.View;

public class CloseClickListener implements View.OnClickListener {
    public final WebViewActivity activity;

    public CloseClickListener(WebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
