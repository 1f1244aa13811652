/*
 * Click handler that routes the back control to the activity's onBackPressed, so it follows the
 * same back logic as the hardware key.
 */
package webview.ui;

import android.view.View;

import com.quatero.cloudgame.framework.webview.ui.CGSysWebViewActivity;

public class BackClickListener implements View.OnClickListener {

    public final CGSysWebViewActivity activity;

    public BackClickListener(CGSysWebViewActivity webViewActivity) {
        activity = webViewActivity;
    }

    @Override
    public void onClick(View dialog) {
        activity.onBackPressed();
    }
}
