/*
 * Computes MD5 digests of a string's UTF-8 bytes or of a file's contents and renders them as hex.
 * Both methods log failures through DLog and return null instead of throwing.
 */
package com.taobao.downloader.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class Md5Util {
    private static final String TAG = "Md5Util";

    public static String computeMD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            DLog.e(TAG, "computeMD5", null, e);
            return null;
        }
    }

    /**
     * Null when the file cannot be read.
     */
    public static String computeFileMD5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 8 KB chunks, so a large file never has to fit in memory. Only the first n
            // bytes of each read are fed to the digest.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            DLog.e(TAG, "computeFileMD5", null, "file", file, e);
            return null;
        } finally {
            LoaderUtil.close(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte yields two digits, high nibble first, each masked to 0..15 so the sign bit
            // is dropped: byte -1 (0xff) gives "ff" and byte 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
