/*
 * Stand-in for the JS core of the SDK's "gamecore-plugin" (outside code). Its runtime env picks
 * QuickJS; its init answers on the main thread with the app key of the init params and a config
 * JSON made from them (app key, env, utdid, SDK version, chain id).
 */
package paasplugins.gamecore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.cloudgame.base.global.CGConfig;
import com.alibaba.cloudgame.service.JSRuntime.CGJSRuntimeType;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSInitCallBack;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSRuntimeEnvProtocol;
import com.alibaba.fastjson.JSONObject;

import paasplugins.StandInPlugin;

public class JsCore implements CGJSCoreProtocol, CGJSRuntimeEnvProtocol {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(String handlerId, JSONObject params, final CGJSInitCallBack callBack) {
        final String appKey = params.getString("appKey");
        StandInPlugin.record("jsCore.init", handlerId, appKey);
        final JSONObject config = new JSONObject();
        for (String key : new String[]{"appKey", "env", "utdid", "sdkVersion", "chainId"}) {
            if (params.get(key) != null) {
                config.put(key, params.get(key));
            }
        }
        mainHandler.post(() -> callBack.callBack(appKey, config.toJSONString()));
    }

    @Override
    public void initContext(Context context) {
        StandInPlugin.record("jsRuntimeEnv.initContext");
    }

    @Override
    public void refreshJSRuntimeEnv() {
        StandInPlugin.record("jsRuntimeEnv.refresh");
        CGConfig.getInstance().setJSRuntimeType(CGJSRuntimeType.QUICKJS);
    }
}
