package com.calbetra.agileplugin.dynamic;

import android.content.pm.ServiceInfo;

import java.util.Comparator;

/**
 * Orders proxy services by process, then name, so each process group of the mapping table is one
 * run of the list.
 */
class ServiceInfoComparator implements Comparator<ServiceInfo> {

    ServiceInfoComparator(DynamicMappingTable table) {
    }

    @Override
    public int compare(ServiceInfo a, ServiceInfo b) {
        int ret = String.valueOf(a.processName).compareTo(String.valueOf(b.processName));
        if (ret != 0) {
            return ret;
        }
        return a.name.compareTo(b.name);
    }
}
