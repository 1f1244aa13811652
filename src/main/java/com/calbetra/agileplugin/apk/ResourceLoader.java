package com.calbetra.agileplugin.apk;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.lang.reflect.Method;

/**
 * Builds the AssetManager of bundle and merged-resource plugins: the plugin apk is added to the
 * host's AssetManager, so host and plugin resources resolve through one table.
 */
public class ResourceLoader {
    public static AssetManager createAssetManager(Resources host, String apkPath) throws Exception {
        AssetManager assetManager = host.getAssets();
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
        addAssetPath.invoke(assetManager, apkPath);
        return assetManager;
    }
}
