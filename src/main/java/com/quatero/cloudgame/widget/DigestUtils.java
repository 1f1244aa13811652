/*
 * Turns text or bytes into the lowercase hexadecimal form of their MD5 digest, 32 characters for
 * the 16-byte result; the String overload encodes as UTF-8 and passes the bytes to the byte
 * overload.
 */
package com.quatero.cloudgame.widget;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    /**
     * 传入文本内容，返回 128-bit MD5 hash值
     */
    public static String md5Hex(String data) {
        // Starts as the input itself, so if UTF-8 encoding or the digest is unavailable the caller
        // gets the original text back rather than a hash.
        String md5Val = data;
        try {
            String tmpVal = md5Hex(data.getBytes("UTF-8"));
            if (tmpVal != null) {
                md5Val = tmpVal;
            }
        } catch (UnsupportedEncodingException e) {
        }

        return md5Val;
    }

    /**
     * 传入字节内容，返回 128-bit MD5 hash值
     */
    public static String md5Hex(byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(data);
            byte[] messageDigestBytes = messageDigest.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < messageDigestBytes.length; ++i) {
                // Masking with 0xFF maps a negative byte into 0-255; for example byte -1 becomes
                // 255 and prints as "ff", not "ffffffff". Single digits are padded, so 10 prints
                // as "0a".
                int value = messageDigestBytes[i] & 0xFF;
                String hexValue = Integer.toHexString(value);
                if (hexValue.length() == 1) {
                    hexValue = "0" + hexValue;
                }

                stringBuffer.append(hexValue);
            }

            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

}
