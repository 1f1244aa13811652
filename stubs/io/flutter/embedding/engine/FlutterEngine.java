// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterEngine: runs no Dart. It
// holds the messenger on which channels are bound, the plug-in registry and the texture registry.
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;

import java.util.concurrent.atomic.AtomicLong;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.view.TextureRegistry;

/**
 * Gives every plug-in one binding built from this engine's messenger, texture registry and asset
 * resolver; unlike the library engine, constructing it starts no native engine.
 */
public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final TextureRegistry renderer = new Textures();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), this, dartExecutor, renderer, new Assets()));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    /** Dart assets are packed under flutter_assets/, a package's under packages/<name>/. */
    private static final class Assets implements FlutterPlugin.FlutterAssets {
        @Override
        public String getAssetFilePathByName(String assetFileName) {
            return "flutter_assets/" + assetFileName;
        }

        @Override
        public String getAssetFilePathByName(String assetFileName, String packageName) {
            return getAssetFilePathByName("packages/" + packageName + "/" + assetFileName);
        }
    }

    /** Each texture gets the next id; its SurfaceTexture is made when first asked for. */
    private static final class Textures implements TextureRegistry {
        private final AtomicLong nextId = new AtomicLong();

        @Override
        public SurfaceTextureEntry createSurfaceTexture() {
            final long id = nextId.getAndIncrement();
            return new SurfaceTextureEntry() {
                private SurfaceTexture texture;

                @Override
                public synchronized SurfaceTexture surfaceTexture() {
                    if (texture == null) {
                        // Made on first request, with the entry id as its texture name; the
                        // library makes it when the entry is created, from name 0, detached from
                        // GL.
                        texture = new SurfaceTexture((int) id);
                    }
                    return texture;
                }

                @Override
                public long id() {
                    return id;
                }

                @Override
                public synchronized void release() {
                    if (texture != null) {
                        texture.release();
                        texture = null;
                    }
                }
            };
        }
    }
}
