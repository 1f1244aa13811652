/*
 * Turns monitor events into analytics log records and hands them to LogStoreMgr. reportSingle and
 * reportBatch fill a pooled EventInfo in a fixed order: common args first, then dimension values,
 * then a JSON string holding meta and the event data under the event type's aggregate key.
 * storeEvent and submitEvent wrap an EventInfo in a LogRecord, add it to the store and release it
 * back to ObjectPool. Pooled objects follow a strict acquire, use, release order, because a
 * released object may be handed out again and must not be read afterwards.
 */
package app.monitor.aggregate;

import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.core.store.LogStoreMgr;
import com.alibaba.appmonitor.delegate.LogMeta;
import com.alibaba.appmonitor.event.EventType;
import com.alibaba.appmonitor.event.BaseEvent;
import com.alibaba.appmonitor.event.EventInfo;
import com.alibaba.appmonitor.model.UTDimensionValueSet;
import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.appmonitor.pool.ReuseJSONArray;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EventReporter {

    /**
     * Returns without storing anything when the dimension set has no event id; in that case
     * baseEvent is not released either.
     */
    public static void reportSingle(UTDimensionValueSet utDimensionValueSet, BaseEvent baseEvent) {
        Integer eventId = utDimensionValueSet.getEventId();

        if (eventId == null) {
            return;
        }
        EventType eventType = EventType.getEventType(eventId);

        EventInfo eventInfo = ObjectPool.getInstance().acquire(EventInfo.class);

        // The record's eventId and its EVENTID arg are both fixed at 6699 whatever the dimension
        // set's id is. The set's own id survives only inside the JSON under "_event_id".
        eventInfo.eventId = 6699;
        eventInfo.arg1 = baseEvent.module;
        eventInfo.arg2 = baseEvent.monitorPoint;
        // Order matters: values from build() go in first, so dimension values with the same key
        // replace them.
        eventInfo.args.putAll(com.alibaba.appmonitor.delegate.CommonArgs.build());

        if (utDimensionValueSet.getMap() != null) {
            eventInfo.args.putAll(utDimensionValueSet.getMap());
            // commitDay is removed after both merges, so it never reaches the record, whether it
            // came from the dimensions or from the common args.
            eventInfo.args.remove("commitDay");
        }

        Map<String, Object> dims = new HashMap<String, Object>();
        dims.put("meta", LogMeta.get());
        dims.put("_event_id", eventId);

        ReuseJSONArray dataArray = ObjectPool.getInstance().acquire(ReuseJSONArray.class);
        // The event's data is read before baseEvent is released to the pool below; baseEvent is
        // not used after that.
        dataArray.add(baseEvent.dumpToJSONObject());
        ObjectPool.getInstance().release(baseEvent);
        dims.put("data", dataArray);
        // The key for the JSON string depends on the event type, so the same meta, id and data
        // shape lands under different arg keys for different types.
        eventInfo.args.put(eventType.getAggregateEventArgsKey(), JSON.toJSONString(dims));

        eventInfo.args.put(LogField.EVENTID.toString(), String.valueOf(6699));
        // storeEvent releases eventInfo, so this is its last use here. dataArray is released only
        // after JSON.toJSONString has already copied its contents into the string.
        storeEvent(eventInfo);
        // release
        ObjectPool.getInstance().release(dataArray);
    }

    /**
     * Turns the event into a log record, stores it and returns the event to the pool.
     */
    public static void storeEvent(EventInfo eventInfo) {
        com.alibaba.analytics.core.model.LogRecord utLog = new com.alibaba.analytics.core.model.LogRecord(eventInfo.page,
                String.valueOf(eventInfo.eventId),
                eventInfo.arg1,
                eventInfo.arg2,
                eventInfo.arg3,
                eventInfo.args);
        // The add must come before the release below, because release returns eventInfo to the
        // pool for reuse.
        LogStoreMgr.getInstance().add(utLog);
        ObjectPool.getInstance().release(eventInfo);
    }

    /**
     * Writes one log record per dimension set. A set with no events or no event id is released
     * to the pool and skipped, so it produces no record.
     */
    public static void reportBatch(Map<UTDimensionValueSet, List<BaseEvent>> commitedEventMap) {

        // A fresh StringBuilder pair per entry keeps module and monitor-point names from one
        // dimension set out of the next.
        for (Iterator<Map.Entry<UTDimensionValueSet, List<BaseEvent>>> it = commitedEventMap.entrySet().iterator(); it.hasNext(); ) {
            StringBuilder arg1SB = new StringBuilder();
            StringBuilder arg2SB = new StringBuilder();

            Map.Entry<UTDimensionValueSet, List<BaseEvent>> entry = it.next();
            UTDimensionValueSet dimensionValueSet = entry.getKey();
            List<BaseEvent> baseEvents = entry.getValue();
            // An empty list releases its dimension set and skips it without producing a record.
            // The map entry itself stays in commitedEventMap.
            if (baseEvents.size() == 0) {
                ObjectPool.getInstance().release(dimensionValueSet);
                continue;
            }
            // get event id
            Integer eventId = dimensionValueSet.getEventId();
            if (eventId == null) {
                ObjectPool.getInstance().release(dimensionValueSet);
                continue;
            }
            // get event type
            EventType eventType = EventType.getEventType(eventId);

            EventInfo eventInfo = ObjectPool.getInstance().acquire(EventInfo.class);

            // Unlike reportSingle, the record keeps the dimension set's own event id, and no
            // "_event_id" entry goes into the JSON.
            eventInfo.eventId = eventId;
            eventInfo.args.putAll(com.alibaba.appmonitor.delegate.CommonArgs.build());

            if (dimensionValueSet.getMap() != null) {
                eventInfo.args.putAll(dimensionValueSet.getMap());
                eventInfo.args.remove("commitDay");
            }

            Map<String, Object> dims = new HashMap<String, Object>();
            dims.put("meta", LogMeta.get());

            // collect the data of every event and join the module / monitor point names
            ReuseJSONArray dataArray = ObjectPool.getInstance().acquire(ReuseJSONArray.class);
            // The counter only decides whether a comma goes before the next name. For example,
            // modules m1, m2 with points p1, p2 give arg1 "m1,m2" and arg2 "p1,p2".
            int clickbaseEventsCount = 0;
            for (BaseEvent baseEvent : baseEvents) {
                dataArray.add(baseEvent.dumpToJSONObject());
                if (clickbaseEventsCount == 0) {
                    arg1SB.append(baseEvent.module);
                    arg2SB.append(baseEvent.monitorPoint);
                } else {
                    arg1SB.append(",").append(baseEvent.module);
                    arg2SB.append(",").append(baseEvent.monitorPoint);
                }
                clickbaseEventsCount++;
                // Each event is released right after its data and names are copied out, so once
                // the loop ends the caller's list holds only released objects.
                ObjectPool.getInstance().release(baseEvent);
            }

            dims.put("data", dataArray);

            eventInfo.args.put(eventType.getAggregateEventArgsKey(), JSON.toJSONString(dims));

            String module = arg1SB.toString();
            String measureValue = arg2SB.toString();
            // The joined names go both into args as ARG1 and ARG2 entries and into the arg1 and
            // arg2 fields that storeEvent passes to the LogRecord.
            eventInfo.args.put(LogField.ARG1.toString(), module);
            eventInfo.args.put(LogField.ARG2.toString(), measureValue);

            eventInfo.arg1 = module;
            eventInfo.arg2 = measureValue;

            //change event to log
            storeEvent(eventInfo);
            // release
            ObjectPool.getInstance().release(dataArray);
            // Every path through the loop, whether skipped or stored, releases the dimension set
            // once. This release comes after its map was already copied into args.
            ObjectPool.getInstance().release(dimensionValueSet);
        }
    }

    /**
     * Does the same conversion as storeEvent but returns quietly for a null event, so callers may
     * pass an EventInfo that might be missing.
     */
    public static void submitEvent(EventInfo eventInfo) {
        if (eventInfo == null) {
            return;
        }
        com.alibaba.analytics.core.model.LogRecord utLog = new com.alibaba.analytics.core.model.LogRecord(eventInfo.page,
                String.valueOf(eventInfo.eventId),
                eventInfo.arg1,
                eventInfo.arg2,
                eventInfo.arg3,
                eventInfo.args);
        LogStoreMgr.getInstance().add(utLog);
        ObjectPool.getInstance().release(eventInfo);
    }
}
