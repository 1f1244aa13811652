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

    public void onJankCount(final int jankCount) {
        dispatch(new ListenerCaller<ActivityFpsListener>() {
            @Override
            public void callListener(ActivityFpsListener listener) {
                listener.onJank(jankCount);
            }
        });
    }
}
