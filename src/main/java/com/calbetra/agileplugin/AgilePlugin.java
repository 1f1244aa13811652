/*
 * Manages one plugin APK inside a host Android application. It settles which version directory is
 * in use, copies or downloads the APK, reads and patches its PackageInfo, extracts native
 * libraries, builds a class loader and plugin context, and then creates and starts the plugin's
 * Application through reflection. install walks an ordered series of InstallSteps recorded in an
 * InstallProgress and can stop at a requested step. update shares the install lock and
 * re-validates the version before handing off to PluginLoader. The chosen version is persisted
 * through PluginFiles and guarded by a check-code file holding the base APK's MD5.
 */
package com.calbetra.agileplugin;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.apk.ApkExtractor;
import com.calbetra.agileplugin.apk.ArscVersionReader;
import com.calbetra.agileplugin.apk.DebugFlag;
import com.calbetra.agileplugin.apk.FileCleaner;
import com.calbetra.agileplugin.apk.HashUtils;
import com.calbetra.agileplugin.apk.IoUtils;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.apk.PackageInfos;
import com.calbetra.agileplugin.apk.PluginLoader;
import com.calbetra.agileplugin.apk.ProcessUtils;
import com.calbetra.agileplugin.apk.ResourceLoader;
import com.calbetra.agileplugin.bridge.AgilePluginBridge;
import com.calbetra.agileplugin.dynamic.DynamicProxyManager;
import com.calbetra.agileplugin.dynamic.PluginComponents;
import com.calbetra.agileplugin.entity.ErrorCode;
import com.calbetra.agileplugin.entity.InstallProgress;
import com.calbetra.agileplugin.entity.InstallStep;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginResult;
import com.calbetra.agileplugin.exception.AgilePluginException;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.multidex.MultiDexInstaller;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;
import com.calbetra.agileplugin.runtime.ThirdPluginContext;
import com.calbetra.agileplugin.storage.PathManager;
import com.calbetra.agileplugin.storage.PluginFiles;
import com.calbetra.agileplugin.task.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One instance per plugin name. Path helpers depend on mRecordVersion, so they must be read after
 * that field is settled by initPluginVersion or reset.
 */
public class AgilePlugin {
    /**
     * Install states are in the 1x range and update states in the 2x range, so the two fields
     * never share a value. mInstallState moves from STATE_INSTALLING to STATE_INSTALL_PAUSE,
     * STATE_INSTALL_FAIL or STATE_INSTALLED during install.
     */
    public static final int STATE_WAIT_INSTALL = 11;
    public static final int STATE_INSTALLING = 13;
    public static final int STATE_INSTALLED = 12;
    public static final int STATE_INSTALL_PAUSE = 14;
    public static final int STATE_INSTALL_FAIL = 15;
    public static final int STATE_WAIT_UPDATE = 21;
    public static final int STATE_UPDATING = 23;
    public static final int STATE_UPDATED = 22;
    /**
     * prepare returns this on success and a negative code on failure, so any negative result can
     * be told apart from success.
     */
    public static final int PREPARE_SUCCESS = 2;
    private int mInstallState = STATE_WAIT_INSTALL;
    private int mUpdateState = STATE_WAIT_UPDATE;
    /**
     * Read from the APK's resources table during the context step; it stays 0 until then.
     */
    private int mPackageId = 0;
    private PluginContext mPluginContext = null;
    private PluginComponents mLoadedApk = null;
    private PackageInfo mPackageInfo = null;
    private Resources mResources = null;
    private PluginClassLoader mPluginClassLoader = null;
    private Application mPluginApplication = null;
    /**
     * Set only when a debug APK is found, and it turns off isOptStartUp for the rest of this
     * instance's life.
     */
    private boolean mIsLoadDebugApk = false;

    /**
     * Static, so it is shared by every instance and keyed by plugin name, and all access
     * synchronizes on the map itself. The map is private and entries are only ever added, so every
     * later initApplication for that plugin runs the same runnables again, and a runnable added
     * twice runs twice.
     */
    private static final Map<String, List<Runnable>> sInstallProviderRunnable = new HashMap<String, List<Runnable>>();

    private String mPluginName;
    /**
     * The version whose directories are in use. It starts from the persisted value, is pulled back
     * to mBaseVersion by reset, and is moved forward by upgradeVersion.
     */
    private String mRecordVersion;
    /**
     * Taken from PluginInfo.version at construction and never changed. initPluginVersion and
     * isBaseVersion compare against it.
     */
    private String mBaseVersion;
    private ClassLoader mBaseClassLoader;
    private Application mBaseApplication;
    private PluginInfo mPluginInfo;
    private String TAG;
    /**
     * Held for the synchronous install steps and for the body of update, so an update cannot
     * rewrite files while those steps read them.
     */
    private final ReentrantLock mInstallAndUpdateLock = new ReentrantLock();
    private PluginResult mUpdateResult;
    private InstallProgress mInstallResult;

    /**
     * The order matters here. mBaseVersion must be set before initPluginVersion parses it, and
     * initPluginVersion must run before InstallProgress is built, because getVersionCode and
     * isFirstInstall read mRecordVersion while mPackageInfo is still null.
     */
    public AgilePlugin(ClassLoader classLoader, Application baseApplication, String pluginName, PluginInfo pluginInfo) {
        mBaseClassLoader = PluginLoader.resolveClassLoader(baseApplication, classLoader);
        mBaseApplication = baseApplication;
        mPluginName = pluginName;
        TAG = LogTagUtils.tagFor(mPluginName);
        mBaseVersion = pluginInfo.version;
        initPluginVersion();
        mPluginInfo = pluginInfo;
        mInstallResult = new InstallProgress(mPluginName, getVersionCode());
        mInstallResult.setFirstInstall(isFirstInstall());
    }

    /**
     * Queues a runnable that initApplication runs after attachBaseContext and before onCreate. The
     * list for a name is created on its first use.
     */
    public static void addInstallProviderRunnable(String pluginName, Runnable runnable) {
        synchronized (sInstallProviderRunnable) {
            List<Runnable> runnables = sInstallProviderRunnable.get(pluginName);
            if (null != runnables) {
                runnables.add(runnable);
            } else {
                runnables = new ArrayList<Runnable>();
                runnables.add(runnable);
                sInstallProviderRunnable.put(pluginName, runnables);
            }
        }
    }

    /**
     * Builds a fresh instance with reset state, but it shares the same PluginInfo object. Changes
     * made by checkRunDebugMode are visible to both.
     */
    public AgilePlugin cloneOne() {
        // The copy goes back through the constructor, so it re-reads the persisted version and
        // starts with a fresh InstallProgress.
        return new AgilePlugin(mBaseClassLoader, mBaseApplication, mPluginName, mPluginInfo);
    }

    /**
     * Runs only in debug mode. It looks in the debug directory for PluginInfo.file, or for
     * "<pluginName>.apk" when that is empty; for a plugin named "chat" that is debugDir/chat.apk.
     * If the file exists, it becomes the local path.
     */
    private void checkRunDebugMode() {
        if (DebugFlag.isDebugMode() && null != mPluginInfo) {
            String debugApkName = mPluginInfo.file;
            if (TextUtils.isEmpty(debugApkName)) {
                debugApkName = getPluginName() + ".apk";
            }
            String debugApkPath = PathManager.getDebugDir() + File.separator + debugApkName;
            File debugApkFile = new File(debugApkPath);
            if (debugApkFile.exists() && debugApkFile.isFile()) {
                setLocalPath(debugApkPath);
                // With no md5, ensureVersionValid falls back to hashing the local path, which is
                // now the debug APK, so a changed debug build triggers a reset.
                mPluginInfo.md5 = null;
                mIsLoadDebugApk = true;
            }
        }
    }

    private void setLocalPath(String localPath) {
        if (null != mPluginInfo) {
            mPluginInfo.path = localPath;
        }
    }

    /**
     * This and the next helpers resolve per-version directories through PathManager, so they
     * follow mRecordVersion.
     */
    private String getDexOptPath() {
        return getPathManager().getOatDir(mPluginName, mRecordVersion);
    }

    private String getCurrentExecutePath() {
        return getPathManager().getPluginDir(mPluginName, mRecordVersion);
    }

    private String getSoLibPath() {
        return getPathManager().getLibDir(mPluginName, mRecordVersion);
    }

    private String getLocalPath() {
        return mPluginInfo == null ? "" : mPluginInfo.path;
    }

    private String getRemotePath() {
        return mPluginInfo == null ? "" : mPluginInfo.url;
    }

    private PathManager getPathManager() {
        return PathManager.getInternalInstance(mBaseApplication);
    }

    public String getApkFilePath() {
        return getPathManager().getPluginApkPath(mPluginName, mRecordVersion);
    }

    public String getBaseApkFilePath() {
        return getPathManager().getPluginApkPath(mPluginName, mBaseVersion);
    }

    /**
     * The check-code path is per plugin, not per version, so it survives version switches.
     */
    private String getCheckCodePath() {
        return getPathManager().getVersionCheckPath(mPluginName);
    }

    private String getPrivateDataPath() {
        return getPathManager().getPrivateDataDir(mPluginName);
    }

    private String getPrivateExecutePath() {
        return getPathManager().getPrivateExecuteDir(mPluginName);
    }

    public String getPluginName() {
        return mPluginName;
    }

    /**
     * Before the package info step this returns the recorded version string; afterwards it returns
     * the APK's own versionCode.
     */
    public String getVersionCode() {
        return mPackageInfo == null ? mRecordVersion : String.valueOf(mPackageInfo.versionCode);
    }

    /**
     * Returns "0" until the package info has been read.
     */
    public String getVersionName() {
        return mPackageInfo == null ? String.valueOf(0) : mPackageInfo.versionName;
    }

    public PluginComponents getLoadedApk() {
        return mLoadedApk;
    }

    /**
     * True when no local path is set, meaning installPluginApk fetches from the URL.
     */
    public boolean isRemotePlugin() {
        return TextUtils.isEmpty(mPluginInfo.path);
    }

    public Application getBaseApplication() {
        return mBaseApplication;
    }

    public PackageInfo getPackageInfo() {
        return mPackageInfo;
    }

    public Resources getResources() {
        return mResources;
    }

    public PluginClassLoader getClassLoader() {
        return mPluginClassLoader;
    }

    public Application getApplication() {
        return mPluginApplication;
    }

    public PluginInfo getPluginInfo() {
        return mPluginInfo;
    }

    public PluginContext getPluginContext() {
        return mPluginContext;
    }

    public InstallStep getInstallStep() {
        return mInstallResult.getCurrentStep();
    }

    public int getInstallState() {
        return mInstallState;
    }

    public InstallProgress getInstallResult() {
        return mInstallResult;
    }

    public int getPackageId() {
        return mPackageId;
    }

    /**
     * A standalone check that rebuilds the native libs and dex for the current version without
     * reflection. Each failing stage deletes the current version's files and reverts the tag, then
     * returns its own code: -200 for a missing APK, -203 for package info, -201 for native libs
     * and -202 for dex.
     */
    public int prepare() {
        boolean prepareSuccess;

        prepareSuccess = preparePluginApk();
        if (!prepareSuccess) {
            removeCurrentPlugin();
            return -200;
        }
        prepareSuccess = preparePackageInfo();
        if (!prepareSuccess) {
            removeCurrentPlugin();
            return -203;
        }
        prepareSuccess = preparePluginSoLib();
        if (!prepareSuccess) {
            removeCurrentPlugin();
            return -201;
        }
        prepareSuccess = preparePluginDex();
        if (!prepareSuccess) {
            removeCurrentPlugin();
            return -202;
        }
        return PREPARE_SUCCESS;
    }

    /**
     * Checks only that the file exists; the content is not hashed.
     */
    private boolean preparePluginApk() {
        File pluginApkFile = new File(getApkFilePath());
        return pluginApkFile.exists();
    }

    private boolean preparePackageInfo() {
        String apkFilePath = getApkFilePath();
        PackageManager pkgManager = mBaseApplication.getPackageManager();
        mPackageInfo = pkgManager.getPackageArchiveInfo(apkFilePath, 0);
        if (null == mPackageInfo) {
            return false;
        }
        // The APK must match the recorded version. For example, with a record of "105" and an APK
        // versionCode of 104 this returns false and prepare returns -203.
        return String.valueOf(mPackageInfo.versionCode).equals(mRecordVersion);
    }

    /**
     * Clears the lib directory first and then requires it still to be a directory. createNewFile
     * returns false when the file already exists, so the mark has to be gone after the clean for
     * this to succeed.
     */
    private boolean preparePluginSoLib() {
        FileCleaner.clean(getSoLibPath(), null);
        File soLibSavePath = new File(getSoLibPath());
        if (soLibSavePath.isDirectory()) {
            File apkFile = new File(getApkFilePath());
            try {
                ApkExtractor.extractLibs(apkFile, getSoLibPath());
                File markFile = new File(soLibSavePath, ".mark");
                boolean isCreated = markFile.createNewFile();
                if (!isCreated) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The oat directory is cleared first, forcing fresh optimization. The loader built here stays
     * local; only installPluginDex stores one in mPluginClassLoader.
     */
    private boolean preparePluginDex() {
        if (mBaseClassLoader == null) {
            return false;
        }
        try {
            FileCleaner.clean(getDexOptPath(), null);
            PluginClassLoader pluginClassLoader = new PluginClassLoader(getApkFilePath(), getDexOptPath(), getSoLibPath(), mBaseClassLoader);
            MultiDexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(), pluginClassLoader, mPluginName);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "prepare plugin dex fail: ", e);
        }
        return false;
    }

    /**
     * When progress has already reached actionTillStep, the callback receives the current progress
     * at once without taking the lock.
     */
    public void install(InstallStep actionTillStep, final InstallCallback installCallBack) {
        if (mInstallResult.getCurrentStep().compareTo(actionTillStep) >= 0) {
            installCallBack.onInstallResult(mInstallResult);
            return;
        }

        mInstallAndUpdateLock.lock();
        try {
            mInstallResult.advanceStep(InstallStep.INSTALL_PRE_INIT);
            mInstallState = STATE_INSTALLING;

            // Debug mode goes first so the local path and md5 are set before ensureVersionValid
            // compares hashes. That check may reset to the base version, and initPluginVersion
            // then re-reads the persisted version that the path helpers below rely on.
            checkRunDebugMode();
            ensureVersionValid();
            initPluginVersion();

            // Removes every other version's files now that mRecordVersion is final for this call.
            removeInvalidVersion();

            // Each step runs only when the recorded step is still before it, and afterwards
            // isPauseInstall can end the call if actionTillStep was just reached.
            if (mInstallResult.getCurrentStep().compareTo(InstallStep.INSTALL_APK) < 0) {
                mInstallResult.advanceStep(InstallStep.INSTALL_APK);
                installPluginApk();
                if (isPauseInstall(actionTillStep, installCallBack)) {
                    return;
                }
            }

            if (mInstallResult.getCurrentStep().compareTo(InstallStep.INSTALL_PACKAGE_INFO) < 0) {
                mInstallResult.advanceStep(InstallStep.INSTALL_PACKAGE_INFO);
                installPluginPackageInfo();
                if (isPauseInstall(actionTillStep, installCallBack)) {
                    return;
                }
            }

            // Third plugins always take this step. It must follow package info because
            // PluginComponents receives mPackageInfo.
            if (isDynamicProxyEnable()) {
                Log.e(TAG, "this plugin support dynamic proxy.");
                if (mInstallResult.getCurrentStep().compareTo(InstallStep.INSTALL_LOADED_APK) < 0) {
                    mInstallResult.advanceStep(InstallStep.INSTALL_LOADED_APK);
                    installLoadedApk();
                    if (isPauseInstall(actionTillStep, installCallBack)) {
                        return;
                    }
                }
            }

            if (mInstallResult.getCurrentStep().compareTo(InstallStep.INSTALL_SO) < 0) {
                mInstallResult.advanceStep(InstallStep.INSTALL_SO);
                installPluginSoLib();
                if (isPauseInstall(actionTillStep, installCallBack)) {
                    return;
                }
            }

            // The class loader reads mPackageInfo.applicationInfo.nativeLibraryDir, which the
            // package info step fills in.
            if (mInstallResult.getCurrentStep().compareTo(InstallStep.INSTALL_DEX) < 0) {
                mInstallResult.advanceStep(InstallStep.INSTALL_DEX);
                installPluginDex();
                if (isPauseInstall(actionTillStep, installCallBack)) {
                    return;
                }
            }

            // The context needs both mPluginClassLoader and mResources from the earlier steps.
            if (mInstallResult.getCurrentStep().compareTo(InstallStep.INSTALL_CONTEXT) < 0) {
                mInstallResult.advanceStep(InstallStep.INSTALL_CONTEXT);
                mPluginContext = installPluginContext();
                if (isPauseInstall(actionTillStep, installCallBack)) {
                    return;
                }
            }
        } catch (AgilePluginException e) {
            handleInstallException(e, installCallBack);
            return;
        } catch (Exception e) {
            handleInstallException(new AgilePluginException(ErrorCode.ERROR_UNKNOWN, e), installCallBack);
            return;
        } finally {
            mInstallAndUpdateLock.unlock();
        }

        // The application step runs outside the lock and possibly on a TaskExecutor thread, so the
        // callback can arrive on that thread.
        Runnable installApkRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mInstallResult.getCurrentStep().compareTo(InstallStep.INSTALL_APPLICATION) < 0) {
                        mInstallResult.advanceStep(InstallStep.INSTALL_APPLICATION);
                        initApplication(mPluginContext);
                        mInstallState = STATE_INSTALLED;
                    }
                    mInstallResult.advanceStep(InstallStep.INSTALL_COMPLETE);
                    installCallBack.onInstallResult(mInstallResult);
                } catch (AgilePluginException e) {
                    handleInstallException(e, installCallBack);
                    return;
                }
            }
        };

        // The application is created on the calling thread when the config asks for a synchronous
        // init or the plugin does not ask for an asynchronous one; otherwise it runs on TaskExecutor.
        if (AgilePluginConfig.syncInitApplication || !mPluginInfo.asynInit) {
            Log.e(TAG, "sync init application for plugin: " + mPluginName);
            installApkRunnable.run();
        } else {
            TaskExecutor.execute(installApkRunnable);
        }
    }

    /**
     * Once progress reaches the requested step, the state becomes STATE_INSTALL_PAUSE and the
     * caller returns. For example, an actionTillStep of INSTALL_PACKAGE_INFO stops before the
     * native libs and dex are installed.
     */
    private boolean isPauseInstall(InstallStep actionTillStep,
                                   InstallCallback installCallBack) {
        if (mInstallResult.getCurrentStep()
                .compareTo(actionTillStep) >= 0) {
            mInstallState = STATE_INSTALL_PAUSE;
            installCallBack.onInstallResult(mInstallResult);
            return true;
        }
        return false;
    }

    /**
     * removeCurrentPlugin calls clearFailure, so it must run before setFailure or the failure just
     * recorded would be wiped.
     */
    private void handleInstallException(AgilePluginException ex, InstallCallback installCallBack) {
        mInstallState = STATE_INSTALL_FAIL;
        removeCurrentPlugin();
        mInstallResult.setFailure(ex.exceptionId, ex);
        installCallBack.onInstallResult(mInstallResult);
    }

    /**
     * Returns early when the current version's APK is already present. Otherwise reset moves
     * mRecordVersion back to base, so the getApkFilePath calls below point at the base version's
     * path. Errors that are not AgilePluginException become code -100.
     */
    private void installPluginApk() throws AgilePluginException {
        try {
            File file = new File(getApkFilePath());
            if (file.exists()) {
                return;
            }
            reset();
            // A null or empty local path means a download from the URL; otherwise the local file
            // is copied.
            if (getLocalPath() == null || "".equals(getLocalPath())) {
                Logger.error(TAG, "install remote plugin: " + getRemotePath());
                PluginLoader.installPlugin(this, mBaseApplication, getRemotePath(), getApkFilePath());
            } else {
                Logger.error(TAG, "install local plugin: " + getLocalPath());
                PluginLoader.copyToFile(this, mBaseApplication, getLocalPath(), getApkFilePath());
            }
            recordApkCheckCode();
        } catch (Exception e) {
            if (e instanceof AgilePluginException) {
                throw (AgilePluginException) e;
            } else {
                throw new AgilePluginException(-100, e);
            }
        }
    }

    /**
     * Writes only once: an existing check file is kept. It hashes the base-version APK rather than
     * the current one, so the code identifies the base build that was installed. Write errors are
     * only logged.
     */
    private synchronized void recordApkCheckCode() {
        File checkCodeFile = new File(getCheckCodePath());
        if (checkCodeFile.exists()) {
            return;
        }
        File apkFile = new File(getBaseApkFilePath());
        if (!apkFile.exists()) {
            return;
        }
        String checkCode = HashUtils.md5(apkFile);
        Logger.error(TAG, "record base apk check code: " + checkCode + ", check code path: " + checkCodeFile);

        FileOutputStream os = null;
        try {
            os = new FileOutputStream(checkCodeFile);
            // getBytes uses the platform default charset, and readCheckCode must read the value
            // back the same way for the comparison to match.
            os.write(checkCode.getBytes());
        } catch (Exception e) {
            Logger.error(TAG, "record base apk check code error: ", e);
        } finally {
            IoUtils.close(os);
        }
    }

    /**
     * A missing check file is treated as a first install and resets to base. Otherwise the stored
     * code is compared with PluginInfo.md5, or with the local file's hash when md5 is empty. Any
     * mismatch discards upgraded versions; for example, a stored code Y against a PluginInfo md5
     * of X resets mRecordVersion to mBaseVersion.
     */
    private void ensureVersionValid() {
        File checkCodeFile = new File(getCheckCodePath());
        if (!checkCodeFile.exists()) {
            reset();
            Logger.error(TAG, "is first install app, reset plugin version to " + mRecordVersion);
            return;
        }
        String checkCode = PluginLoader.readCheckCode(mBaseApplication, getCheckCodePath());
        if (!TextUtils.isEmpty(mPluginInfo.md5)) {
            if (!mPluginInfo.md5.equals(checkCode)) {
                reset();
                Logger.error(TAG, "base apk file has change, reset plugin version to " + mRecordVersion);
            }
        } else {
            Logger.error(TAG, "no md5 in plugin info.");
            String fileCheckCode = HashUtils.md5(mBaseApplication, getLocalPath());
            if (!fileCheckCode.equals(checkCode)) {
                reset();
                Logger.error(TAG, "base apk file has change, reset plugin version to " + mRecordVersion);
            }
        }
    }

    /**
     * Starts from the APK's own info and then copies in the host's permissions, flags and uid, and
     * points the source dirs at the copied APK. Any failure becomes -104.
     */
    private void installPluginPackageInfo() throws AgilePluginException {
        try {
            PackageInfo baseInfo = PackageInfos.getInstalledPackageInfo(mBaseApplication, PackageManager.GET_PERMISSIONS);
            mPackageInfo = PackageInfos.getArchivePackageInfo(mBaseApplication.getPackageManager(), getApkFilePath());

            Logger.error(TAG, "read signatures from apk, signatures is null?: " + (mPackageInfo.signatures == null));

            mPackageInfo.requestedPermissions = baseInfo.requestedPermissions;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mPackageInfo.requestedPermissionsFlags = baseInfo.requestedPermissionsFlags;
            }
            mPackageInfo.permissions = baseInfo.permissions;
            mPackageInfo.applicationInfo.flags = mBaseApplication.getApplicationInfo().flags;
            mPackageInfo.applicationInfo.publicSourceDir = getApkFilePath();
            mPackageInfo.applicationInfo.sourceDir = getApkFilePath();
            // Third plugins get their own data dir and only their extracted libs. Other plugins
            // share the host data dir.
            if (isThirdPlugin()) {
                mPackageInfo.applicationInfo.dataDir = getPathManager().getPrivateDataDir(mPluginName);
                mPackageInfo.applicationInfo.nativeLibraryDir = getSoLibPath();
            } else {
                mPackageInfo.applicationInfo.dataDir = mBaseApplication.getApplicationInfo().dataDir;
                if (isOptStartUp()) {
                    mPackageInfo.applicationInfo.nativeLibraryDir = mBaseApplication.getApplicationInfo().nativeLibraryDir;
                } else {
                    // This builds a colon-separated search path, "<soLibDir>:<hostNativeLibDir>",
                    // so the plugin's own libs are found before the host's.
                    mPackageInfo.applicationInfo.nativeLibraryDir = getSoLibPath() + ":" + mBaseApplication.getApplicationInfo().nativeLibraryDir;
                }
            }

            Log.e(TAG, "private data path is: " + mPackageInfo.applicationInfo.dataDir);
            mPackageInfo.applicationInfo.uid = mBaseApplication.getApplicationInfo().uid;
            // This must come after the edits above, because the Resources are built from the
            // patched applicationInfo and its sourceDir.
            mResources = mBaseApplication.getPackageManager().getResourcesForApplication(mPackageInfo.applicationInfo);

            if (isThirdPlugin()) {
                PluginLoader.addLoadedApk(mPackageInfo.applicationInfo);
            }
        } catch (Exception e) {
            throw new AgilePluginException(-104, e);
        }
    }

    /**
     * Bundle or merge-resource plugins get an AssetManager that ResourceLoader builds from the
     * host resources plus the plugin APK; other plugins use their own assets. A null mResources
     * throws, which installPluginContext turns into -103.
     */
    private void initPluginResources(PluginContext pluginContext) throws Exception {
        Resources baseApkResources = mBaseApplication.getResources();
        Resources pluginResources = mResources;
        if (null != pluginResources) {
            AssetManager assetManager = mPluginInfo.bundle || mPluginInfo.mergeResource ?
                    ResourceLoader.createAssetManager(baseApkResources, getApkFilePath()) : pluginResources.getAssets();
            mPackageId = ArscVersionReader.getPackageId(getApkFilePath());
            Logger.error(TAG, "plugin: " + mPluginName + ", package id: " + mPackageId);
            pluginContext.initResources(assetManager, pluginResources.getDisplayMetrics(),
                    pluginResources.getConfiguration(), baseApkResources);
        } else {
            throw new NullPointerException("resources is null.");
        }
    }

    /**
     * Unlike preparePluginSoLib, nothing is cleared here. The .mark file is the completion signal,
     * so an extraction that stopped before the mark was written is redone. The directory must
     * already exist, or the step fails with -101.
     */
    private void installPluginSoLib() throws AgilePluginException {
        try {
            File soLibSavePath = new File(getSoLibPath());
            if (soLibSavePath.isDirectory()) {
                // marker file written once the native libs are extracted
                File soLibInstallCompleteFile = new File(soLibSavePath, ".mark");
                if (!soLibInstallCompleteFile.exists()) {
                    File apkFile = new File(getApkFilePath());
                    ApkExtractor.extractLibs(apkFile, getSoLibPath());
                    boolean isCreated = soLibInstallCompleteFile.createNewFile();
                    if (!isCreated) {
                        throw new IOException("create file: " + apkFile + " fail.");
                    }
                }
            } else {
                throw new IOException("so lib is not a directory");
            }
        } catch (Exception e) {
            throw new AgilePluginException(-101, e);
        }
    }

    /**
     * When startup optimization and loadHostDex are both on, the dex comes from the host's package
     * code path instead of the plugin APK. Failures, including a null base loader, become -102.
     */
    private void installPluginDex() throws AgilePluginException {
        try {
            if (null != mBaseClassLoader) {
                mPluginClassLoader = new PluginClassLoader(getApkFilePath(), getDexOptPath(), mPackageInfo.applicationInfo.nativeLibraryDir, mBaseClassLoader);
                if (isOptStartUp() && isLoadHostDex()) {
                    Logger.error(TAG, "isOptStartUp, install multi dex from host: " + mBaseApplication.getPackageCodePath());
                    MultiDexInstaller.install(mBaseApplication, mBaseApplication.getPackageCodePath(), getDexOptPath(), mPluginClassLoader, mPluginName);
                    Logger.error(TAG, "isOptStartUp, install complete, classloader: " + mPluginClassLoader);

                } else {
                    MultiDexInstaller.install(mBaseApplication, getApkFilePath(), getDexOptPath(), mPluginClassLoader, mPluginName);
                }
            } else {
                throw new NullPointerException("base classloader is null, please check init.");
            }
        } catch (Exception e) {
            throw new AgilePluginException(-102, e);
        }
    }

    /**
     * Parses the manifest of the copied APK using the patched mPackageInfo. Any failure becomes
     * -107.
     */
    private void installLoadedApk() throws AgilePluginException {
        try {
            mLoadedApk = new PluginComponents(mBaseApplication, getApkFilePath(),
                    mPluginName, isThirdPlugin(), mPackageInfo);
            mLoadedApk.parseManifest();
        } catch (Exception e) {
            throw new AgilePluginException(-107, e);
        }
    }

    /**
     * Third plugins get a ThirdPluginContext. Resources are initialized before the context is
     * returned.
     */
    private PluginContext installPluginContext() throws AgilePluginException {
        try {
            PluginContext pluginContext;
            if (isThirdPlugin()) {
                pluginContext = new ThirdPluginContext(mBaseApplication, mPluginClassLoader, this);
            } else {
                pluginContext = new PluginContext(mBaseApplication, mPluginClassLoader, this);
            }
            initPluginResources(pluginContext);
            return pluginContext;
        } catch (Exception e) {
            throw new AgilePluginException(-103, e);
        }
    }

    /**
     * The Application class name comes from the manifest className, then PluginInfo.application,
     * then a built-in default. It is loaded through the plugin loader and built with its
     * no-argument constructor, and any failure there becomes ERROR_INIT.
     */
    private void initApplication(PluginContext pluginContext) throws AgilePluginException {
        Class<?> applicationClass = null;
        try {
            String applicationClassName = null;
            if (null != mPackageInfo.applicationInfo) {
                applicationClassName = mPackageInfo.applicationInfo.className;
            }
            if (TextUtils.isEmpty(applicationClassName)) {
                applicationClassName = mPluginInfo.application;
            }
            if (TextUtils.isEmpty(applicationClassName)) {
                applicationClassName = "com.calbetra.agileplugin.component.AgilePluginApplication";
            }
            Logger.error(TAG, "application class: " + applicationClassName);
            applicationClass = mPluginClassLoader.loadClass(applicationClassName);
            mPluginApplication = (Application) applicationClass.newInstance();
        } catch (Exception e) {
            throw new AgilePluginException(ErrorCode.ERROR_INIT, "can not load application class.", e);
        }
        try {
            // getMethod finds only public methods. Each optional setter that is missing or fails
            // is just logged, and the remaining steps still run.
            Method setHostApplicationMethod = applicationClass.getMethod("setHostApplication",
                    Application.class);
            setHostApplicationMethod.setAccessible(true);
            setHostApplicationMethod.invoke(mPluginApplication, mBaseApplication);
        } catch (Exception e) {
            Logger.error(TAG, "no setHostApplication");
        }
        try {
            Method setPackageInfoMethod = applicationClass.getMethod("setPackageInfo",
                    PackageInfo.class);
            setPackageInfoMethod.setAccessible(true);
            setPackageInfoMethod.invoke(mPluginApplication, mPackageInfo);
        } catch (Exception e) {
            Logger.error(TAG, "no setPackageInfo");
        }
        try {
            Method setPluginInfoMethod = applicationClass.getMethod("setPluginInfo", Map.class);
            setPluginInfoMethod.setAccessible(true);
            // These keys are what a plugin Application receives through setPluginInfo.
            // dynamic_processes is added only when dynamic proxying is enabled.
            Map<String, Object> pluginInfo = new HashMap<String, Object>();
            pluginInfo.put("is_opt_startup", isOptStartUp());
            pluginInfo.put("is_third_plugin", isThirdPlugin());
            pluginInfo.put("agile_plugin_name", getPluginName());
            pluginInfo.put("agile_plugin_bridge", new AgilePluginBridge());
            pluginInfo.put("dynamic_proxy_enable", isDynamicProxyEnable());
            if (isDynamicProxyEnable()) {
                pluginInfo.put("dynamic_processes", new ArrayList<>(DynamicProxyManager.instance().listProxyNames()).toArray());
            }
            setPluginInfoMethod.invoke(mPluginApplication, pluginInfo);
        } catch (Exception e) {
            Logger.error(TAG, "no setPluginInfo");
        }
        try {
            final Class<?>[] attachParams = {Context.class};
            // attachBaseContext is declared on ContextWrapper, so the lookup is made there and
            // then invoked on the plugin Application to give it the plugin context.
            Method attachBaseContextMethod = ContextWrapper.class.getDeclaredMethod("attachBaseContext", attachParams);
            attachBaseContextMethod.setAccessible(true);
            attachBaseContextMethod.invoke(mPluginApplication, pluginContext);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                PluginLoader.addLoadedApkOnMain(mPluginApplication, mPackageInfo.applicationInfo);
            }
            // Runnables run while holding the map's lock, so another thread calling
            // addInstallProviderRunnable waits until they finish. They run after attach and before
            // onCreate.
            synchronized (sInstallProviderRunnable) {
                List<Runnable> runnables = sInstallProviderRunnable.get(mPluginName);
                if (null != runnables) {
                    for (Runnable r : runnables) {
                        r.run();
                    }
                }
            }
            final Class<?>[] emptyParams = {};
            Method onCreateMethod = Application.class.getDeclaredMethod("onCreate",
                    emptyParams);
            onCreateMethod.setAccessible(true);
            onCreateMethod.invoke(mPluginApplication);
        } catch (Exception e) {
            throw new AgilePluginException(ErrorCode.ERROR_INIT, "init application error.", e);
        }
    }

    /**
     * Receives the progress on early return, pause, failure or completion; with asynchronous init
     * it can be called from the TaskExecutor thread.
     */
    interface InstallCallback {
        void onInstallResult(InstallProgress result);
    }

    /**
     * True only on the base version with the flag set and no debug APK. For example, with a base
     * of "100" and a record of "105" it is false even when optStartUp is set.
     */
    public boolean isOptStartUp() {
        return isBaseVersion() && mPluginInfo.optStartUp && !mIsLoadDebugApk;
    }

    public boolean isLoadHostDex() {
        return mPluginInfo.loadHostDex;
    }

    public boolean isBundle() {
        return mPluginInfo.bundle;
    }

    public boolean isThirdPlugin() {
        return mPluginInfo.isThird;
    }

    /**
     * Third plugins always count as dynamic-proxy plugins, whatever dynamicProxyEnable says.
     */
    public boolean isDynamicProxyEnable() {
        return mPluginInfo.isThird || mPluginInfo.dynamicProxyEnable;
    }

    /**
     * True only when the lib directory exists without a .mark file. A missing directory or an
     * exception gives false.
     */
    public boolean isFirstInstall() {
        try {
            File soLibPath = new File(getSoLibPath());
            if (soLibPath.isDirectory()) {
                File soLibInstallCompleteFile = new File(soLibPath, ".mark");
                if (!soLibInstallCompleteFile.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * A plain string comparison, so "100" and "0100" count as different versions.
     */
    private boolean isBaseVersion() {
        return mBaseVersion.equals(mRecordVersion);
    }

    /**
     * Changes only the in-memory version and persists nothing; null is rejected with false.
     */
    public boolean upgradeVersion(String newVersion) {
        if (null == newVersion) {
            return false;
        }
        mRecordVersion = newVersion;
        return true;
    }

    public boolean resetVersion() {
        return PluginFiles.replaceName(mBaseApplication, mPluginName, mBaseVersion);
    }

    public boolean revertVersion() {
        return PluginFiles.resetTag(mBaseApplication, mPluginName);
    }

    /**
     * The && means revertVersion runs only if deleting the current version directory succeeded.
     */
    private boolean removeCurrentPlugin() {
        mInstallResult.clearFailure();
        return FileCleaner.clean(getCurrentExecutePath(), null) && revertVersion();
    }

    /**
     * Keeps the current version's directory and the check file, plus the base APK for remote
     * plugins, and deletes everything else under the private execute directory.
     */
    private void removeInvalidVersion() {
        Set<String> whiteSet = new HashSet<String>();
        whiteSet.add(getPathManager().getPluginDir(mPluginName, mRecordVersion));
        if (isRemotePlugin()) {
            whiteSet.add(getBaseApkFilePath());
        }
        whiteSet.add(getPathManager().getVersionCheckPath(mPluginName));
        PluginFiles.renameFile(mBaseApplication, mPluginName, mRecordVersion);
        FileCleaner.clean(getPrivateExecutePath(), whiteSet);
    }

    /**
     * Returns to the base version, clears the execute directory with no whitelist, and persists
     * the base version through PluginFiles.
     */
    private boolean reset() {
        mRecordVersion = mBaseVersion;
        FileCleaner.clean(getPrivateExecutePath(), null);
        return resetVersion();
    }

    /**
     * A null, "0" or numerically lower persisted version falls back to base, which is then
     * persisted. For example, base "100" with persisted "98" gives "100". A value that is not a
     * decimal number makes Long.parseLong throw NumberFormatException.
     */
    public final void initPluginVersion() {
        mRecordVersion = PluginFiles.getVersion(mBaseApplication, mPluginName);
        if (mRecordVersion == null || "0".equals(mRecordVersion) || Long.parseLong(mRecordVersion) < Long.parseLong(mBaseVersion)) {
            mRecordVersion = mBaseVersion;
            PluginFiles.renameTagged(mBaseApplication, mPluginName, mRecordVersion);
        }
    }

    /**
     * Skips updates in debug mode, for bundles, outside the allowed process (primary process for
     * third plugins, main process otherwise) and while another update is running. A finished,
     * handled update is returned again without doing any work.
     */
    public synchronized PluginResult update() {
        if (DebugFlag.isDebugMode()) {
            Logger.error(TAG, "is debug mode, forbid plugin update.");
            return PluginResult.skip(mPluginName);
        }
        if (isBundle()) {
            Logger.error(TAG, "is bundle, do not update.");
            return PluginResult.skip(mPluginName);
        }
        if (isThirdPlugin()) {
            if (!ProcessUtils.isPrimaryProcess(mBaseApplication)) {
                Logger.error(TAG, "is not dynamic main process, do not update.");
                return PluginResult.skip(mPluginName);
            }
        } else if (!ProcessUtils.isMainProcess(mBaseApplication)) {
            Logger.error(TAG, "is not main process, do not update.");
            return PluginResult.skip(mPluginName);
        }
        if (mUpdateState == STATE_UPDATING) {
            Logger.error(TAG, "the plugin is updating.");
            return PluginResult.skip(mPluginName);
        } else if (mUpdateState == STATE_UPDATED && null != mUpdateResult && mUpdateResult.handled) {
            Logger.error(TAG, "the plugin has update wait to install.");
            return mUpdateResult;
        }
        mInstallAndUpdateLock.lock();
        mUpdateState = STATE_UPDATING;
        try {
            ensureVersionValid();
            initPluginVersion();
            installPluginApk();
            mUpdateResult = PluginLoader.updatePlugin(this, mBaseApplication);
            // handled is true when this instance has already loaded the plugin, paused or
            // installed, so the new version waits for a later install.
            mUpdateResult.handled = ((mInstallState == STATE_INSTALL_PAUSE) || (mInstallState == STATE_INSTALLED));
            if (mUpdateResult.state == PluginResult.STATE_UPDATED) {
                mUpdateState = STATE_UPDATED;
            } else {
                mUpdateState = STATE_WAIT_UPDATE;
            }
            return mUpdateResult;
        } catch (Exception e) {
            // A failure returns a new result and leaves mUpdateResult as it was, and the state
            // goes back to waiting so a later call can retry.
            mUpdateState = STATE_WAIT_UPDATE;
            return PluginResult.failed(mPluginName).setErrorCode(ErrorCode.ERROR_UNKNOWN)
                    .withCause(e);
        } finally {
            mInstallAndUpdateLock.unlock();
        }
    }
}
