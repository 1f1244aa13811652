// Stand-in for Lottie's com.airbnb.lottie.LottieAnimationView: renders nothing. It loads the
// animation JSON (from the app's assets or a stream) and keeps it with the repeat count and
// whether it plays.
package com.airbnb.lottie;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LottieAnimationView extends ImageView {

    private static final String TAG = "LottieAnimationView";

    private String animationJson;
    private int repeatCount;
    private boolean animating;

    public LottieAnimationView(Context context) {
        super(context);
    }

    /** Loads the animation from an asset path; a missing asset leaves no animation. */
    public void setAnimation(String assetName) {
        try {
            setAnimation(getContext().getAssets().open(assetName), assetName);
        } catch (IOException e) {
            Log.e(TAG, "Unable to open asset " + assetName, e);
            animationJson = null;
        }
    }

    /** Reads the animation JSON from the stream and closes it. */
    public void setAnimation(InputStream stream, String cacheKey) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            animationJson = out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "Unable to read animation " + cacheKey, e);
            animationJson = null;
        } finally {
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    public void playAnimation() {
        animating = animationJson != null;
    }

    public void cancelAnimation() {
        animating = false;
    }

    public boolean isAnimating() {
        return animating;
    }
}
