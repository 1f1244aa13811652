/*
 * Static helpers that read and write boolean, int and string values in one private
 * SharedPreferences file, named by KEY_SP. Each call looks up the file again through
 * ContextUtil.getContext, so that context must be available first. Writes go through apply, which
 * updates memory at once and writes to disk in the background. Reading a key as a different type
 * than it was stored under makes SharedPreferences throw a ClassCastException.
 */
package com.alibaba.cg.base.tasks.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatero.cloudgame.widget.ContextUtil;

public class PluginPrefs {


  private static final String KEY_SP = "cloudgame_ott_helper.plugin";

  public static boolean getBoolean(String key, boolean defaultValue) {
    SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    return sp.getBoolean(key, defaultValue);
  }

  public static void putBoolean(String key, boolean value) {
    SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    sp.edit().putBoolean(key, value).apply();
  }

  public static void putInt(String key, int value) {
    SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    sp.edit().putInt(key, value).apply();
  }

  /**
   * A missing key reads as 0, which cannot be told apart from a stored 0.
   */
  public static int getIntValue(String key) {
    SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    return sp.getInt(key, 0);
  }

  /**
   * A missing key returns the default passed to getString here rather than null.
   */
  public static String getValue(String key) {
    SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    return sp.getString(key, "");
  }

  public static void putString(String key, String value) {
    SharedPreferences sp = ContextUtil.getContext().getSharedPreferences(KEY_SP, Context.MODE_PRIVATE);
    sp.edit().putString(key, value).apply();
  }
}
