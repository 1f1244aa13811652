/*
 * Stand-in for the SDK's "cg-crash-plugin" (outside code): the crash reporter, which records the
 * SDK version and app key it is started with.
 */
package paasplugins.crash;

import android.app.Application;
import android.content.Context;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.protocol.crash.ICrashReporterProtocol;

import paasplugins.StandInPlugin;

public class CrashPluginApplication extends StandInPlugin implements ICrashReporterProtocol {

    @Override
    protected void registerServices(Application host) {
        CloudGameService.registerService(ICrashReporterProtocol.class, this);
    }

    @Override
    public void initialize(Context context, String sdkVersion, String appKey) {
        record("crash.initialize", sdkVersion, appKey);
    }
}
