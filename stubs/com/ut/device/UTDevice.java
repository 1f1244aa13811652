/*
 * Stand-in for the utdid SDK's UTDevice (the maker's SDK, not used here): a device id made once
 * from random UUID bits and kept in the app's preferences.
 */
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UTDevice {

    private static final String PREFS = "utdid_standin";
    private static final String KEY = "utdid";
    private static String sExtendFactor = "";

    /** A caller-given factor that new ids are made from, beside the random bits. */
    public static void setExtendFactor(String factor) {
        sExtendFactor = factor == null ? "" : factor;
    }

    public static synchronized String getUtdid(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String utdid = prefs.getString(KEY, null);
        if (utdid == null) {
            UUID uuid = UUID.nameUUIDFromBytes((sExtendFactor + UUID.randomUUID()).getBytes());
            byte[] bytes = ByteBuffer.allocate(18).putLong(uuid.getMostSignificantBits())
                    .putLong(uuid.getLeastSignificantBits()).putShort((short) 0).array();
            utdid = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(KEY, utdid).apply();
        }
        return utdid;
    }

    public static String getUtdidForUpdate(Context context) {
        return getUtdid(context);
    }
}
