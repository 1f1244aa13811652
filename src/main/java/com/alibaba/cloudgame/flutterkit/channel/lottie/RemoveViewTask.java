/*
 * Runs once an animation's duration has passed. It cancels and removes the view only if the view's
 * entry is still listed, so a stale task does nothing.
 */
package com.alibaba.cloudgame.flutterkit.channel.lottie;

class RemoveViewTask implements Runnable {
    final ClearLayout layout;
    final ClearLayout.Entry entry;

    RemoveViewTask(ClearLayout layout, ClearLayout.Entry entry) {
        this.layout = layout;
        this.entry = entry;
    }

    @Override
    public void run() {
        if (layout.entries.remove(entry)) {
            entry.view.cancelAnimation();
            layout.removeView(entry.view);
        }
    }
}
