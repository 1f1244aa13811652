/*
 * Stand-in for fastjson's JSONObject (the maker's library, not used here): a map of JSON
 * values with typed getters; written out through Gson (see JSON).
 */
package com.alibaba.fastjson;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class JSONObject extends JSON implements Map<String, Object> {

    private final Map<String, Object> map;

    public JSONObject() {
        // Keeps insertion order, unlike fastjson's no-argument JSONObject, which is backed by a
        // HashMap that does not.
        this.map = new LinkedHashMap<>();
    }

    public JSONObject(Map<String, Object> map) {
        this.map = map == null ? new HashMap<>() : map;
    }

    public Map<String, Object> getInnerMap() {
        return map;
    }

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value instanceof JSON ? ((JSON) value).toJSONString() : value.toString();
    }

    public Integer getInteger(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        String text = value.toString().trim();
        // Text such as "null" throws NumberFormatException here, and so does getLong below, where
        // fastjson's typed getters give null for "null" as they do for empty text.
        return text.isEmpty() ? null : (int) Double.parseDouble(text);
    }

    public int getIntValue(String key) {
        Integer value = getInteger(key);
        return value == null ? 0 : value;
    }

    public Long getLong(String key) {
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        return text.isEmpty() ? null : (long) Double.parseDouble(text);
    }

    public long getLongValue(String key) {
        Long value = getLong(key);
        return value == null ? 0L : value;
    }

    public Boolean getBoolean(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        // Any other text gives false here, where fastjson throws a JSONException for text it
        // cannot read as a boolean.
        return "true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString());
    }

    public boolean getBooleanValue(String key) {
        Boolean value = getBoolean(key);
        return value != null && value;
    }

    public Double getDouble(String key) {
        Object value = map.get(key);
        if (value == null) {
            return null;
        }
        // Empty text throws NumberFormatException here, where fastjson gives null.
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        if (value instanceof String) {
            return parseObject((String) value);
        }
        return value instanceof Map && !(value instanceof JSONObject) ? new JSONObject(castMap(value)) : (JSONObject) cast(value, JSONObject.class);
    }

    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        if (value instanceof String) {
            return (JSONArray) parse((String) value);
        }
        return value instanceof java.util.List && !(value instanceof JSONArray) ? new JSONArray((java.util.List<Object>) value) : (JSONArray) value;
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return cast(map.get(key), clazz);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    @Override public int size() { return map.size(); }
    @Override public boolean isEmpty() { return map.isEmpty(); }
    @Override public boolean containsKey(Object key) { return map.containsKey(key); }
    @Override public boolean containsValue(Object value) { return map.containsValue(value); }
    @Override public Object get(Object key) { return map.get(key); }
    @Override public Object put(String key, Object value) { return map.put(key, value); }
    @Override public Object remove(Object key) { return map.remove(key); }
    @Override public void putAll(Map<? extends String, ?> m) { map.putAll(m); }
    @Override public void clear() { map.clear(); }
    @Override public Set<String> keySet() { return map.keySet(); }
    @Override public Collection<Object> values() { return map.values(); }
    @Override public Set<Entry<String, Object>> entrySet() { return map.entrySet(); }
    @Override public boolean equals(Object o) { return map.equals(o); }
    @Override public int hashCode() { return map.hashCode(); }
}
