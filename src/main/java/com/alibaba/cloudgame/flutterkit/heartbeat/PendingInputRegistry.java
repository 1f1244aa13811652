/*
 * A list of string ids shared through a lazily created singleton. add ignores an id that is
 * already stored, so each id appears at most once, and remove drops the matching entry.
 */
package com.alibaba.cloudgame.flutterkit.heartbeat;

import java.util.ArrayList;

public class PendingInputRegistry {
    private final ArrayList<String> mList;

    public PendingInputRegistry() {
        mList = new ArrayList<>();
    }

    public static PendingInputRegistry getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void clear() {
        mList.clear();
    }

    public void add(String id) {
        if (!mList.contains(id)) {
            mList.add(id);
        }
    }

    public void remove(String id) {
        mList.remove(id);
    }

    private static class SingletonHolder {
        private static final PendingInputRegistry INSTANCE = new PendingInputRegistry();
    }
}
