/*
 * Keeps one open batch per app key and URL. Each Batch gathers record strings by event id and
 * tracks their count and character size. getParams turns each group into the JSON-array text that
 * RequestEncoder pastes in. Nothing here synchronizes.
 */
package com.alibaba.motu.tbrest.data;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Open batches, one per app key and URL.
 */
public class BatchStore {

    private final Map<String, Batch> batches = new LinkedHashMap<String, Batch>();

    public Batch getOrCreate(String appKey, String url) {
        // A null app key or URL is written as "null", so null and the text "null" share one batch.
        String key = appKey + "|" + url;
        Batch batch = batches.get(key);
        if (batch == null) {
            batch = new Batch(appKey, url);
            batches.put(key, batch);
        }
        return batch;
    }

    public void remove(String appKey, String url) {
        batches.remove(appKey + "|" + url);
    }

    /**
     * Returns the live map, not a copy, so changes made through it change the store.
     */
    public Map<String, Batch> getAll() {
        return batches;
    }

    public void clear() {
        batches.clear();
    }

    /**
     * Records of one batch, grouped by event id; each group's params value is a JSON array of
     * the records.
     */
    public static class Batch {
        private final String appKey;
        private final String url;
        private final Map<String, StringBuilder> data = new LinkedHashMap<String, StringBuilder>();
        private int count;
        private int size;

        Batch(String appKey, String url) {
            this.appKey = appKey;
            this.url = url;
        }

        /**
         * A comma goes before every record but the first of its group, so a group reads r1,r2,r3
         * and only needs brackets.
         */
        public void addData(String eventId, String record) {
            StringBuilder group = data.get(eventId);
            if (group == null) {
                group = new StringBuilder();
                data.put(eventId, group);
            } else {
                group.append(',');
            }
            group.append(record);
            count++;
            // size adds only the records' char lengths, without commas, brackets or keys, and
            // counts chars, not UTF-8 bytes.
            size += record.length();
        }

        public int dataSize() {
            return size;
        }

        public int getCount() {
            return count;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getUrl() {
            return url;
        }

        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<String, String>();
            for (Map.Entry<String, StringBuilder> entry : data.entrySet()) {
                // Each group becomes "[r1,r2]". The result is a HashMap, so group order in the
                // body need not follow insertion order.
                params.put(entry.getKey(), "[" + entry.getValue() + "]");
            }
            return params;
        }
    }
}
