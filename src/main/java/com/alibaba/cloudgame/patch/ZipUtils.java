/*
 * Extracts a zip archive into a directory. unzip walks the entries in stream order, creating
 * folders for directory entries and copying file entries 1 KB at a time. Every entry name goes
 * through resolveEntry, which resolves it against the target directory and rejects any that would
 * land outside it.
 */
package com.alibaba.cloudgame.patch;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {
    public static final String TAG = "cga";

    /**
     * Entries are written in stream order and existing files are overwritten. Failures inside the
     * loop are printed and rethrown, so extraction stops at the failing entry and files already
     * written stay.
     */
    public static void unzip(String zipFilePath, String dir) throws Exception {
        FileOutputStream fileOutputStream = null;
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(
                    new FileInputStream(zipFilePath));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    // Directory entry names end in "/", so dropping the last character gives the
                    // folder path; for example, "js/" becomes "js".
                    fileName = fileName.substring(0, fileName.length() - 1);
                    File folder = resolveEntry(dir, fileName);
                    folder.mkdirs();
                } else {
                    Log.e(TAG, dir + File.separator + fileName);
                    File file = resolveEntry(dir, fileName);
                    // Parent folders are created here because a file entry can come before its
                    // directory entry, or without one.
                    if (!file.exists()) {
                        Log.e(TAG, "Create the file:" + dir + File.separator + fileName);
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // Opening with FileOutputStream truncates an existing file, so old content
                    // never mixes with the new.
                    fileOutputStream = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    while ((len = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                        fileOutputStream.flush();
                    }
                    fileOutputStream.close();
                    // Cleared after closing, so the finally block only closes a stream left open
                    // when an exception interrupts an entry.
                    fileOutputStream = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File resolveEntry(String dir, String name) throws IOException {
        // Both paths are canonicalized so ".", ".." and symlinks are resolved before comparing.
        // For example, dir "/cache" with name "../x" gives "/x", which fails the check and throws.
        File base = new File(dir + File.separator).getCanonicalFile();
        File target = new File(dir + File.separator + name).getCanonicalFile();
        String basePath = base.getPath();
        // Appending the separator stops a sibling path such as "/cache2/x" from passing a prefix
        // test against "/cache".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // An entry that resolves to the base directory itself is allowed, which covers a directory
        // entry naming the root.
        if (!target.equals(base) && !target.getPath().startsWith(basePath)) {
            throw new IOException("Zip entry is outside of the target directory: " + name);
        }
        return target;
    }
}
