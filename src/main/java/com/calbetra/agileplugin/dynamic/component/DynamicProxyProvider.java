/*
 * Forwards content provider calls to a provider class that lives inside a plugin. An incoming URI
 * names the plugin and the plugin's authority as its first two path segments. resolveTarget pairs
 * the plugin provider with a URI rebuilt to start at that authority; the provider comes from
 * providerCache or is created through the plugin's class loader. Each of delete, getType, insert,
 * query and update then calls the same method on that provider, or returns 0 or null when no route
 * can be built. Plugin providers are made on first use and reused per plugin name and authority.
 */
package com.calbetra.agileplugin.dynamic.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.calbetra.agileplugin.AgilePluginManager;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.dynamic.ReceiverRecord;
import com.calbetra.agileplugin.dynamic.DynamicProxyHelper;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.runtime.PluginClassLoader;
import com.calbetra.agileplugin.runtime.PluginContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代理PluginProvider，将接口调用到plugin中real provider.
 */
public class DynamicProxyProvider extends ContentProvider {
    private static String TAG = LogTagUtils.tag("DynamicProxyProvider");
    //key为plugin name + "/" + authority， value为该plugin对应provider实体
    private Map<String,ContentProvider> providerCache = new HashMap<String, ContentProvider>();

    private static class ProviderRoute {
        ContentProvider provider;
        Uri uri;

        public ProviderRoute(ContentProvider provider, Uri uri) {
            this.provider = provider;
            this.uri = uri;
        }
    }

    /**
     * 根据uri得到对应plugin中的provider
     * @param uri 对应的uri
     * @return ProviderRoute
     */
    private ProviderRoute resolveTarget(Uri uri) {
        // Both parts must resolve. If either the provider or the rewritten URI is null, the caller
        // gets null and falls back to its default result.
        ContentProvider pluginProvider = getPluginProvider(uri);
        if (pluginProvider == null) {
            return null;
        }
        Uri pluginUri = getPluginProviderUri(uri);
        if (pluginUri == null) {
            return null;
        }
        return new ProviderRoute(pluginProvider, pluginUri);
    }

    /**
     * 根据uri得到对应plugin中的provider实体
     * uri格式为：content://[authority]/[plugin_name]/[plugin_authority]
     * @param uri 对应的uri
     * @return ContentProvider
     */
    private synchronized ContentProvider getPluginProvider(Uri uri) {
        // The method is synchronized because providerCache is a plain HashMap, and the lookup,
        // creation and put must happen as one step. Without it, two threads could each create a
        // provider for the same key.
        if(null == uri){
            Logger.e(TAG,"getPluginProvider uri null!");
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if(null == pathSegments || pathSegments.size() < 2) {
            Logger.e(TAG,"getPluginProvider pathSegments null, uri:" + uri);
            return null;
        }
        String pluginName = pathSegments.get(0);
        String pluginAuthority = pathSegments.get(1);
        if(TextUtils.isEmpty(pluginName) || TextUtils.isEmpty(pluginAuthority)){
            Logger.e(TAG,"getPluginProvider pluginName or authority null, uri:" + uri);
            return null;
        }
        // For the example above the key is pluginA/com.x.prov, so the same authority in two
        // plugins gets separate providers.
        final String pluginKey = pluginName+"/"+pluginAuthority;
        //从缓存里取已经创建的对象
        ContentProvider provider = providerCache.get(pluginKey);
        if (provider != null){
            return provider;
        }
        //缓存里没有就创建
        if(!AgilePluginManager.instance().isPluginReady(pluginName)){
            // A plugin that is not ready is only logged; creation is still tried and may fail
            // inside createPluginProvider.
            Logger.e(TAG,"getPluginProvider plugin not ready!, uri:" + uri);
        }
        provider = createPluginProvider(pluginName,pluginAuthority);
        // A failed creation stores null, which reads back as a miss, so the next call tries again.
        providerCache.put(pluginKey, provider);
        return provider;
    }

    /**
     * 根据uri得到对应plugin中的provider对应的uri
     * uri格式为：content://[authority]/[plugin_name]/[plugin_authority]
     * plugin uri格式：content://[plugin_authority]
     * @param uri 对应的uri
     * @return Uri
     */
    private static Uri getPluginProviderUri(Uri uri) {
        if(null == uri){
            return null;
        }
        List<String> pathSegments = uri.getPathSegments();
        if(null == pathSegments || pathSegments.size() < 2) {
            Logger.e(TAG,"getPluginProviderUri pathSegments null, uri:" + uri);
            return null;
        }
        //截取出plugin provider的authority部分
        String authority = pathSegments.get(1);
        String uriStr = uri.toString();
        int idx = uriStr.indexOf(authority);
        String providerUriStr = uriStr.substring(idx);
        //拼装plugin uri
        providerUriStr = "content://" + providerUriStr;
        return Uri.parse(providerUriStr);
    }

    /** 创建plugin的provider实体*/
    private static ContentProvider createPluginProvider(String pluginName,String pluginAuthority){
        // Any exception is logged and turns into a null provider, whether it comes from plugin
        // lookup, class loading, instantiation or the cast.
        try {
            PluginClassLoader pluginClassLoader = AgilePluginManager.instance().getPlugin(pluginName).getClassLoader();
            PluginContext pluginContext = AgilePluginManager.instance().getPlugin(pluginName).getPluginContext();
            // The component record found for this plugin and authority supplies the class name.
            // Cast to ProviderInfo, it is also the info passed to attachInfo.
            ReceiverRecord receiverRecord = DynamicProxyHelper.findComponentInfo(pluginName, pluginAuthority);
            if(null == receiverRecord){
                Logger.e(TAG,"init fail, DynamicComponentInfo null!");
                return null;
            }
            String className = receiverRecord.componentInfo.name;
            Class clazz;
            //optStartUp模式下加载带_后缀的className
            if(AgilePluginManager.instance().getPlugin(pluginName).isOptStartUp()) {
                // In optStartUp mode the class is loaded through loadClass with an underscore
                // appended to the name; otherwise loadOwnClass is used with the plain name.
                clazz = pluginClassLoader.loadClass(className + "_");
            }else{
                clazz = pluginClassLoader.loadOwnClass(className);
            }
            ContentProvider provider = (ContentProvider)clazz.newInstance();
            // attachInfo binds the provider to the plugin's context rather than this proxy's, and
            // ContentProvider.attachInfo runs the provider's onCreate.
            provider.attachInfo(pluginContext, (ProviderInfo) receiverRecord.componentInfo);
            return provider;
        }catch (Exception e){
            Logger.e(TAG,"provider init fail: " , e);
            return null;
        }
    }

    @Override
    public boolean onCreate() {
        // Nothing is loaded here; plugin providers are created lazily on the first call that names
        // them.
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection,
                      String[] selectionArgs) {
        ProviderRoute providerRoute = this.resolveTarget(uri);
        if (providerRoute != null) {
            return providerRoute.provider.delete(providerRoute.uri, selection, selectionArgs);
        }
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        ProviderRoute providerRoute = this.resolveTarget(uri);
        if (providerRoute != null) {
            return providerRoute.provider.getType(providerRoute.uri);
        }
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ProviderRoute providerRoute = this.resolveTarget(uri);
        if (providerRoute != null) {
            return providerRoute.provider.insert(providerRoute.uri, values);
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        ProviderRoute providerRoute = this.resolveTarget(uri);
        if (providerRoute != null) {
            return providerRoute.provider.query(providerRoute.uri, projection, selection, selectionArgs,
                    sortOrder);
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        ProviderRoute providerRoute = this.resolveTarget(uri);
        if (providerRoute != null) {
            return providerRoute.provider.update(providerRoute.uri, values, selection, selectionArgs);
        }
        return 0;
    }
}
