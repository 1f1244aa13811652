/*
 * Stand-in for the SDK's "gamecore-plugin" (outside code): the game client with its app context,
 * system info and API config, and the JS core with its runtime choice.
 */
package paasplugins.gamecore;

import android.app.Application;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.CGApiConfigProtocol;
import com.alibaba.cloudgame.service.protocol.CGAppContextProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameCoreProtocol;
import com.alibaba.cloudgame.service.protocol.CGGameInfoProtocol;
import com.alibaba.cloudgame.service.protocol.CGSystemInfoProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSCoreProtocol;
import com.alibaba.cloudgame.service.protocol.jsbridge.CGJSRuntimeEnvProtocol;

import paasplugins.StandInPlugin;

public class GameCorePluginApplication extends StandInPlugin {

    @Override
    protected void registerServices(Application host) {
        GameCore gameCore = new GameCore(host);
        CloudGameService.registerService(CGGameCoreProtocol.class, gameCore);
        CloudGameService.registerService(CGGameInfoProtocol.class, gameCore);
        CloudGameService.registerService(CGAppContextProtocol.class, gameCore);
        CloudGameService.registerService(CGSystemInfoProtocol.class, gameCore);
        CloudGameService.registerService(CGApiConfigProtocol.class, gameCore);
        JsCore jsCore = new JsCore();
        CloudGameService.registerService(CGJSCoreProtocol.class, jsCore);
        CloudGameService.registerService(CGJSRuntimeEnvProtocol.class, jsCore);
    }
}
