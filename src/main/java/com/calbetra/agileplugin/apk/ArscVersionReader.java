/*
 * Extracts the package id from an APK's resources.arsc. getPackageId finds that entry in the zip
 * and passes its stream to readPackageId, which skips fixed header fields and the whole global
 * string pool to land on the package id. Both return 0 for a null argument, a missing entry or any
 * exception, so callers see 0 as "no id".
 */
package com.calbetra.agileplugin.apk;

import android.os.Build;
import android.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解析.arsc文件，获取package id
 */
public class ArscVersionReader {
    /**
     * Android系统里面以4字节为单位(word)
     * little-endian 低地址存放低字节
     */
    public static int readPackageId(InputStream inputStream) {
        if (inputStream == null) {
            return 0;
        }
        try {
            // DataInputStream reads big-endian, so each readInt goes through Integer.reverseBytes
            // to decode the little-endian words. After the 16 skipped bytes and the 4-byte size,
            // the stream sits at offset 20, and the pool starts at offset 12. With a pool size of
            // 1000, the next skip is 1000+12-20+8 = 1000 bytes, which reaches offset 1020 =
            // 12+1000+8, where the package id sits.
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // ResTable_header (12Byte) + string pool ResChunk_header.type/headerSize (4Byte)
            long skipped = dataInputStream.skip(4 + 4 + 4 + 4);
            // string pool ResChunk_header.size (4Byte)
            int stringPoolSize = Integer.reverseBytes(dataInputStream.readInt());
            // rest of the string pool + package ResChunk_header (8Byte)
            dataInputStream.skip(stringPoolSize + 12 - (skipped + 4) + 8);
            // ResTable_package.id (4Byte)
            return Integer.reverseBytes(dataInputStream.readInt());
        } catch (Exception e) {
            Log.e("APlugin", "exception: ", e);
            return 0;
        }
    }

    public static int getPackageId(String apkPath) {
        if (apkPath == null) {
            return 0;
        }

        ZipFile zipFile = null;
        InputStream inputStream = null;
        try {
            zipFile = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                if (zipEntry != null && "resources.arsc".equals(zipEntry.getName())) {
                    inputStream = zipFile.getInputStream(zipEntry);
                    return readPackageId(inputStream);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                IoUtils.close(zipFile);
            }
            IoUtils.close(inputStream);
        }
        return 0;
    }

    /**
     * Mirrors the 8-byte chunk header of the resource table format: a 16-bit type, a 16-bit header
     * size and a 32-bit total chunk size.
     */
    static class ChunkHeader {
        static final int LENGTH = 8;

        public short type;
        public short headerSize;
        public int size;
    };

    static class ResourceHeader {
        ChunkHeader header;
        int stringCount;
        int styleCount;
        int flagsValue; // flags
        int stringsStart;
        int stylesStart;
        char[] name;
    };

    static class TypeHeader {
        ChunkHeader header;

        int keyCount;
        int entryCount;

        int flags;
        int entriesStart;

        int configSize;
    };

    static class EntryHeader {
        static final int LENGTH = 12;
        ChunkHeader header;
        int count;
    };
}
