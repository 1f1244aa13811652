/*
 * Collects per-task timing records and reports them as dimension values to one AppMonitor stat
 * point. AppTask stores a record through register; commit later reports every stored record, and
 * report sends a single record immediately. Either report path first registers the monitor point's
 * dimension set, once per process. The string constants give task names that callers can use as
 * keys.
 */
package com.alibaba.cg.base.tasks.base;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.quatero.cloudgame.widget.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskMonitor {
    private static final String MODULE = "cloudgame_ott_task";
    private static final String MONITOR_POINT = "task_load";
    private static final String taskNameKey = "task_name";
    private static final String taskTimeKey = "task_time";
    private static final String taskProcessKey = "task_process";
    private static final String taskThreadKey = "task_thread";
    private static final String monitorIdKey = "monitor_id";
    private static final String currentTimeKey = "current_time";
    private static final String extraInfoKey = "extra_info";
    private static final String mainProcessValue = "main";
    private static final String channelProcessValue = "channel";
    private static final String mainThreadValue = "main_thread";
    private static final String workThreadValue = "work_thread";
    /**
     * Set once the monitor point's dimensions have been registered, so later reports skip
     * registration.
     */
    private static boolean mRegistered = false;//监控点是否注册过
    public static final String TAG = "b";

    /**
     * Keyed by task name, so a second register for the same name replaces the earlier record;
     * ConcurrentHashMap rejects null keys and values.
     */
    private static final Map<String, TaskRecord> taskRecords = new ConcurrentHashMap<>();

    /**
     * Task-name keys for register and report.
     */
    public static final String APP_INIT = "AppInit";
    public static final String SECURITY = "Security";
    public static final String FLUTTER = "Flutter";
    public static final String BUSINESS = "Business";
    public static final String NAV_PREPROCESSOR = "NavPreprocessor";
    public static final String UT = "UT";
    public static final String MTOP = "MTOP";
    public static final String ORANGE = "Orange";
    public static final String CRASH_REPORTER = "CrashReporter";
    public static final String ONLINE_MONITOR = "OnlineMonitor";
    public static final String WIND_VANE = "WindVane";
    public static final String PHENIX = "Phenix";
    public static final String UPDATE = "Update";
    public static final String ACCS = "Accs";
    public static final String TLOG = "TLog";
    public static final String LOGIN = "Login";
    public static final String PROTOCOL = "Protocol";
    public static final String CHANNEL_ID = "ChannelId";
    public static final String UPLOAD = "Upload";
    public static final String WEBVIEW = "Webview";

    /**
     * 注册task
     *
     * @param TaskName   任务名字
     * @param taskRecord 任务记录
     */
    public static void register(@NonNull String TaskName, @NonNull TaskRecord taskRecord) {
        // Only stores the record; nothing is sent until commit is called.
        taskRecords.put(TaskName, taskRecord);
    }

    /**
     * Sends one record straight away without storing it in taskRecords.
     */
    public static void report(String TaskName, TaskRecord taskRecord) {
        if (!mRegistered) {
            registerMonitorPoint();
            mRegistered = true;
        }

        commitTask(TaskName, taskRecord);
    }

    /**
     * Maps a record to dimension values, all as strings. Example: taskTime 120 on a worker thread
     * of the main process gives task_time "120", task_process "main", task_thread "work_thread".
     */
    private static void commitTask(String TaskName, TaskRecord taskRecord) {

        try {
            // An empty name or null record is dropped without a log line; any Exception thrown
            // below is also discarded.
            if (TextUtils.isEmpty(TaskName) || taskRecord == null) {
                return;
            }

            DimensionValueSet dSet = DimensionValueSet.create();
            dSet.setValue(taskNameKey, TaskName);
            dSet.setValue(taskTimeKey, String.valueOf(taskRecord.getTaskTime()));
            dSet.setValue(taskProcessKey,
                    taskRecord.isMainProcess() ? mainProcessValue : channelProcessValue);
            dSet.setValue(taskThreadKey,
                    taskRecord.isMainThread() ? mainThreadValue : workThreadValue);
            // The start time is reported under the current_time dimension.
            dSet.setValue(currentTimeKey, String.valueOf(taskRecord.getStartTime()));
            dSet.setValue(extraInfoKey, taskRecord.getExtraInfo());
            AppMonitor.Stat.commit(MODULE, MONITOR_POINT, dSet, null);

            logTask(TaskName, taskRecord);
        } catch (Exception e) {}

    }

    /**
     * 上报所有task
     */
    public static void commit() {
        // Same one-time registration as report, so commit also works as the first reporting call.
        if (!mRegistered) {
            registerMonitorPoint();
            mRegistered = true;
        }

        // Records stay in the map after reporting, so calling commit twice sends them twice.
        for (Map.Entry<String, TaskRecord> entry : taskRecords.entrySet()) {
            if (entry != null) {
                commitTask(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Fluent holder for one task's timing; each setter returns this so calls can be chained.
     */
    public static class TaskRecord {
        private long taskTime;
        private long startTime;
        /**
         * Both flags start as true, so a record built without their setters reports the main
         * process and the main thread.
         */
        private boolean mIsMainProcess = true;
        private boolean mainThread = true;

        private String mExtraInfo = "";

        public TaskRecord setMainProcess(boolean isMainProcess) {
            mIsMainProcess = isMainProcess;
            return this;
        }

        public boolean isMainProcess() {
            return mIsMainProcess;
        }

        public TaskRecord setMainThread(boolean isMainThread) {
            mainThread = isMainThread;
            return this;
        }

        public TaskRecord setExtraInfo(String info) {
            mExtraInfo = info;
            return this;
        }

        public String getExtraInfo() {
            return mExtraInfo;
        }

        public boolean isMainThread() {
            return mainThread;
        }

        public TaskRecord setStartTime(long time) {
            startTime = time;
            return this;
        }

        public long getStartTime() {
            return startTime;
        }

        public TaskRecord setTaskTime(long time) {
            taskTime = time;
            return this;
        }

        public long getTaskTime() {
            return taskTime;
        }
    }

    private static void logTask(String TaskName, TaskRecord taskRecord) {

        // Reads the record's fields directly, which is possible because TaskRecord is nested in
        // this class.
        String m = "task begin=" + TaskName + ",taskTime=" + taskRecord.taskTime
                + ",taskStartTime="
                + taskRecord.startTime + ",isMainProcess=" + taskRecord.mIsMainProcess
                + ",isMainThread="
                + taskRecord.mainThread + ",extraInfo=" + taskRecord.mExtraInfo;
        LogUtil.loge(TAG, m);
    }

    /**
     * Declares the seven dimension names; registered with null for the measure set.
     */
    private synchronized static void registerMonitorPoint() {
        DimensionSet dem = DimensionSet.create();
        dem.addDimension(taskNameKey);
        dem.addDimension(taskTimeKey);
        dem.addDimension(taskProcessKey);
        dem.addDimension(taskThreadKey);
        dem.addDimension(monitorIdKey);
        dem.addDimension(currentTimeKey);
        dem.addDimension(extraInfoKey);
        AppMonitor.register(MODULE, MONITOR_POINT, null, dem);
    }

}
