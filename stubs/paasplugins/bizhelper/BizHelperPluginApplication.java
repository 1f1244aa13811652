/*
 * Stand-in for the SDK's biz-helper plug-in (outside code): it reports the helper closed, so the
 * game id of a prepare is not replaced.
 */
package paasplugins.bizhelper;

import android.app.Application;

import com.alibaba.cloudgame.service.CloudGameService;
import com.alibaba.cloudgame.service.plugin_protocol.CGBizHelperProtocol;

import paasplugins.StandInPlugin;

public class BizHelperPluginApplication extends StandInPlugin implements CGBizHelperProtocol {

    @Override
    protected void registerServices(Application host) {
        CloudGameService.registerService(CGBizHelperProtocol.class, this);
    }

    @Override
    public boolean isBizHelperOpen() {
        return false;
    }
}
