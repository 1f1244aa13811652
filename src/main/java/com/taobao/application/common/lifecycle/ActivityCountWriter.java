/*
 * Writes the live activity count into the shared CommonStore under aliveActivityCount.
 */
package com.taobao.application.common.lifecycle;

public class ActivityCountWriter extends BasePreferenceWriter {
    public void setAliveActivityCount(int count) {
        preferences.putInt("aliveActivityCount", count);
    }
}
