package com.alibaba.cloudgame;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Accepts the per-core entries "cpu0", "cpu1" ... of /sys/devices/system/cpu, so SystemInfo can
 * count the cores.
 */
class CpuFileFilter implements FileFilter {
    private static final Pattern CPU_NAME = Pattern.compile("cpu[0-9]+");
    /**
     * SystemInfo passes itself; the filter needs nothing from it.
     */
    CpuFileFilter(Object systemInfo) {
    }

    @Override
    public boolean accept(File file) {
        return CPU_NAME.matcher(file.getName()).matches();
    }
}
