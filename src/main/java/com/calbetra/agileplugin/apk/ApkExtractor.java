/*
 * Reads a plugin apk as a zip: extractLibs copies matching native libraries out to a directory,
 * and openEntry returns one entry's bytes. Each call opens its own ZipFile and closes it in
 * finally blocks, together with every stream it opened, even when copying throws.
 */
package com.calbetra.agileplugin.apk;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads entries of a plugin apk (a zip file).
 */
public class ApkExtractor {

    /**
     * Copies the native libraries under lib/ that match the current abi (AbiUtils) into libDir,
     * by file name. An apk without lib/ extracts nothing.
     */
    public static void extractLibs(File apk, String libDir) throws Exception {
        ZipFile zipFile = new ZipFile(apk);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                // Skips directories, entries outside lib/, names containing .. and entries that
                // AbiUtils.isMatchingLibrary rejects.
                if (entry.isDirectory() || !name.startsWith("lib/") || name.contains("..")
                        || !AbiUtils.isMatchingLibrary(name)) {
                    continue;
                }
                // Keeps only the part after the last slash, so lib/<abi>/libfoo.so lands as
                // libDir/libfoo.so; an existing file of that name is overwritten.
                File target = new File(libDir, name.substring(name.lastIndexOf('/') + 1));
                InputStream is = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks; a read of -1 at end of stream ends the loop.
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    IoUtils.close(is);
                    IoUtils.close(os);
                }
            }
        } finally {
            IoUtils.close(zipFile);
        }
    }

    /**
     * The bytes of one entry, or null when the apk has no such entry.
     */
    public static InputStream openEntry(File apk, String entryName) throws Exception {
        ZipFile zipFile = new ZipFile(apk);
        try {
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry == null) {
                // Returning here still runs the finally that closes the zip.
                return null;
            }
            InputStream is = zipFile.getInputStream(entry);
            try {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
                // The entry is fully buffered before the finally closes the zip, so the returned
                // stream stays readable afterwards.
                return new ByteArrayInputStream(out.toByteArray());
            } finally {
                IoUtils.close(is);
            }
        } finally {
            IoUtils.close(zipFile);
        }
    }
}
