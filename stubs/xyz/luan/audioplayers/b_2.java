// Stand-in for the audioplayers Flutter plug-in's registration class (shipped under this
// obfuscated name). No audio here: it keeps the context and messenger it was registered with.
package xyz.luan.audioplayers;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

public class b_2 {

    static Context context;
    static BinaryMessenger messenger;

    public static void a(Context ctx, BinaryMessenger binaryMessenger) {
        context = ctx;
        messenger = binaryMessenger;
    }
}
