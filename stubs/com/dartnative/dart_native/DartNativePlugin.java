// Stand-in for the dart_native Flutter plug-in: keeps the native library path it is given.
package com.dartnative.dart_native;

public class DartNativePlugin {

    private static String soPath;

    public static void setSoPath(String path) {
        soPath = path;
    }
}
