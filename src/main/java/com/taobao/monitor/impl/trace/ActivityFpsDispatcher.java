/*
 * Fans three frame-rate events out to every registered listener: a frame rate reading, a jank
 * count and a level. Each method wraps its value in its own ListenerCaller, and the value reaches
 * listeners unchanged on the thread that called the method.
 */
package com.taobao.monitor.impl.trace;

public class ActivityFpsDispatcher extends TraceDispatcher<ActivityFpsDispatcher.ActivityFpsListener> {
    public interface ActivityFpsListener {
        void onFps(int fps);

        void onJank(int jankCount);

        void onFpsLevel(int level);
    }

    public void onFps(final int fps) {
        dispatch(new ListenerCaller<ActivityFpsListener>() {
            @Override
            public void callListener(ActivityFpsListener listener) {
                listener.onFps(fps);
            }
        });
    }

    /**
     * The public method is named onJankCount, but listeners receive the call as onJank.
     */
    public void onJankCount(final int jankCount) {
        dispatch(new ListenerCaller<ActivityFpsListener>() {
            @Override
            public void callListener(ActivityFpsListener listener) {
                listener.onJank(jankCount);
            }
        });
    }

    /**
     * level is 0 to 3, rising as the frame rate falls (see FPSCollector).
     */
    public void onFpsLevel(final int level) {
        dispatch(new ListenerCaller<ActivityFpsListener>() {
            @Override
            public void callListener(ActivityFpsListener listener) {
                listener.onFpsLevel(level);
            }
        });
    }
}
