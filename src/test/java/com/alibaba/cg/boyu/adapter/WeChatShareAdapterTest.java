/*
 * Checks the WeChat share path end to end. The app is booted with consent stored so the share
 * service is registered, a web page is shared from a bare activity, and the activity that the
 * share starts is then run as the callback activity. The listener records each callback as a
 * string, so the test can assert both which callbacks fired and their order.
 */
package com.alibaba.cg.boyu.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.cg.base.util.PrivacyUtil;
import com.alibaba.cg.boyu.wxapi.WXEntryActivity;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.wxshare.WXShareProtocol;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareAdapterTest {

    @Test
    public void shareReachesTheListenerThroughTheWeChatCallback() {
        // The app starts with consent stored, so WXShareTask registers the share.
        Application app = RuntimeEnvironment.getApplication();
        PrivacyUtil.savePrivacyFlag(app, false);
        ReflectionHelpers.setStaticField(PrivacyUtil.class, "sShouldShowPrivacy", null);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> events = new ArrayList<>();
        // onError and onCancel are recorded too, so any such call makes the list comparison fail.
        UMShareListener listener = new UMShareListener() {
            @Override public void onStart(SHARE_MEDIA platform) { events.add("start " + platform); }
            @Override public void onResult(SHARE_MEDIA platform) { events.add("result " + platform); }
            @Override public void onError(SHARE_MEDIA platform, Throwable t) { events.add("error " + t); }
            @Override public void onCancel(SHARE_MEDIA platform) { events.add("cancel"); }
        };
        // A plain Activity is enough as the host; only its recorded starts are read.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QuateRoGameService.getService(WXShareProtocol.class).shareWebUrl(activity, "https://example.com/g", "Game", "Play it", listener);

        // WeChat returns to the app's callback activity, declared in the manifest.
        Intent callback = shadowOf(activity).getNextStartedActivity();
        // Non-null only if the manifest declares an activity matching the intent that the share
        // started.
        assertNotNull(app.getPackageManager().resolveActivity(callback, 0));
        // Setting up WXEntryActivity with that intent stands in for WeChat returning to the app;
        // by the end of this setup both listener calls must have happened.
        Robolectric.buildActivity(WXEntryActivity.class, callback).setup();
        // Exactly start and then result for WEIXIN, with no error or cancel.
        assertEquals(Arrays.asList("start WEIXIN", "result WEIXIN"), events);
    }
}
