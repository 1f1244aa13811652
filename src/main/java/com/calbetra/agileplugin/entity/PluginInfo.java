/*
 * Describes one plugin as public fields and converts it to and from JSON text. create parses the
 * text and fills any missing key with a default. toJsonString writes the fields back and leaves
 * out empty strings. Together they let the info travel as a single string, such as in an intent
 * extra.
 */
package com.calbetra.agileplugin.entity;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class PluginInfo {
    public String name;
    public String md5;
    public long size;
    public String url;
    public String path;
    public String file;
    public String application;
    public String version;
    public boolean optStartUp;
    public boolean loadHostDex;
    public boolean bundle;
    public boolean asynInit;
    public boolean isThird;
    public boolean dynamicProxyEnable;
    public boolean mergeResource;
    public boolean forbidInitByInvisibleComponent;
    /**
     * Instances come only from create.
     */
    private PluginInfo(){

    }

    public static PluginInfo create(String infoJson){
        PluginInfo info = null;
        // Null or empty input returns null without parsing or logging.
        if(infoJson != null && !"".equals(infoJson)){
            try {
                JSONObject json = new JSONObject(infoJson);
                info = new PluginInfo();
                // Missing keys take defaults: empty strings, size 0, version "0" and false for
                // every flag.
                info.name = json.optString("name", "");
                info.md5 = json.optString("md5", "");
                info.size = json.optLong("size", 0);
                info.url = json.optString("url", "");
                info.path = json.optString("path", "");
                info.file = json.optString("file", "");
                info.application = json.optString("application", "");
                info.version = json.optString("version", "0");
                info.optStartUp = json.optBoolean("optStartUp",false);
                info.loadHostDex = json.optBoolean("loadHostDex",false);
                info.asynInit = json.optBoolean("asynInit",false);
                info.bundle = json.optBoolean("bundle",false);
                info.isThird = json.optBoolean("isThird",false);
                info.dynamicProxyEnable = json.optBoolean("dynamicProxyEnable",false);
                info.mergeResource = json.optBoolean("mergeResource",false);
                info.forbidInitByInvisibleComponent = json.optBoolean("forbidInitByInvisibleComponent", false);
            }catch (Exception e){
                // Malformed JSON makes the JSONObject constructor throw. The error is logged and
                // null is returned, so a half-filled object never escapes.
                Log.e("APlugin", "init plugin info error: " , e);
                return null;
            }
        }
        return info;
    }

    public String toJsonString(){
        JSONObject pluginObj = new JSONObject();
        try {
            // Empty strings are left out, so they read back through create's defaults; an empty
            // version, for instance, comes back as "0".
            if(!TextUtils.isEmpty(name)) {
                pluginObj.put("name", name);
            }

            if(!TextUtils.isEmpty(md5)) {
                pluginObj.put("md5", md5);
            }

            // size and every boolean are always written, even when zero or false.
            pluginObj.put("size", size);

            if(!TextUtils.isEmpty(url)) {
                pluginObj.put("url", url);
            }

            if(!TextUtils.isEmpty(path)) {
                pluginObj.put("path", path);
            }

            if(!TextUtils.isEmpty(file)) {
                pluginObj.put("file", file);
            }

            if(!TextUtils.isEmpty(application)) {
                pluginObj.put("application", application);
            }

            if(!TextUtils.isEmpty(version)) {
                pluginObj.put("version", version);
            }

            pluginObj.put("optStartUp", optStartUp);
            pluginObj.put("loadHostDex", loadHostDex);
            pluginObj.put("bundle", bundle);
            pluginObj.put("asynInit", asynInit);
            pluginObj.put("isThird", isThird);
            pluginObj.put("dynamicProxyEnable", dynamicProxyEnable);
            pluginObj.put("mergeResource", mergeResource);
            pluginObj.put("forbidInitByInvisibleComponent", forbidInitByInvisibleComponent);
        }catch (Exception e){
            // Any exception is only logged; the object built so far is still serialized.
            Log.e("APlugin", "to json string error: " , e);
        }
        return pluginObj.toString();
    }

}
