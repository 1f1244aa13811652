// Stand-in for the UC Apollo media SDK's com.uc.apollo.preload.PreloadListener: told how a preload
// of one video goes.
package com.uc.apollo.preload;

public interface PreloadListener {

    void onInfo(String productId, int what, int extra);
}
