/*
 * Stand-in for WindVane's WVWebViewFragment (outside code, not served): a fragment showing a
 * WVUCWebView; back goes through that view's history.
 */
package android.taobao.windvane.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.taobao.windvane.extra.uc.WVUCWebView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class WVWebViewFragment extends Fragment {

    private WVUCWebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WVUCWebView(getActivity());
        return webView;
    }

    // true when the page went back in its history
    public boolean onBackPressed() {
        return webView != null && webView.back();
    }
}
