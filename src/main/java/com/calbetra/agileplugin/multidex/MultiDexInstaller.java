/*
 * Attaches an apk's numbered secondary dex files to a plugin's class loader, one at a time in
 * ascending order. A failure at any number stops the walk and reaches the caller as an exception,
 * so later numbers are not tried. The apk zip is opened once for the whole walk and closed on
 * every exit.
 */
package com.calbetra.agileplugin.multidex;

import android.app.Application;

import com.calbetra.agileplugin.apk.IoUtils;
import com.calbetra.agileplugin.apk.PluginLoader;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.runtime.PluginClassLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import dalvik.system.DexClassLoader;

/**
 * Adds the secondary dex files of an apk (classes2.dex, classes3.dex, ...) to a plugin class
 * loader. Each one is copied into the optimized dir as its own jar and merged in front of the
 * loader's dex elements. An apk with only classes.dex, or none, needs nothing.
 */
public class MultiDexInstaller {
    public static void install(Application application, String apkPath, String optimizedDirectory,
                               PluginClassLoader classLoader, String pluginName) throws Exception {
        ZipFile apk = new ZipFile(apkPath);
        try {
            // Numbering stops at the first gap. With classes2.dex and classes4.dex, only classes2
            // is installed. With classes2.dex and classes3.dex, name.classes2.zip and
            // name.classes3.zip are written, and i = 4 returns.
            for (int i = 2; ; i++) {
                ZipEntry entry = apk.getEntry("classes" + i + ".dex");
                if (entry == null) {
                    return;
                }
                // The plugin name in the file name keeps plugins that share one optimized
                // directory apart; an existing file of that name is overwritten.
                File dexJar = new File(optimizedDirectory, pluginName + ".classes" + i + ".zip");
                copyAsJar(apk, entry, dexJar);
                // The secondary loader is built over the copied zip so that its dex elements can
                // be merged into the plugin loader.
                DexClassLoader secondary = new DexClassLoader(dexJar.getAbsolutePath(), optimizedDirectory, null,
                        application.getClassLoader());
                // A false result ends the walk with an exception instead of moving on to the next
                // number.
                if (!PluginLoader.mergeDexPath(classLoader, secondary)) {
                    throw new IllegalStateException("install " + entry.getName() + " of " + pluginName + " fail.");
                }
                Logger.e("APlugin", "installed " + entry.getName() + " of " + pluginName);
            }
        } finally {
            IoUtils.close(apk);
        }
    }

    private static void copyAsJar(ZipFile apk, ZipEntry entry, File target) throws Exception {
        InputStream is = apk.getInputStream(entry);
        ZipOutputStream os = new ZipOutputStream(new FileOutputStream(target));
        try {
            // The dex is stored under the name classes.dex, the entry a DexClassLoader reads from
            // a zip archive.
            os.putNextEntry(new ZipEntry("classes.dex"));
            byte[] buffer = new byte[8192];
            int len;
            // Copies until read returns -1; both streams are closed in finally even when the copy
            // fails.
            while ((len = is.read(buffer)) > 0) {
                os.write(buffer, 0, len);
            }
            os.closeEntry();
        } finally {
            IoUtils.close(is);
            IoUtils.close(os);
        }
    }
}
