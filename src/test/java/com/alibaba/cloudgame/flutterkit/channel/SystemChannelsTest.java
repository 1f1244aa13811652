/*
 * Checks the environment, connectivity and cgSystem channels by calling them on the booted engine
 * while Robolectric shadows stand in for the system services they read. Each test first arranges a
 * shadow, a stored preference or a service, then asserts the value in the reply. The call helper
 * keeps only Reply.value, so calls whose reply kind matters go through Dart.call directly.
 * Activities built with Robolectric bring the app to the foreground and give cgSystem a current
 * page for brightness, toasts and exit.
 */
package com.alibaba.cloudgame.flutterkit.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alibaba.cloudgame.flutterkit.ACGFlutterActivity;
import com.alibaba.cloudgame.flutterkit.Dart;
import com.idlefish.flutterboost.FlutterBoost;
import com.quatero.cloudgame.framework.passport.PassportUtils;
import com.quatero.cloudgame.service.QuateRoGameService;
import com.quatero.cloudgame.service.configuration.ConfigurationProtocol;
import com.quatero.cloudgame.service.env.EnvProtocol;
import com.quatero.cloudgame.widget.StorageTools;
import com.ut.device.UTDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;

/** environment, connectivity and cgSystem, called as Dart calls them on the app's engine. */
@RunWith(RobolectricTestRunner.class)
public class SystemChannelsTest {

    /**
     * Drops the reply's kind and returns only its value.
     */
    private static Object call(String channel, String method, Object arguments) {
        return Dart.call("com.alibaba.cloudgame/" + channel, method, arguments).value;
    }

    /**
     * Builds a map from alternating keys and values: args("bright", 0.5, "save", false) gives
     * {bright=0.5, save=false}. An odd count throws ArrayIndexOutOfBoundsException on the last
     * key, and a non-String key throws ClassCastException.
     */
    private static Map<String, Object> args(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    @Test
    public void environmentGivesEnvAppIdsFlagsAndDeviceTier() {
        Application app = Dart.boot();
        // The score is stored before any call, so getDeviceScore returns 60 and isLowTierDevice
        // counts 60 as low tier.
        StorageTools.savePreferenceInt(app, "device_score", 60);

        assertEquals(Collections.singletonMap("env", "0"), call("environment", "fetchEnvironment", null));
        Map<?, ?> config = (Map<?, ?>) call("environment", "getConfig", null);
        assertEquals(UTDevice.getUtdid(app), config.get("utdid"));
        assertEquals("com.alibaba.cg.boyu", config.get("appPackageKey"));
        assertEquals("600000", config.get("channelId"));
        assertEquals("0", call("environment", "isDebugPackage", null));
        assertEquals("21", call("environment", "getMTLBuildId", null));
        assertEquals(false, call("environment", "isMonkeyPackage", null));
        assertEquals(60, call("environment", "getDeviceScore", null));
        assertEquals(true, call("environment", "isLowTierDevice", null));
        assertEquals("com.alibaba.cg.boyu", call("environment", "getPackageName", null));
    }

    @Test
    public void environmentNamesTheMobileGenerationWhateverTheRoaming() {
        Application app = Dart.boot();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Roaming stays on for the whole loop, so each subtype must still map to its generation
        // while roaming.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_NR, TelephonyManager.NETWORK_TYPE_LTE,
                TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_EDGE};
        // Each label pairs with the subtype at the same index; HSPAP and EVDO_A both give 3G.
        String[] expected = {"5G", "4G", "3G", "3G", "2G"};
        for (int i = 0; i < subtypes.length; i++) {
            // Each pass replaces the active network info, so the fetch that follows must reflect
            // the new subtype.
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtypes[i], true, NetworkInfo.State.CONNECTED));
            assertEquals(expected[i], ((Map<?, ?>) call("environment", "fetchNetworkStatus", null)).get("network"));
        }
    }

    @Test
    public void connectivityMethodAndStreamReportTheSameNetworkType() {
        Application app = Dart.boot();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        assertEquals("4G", call("connectivity", "getNetworkType", null));

        final List<Object> events = new ArrayList<>();
        // Subscribes on the engine's Dart executor as Dart would and records each success event;
        // errors and end of stream are ignored.
        FlutterBoost.instance().getEngine().getDartExecutor().listen("com.alibaba.cloudgame/connectivityDispatch", null,
                new EventChannel.EventSink() {
                    public void success(Object event) {
                        events.add(event);
                    }

                    public void error(String code, String message, Object details) {
                    }

                    public void endOfStream() {
                    }
                });
        // Clearing the active network and firing onLost only on NetworkChangeCallback instances
        // simulates a disconnect without calling other registered callbacks.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (callback instanceof NetworkChangeCallback) {
                callback.onLost(null);
            }
        }
        // Idling the main looper lets anything posted there run before the events are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one NoNetwork event is expected, and the method call afterwards must agree with
        // the stream.
        assertEquals(Collections.singletonList("NoNetwork"), events);
        assertEquals("NoNetwork", call("connectivity", "getNetworkType", null));
    }

    @Test
    public void systemStateDeviceInfoWifiAndPaasType() {
        Application app = Dart.boot();
        // With no activity started the app counts as in background, so both checks are true.
        assertEquals(true, call("cgSystem", "isAppInBackGround", null));
        assertEquals(true, call("cgSystem", "isAppInBackGroundOrLocked", null));
        Robolectric.buildActivity(ACGFlutterActivity.class).setup();
        assertEquals(false, call("cgSystem", "isAppInBackGround", null));
        assertEquals(false, call("cgSystem", "isAppInBackGroundOrLocked", null));
        // The keyguard shadow reports the lock through restricted input mode; the lock alone makes
        // isAppInBackGroundOrLocked true again while the activity stays in front.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        assertEquals(true, call("cgSystem", "isScreenLocked", null));
        assertEquals(true, call("cgSystem", "isAppInBackGroundOrLocked", null));

        // With no server time known the channel answers the long 0, and the notch width is 0 on
        // the default device.
        assertEquals(0L, call("cgSystem", "getServerTime", null));
        assertEquals(0, call("cgSystem", "getNotchWidth", null));
        assertEquals(Build.MANUFACTURER + "-" + Build.MODEL, ((Map<?, ?>) call("cgSystem", "getDeviceInfo", null)).get("name"));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set with surrounding quotes, and the channel must strip them to answer Home.
        shadowOf(wifi).setSSID("\"Home\"");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        assertEquals("Home", call("cgSystem", "getWifiName", null));

        // Dart's shared_preferences keeps ints as longs.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putLong("flutter.cluster", 2L).commit();
        // Dart's preferences keep the value under the flutter. prefix as 2L, and the channel
        // answers the Integer 2.
        assertEquals(2, call("cgSystem", "getPaasType", null));
    }

    /** On mobile data the carrier's APN name is not given as the Wi-Fi name. */
    @Test
    public void wifiNameOnMobileDataIsUnknown() {
        Application app = Dart.boot();
        // Clears the channel's static cache of the last Wi-Fi name, so a name left by an earlier
        // test cannot be returned.
        ReflectionHelpers.setStaticField(FlutterSystemChannel.class, "lastWifiName", "");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        // The APN cmnet in extraInfo is what the channel must not report as a Wi-Fi name.
        shadowOf(mobile).setExtraInfo("cmnet");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
        // Expects the channel's fixed placeholder string for an unknown name.
        assertEquals("未知", call("cgSystem", "getWifiName", null));
    }

    @Test
    public void brightnessAndNotificationsAnswerWhatTheSystemAdapterGives() {
        Dart.boot();
        // The brightness is the current page's window brightness.
        Robolectric.buildActivity(ACGFlutterActivity.class).setup();
        // 0.5 is applied to the window without saving, and reading the window brightness returns
        // the same 0.5.
        assertEquals(true, call("cgSystem", "setBrightness", args("bright", 0.5, "save", false)));
        assertEquals(0.5, call("cgSystem", "getWinCurrentBrightness", null));
        assertEquals(true, call("cgSystem", "hasNotificationPermission", null));
        assertEquals(true, call("cgSystem", "gotoNotificationSettings", null));
        assertEquals(true, call("cgSystem", "showPush", args("title", "t", "subTitle", "s")));
        // The adapter says a dialog is shown and never confirms it: the call stays unanswered.
        assertEquals("none", Dart.call("com.alibaba.cloudgame/cgSystem", "showNotificationPermissionDialogIfCan", args()).kind);
    }

    @Test
    public void toastLoginReplayConfigurationEnvAndExit() {
        Application app = Dart.boot();
        // Keeps the built activity so the exit check at the end can see it finishing.
        ACGFlutterActivity home = Robolectric.buildActivity(ACGFlutterActivity.class).setup().get();
        // showToast sends no reply, so only the reply kind is checked; the text is read from the
        // latest toast the shadow caught.
        assertEquals("none", Dart.call("com.alibaba.cloudgame/cgSystem", "showToast", args("message", "hi")).kind);
        assertEquals("hi", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        final List<Intent> logins = new ArrayList<>();
        // Login success goes out as a local broadcast; this receiver keeps each intent for the
        // extras checked below.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logins.add(intent);
            }
        }, new IntentFilter("ACGUserPassportLoginSuccess"));
        // Account info must be set before flutterInitFinish, which broadcasts its userId and
        // sessionToken as extras.
        PassportUtils.setAccountInfo("{\"userId\":\"u1\",\"sessionToken\":\"s1\"}");
        assertEquals(true, call("cgSystem", "flutterInitFinish", null));
        assertEquals("u1", logins.get(0).getStringExtra("userId"));
        assertEquals("s1", logins.get(0).getStringExtra("sessionToken"));

        // saveConfiguration and setEnv are checked through the services they write to, not through
        // their replies.
        call("cgSystem", "saveConfiguration", args("key", "k", "value", "v"));
        assertEquals("v", QuateRoGameService.getService(ConfigurationProtocol.class).getConfiguration("k"));
        call("cgSystem", "setEnv", args("env", 1));
        assertEquals(1, QuateRoGameService.getService(EnvProtocol.class).getEnv(app));

        // exitApp answers true and finishes the home activity built above.
        assertEquals(true, call("cgSystem", "exitApp", null));
        assertTrue(home.isFinishing());
    }
}
