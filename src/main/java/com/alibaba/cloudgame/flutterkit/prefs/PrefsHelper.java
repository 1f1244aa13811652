/*
 * Writes one integer to the private "cloudgame_demo" preferences synchronously through commit, and
 * skips the write for a null context.
 */
package com.alibaba.cloudgame.flutterkit.prefs;

import android.content.Context;

public class PrefsHelper {
    static public void putInt(Context context, String k, int v){
        if(context != null){
            context.getSharedPreferences("cloudgame_demo", Context.MODE_PRIVATE).edit().putInt(k, v).commit();
        }
    }
}
