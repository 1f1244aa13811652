/*
 * Builds, and creates on demand, the directory tree used for plugins, rooted in either the app's
 * private storage or its external storage area. Two lazily created singletons, internal and
 * external, each fix their root once in the constructor from the Context of the first call, and
 * later Contexts are ignored. Each getter composes its path from a parent getter (root, then data
 * or execute, then package and version) and calls mkdirs when the directory is missing. A failure
 * is logged, not thrown, so callers get a path back even when the directory could not be created.
 */
package com.calbetra.agileplugin.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.calbetra.agileplugin.apk.AbiUtils;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.log.Logger;

import java.io.File;

public class PathManager {
    private static final String TAG = LogTagUtils.getTag("PathManager");

    /**
     * Shared external storage root, independent of either instance; getDebugDir builds on it.
     */
    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static final String ROOT_DIR_NAME = "agile_plugin";
    /**
     * volatile makes double-checked locking work: a thread that skips the lock still sees a fully
     * constructed instance.
     */
    private static volatile PathManager externalInstance = null;
    private static volatile PathManager internalInstance = null;
    /**
     * Set once in the constructor; every instance path is built from it.
     */
    private String rootPath = null;

    public static PathManager getInternalInstance(Context context) {
        if (internalInstance == null) {
            synchronized (PathManager.class) {
                if (internalInstance == null) {
                    // Type 0 never takes the external branch, so this instance always roots itself
                    // through context.getDir.
                    internalInstance = new PathManager(context, 0);
                }
            }
        }
        return internalInstance;
    }

    public static PathManager getExternalInstance(Context context) {
        if (externalInstance == null) {
            synchronized (PathManager.class) {
                if (externalInstance == null) {
                    externalInstance = new PathManager(context, 1);
                }
            }
        }
        return externalInstance;
    }

    // type 1: prefer external storage, otherwise app private dir
    private PathManager(Context context, int type) {
        // The external root is chosen only when type is 1, storage is mounted or not removable,
        // and an external cache dir exists. That root is the parent of the cache dir (the app's
        // external data folder) plus agile_plugin. Otherwise Context.getDir creates the private
        // app_agile_plugin directory.
        if (type == 1
                && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
                && context.getExternalCacheDir() != null) {
            rootPath = context.getExternalCacheDir().getParentFile().getAbsolutePath() + File.separator + ROOT_DIR_NAME;
        } else {
            rootPath = context.getDir(ROOT_DIR_NAME, Context.MODE_PRIVATE).getAbsolutePath();
        }
    }

    /**
     * get root dir
     */
    public String getRootDir() {
        // mkdirs runs only when the root is missing, so permissions are opened only at creation,
        // and an existing root is left as it is.
        File root = new File(rootPath);
        if (!root.exists()) {
            boolean ret = root.mkdirs();
            if (ret) {
                setWorldAccessible(root);
            } else {
                Logger.e(TAG, "mkdirs for " + root.getAbsolutePath() + " fail.");
            }
        }
        return rootPath;
    }

    /**
     * ${rootPath}/data
     */
    public String getDataDir() {
        // Calling getRootDir first makes sure the root exists before data is created under it.
        String dataDir = getRootDir() + File.separator + "data";
        File file = new File(dataDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return dataDir;
    }

    /**
     * ${rootPath}/data/${pkgName}
     */
    public String getAppDir(String pkgName) {
        // Unlike data, the per-package dirs under it are not passed to setWorldAccessible.
        String appDir = getDataDir() + File.separator + pkgName;
        File file = new File(appDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return appDir;
    }

    /**
     * ${rootPath}/data/${pkgName}/files
     */
    public File getFilesDir(String pkgName) {
        String path = getAppDir(pkgName) + File.separator + "files";
        File file = new File(path);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return file;
    }

    /**
     * ${rootPath}/data/${pkgName}/files/${name}
     */
    public File getFilesFile(String pkgName, String name) {
        // When missing, ${name} is created by mkdirs, so it comes into being as a directory.
        String path = getFilesDir(pkgName) + File.separator + name;
        File file = new File(path);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return file;
    }

    /**
     * ${rootPath}/data/${pkgName}/app_${name}
     */
    public File getAppDataDir(String pkgName, String name, int mode) {
        // mode不做相应控制
        String path = getAppDir(pkgName) + File.separator + "app_" + name;
        // Every directory under the package dir (files, app_*, cache, media, databases) keeps
        // default permissions.
        File file = new File(path);

        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return file;
    }

    /**
     * ${rootPath}/data/${pkgName}/cache
     */
    public File getCacheDir(String pkgName) {
        String path = getAppDir(pkgName) + File.separator + "cache";
        File file = new File(path);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return file;
    }

    /**
     * ${rootPath}/data/${pkgName}/media
     */
    public File getMediaDir(String pkgName) {
        String path = getAppDir(pkgName) + File.separator + "media";
        File file = new File(path);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return file;
    }

    /**
     * ${rootPath}/data/${pkgName}/databases
     */
    public File getDatabasesDir(String pkgName) {
        String path = getAppDir(pkgName) + File.separator + "databases";
        File file = new File(path);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return file;
    }

    /**
     * ${rootPath}/data/${pkgName}
     */
    public File getPackageDir(String pkgName) {
        // Same path as getAppDir and getPrivateDataDir, returned as a File.
        File file = new File(getAppDir(pkgName));
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return file;
    }

    /**
     * ${rootPath}/execute
     */
    public String getExecuteDir() {
        // The execute branch and everything below it is opened through setWorldAccessible when
        // created.
        String executeDir = getRootDir() + File.separator + "execute";
        File file = new File(executeDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return executeDir;
    }

    /**
     *  ${rootPath}/execute/${pkgName}
     */
    public String getExecuteSubDir(String pkgName) {
        // Per-package execute dir, also reached through getPrivateExecuteDir and
        // getLibDir(pkgName); getVersionCheckPath builds the same path.
        String appDir = getExecuteDir() + File.separator + pkgName;
        File file = new File(appDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return appDir;
    }

    /**
     *  ${rootPath}/execute/${pkgName}/${version}
     */
    public String getPluginDir(String pkgName, String version) {
        // Example: package com.a and version 3 give ${rootPath}/execute/com.a/3.
        String dir = getExecuteSubDir(pkgName) + File.separator + version;
        File file = new File(dir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return dir;
    }

    /**
     *  ${rootPath}/execute/${pkgName}/${version}/plugin.apk
     */
    public String getPluginApkPath(String pkgName, String version) {
        // Creates the version dir but not plugin.apk itself; the returned path only says where the
        // apk is expected.
        String dir = getPluginDir(pkgName, version);
        if (dir == null) {
            return null;
        }
        File file = new File(dir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Log.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return dir + File.separator + "plugin.apk";
    }

    public String getLibDir(String pkgName, String version) {
        String pluginDir = getPluginDir(pkgName, version);
        // Example: package com.a, version 3 and an ABI string of arm64-v8a give
        // ${rootPath}/execute/com.a/3/lib/arm64-v8a.
        String libDir = pluginDir + File.separator + "lib" + File.separator + AbiUtils.getCurrentAbi();
        File file = new File(libDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return libDir;
    }

    /**
     * ${rootPath}/execute/${pkgName}/${version}/oat
     */
    public String getOatDir(String pkgName, String version) {
        String pluginDir = getPluginDir(pkgName, version);
        // A sibling of lib and of the plugin.apk path inside the same version dir.
        String oatDir = pluginDir + File.separator + "oat";
        File file = new File(oatDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return oatDir;
    }

    /**
     * ${rootPath}/execute/${pkgName}/version_check.code
     */
    public String getVersionCheckPath(String pkgName) {
        // The file sits in the plugin's execute dir, next to its version dirs.
        String executeDir = getExecuteDir();
        String pkgDir = executeDir + File.separator + pkgName;
        File file = new File(pkgDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (ret) {
                setWorldAccessible(file);
            } else {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        // Only the path is returned; version_check.code itself is not created here.
        return pkgDir + File.separator + "version_check.code";
    }


    /**
     * Debug apks that replace the configured ones in debug mode: ${externalStorage}/agile_plugin
     */
    public static String getDebugDir() {
        // Static, so it ignores both instance roots and depends only on shared external storage.
        return getExternalStoragePath() + File.separator + ROOT_DIR_NAME;
    }

    /**
     * A plugin's private data dir: ${rootPath}/data/${pkgName}
     */
    public String getPrivateDataDir(String pkgName) {
        return getAppDir(pkgName);
    }

    /**
     * A plugin's execute dir, holding its version dirs and version_check.code:
     * ${rootPath}/execute/${pkgName}
     */
    public String getPrivateExecuteDir(String pkgName) {
        return getExecuteSubDir(pkgName);
    }

    /**
     * The dir holding the native libraries of every version of a plugin, its execute dir.
     */
    public String getLibDir(String pkgName) {
        return getExecuteSubDir(pkgName);
    }

    /**
     * ${rootPath}/temp
     */
    public String getTempDir() {
        // Created without setWorldAccessible, unlike the execute tree.
        String tempDir = getRootDir() + File.separator + "temp";
        File file = new File(tempDir);
        // Thanks to the short-circuit, mkdirs runs only when temp is absent, and only a failed
        // creation is logged.
        if (!file.exists() && !file.mkdirs()) {
            Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
        }
        return tempDir;
    }

    /**
     * The dir of the dynamic proxy mapping file.
     */
    public String getBaseDir() {
        return getDynamicProxyDir();
    }

    public String getDynamicProxyDir() {
        // Also kept at default permissions; getBaseDir returns this same path.
        String dynamicDir = getRootDir() + File.separator + "dynamic_proxy";
        File file = new File(dynamicDir);
        if (!file.exists()) {
            boolean ret = file.mkdirs();
            if (!ret) {
                Logger.e(TAG, "mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }
        return dynamicDir;
    }

    /**
     * pkgName is created as a directory; PluginFiles keeps exactly one marker file inside it.
     */
    public File getVersionManagerFile(String pkgName){
        // PluginFiles reads the children of this directory to find its marker file, so it relies
        // on getting a directory back.
        File file = new File(getVersionManagerDir(), pkgName);
        if(!file.exists()){
            boolean ret = file.mkdirs();
            if(!ret){
                Logger.e(TAG,"mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }

        return file;
    }

    public String getVersionManagerDir(){
        // Root-level dir holding one subdirectory per package, as used by getVersionManagerFile.
        String versionManagerDir = getRootDir() + File.separator + "version_manager";
        File file = new File(versionManagerDir);
        if(!file.exists()){
            boolean ret = file.mkdirs();
            if(!ret){
                Logger.e(TAG,"mkdirs for " + file.getAbsolutePath() + " fail.");
            }
        }

        return versionManagerDir;
    }

    /**
     * 提供生成插件标记的字符串
     */
    public String getPluginTag(String name, String pluginName) {
        // Example: pluginName "com.x.y", name "2" gives "agile_plugin_com_x_y_2". A null
        // pluginName throws NullPointerException.
        return "agile_plugin_" + pluginName.replace(".", "_") + "_" + name;
    }

    @SuppressLint({"SetWorldReadable"})
    private static void setWorldAccessible(File file) {
        // Grants owner-only write and world read and execute. The && chain stops at the first call
        // that fails, so later permissions are not attempted. Both outcomes are logged at error
        // level.
        if (file.setWritable(true, true) && file.setReadable(true, false)
                && file.setExecutable(true, false)) {
            Log.e(TAG, "open permission success for: " + file.getAbsolutePath());
        } else {
            Log.e(TAG, "open permission fail for: " + file.getAbsolutePath());
        }
    }

}
