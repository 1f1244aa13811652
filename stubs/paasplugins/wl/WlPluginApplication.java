/*
 * Stand-in for the SDK's "wl-plugin" (outside code), an ISV plug-in whose services the SDK does
 * not look up itself: it only has to install (isPluginSuccessByIsv(2)).
 */
package paasplugins.wl;

import android.app.Application;

import paasplugins.StandInPlugin;

public class WlPluginApplication extends StandInPlugin {

    @Override
    protected void registerServices(Application host) {
        record("wl.created");
    }
}
