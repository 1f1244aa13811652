package com.alibaba.cg.base.tasks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens Flutter pages from acg://flutter URLs.
 */
public class FlutterRouter {

    private static final FlutterRouter INSTANCE = new FlutterRouter();

    public static FlutterRouter getInstance() {
        return INSTANCE;
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setClassName(context, "com.alibaba.cloudgame.flutterkit.ACGFlutterActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
