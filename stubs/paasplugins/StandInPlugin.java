/*
 * Shared part of the stand-ins for the cloud-game SDK's remote plug-ins (outside code: the eight
 * plug-in apks the SDK installs at run time). Each plug-in's Application registers the services
 * that plug-in brings with CloudGameService; the services record what they are asked.
 */
package paasplugins;

import android.app.Application;

import com.calbetra.agileplugin.component.AgilePluginApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class StandInPlugin extends AgilePluginApplication {

    /** Calls the stand-in services were asked, "method:arg,arg" in order, shared by all. */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    public static void record(String method, Object... args) {
        StringBuilder call = new StringBuilder(method).append(':');
        for (int i = 0; i < args.length; i++) {
            call.append(i == 0 ? "" : ",").append(args[i]);
        }
        CALLS.add(call.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerServices(getHostApplication() != null ? getHostApplication() : this);
    }

    protected abstract void registerServices(Application host);
}
