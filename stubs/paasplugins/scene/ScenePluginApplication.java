/*
 * Stand-in for the SDK's scene plug-in (outside code), whose services the SDK does not look up
 * itself: it only has to install.
 */
package paasplugins.scene;

import android.app.Application;

import paasplugins.StandInPlugin;

public class ScenePluginApplication extends StandInPlugin {

    @Override
    protected void registerServices(Application host) {
        record("scene.created");
    }
}
