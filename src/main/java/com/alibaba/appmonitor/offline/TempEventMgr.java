package com.alibaba.appmonitor.offline;

import com.alibaba.analytics.core.db.DBMgr;
import com.alibaba.analytics.runtime.AnalyticsManager;
import com.alibaba.appmonitor.model.RegisterRecord;

import java.util.Collections;
import java.util.List;

/**
 * Keeps the registered monitor points in table stat_register_temp, so a point registered in an
 * earlier run is still known.
 */
public class TempEventMgr {

    private static final String WHERE_POINT = "module = ? AND monitor_point = ?";
    private static final TempEventMgr instance = new TempEventMgr();

    public static TempEventMgr getInstance() {
        return instance;
    }

    /**
     * Stores the record in place of an earlier one for the same point.
     */
    public void save(RegisterRecord record) {
        DBMgr db = AnalyticsManager.getInstance().getDbManager();
        if (db == null) {
            return;
        }
        db.delete(RegisterRecord.class, WHERE_POINT, record.getModule(), record.getMonitorPoint());
        db.insert(Collections.singletonList(record));
    }

    public RegisterRecord find(String module, String monitorPoint) {
        DBMgr db = AnalyticsManager.getInstance().getDbManager();
        if (db == null) {
            return null;
        }
        List<RegisterRecord> records = db.find(RegisterRecord.class, WHERE_POINT, null, 1, module, monitorPoint);
        return records.isEmpty() ? null : records.get(0);
    }
}
