/*
 * Stand-in for the SDK's "emas-plugin" (outside code): HTTP gateway clients for both clusters,
 * the keep-alive channel and the plug-in monitor.
 */
package paasplugins.emas;

import android.app.Application;
import android.content.Context;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGEmasInstanceProtocol;
import com.alibaba.cloudgame.service.protocol.CGHttpRequestProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeepAliveProtocol;
import com.alibaba.cloudgame.service.protocol.CGKeepAliveUplinkProtocol;
import com.alibaba.cloudgame.service.protocol.CGPluginMonitorProtocol;

import java.util.Map;

import paasplugins.StandInPlugin;

public class EmasPluginApplication extends StandInPlugin implements CGEmasInstanceProtocol {

    private GatewayHttpClient retrofit;
    private GatewayHttpClient mtop;
    private final KeepAlive keepAlive = new KeepAlive();

    @Override
    protected void registerServices(Application host) {
        retrofit = new GatewayHttpClient("retrofit");
        mtop = new GatewayHttpClient("mtop");
        CloudGameService.registerService(CGEmasInstanceProtocol.class, this);
        CloudGameService.registerService(CGHttpRequestProtocol.class, retrofit);
        CloudGameService.registerService(CGKeepAliveProtocol.class, keepAlive);
        CloudGameService.registerService(CGKeepAliveUplinkProtocol.class, keepAlive);
        CloudGameService.registerService(CGPluginMonitorProtocol.class, new CGPluginMonitorProtocol() {
            @Override
            public void report(Map<String, Object> monitorInfo) {
                record("monitor.report", monitorInfo.get("monitorType"), monitorInfo.get("mPluginName"));
            }
        });
    }

    @Override
    public CGHttpRequestProtocol getRetrofitInstance() {
        return retrofit;
    }

    @Override
    public CGHttpRequestProtocol getMtopInstance() {
        return mtop;
    }

    @Override
    public CGKeepAliveProtocol getKeepAliveInstance() {
        return keepAlive;
    }

    @Override
    public CGKeepAliveUplinkProtocol getKeepAliveUplinkInstance() {
        return keepAlive;
    }

    /** The keep-alive channel: records its configuration, opens no connection. */
    static class KeepAlive implements CGKeepAliveProtocol, CGKeepAliveUplinkProtocol {
        @Override
        public void initAccsConfig(Context context, String accessKey, String accessSecret) {
            record("keepAlive.initAccsConfig", accessKey);
        }
    }
}
