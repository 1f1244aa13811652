/*
 * Runs a plugin activity inside a host proxy activity. onCreate reads the plugin name, component
 * name and plugin intent from the launch intent. It then creates the plugin activity through an
 * Instrumentation, using the plugin's context, Application and class loader, and shows that
 * activity's decor view as this window's content. Later lifecycle callbacks reach the plugin
 * activity only while mTarget is set. onDestroy returns the slot to DynamicProxyManager, keyed by
 * plugin, component, process and this proxy's own launch mode.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.apk.PluginLoader;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager;
import com.calbetra.agileplugin.dynamic.ReceiverRecord;

/**
 * Host activity that runs one plugin activity: it unwraps the intent built by
 * DynamicProxyManager, creates the plugin activity on the plugin context, shows its window
 * content and passes its lifecycle on. When it is destroyed its mapping slot is freed. The
 * manifest declares one subclass per slot.
 */
public class DynamicProxyActivity extends Activity {
    private static final String TAG = LogTagUtils.tag("DynamicProxyActivity");
    /**
     * Used only to construct the plugin activity and to call its lifecycle methods.
     */
    private final Instrumentation mInstrumentation = new Instrumentation();
    /**
     * Null before onCreate succeeds and after any failure there, which turns every forwarded
     * callback into a no-op.
     */
    private Activity mTarget;
    private String mPluginName;
    private String mComponentName;

    public Activity getTargetActivity() {
        return mTarget;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the plugin registry before getPlugin is queried below.
        AgilePluginManager.instance().initPluginInfo(getApplication());
        Intent intent = getIntent();
        mPluginName = intent.getStringExtra("agile_plugin_name");
        mComponentName = intent.getStringExtra("agile_component_name");
        Intent realIntent = intent.getParcelableExtra("agile_real_intent");
        AgilePlugin plugin = AgilePluginManager.instance().getPlugin(mPluginName);
        if (plugin == null || plugin.getClassLoader() == null || plugin.getLoadedApk() == null || realIntent == null) {
            Log.e(TAG, "plugin " + mPluginName + " is not installed, can not start " + mComponentName);
            finish();
            return;
        }
        try {
            // The class loader is set on the intent before the plugin activity can read it, so
            // extras holding plugin Parcelable classes can be unparcelled.
            PluginLoader.setIntentClassLoader(realIntent, plugin.getClassLoader());
            ReceiverRecord record = plugin.getLoadedApk().getActivity(mComponentName);
            // info stays null when the plugin's parsed data has no entry for this component;
            // newActivity still runs with it.
            ActivityInfo info = record == null ? null : (ActivityInfo) record.componentInfo;
            Class<?> clazz = plugin.getClassLoader().loadClass(mComponentName);
            // The plugin context becomes the activity's base context, so its resources and classes
            // come from the plugin; the title is taken from this proxy.
            mTarget = mInstrumentation.newActivity(clazz, plugin.getPluginContext(), null, plugin.getApplication(),
                    realIntent, info, getTitle(), null, null, null);
            mInstrumentation.callActivityOnCreate(mTarget, savedInstanceState);
            // The plugin activity's view tree becomes this activity's content, so its onCreate
            // must already have built it.
            setContentView(mTarget.getWindow().getDecorView());
        } catch (Exception e) {
            Log.e(TAG, "start plugin activity " + mComponentName + " fail: ", e);
            // Clearing mTarget keeps the lifecycle methods from calling into a half-built activity
            // while finish runs.
            mTarget = null;
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mTarget != null) {
            mInstrumentation.callActivityOnStart(mTarget);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTarget != null) {
            mInstrumentation.callActivityOnResume(mTarget);
        }
    }

    @Override
    protected void onPause() {
        // Pause, stop and destroy reach the plugin before this activity's own super call, the
        // reverse of start and resume, so the plugin activity's lifecycle stays nested inside the
        // proxy's.
        if (mTarget != null) {
            mInstrumentation.callActivityOnPause(mTarget);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mTarget != null) {
            mInstrumentation.callActivityOnStop(mTarget);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mTarget != null) {
            mInstrumentation.callActivityOnDestroy(mTarget);
        }
        try {
            ActivityInfo self = getPackageManager().getActivityInfo(getComponentName(), 0);
            // A null processName means the activity runs in the app's default process, which is
            // named after the package.
            String processName = self.processName == null ? getPackageName() : self.processName;
            // Runs even when the plugin activity failed to start, so the slot is still freed; any
            // error is only logged so that super.onDestroy is still reached.
            DynamicProxyManager.instance().releaseProxyActivity(mPluginName, mComponentName, processName, self.launchMode);
        } catch (Exception e) {
            Log.e(TAG, "release proxy slot fail: ", e);
        }
        super.onDestroy();
    }
}
