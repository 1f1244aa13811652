package com.calbetra.agileplugin.apk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Log;

import com.calbetra.agileplugin.AgilePlugin;
import com.calbetra.agileplugin.net.NetworkUtils;
import com.calbetra.agileplugin.disk.StorageUtils;
import com.calbetra.agileplugin.entity.PluginInfo;
import com.calbetra.agileplugin.entity.PluginResult;
import com.calbetra.agileplugin.ssl.PluginUpdater;
import com.calbetra.agileplugin.task.TaskExecutor;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginLoader {
    /**
     * Marks a path naming an entry under the APK's assets; the prefix is removed and the rest is
     * opened with AssetManager, while paths without it are opened as plain files.
     */
    private static final String ASSET_PREFIX = "asset://";

    /**
     * 拷贝文件
     *
     * @param plugin
     * @param context
     * @param path
     * @param targetPath
     * @throws IOException
     */
    public static void copyToFile(AgilePlugin plugin, Context context, String path, String targetPath) throws IOException {
        InputStream is;
        if (path.startsWith(ASSET_PREFIX)) {
            path = path.replace(ASSET_PREFIX, "");
            is = context.getAssets().open(path);
        } else {
            is = new FileInputStream(new File(path));
        }
        OutputStream output = null;
        try {
            //判断剩余空间是否足够
            StorageUtils.checkAvailableSpace(plugin, is.available() * 3, targetPath);
            File file = new File(targetPath);
            // An existing target is deleted first so createNewFile can succeed; if either step
            // fails an IOException aborts before anything is copied.
            if (file.exists()) {
                if (!file.delete()) {
                    throw new IOException("delete file: " + file + " fail.");
                }
            }
            if (!file.createNewFile()) {
                throw new IOException("create file: " + file + " fail.");
            }
            output = new FileOutputStream(new File(targetPath));
            copyStream(is, output);
        } finally {
            // Runs even when the space check or file creation throws, in which case output has not
            // been opened yet and is still null.
            IoUtils.close(is);
            IoUtils.close(output);
        }
    }

    /**
     * Reads the 38-byte check code that sits just before a 2-byte trailer at the end of the file:
     * for a 1000-byte file it reads bytes 960 to 997. Returns null when the source is shorter than
     * 40 bytes or when opening or reading fails.
     */
    private static String readTailCheckCode(Context context, String path, boolean isDebug) {
        InputStream is = null;
        try {
            int checkCodeLen = 38;
            int splitFlagLen = 2;
            int splitLen = checkCodeLen + splitFlagLen;
            if (path.startsWith(ASSET_PREFIX)) {
                path = path.replace(ASSET_PREFIX, "");
                is = context.getAssets().open(path);
                // For assets the length comes from available(), so the stream skips that value
                // minus 40 bytes before reading.
                int skipLength = is.available() - splitLen;
                if (skipLength < 0) return null;
                is.skip(skipLength);
                byte[] buffer = new byte[checkCodeLen];
                is.read(buffer, 0, checkCodeLen);
                return new String(buffer, "utf-8");
            } else {
                long s = System.currentTimeMillis();
                RandomAccessFile rf = new RandomAccessFile(new File(path), "r");
                try {
                    long skipLen = rf.length();
                    byte[] buffer = new byte[checkCodeLen];
                    if (skipLen < splitLen) {
                        return null;
                    }
                    rf.seek(skipLen - splitLen);
                    rf.readFully(buffer);
                    // The logged time covers opening the file, seeking and reading, measured from
                    // before the RandomAccessFile was created.
                    Log.e("APlugin", "file check code cost = " + (System.currentTimeMillis() - s));
                    return new String(buffer, "utf-8");
                } finally {
                    rf.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(is);
        }
        return null;
    }

    /**
     * Reads the first 32 bytes of the asset or file as a UTF-8 string; any IO failure is logged
     * and gives null.
     */
    public static String readCheckCode(Context context, String path) {
        InputStream is = null;
        try {
            int checkCodeLen = 32;
            if (path.startsWith(ASSET_PREFIX)) {
                path = path.replace(ASSET_PREFIX, "");
                is = context.getAssets().open(path);
            } else {
                is = new FileInputStream(new File(path));
            }
            byte[] buffer = new byte[checkCodeLen];
            is.read(buffer, 0, checkCodeLen);
            return new String(buffer, "utf-8");
        } catch (FileNotFoundException e) {
            Log.e("APlugin", "get check code error: ", e);
        } catch (IOException e) {
            Log.e("APlugin", "get check code error: ", e);
        } finally {
            IoUtils.close(is);
        }
        return null;
    }

    /**
     * A null or empty expected hash skips hashing and counts as a match; otherwise the MD5
     * computed by HashUtils must equal md5 exactly, so letter case matters.
     */
    static boolean verifyMd5(File file, String md5) {
        if (!TextUtils.isEmpty(md5)) {
            String checkMd5 = HashUtils.md5(file);
            if (!md5.equals(checkMd5)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 解析url中的host
     *
     * @param url
     * @return
     */
    public static String parseHost(String url) {
        if (TextUtils.isEmpty(url)) return null;
        int index = url.indexOf("://");

        if (index < 0 || url.length() < index + 4) {
            return null;
        }
        url = url.substring(index + 3);
        index = url.indexOf("/");

        if (index > 0) {
            return url.substring(0, index);
        } else {
            return url;
        }
    }

    /**
     * 自定义下载拷贝插件
     *
     * @param plugin
     * @param context
     * @param src
     * @param target
     * @throws Exception
     */
    public static void installPlugin(AgilePlugin plugin, Context context, String src, String target) throws Exception {
        // Free space is checked against the declared plugin size times three at the base APK path
        // before any download starts.
        final PluginInfo pluginInfo = plugin.getPluginInfo();
        //判断剩余空间是否足够
        StorageUtils.checkAvailableSpace(plugin, pluginInfo.size * 3L, plugin.getBaseApkFilePath());
        InstallTask task = new InstallTask(pluginInfo, src, target);
        FutureTask<Exception> result = new FutureTask<Exception>(task);
        // run() executes InstallTask on this thread, so the method blocks until the download wait
        // ends; a non-null Exception returned by the task is rethrown unchanged.
        result.run();
        Exception e = result.get();
        if (e != null) {
            throw e;
        }
    }


    /**
     * 拷贝数据流
     *
     * @param is
     * @param os
     * @throws IOException
     */
    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        // Copies in 1 KB chunks until read returns -1; a read returning 0 also ends the loop.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) > 0) {
            os.write(buffer, 0, len);
        }
    }

    /**
     * Starts a download of url into the directory and file name of targetPath, waits, then returns
     * the error field, which stays null unless the FileDownloadListener that receives this task
     * sets it.
     */
    static class InstallTask implements Callable<Exception> {
        final PluginInfo pluginInfo;
        String url;
        Exception error = null;
        /**
         * Tested under the lock in call(); the calling thread waits only while it is false.
         */
        boolean finished;
        private String targetPath;

        private InstallTask(PluginInfo pluginInfo, String url, String targetPath) {
            this.pluginInfo = pluginInfo;
            this.url = url;
            this.targetPath = targetPath;
        }

        @Override
        public Exception call() throws InterruptedException {
            final File targetFile = new File(targetPath);
            final Object lock = new Object();
            NetworkUtils.getDownloader().download(url, targetFile.getParent(), targetFile.getName(),
                    new FileDownloadListener(this, lock));
            // download() can return before the file is complete, so this thread parks on the lock;
            // finished is tested first so no wait happens if it is already set.
            synchronized (lock) {
                if (!finished) {
                    lock.wait();
                }
            }
            return error;
        }
    }

    /**
     * 加载插件配置文件
     *
     * @param application
     * @return
     */
    public static List<PluginInfo> loadPluginInfos(Application application) throws IOException, JSONException {
        // Parses assets/agileplugin.json as a JSON array. An entry with name, md5, path and a
        // positive size is kept for local install; failing that, one with a url is kept for
        // update; any other entry is logged and dropped, so the list can be shorter than the
        // array.
        List<PluginInfo> list = new ArrayList<>();
        InputStream is = application.getAssets().open("agileplugin.json");
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader rd = new BufferedReader(isr);

        StringBuilder builder = new StringBuilder();
        String line;
        // Lines are joined with no separator, which JSON parsing accepts because newlines between
        // tokens are only whitespace.
        while ((line = rd.readLine()) != null) {
            builder.append(line);
        }

        String jsonString = builder.toString();
        JSONArray jsonArray = new JSONArray(jsonString);

        for (int i = 0; i < jsonArray.length(); i++) {
            // Each array element must be a JSON object; any other type makes this cast throw
            // ClassCastException.
            JSONObject jb = (JSONObject) jsonArray.get(i);
            PluginInfo pluginInfo = PluginInfo.create(jb.toString());
            //本地安装
            if (!TextUtils.isEmpty(pluginInfo.name) && !TextUtils.isEmpty(pluginInfo.md5) && pluginInfo.size > 0 && !TextUtils.isEmpty(pluginInfo.path)) {
                list.add(pluginInfo);
            }
            //更新安装
            else if (!TextUtils.isEmpty(pluginInfo.url)) {
                list.add(pluginInfo);
            } else {
                Log.e("APlugin", "init plugin info error name: " + pluginInfo.name + " md5: "
                        + pluginInfo.md5 + " size: " + pluginInfo.size + " path: " + pluginInfo.path
                        + " url: " + pluginInfo.url);
            }
        }
        IoUtils.close(rd);
        IoUtils.close(isr);
        IoUtils.close(is);
        return list;
    }

    /**
     * Runs UpdateTask on the calling thread, blocking until UpdateCallback marks it finished; a
     * null result from the callback becomes a NullPointerException instead of being returned.
     */
    public static PluginResult updatePlugin(AgilePlugin plugin, Context context) throws ExecutionException, InterruptedException {
        UpdateTask task = new UpdateTask(plugin, context);
        FutureTask<PluginResult> result = new FutureTask<>(task);
        result.run();
        PluginResult r = result.get();

        if (r == null) {
            throw new NullPointerException("update result is null.");
        }

        return (r);
    }

    /**
     * Turns the callback-based PluginUpdater.checkUpdate into a blocking call: UpdateCallback
     * writes result and finished, and call() waits on the shared lock until finished is true.
     */
    static class UpdateTask implements Callable<PluginResult> {
        private final AgilePlugin plugin;
        private Context context;
        boolean finished;

        PluginResult result;

        private UpdateTask(AgilePlugin plugin, Context context) {
            this.plugin = plugin;
            this.context = context;
        }

        @Override
        public PluginResult call() throws InterruptedException {
            final Object lock = new Object();
            PluginUpdater.checkUpdate(context, plugin, new UpdateCallback(this, lock));
            synchronized (lock) {
                if (!finished) {
                    lock.wait();
                }
            }
            return (result);
        }
    }

    /**
     * 添加ApplicationInfo对应的LoadedApk
     *
     * @param applicationInfo
     */
    public static void addLoadedApk(ApplicationInfo applicationInfo) {
        // Gets the process's ActivityThread by reflection and calls its hidden getPackageInfo with
        // the given ApplicationInfo, a null CompatibilityInfo and CONTEXT_INCLUDE_CODE. The
        // returned object is discarded, and any failure, such as NoSuchMethodException, is only
        // logged.
        try {
            Class<?> atClz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = atClz.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Class<?> compatibilityInfoClz = Class.forName("android.content.res.CompatibilityInfo");

            Method getPackageInfoMethod = atClz.getDeclaredMethod("getPackageInfo", ApplicationInfo.class, compatibilityInfoClz, int.class);
            getPackageInfoMethod.setAccessible(true);
            getPackageInfoMethod.invoke(activityThread, applicationInfo, null, Context.CONTEXT_INCLUDE_CODE);
        } catch (Throwable e) {
            Log.e("APlugin", "add LoadedApk error: ", e);
        }
    }

    /**
     * 添加LoadedApk，在主线程时直接执行，否则交给任务线程执行并等待完成
     *
     * @param mainContext     主程序root application
     * @param applicationInfo 对应root的ApplicationInfo
     */
    public static void addLoadedApkOnMain(Application mainContext, ApplicationInfo applicationInfo) {
        // AppInitTask does the work; get() blocks in both branches, so this method never returns
        // before the task has completed, and any exception from get() is printed rather than
        // thrown.
        AppInitTask task = new AppInitTask(mainContext, applicationInfo);
        FutureTask<Boolean> result = new FutureTask<>(task);
        Thread thread = Thread.currentThread();
        if (thread == Looper.getMainLooper().getThread()) {
            result.run();
        } else {
            TaskExecutor.execute(result);
        }
        try {
            result.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Obtains a LoadedApk the same way as addLoadedApk, then writes it into the given
     * Application's mLoadedApk field; any failure along the way is logged and not thrown.
     */
    public static void setLoadedApk(Application context, ApplicationInfo appInfo) {
        try {
            Class<?> atClz = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = atClz.getDeclaredMethod("currentActivityThread");
            currentActivityThreadMethod.setAccessible(true);
            Object activityThread = currentActivityThreadMethod.invoke(null);
            Class<?> compatibilityInfoClz = Class.forName("android.content.res.CompatibilityInfo");

            Method getPackageInfoMethod = atClz.getDeclaredMethod("getPackageInfo", ApplicationInfo.class, compatibilityInfoClz, int.class);
            getPackageInfoMethod.setAccessible(true);
            Object loadedApk = getPackageInfoMethod.invoke(activityThread, appInfo, null, Context.CONTEXT_INCLUDE_CODE);
            Field mLoadedApkField = Application.class.getField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            mLoadedApkField.set(context, loadedApk);
        } catch (Exception e) {
            Log.e("APlugin", "set LoadedApk error: ", e);
        }
    }


    /**
     * 合并加载到Base类加载器最前面
     *
     * @param baseClassLoader Base类加载器
     * @param addedClassLoader 插件path加载器
     * @return
     */
    public static boolean mergeDexPath(ClassLoader baseClassLoader, DexClassLoader addedClassLoader) {
        // pathList is looked up on DexClassLoader's superclass and read from both loaders, so
        // baseClassLoader must be an instance of that class too, otherwise get throws and false is
        // returned.
        try {
            Field basePathListField = DexClassLoader.class.getSuperclass().getDeclaredField("pathList");
            basePathListField.setAccessible(true);
            Object baseDexPathList = basePathListField.get(baseClassLoader);
            Field baseDexElementsField = baseDexPathList.getClass().getDeclaredField("dexElements");
            baseDexElementsField.setAccessible(true);
            Object[] baseDexElements = (Object[]) baseDexElementsField.get(baseDexPathList);

            Field baseNativeLibraryDirField = baseDexPathList.getClass().getDeclaredField("nativeLibraryDirectories");
            baseNativeLibraryDirField.setAccessible(true);
            Object oldNativeField = baseNativeLibraryDirField.get(baseDexPathList);


            Field addedPathListField = DexClassLoader.class.getSuperclass().getDeclaredField("pathList");
            addedPathListField.setAccessible(true);
            Object addedDexPathList = addedPathListField.get(addedClassLoader);
            Field addedDexElementsField = addedDexPathList.getClass().getDeclaredField("dexElements");
            addedDexElementsField.setAccessible(true);
            Object[] addedDexElements = (Object[]) addedDexElementsField.get(addedDexPathList);

            Field addedNativeLibraryDirField = addedDexPathList.getClass().getDeclaredField("nativeLibraryDirectories");
            addedNativeLibraryDirField.setAccessible(true);
            Object newNativeField = addedNativeLibraryDirField.get(addedDexPathList);


            // Added elements go first: base [b1, b2] and added [a1] become [a1, b1, b2], so when
            // class names collide the plugin's classes are found before the host's.
            Object[] newDexElements = (Object[]) Array.newInstance(baseDexElements.getClass().getComponentType(), baseDexElements.length + addedDexElements.length);
            System.arraycopy(addedDexElements, 0, newDexElements, 0, addedDexElements.length);
            System.arraycopy(baseDexElements, 0, newDexElements, addedDexElements.length, baseDexElements.length);
            baseDexElementsField.set(baseDexPathList, newDexElements);


            // nativeLibraryDirectories may be a List or an array depending on the platform
            // version; either way a new container holds the plugin's directories in front of the
            // base ones.
            if (oldNativeField instanceof List) {
                List<Object> newNativeDirs = new ArrayList<Object>((List<?>) newNativeField);
                newNativeDirs.addAll((List<?>) oldNativeField);
                baseNativeLibraryDirField.set(baseDexPathList, newNativeDirs);
            } else {
                Object[] oldNativeDirs = (Object[]) oldNativeField;
                Object[] newNativeDirs = (Object[]) newNativeField;
                Object[] newNativeDexElements = (Object[]) Array.newInstance(oldNativeDirs.getClass().getComponentType(), oldNativeDirs.length + newNativeDirs.length);
                System.arraycopy(newNativeDirs, 0, newNativeDexElements, 0, newNativeDirs.length);
                System.arraycopy(oldNativeDirs, 0, newNativeDexElements, newNativeDirs.length, oldNativeDirs.length);
                baseNativeLibraryDirField.set(baseDexPathList, newNativeDexElements);
            }

            // Reached only after both the dex elements and the native library directories of the
            // base loader have been replaced.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 修复启动时$之后跟下划线的Activity
     * @param intent
     * @param plugin
     */
    public static void fixComponentName(Intent intent, AgilePlugin plugin) {
        // Acts only when plugin.isOptStartUp() is true and the Intent has an explicit component in
        // the host's own package; other Intents are left untouched.
        if (intent == null) return;
        if (plugin.isOptStartUp()) {
            ComponentName componentName = intent.getComponent();
            if (componentName != null) {
                String currentPackage = plugin.getApplication().getPackageName();
                String pPackage = componentName.getPackageName();
                if (!currentPackage.equals(pPackage)) {
                    return;
                }
                String className = componentName.getClassName();
                String exClassName = className;
                String tempStr = className;
                // Each pass cuts the last '$' segment off tempStr and, if what remains ends in
                // '_', removes that underscore from exClassName: "a.Foo_$Bar_" gives tempStr
                // "a.Foo_" and exClassName "a.Foo$Bar_".
                while (tempStr.contains("$")) {
                    tempStr = tempStr.substring(0, tempStr.lastIndexOf("$"));
                    if (tempStr.endsWith("_")) {
                        exClassName = exClassName.replace(tempStr, tempStr.substring(0, tempStr.length() - 1));
                    }
                }
                // The component is replaced only when the final segment ends in '_', which is
                // trimmed too, giving "a.Foo$Bar"; for "a.Foo_$Bar" the outer underscore is
                // removed in exClassName but the Intent keeps its original component.
                if (exClassName.endsWith("_")) {
                    exClassName = exClassName.substring(0, exClassName.length() - 1);
                    ComponentName cn = new ComponentName(componentName.getPackageName(), exClassName);
                    intent.setComponent(cn);
                }
            }
        }
    }

    /**
     * Falls back to the target Application's class loader when none is given.
     */
    public static ClassLoader resolveClassLoader(Application target, ClassLoader classLoader) {
        if (classLoader == null) {
            return target.getClassLoader();
        }
        return classLoader;
    }

    public static void setBundleClassLoader(Bundle bundle, ClassLoader classLoader) {
        if (bundle != null) {
            bundle.setClassLoader(classLoader);
        }
    }

    public static void setIntentClassLoader(Intent intent, ClassLoader classLoader) {
        if (intent != null) {
            intent.setExtrasClassLoader(classLoader);
        }
    }

    /**
     * Replaces the Bundle's mParcelledData with a freshly obtained Parcel by reflection; the field
     * is declared on Bundle up to KITKAT_WATCH and on BaseBundle after that. Errors are printed
     * and not thrown.
     */
    public static void resetParcelledData(Bundle bundle) {
        try {
            Field parcelledDataField;
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                parcelledDataField = Bundle.class.getDeclaredField("mParcelledData");
            } else {
                parcelledDataField = BaseBundle.class.getDeclaredField("mParcelledData");
            }
            parcelledDataField.setAccessible(true);
            Parcel parcel = Parcel.obtain();
            parcelledDataField.set(bundle, parcel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
