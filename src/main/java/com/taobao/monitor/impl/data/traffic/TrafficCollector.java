/*
 * Reads this app's uid-wide received and transmitted byte counts from TrafficStats. The static
 * initializer takes a first reading. If either count is negative, which the platform returns when
 * the kernel lacks support, later calls skip the refresh and return those initial values.
 */
package com.taobao.monitor.impl.data.traffic;

import android.net.TrafficStats;

public class TrafficCollector {

    private static int appUid = -1;

    /**
     * Index 0 is received bytes and index 1 is transmitted bytes. The same array is returned and
     * overwritten on every call, so callers must copy it to keep a snapshot.
     */
    private static long[] trafficBytes = new long[2];

    private TrafficCollector() {
    }

    private static boolean trafficSupported = false;

    static {
        //内核不支持则返回-1
        appUid = android.os.Process.myUid();
        trafficBytes[0] = TrafficStats.getUidRxBytes(appUid);//uid对应的应用程序下载的流量
        trafficBytes[1] = TrafficStats.getUidTxBytes(appUid);//uid对应的应用程序上传的流量
        trafficSupported = trafficBytes[0] >= 0 && trafficBytes[1] >= 0;
    }

    public static long[] getTrafficBytes(){
        // The uid check also skips refreshing for uid 0.
        if(trafficSupported && appUid > 0) {
            trafficBytes[0] = TrafficStats.getUidRxBytes(appUid);
            trafficBytes[1] = TrafficStats.getUidTxBytes(appUid);
        }
        return trafficBytes;
    }

}
