/*
 * Keeps a table that assigns plugin components to the host's proxy activities and services. The
 * table lives in a 32 KB memory-mapped file, so all processes of the app see the same assignments.
 * Proxy components are sorted into groups: activities by process and launch mode, services by
 * process. Each list index maps to a fixed record in the file, placed after the slot-lock bytes,
 * with activity records first and service records after them. Acquiring a proxy reuses the record
 * that already holds a component's key, or else takes the first free record, and increments its
 * count. Releasing decrements the count and clears the record at zero.
 */
package com.calbetra.agileplugin.dynamic;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.calbetra.agileplugin.apk.HashUtils;
import com.calbetra.agileplugin.apk.LogTagUtils;
import com.calbetra.agileplugin.log.Logger;
import com.calbetra.agileplugin.storage.PathManager;

import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件组件与宿主代理组件的映射表
 * 通过内存映射文件在各进程间共享，并以文件锁保护读写
 */
public class DynamicMappingTable {
    /**
     * Size of the mapped file in bytes. Acquire and remove refuse any group whose records would
     * end beyond this size.
     */
    private static final int MAX_TABLE_SIZE = 32 * 1024;
    // 每条记录: 1字节引用计数 + 32字节的key
    private static final int RECORD_SIZE = 33;
    private static final String TAG = LogTagUtils.tag("DynamicMappingTable");

    /**
     * start is the first list index of a group, end one past its last index. Acquire and remove
     * scan the end - start records from start.
     */
    static class MappingRange {
        int start;
        int end;
    }
    
    /**
     * Number of one-byte lock slots at the start of the file; each live process keeps an exclusive
     * lock on one of them.
     */
    private int processCount;
    /**
     * This process keeps its slot lock for as long as it runs, so a process that starts later sees
     * a busy slot and does not reset the table.
     */
    private FileLock processLock;
    private FileChannel channel = null;
    private MappedByteBuffer buffer = null;
    /**
     * Proxy activities after sorting; an activity's list index is also its record number in the
     * file.
     */
    private List<ActivityInfo> activities = new ArrayList<ActivityInfo>();
    /**
     * Maps process name + "_" + launch mode to that group's index range in activities.
     */
    private Map<String, MappingRange> activityRanges = new HashMap<String, MappingRange>();
    /**
     * Proxy services after sorting; their record numbers continue after all activity records.
     */
    private List<ServiceInfo> services = new ArrayList<ServiceInfo>();
    private Map<String, MappingRange> serviceRanges = new HashMap<String, MappingRange>();

    /**
     * Bytes reserved at the file start for the slot locks; every record's byte offset is shifted
     * by this amount.
     */
    private int slotAreaSize = 0;

    /**
     * Tries an exclusive one-byte lock on each slot byte. An exception counts the same as a lock
     * held elsewhere. If every slot could be locked, no other process holds the table, so its
     * contents are left over from dead processes and are zeroed. Example with three slots: process
     * A holds byte 0, so process B fails there, skips the reset and keeps byte 1.
     */
    private void acquireSlotLocks() {
        boolean isNeedReset = true;
        // 搜索一个可用的插槽(通过文件锁)
        for (int i = 0; i < processCount; i++) {
            FileLock fileLock = null;
            try {
                fileLock = channel.tryLock(i , 1, false);
            } catch (Exception e) {

            }
            if (null == fileLock) {
                isNeedReset = false;
            } else {
                try {
                    // Only the first slot obtained is kept; every other slot is released at once
                    // so it stays free for other processes.
                    if (null == processLock) {
                        processLock = fileLock;
                    } else {
                        fileLock.release();
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "lock mapping table fail: ", ex);
                }
            }
        }
        Log.e(TAG, "is need reset: " + isNeedReset);
        if (isNeedReset) {
            reset();
        }
    }

    /**
     * Re-sorts the whole list and rebuilds every range in one pass, which expects equal keys to be
     * adjacent after sorting. A new key starts the range [pos, pos+1); a repeated key extends its
     * end. Example: keys a, a, b give a = [0, 2) and b = [2, 3).
     */
    public void addActivities(List<ActivityInfo> informations) {
        activities.addAll(informations);
        Collections.sort(activities, new ActivityInfoComparator(this));
        String lastKey = null;
        int pos = 0;
        for (ActivityInfo activity : activities) {
            String processAndMode = activity.processName + "_" + activity.launchMode;
            if (!processAndMode.equals(lastKey)) {
                MappingRange range = new MappingRange();
                range.start = pos;
                range.end = pos + 1;
                activityRanges.put(processAndMode, range);
                lastKey = processAndMode;
            } else {
                MappingRange range = activityRanges.get(processAndMode);
                if (null != range) {
                    range.end = pos + 1;
                }
            }
            pos++;
        }
    }

    /**
     * Same grouping as addActivities, keyed by process name only.
     */
    public void addServices(List<ServiceInfo> informations) {
        services.addAll(informations);
        Collections.sort(services, new ServiceInfoComparator(this));
        String lastKey = null;
        int pos = 0;
        for (ServiceInfo service : services) {
            if (!service.processName.equals(lastKey)) {
                MappingRange range = new MappingRange();
                range.start = pos;
                range.end = pos + 1;
                serviceRanges.put(service.processName, range);
                lastKey = service.processName;
            } else {
                MappingRange range = serviceRanges.get(service.processName);
                if (null != range) {
                    range.end = pos + 1;
                }
            }
            pos++;
        }
    }

    /**
     * Opens or creates the file under the internal base directory and forces its length to 32 KB.
     * It then maps the whole file read-write and takes a slot lock, which may reset the table.
     */
    public void open(Context context) {
        String dir = PathManager.getInternalInstance(context).getBaseDir();
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(dir + "/dynamic_mapping.mmap", "rw");
            raf.setLength(MAX_TABLE_SIZE);
            channel = raf.getChannel();
            buffer = channel.map(FileChannel.MapMode.READ_WRITE, 0, MAX_TABLE_SIZE);
            acquireSlotLocks();
        } catch (Exception ex) {
            Logger.error(TAG, "init dynamic mapping fail: ", ex);
            // The file is closed only when mapping never succeeded. Once the file is mapped, the
            // channel stays open because acquire and remove lock ranges through it.
            if (null == buffer && null != raf) {
                channel = null;
                try {
                    raf.close();
                } catch (Exception closeEx) {
                    Logger.error(TAG, "close dynamic mapping fail: ", closeEx);
                }
            }
        }
    }

    /**
     * Must be called before open, because acquireSlotLocks loops over processCount slots and every
     * record offset is shifted by slotAreaSize.
     */
    public void setProcessCount(int count) {
        this.processCount = count;
        slotAreaSize += count;
    }

    private static final byte ZERO = 0;

    /**
     * Writes zeros over the whole mapped region, clearing every record's count and key; file locks
     * are not affected.
     */
    public void reset() {
        if (null == buffer) {
            return;
        }
        byte[] zeros = new byte[MAX_TABLE_SIZE];
        Arrays.fill(zeros, ZERO);
        ((Buffer) buffer).position(0);
        buffer.put(zeros);
    }

    /**
     * Finds the record in the group that holds key, then drops one reference from it. The
     * synchronized modifier guards the shared buffer position within this process, and the range
     * lock guards the group against other processes. Example: slotAreaSize 8, offset 0 and range
     * [2, 5) lock bytes 74 to 173. The method returns the list index, not the byte offset, or -1.
     * If open failed, channel is null, and the resulting exception is logged and gives -1.
     */
    private synchronized int removeEntry(int offset, MappingRange range, String key) {
        if (null == range || (offset + range.end) * RECORD_SIZE > MAX_TABLE_SIZE) {
            return -1;
        }

        FileLock fileLock = null;
        try {
            int start = (range.start + offset) * RECORD_SIZE + this.slotAreaSize;
            int length = (range.end - range.start) * RECORD_SIZE;
            try {
                fileLock = channel.lock(start, length, false);
                if (fileLock != null) {
                    ((Buffer) buffer).position(start);
                    byte[] records = new byte[length];
                    buffer.get(records, 0, length);
                    for (int i = 0; i < range.end - range.start; i++) {
                        // A zero count marks a free record, so that record cannot hold the key.
                        if (records[i * RECORD_SIZE] == 0) {
                            continue;
                        }
                        // The key is read as the 32 bytes after the count byte, so a match needs a
                        // key whose bytes are exactly that long.
                        String storedKey = new String(records, i * RECORD_SIZE + 1, RECORD_SIZE - 1);
                        if (key.equals(storedKey)) {
                            int result = range.start + i;
                            ((Buffer) buffer).position((result + offset) * RECORD_SIZE + this.slotAreaSize);
                            byte count = buffer.get();
                            ((Buffer) buffer).position(buffer.position() - 1);
                            // A count of 3 becomes 2. A count of 1 zeroes the whole record, key
                            // included, and the record is free again.
                            if (count <= 1) {
                                byte[] sub = new byte[RECORD_SIZE];
                                Arrays.fill(sub, ZERO);
                                buffer.put(sub);
                            } else {
                                buffer.put((byte) (count - 1));
                            }
                            return result;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.error(TAG, "search mapping table fail, when lock " +
                        "[" + start + ", " + (start + length) + "]", ex);
            }
        } finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception ex) {
                    Logger.error(TAG, "release lock fail: ", ex);
                }
            }
        }
        return -1;
    }

    /**
     * Only standard launch mode (0) is released; other modes return -1, and their references are
     * not decremented here. The key is built the same way acquireActivity builds it, so the same
     * component hashes to the same stored key.
     */
    public int releaseActivityEntry(String pluginName, String className ,String processName, int launchMode) {
        if (launchMode != 0) return -1;
        String processAndMode = processName + "_" + launchMode;
        MappingRange range = activityRanges.get(processAndMode);
        String rawKey = pluginName + "_" + className + "_" + processName + "_" + launchMode;
        String id = HashUtils.md5(rawKey.getBytes());
        return removeEntry(0, range, id);
    }


    /**
     * Hashes plugin id, class name, process and launch mode into the record key. It returns the
     * proxy ActivityInfo at the acquired index, or null when there is no group for this process
     * and mode, the group exceeds the file, or every record holds another key.
     */
    public ActivityInfo acquireActivity(ReceiverRecord receiverRecord, String processName, int launchMode) {
        String processAndMode = processName + "_" + launchMode;
        MappingRange range = activityRanges.get(processAndMode);
        String rawKey = receiverRecord.plugin.pluginId + "_" + receiverRecord.componentInfo.name + "_" + processName + "_" + launchMode;
        String id = HashUtils.md5(rawKey.getBytes());
        int pos = acquireEntry(0, range, id);
        return pos > -1 ? activities.get(pos) : null;
    }

    public ServiceInfo acquireService(ReceiverRecord receiverRecord, String processName) {
        MappingRange range = serviceRanges.get(processName);
        String rawKey = receiverRecord.plugin.pluginId + "_" + receiverRecord.componentInfo.name + "_" + processName;
        String id = HashUtils.md5(rawKey.getBytes());
        // Offset by the number of activities so that service records lie after every activity
        // record.
        int pos = acquireEntry(activities.size(), range, id);
        return pos > -1 ? services.get(pos) : null;
    }

    /**
     * Returns the list index of the record now holding key, or -1. Example with records [X busy,
     * free, K busy]: key K returns the third record and raises its count, while key Y takes the
     * free second record with count 1.
     */
    private synchronized int acquireEntry(int offset, MappingRange range, String key) {
        if (null == range || (offset + range.end) * RECORD_SIZE > MAX_TABLE_SIZE) {
            return -1;
        }

        FileLock fileLock = null;
        try {
            int start = (range.start + offset) * RECORD_SIZE + this.slotAreaSize;
            int length = (range.end - range.start) * RECORD_SIZE;
            try {
                fileLock = channel.lock(start, length, false);
                if (fileLock != null) {
                    ((Buffer) buffer).position(start);
                    byte[] records = new byte[length];
                    buffer.get(records, 0, length);
                    int result = -1;
                    for (int i = 0; i < range.end - range.start; i++) {
                        // The first free record is remembered, but scanning continues, because an
                        // existing record with the same key must win so that one component keeps
                        // one proxy.
                        if (records[i * RECORD_SIZE] == 0) {
                            if (result == -1) {
                                result = range.start + i;
                            }
                            continue;
                        }
                        String storedKey = new String(records, i * RECORD_SIZE + 1, RECORD_SIZE - 1);
                        if (key.equals(storedKey)) {
                            result = range.start + i;
                            break;
                        }
                    }
                    // 没有空闲的记录时不写入
                    if (result == -1) {
                        return -1;
                    }
                    ((Buffer) buffer).position((result + offset) * RECORD_SIZE + this.slotAreaSize);
                    byte count = buffer.get();
                    ((Buffer) buffer).position(buffer.position() - 1);
                    buffer.put((byte) (count + 1));
                    buffer.put(key.getBytes());
                    return result;
                }
            } catch (Exception ex) {
                Logger.error(TAG, "search mapping table fail, when lock " +
                        "[" + start + ", " + (start + length) + "]", ex);
            }
        } finally {
            if (fileLock != null) {
                try {
                    fileLock.release();
                } catch (Exception ex) {
                    Logger.error(TAG, "release lock fail: ", ex);
                }
            }
        }
        return -1;
    }
}
