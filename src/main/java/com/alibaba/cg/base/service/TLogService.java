/*
 * Each public method here only picks a level letter ("I", "T", "W" or "E") and may add a stack
 * trace, then calls one synchronized writer. The writer sends the line to logcat first and then
 * appends it to the log file, opening and closing the file on every call.
 */
package com.alibaba.cg.base.service;

import android.content.Context;
import android.util.Log;

import com.quatero.cloudgame.service.tlog.CGTlogProtocol;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log of record: each line goes to logcat and is appended, with time, level, module and
 * tag, to files/tlog/tlog.log.
 */
public class TLogService implements CGTlogProtocol {

    private final File logFile;

    public TLogService(Context context) {
        this.logFile = new File(new File(context.getFilesDir(), "tlog"), "tlog.log");
    }

    /**
     * Synchronized on this instance, so callers on several threads each write one whole line in
     * turn to the shared file.
     */
    private synchronized void write(String level, String module, String tag, String msg) {
        // Only "E" maps to Log.ERROR; "W" and "T" appear in logcat as info, though the file keeps
        // their letter. String.valueOf turns a null message into the text "null".
        Log.println(level.equals("E") ? Log.ERROR : Log.INFO, module + "." + tag, String.valueOf(msg));
        File dir = logFile.getParentFile();
        // The tlog directory is made on the first write; if it can't be made, the entry reaches
        // logcat only.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device locale; the pattern gives
        // millisecond precision.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opened in append mode and closed by try-with-resources on each call. A failed write goes
        // to logcat and never reaches the caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + level + " " + module + " " + tag + " " + msg + "\n");
        } catch (IOException e) {
            Log.e("TLogService", "write failed", e);
        }
    }

    @Override
    public void iLog(String tag, String key, String value) {
        write("I", tag, key, value);
    }

    @Override
    public void testLog(String tag, String key, String value) {
        write("T", tag, key, value);
    }

    @Override
    public void printException(Throwable throwable) {
        // A null throwable gives the tag "null" and an empty trace.
        write("E", "exception", throwable == null ? "null" : throwable.getClass().getSimpleName(), Log.getStackTraceString(throwable));
    }

    @Override
    public void iLogTrace(String tag, String key, String value) {
        // new Throwable() is never thrown; it only captures the current stack, so the trace shows
        // who called iLogTrace.
        write("I", tag, key, value + " trace=" + Log.getStackTraceString(new Throwable()));
    }

    @Override
    public void testLogTrace(String tag, String key, String value) {
        write("T", tag, key, value + " trace=" + Log.getStackTraceString(new Throwable()));
    }

    @Override
    public void toInvestigateTomorrow(String tag, String key, String value) {
        write("W", tag, key, value);
    }

    @Override
    public void wakeMeInTheMiddleOfTheNight(String tag, String key, String value) {
        write("E", tag, key, value);
    }
}
