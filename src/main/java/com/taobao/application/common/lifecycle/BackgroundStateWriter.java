/*
 * Records the isInBackground and isFullInBackground flags as booleans in the shared CommonStore
 * through the inherited preferences field.
 */
package com.taobao.application.common.lifecycle;

public class BackgroundStateWriter extends BasePreferenceWriter {
    public void setInBackground(boolean inBackground) {
        preferences.putBoolean("isInBackground", inBackground);
    }

    public void setFullInBackground(boolean fullInBackground) {
        preferences.putBoolean("isFullInBackground", fullInBackground);
    }
}
