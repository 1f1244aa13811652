package com.calbetra.agileplugin.runtime;

import dalvik.system.DexClassLoader;

/**
 * Class loader of one plugin: the dex of the plugin apk, with the host's class loader as parent.
 * Lookup is parent-first, so classes shared with the host come from the host. Where the apk has
 * no loadable dex (a plugin whose classes ship on the host class path) every class comes from the
 * parent.
 */
public class PluginClassLoader extends DexClassLoader {
    private final String mDexPath;

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
        mDexPath = dexPath;
    }

    /**
     * Loads the plugin's own copy of a class, without asking the parent first. A class the plugin
     * dex does not hold comes from the parent.
     */
    public Class<?> loadOwnClass(String name) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> clazz = findLoadedClass(name);
            if (clazz != null) {
                return clazz;
            }
            try {
                return findClass(name);
            } catch (ClassNotFoundException e) {
                return loadClass(name);
            }
        }
    }

    @Override
    public String toString() {
        return "PluginClassLoader[" + mDexPath + "]";
    }
}
