package com.alibaba.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.alibaba.cloudgame.base.analytics.BaseCGAnalyticsService;
import com.alibaba.cloudgame.base.utils.StorageTools;
import com.alibaba.cloudgame.plugin.CGPluginManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The SDK's analytics: events of the init (plug-in install reports among them) reach the local
 * log store with the app, device and business fields; a log store that rejects the token gets a
 * new one fetched through the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGameSdkAnalyticsTest {
    private SdkTestEnv env;

    @After
    public void tearDown() {
        env.stop();
    }

    @Test
    public void eventsReachLogStoreAndUnauthorizedAnswerRefreshesToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        env = new SdkTestEnv();
        // credentials a previous run stored
        String[][] stored = {{"token", "old"}, {"access_id", "id1"}, {"access_key", "secret1"},
                {"end_point", env.url("")}, {"project", "p1"}, {"log_store", "store1"}, {"biz_sig", "sig1"},
                {"currentTime", "1"}, {"expireTime", "2"}};
        for (String[] pref : stored) {
            StorageTools.savePreference(app, pref[0], pref[1]);
        }
        final boolean[] rejectOld = {false};
        env.answers.put("/logstores/store1", (exchange, body) -> new Object[]{
                rejectOld[0] && "old".equals(exchange.getRequestHeaders().getFirst("x-acs-security-token")) ? 401 : 200, ""});
        String config = "{\"model\":{\"token\":\"new\",\"accessKeyId\":\"id2\",\"accessKeySecret\":\"secret2\","
                + "\"logEndpoint\":\"" + env.url("") + "\",\"logProject\":\"p1\",\"logStore\":\"store1\","
                + "\"bizSig\":\"sig2\",\"currentTime\":1,\"expireTime\":2}}";
        env.ok("/getSlsConfig/1.0", config);

        ACGGamePaaSService.getCoreManager().init(app, "ak1", "as1");
        SdkTestEnv.await(() -> env.events.contains("103010/onStateChange") && env.requested("/logstores/store1 ")
                && String.valueOf(env.requests).contains("gamecore-plugin"));
        String logs = String.valueOf(env.requests);
        assertTrue(logs, logs.contains("\"phase\":\"mtop\"") && logs.contains("\"access_key\":\"ak1\"")
                && logs.contains("\"biz_sign\":\"sig1\"") && logs.contains("\"sdk_version\":\"2.11.23011810\""));

        // The store now rejects the old token: the next event (a network change) gets 401.
        rejectOld[0] = true;
        app.sendBroadcast(new Intent(CGPluginManager.CONNECTIVITY_ACTION));
        SdkTestEnv.await(() -> "new".equals(StorageTools.getPreference(app, "token")));
        assertTrue(env.requested("/getSlsConfig/1.0 "));
        assertEquals("new", StorageTools.getPreference(app, "token"));
        assertEquals("id2", StorageTools.getPreference(app, "access_id"));

        // A refresh answered without a token keeps the credentials in use.
        env.ok("/getSlsConfig/1.0", config.replace("\"token\":\"new\",", "").replace("id2", "id3"));
        Object sls = BaseCGAnalyticsService.getInstance();
        ReflectionHelpers.callInstanceMethod(sls, "refreshSLSConfigInfo", ReflectionHelpers.ClassParameter.from(String.class, "ak1"));
        SdkTestEnv.await(() -> !(Boolean) ReflectionHelpers.getField(sls, "isRefreshingToken"));
        assertEquals("id2", StorageTools.getPreference(app, "access_id"));
    }
}
