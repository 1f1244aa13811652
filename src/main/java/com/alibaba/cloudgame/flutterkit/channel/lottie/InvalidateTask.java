/*
 * Posted by ClearLayout.invalidateEntries to redraw one entry's view on the main looper after a
 * point is appended.
 */
package com.alibaba.cloudgame.flutterkit.channel.lottie;

class InvalidateTask implements Runnable {
    final ClearLayout layout;
    final ClearLayout.Entry entry;

    InvalidateTask(ClearLayout layout, ClearLayout.Entry entry) {
        this.layout = layout;
        this.entry = entry;
    }

    @Override
    public void run() {
        entry.view.invalidate();
    }
}
