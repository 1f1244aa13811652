package com.calbetra.agileplugin.dynamic;

import android.content.pm.ActivityInfo;

import java.util.Comparator;

/**
 * Orders proxy activities by process, then launch mode, then name, so each (process, launch
 * mode) group of the mapping table is one run of the list.
 */
class ActivityInfoComparator implements Comparator<ActivityInfo> {

    ActivityInfoComparator(DynamicMappingTable table) {
    }

    @Override
    public int compare(ActivityInfo a, ActivityInfo b) {
        int ret = String.valueOf(a.processName).compareTo(String.valueOf(b.processName));
        if (ret != 0) {
            return ret;
        }
        ret = Integer.compare(a.launchMode, b.launchMode);
        if (ret != 0) {
            return ret;
        }
        return a.name.compareTo(b.name);
    }
}
