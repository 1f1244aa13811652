/*
 * Hashing helpers that return lowercase hex MD5 digests of byte arrays, streams, files and asset
 * or file paths, plus a base-36 digest of a string. The File and path variants open a stream and
 * delegate to md5(InputStream), which reads it to the end and closes it. Failures return an empty
 * string, except in generate, which returns null when no digest algorithm is available.
 */
package com.calbetra.agileplugin.apk;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash工具
 */
public class HashUtils {
    private final static int RADIX = 36;
    private static final String SHA1_ALGORITHM = "SHA-1";
    private static final String MD5_ALGORITHM = "MD5";


    private static final char[] DIGITS = {
            '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b',
            'c', 'd', 'e', 'f'
    };

    /**
     * Byte to Hex
     */
    public static String toHex(byte[] data) {
        // Each byte becomes two characters, high nibble first. Masking before the unsigned shift
        // keeps negative bytes in range, so (byte) -1 gives index 15 twice, producing "ff", and
        // 0x3F gives "3f".
        final int l = data.length;
        final char[] out = new char[l << 1];
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS[0x0F & data[i]];
        }
        return String.valueOf(out);
    }

    /**
     * MD5 data
     */
    public static String md5(byte[] data) {
        if (data == null) {
            return "";
        }

        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);

            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * MD5 InputStream
     */
    public static String md5(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }

        try {
            byte[] buffer = new byte[1024];
            MessageDigest md = MessageDigest.getInstance("MD5");

            int numRead = 0;
            // read returns -1 only at end of stream, and zero-length reads add nothing. The stream
            // is closed in finally whether or not hashing succeeded.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0) {
                    md.update(buffer, 0, numRead);
                }
            }

            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            try {
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * MD5 File
     */
    public static String md5(File file) {
        if (file == null) {
            return "";
        }

        try {
            InputStream inputStream = new FileInputStream(file);
            return md5(inputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String generate(String data) {
        MessageDigest md = null;
        try {
            // SHA-1 is used only if MD5 is unavailable, so the length of the result depends on
            // which digest was used.
            md = MessageDigest.getInstance(MD5_ALGORITHM);
        } catch (NoSuchAlgorithmException nse) {
            try {
                // fallback to SHA1
                md = MessageDigest.getInstance(SHA1_ALGORITHM);
            } catch (NoSuchAlgorithmException nse2) {
                md = null;
            }
        }

        if (md == null) {
            return null;
        }

        // getBytes uses the platform default charset.
        md.update(data.getBytes());
        byte[] digest = md.digest();

        // BigInteger reads the digest as signed, so abs drops the sign, and leading zeros do not
        // appear in the text. An odd-length base-36 string gets one leading '0'; for example,
        // "abc" becomes "0abc".
        String result = new BigInteger(digest).abs().toString(RADIX);
        if (result.length() % 2 != 0) {
            result = "0" + result;
        }
        return result;
    }

    private static final String ASSET_PREFIX = "asset://";

    public static String md5(Context context, String uriString) {
        if (context == null || uriString == null) {
            return "";
        }

        try {
            InputStream inputStream;
            // replace removes every occurrence of the prefix, and the remainder is opened from the
            // app's assets; any other string is treated as a file system path.
            if (uriString.startsWith(ASSET_PREFIX)) {
                String assetPath = uriString.replace(ASSET_PREFIX, "");
                inputStream = context.getAssets().open(assetPath);
            } else {
                File file = new File(uriString);
                inputStream = new FileInputStream(file);
            }
            return md5(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
