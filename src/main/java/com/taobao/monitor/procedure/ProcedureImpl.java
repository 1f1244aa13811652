/*
 * Every public method is synchronized on the procedure, so threads may call it concurrently. Adds
 * to events, properties and stages take effect only until end() first runs. begin() records a
 * start stage and the current speed flag. end() records an end stage, turns the stage list into a
 * name-to-time map, hands that map to the parent, and builds the JSON when uploading.
 */
package com.taobao.monitor.procedure;

import com.taobao.monitor.common.MonitorSwitches;
import com.taobao.monitor.common.util.Clock;
import com.taobao.monitor.logger.LoggerProxy;
import com.taobao.monitor.procedure.model.ProcedureData;
import com.taobao.monitor.procedure.model.ProcedureEvent;
import com.taobao.monitor.procedure.model.ProcedureKey;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records a procedure's properties, events and stages (the first time of each stage name counts).
 * On end, an uploaded procedure is written as JSON through LoggerProxy, and a parent that needs
 * stats gets the stages as one event.
 */
class ProcedureImpl implements IProcedure {
    private static final String TAG = "Procedure";

    private final String topic;
    private final ProcedureConfig config;
    private final ProcedureData data;
    /**
     * Kept in arrival order, which is the order of the JSON events array.
     */
    private final List<ProcedureEvent> events = new ArrayList<>();
    /**
     * stage() adds a key only when contains() finds no equal one, so ProcedureKey's equality
     * decides what counts as a duplicate.
     */
    private final List<ProcedureKey> stages = new ArrayList<>();
    /**
     * Set once by end(). Afterwards event, addProperty and stage are ignored, and a second end()
     * returns at once.
     */
    private boolean ended = false;

    ProcedureImpl(String topic, ProcedureConfig config) {
        this.topic = topic;
        this.config = config;
        // Properties start empty and grow through putProperty.
        this.data = new ProcedureData(topic, new HashMap<String, Object>());
    }

    @Override
    public synchronized IProcedure begin() {
        stage("procedureStartTime", Clock.currentTimeMillis());
        data.putProperty("speedFlag", ProcedureConstants.speedFlag);
        return this;
    }

    @Override
    public synchronized IProcedure event(String name, Map<String, Object> properties) {
        if (!ended) {
            // With the switch on, a non-null map is copied, so later changes by the caller do not
            // reach the stored event. Otherwise the caller's own map is kept, and null stays null.
            Map<String, Object> kept = MonitorSwitches.needProcedureParamMapCopy && properties != null
                    ? new HashMap<>(properties) : properties;
            events.add(new ProcedureEvent(name, kept));
        }
        return this;
    }

    @Override
    public synchronized IProcedure addProperty(String key, Object value) {
        if (!ended) {
            data.putProperty(key, value);
        }
        return this;
    }

    @Override
    public synchronized IProcedure stage(String name, long timestamp) {
        ProcedureKey key = new ProcedureKey(name, timestamp);
        if (!ended && !stages.contains(key)) {
            stages.add(key);
        }
        return this;
    }

    @Override
    public synchronized IProcedure end() {
        if (ended) {
            return this;
        }
        // Recorded before ended is set, because stage() ignores calls once ended is true.
        stage("procedureEndTime", Clock.currentTimeMillis());
        ended = true;
        // If two stage keys share a name, the later one in the list wins in this map.
        Map<String, Object> stageTimes = new HashMap<>();
        for (ProcedureKey key : stages) {
            stageTimes.put(key.name(), key.timestamp());
        }
        // The parent gets the map as an event named after this topic before the upload starts, so
        // a JSON failure below cannot stop it.
        if (config.parent != null && config.parentNeedStats) {
            config.parent.event(topic, stageTimes);
        }
        if (config.upload) {
            try {
                JSONArray eventArray = new JSONArray();
                for (ProcedureEvent event : events) {
                    JSONObject item = new JSONObject();
                    item.put("name", event.name());
                    item.put("timestamp", event.timestamp());
                    // An event without properties gets no properties key at all, rather than an
                    // empty object.
                    if (event.properties() != null) {
                        item.put("properties", new JSONObject(event.properties()));
                    }
                    eventArray.put(item);
                }
                JSONObject json = new JSONObject();
                json.put("topic", topic);
                json.put("properties", new JSONObject(data.properties()));
                json.put("stages", new JSONObject(stageTimes));
                json.put("events", eventArray);
                LoggerProxy.log(TAG, json);
            } catch (Exception e) {
                LoggerProxy.log(TAG, "end", e);
            }
        }
        return this;
    }
}
