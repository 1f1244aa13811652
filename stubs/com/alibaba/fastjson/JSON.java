/*
 * Stand-in for fastjson's JSON (the maker's library, not used here). The parsing and writing is
 * handed on to Gson; parsed objects and arrays come back as JSONObject / JSONArray with whole
 * numbers as Integer or Long and fractions as BigDecimal.
 */
package com.alibaba.fastjson;

import com.alibaba.fastjson.annotation.JSONField;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Imitates fastjson's JSON by handing all parsing and writing to one shared Gson. parse builds
 * JSONObject, JSONArray, Boolean, String and numbers from the tree: whole numbers become Integer,
 * Long or BigInteger by bit length, and any number with a point or exponent becomes BigDecimal.
 * For example, 2147483648 has bit length 32, so it becomes a Long. Unlike fastjson, which reads
 * beans through their getters, Gson here reads and writes fields directly, named by their
 * JSONField name when that name is not empty.
 */
public abstract class JSON {

    /** A fraction read into an int is cut towards zero, a numeric string is read as its number. */
    private static final TypeAdapter<Integer> INT = new TypeAdapter<Integer>() {
        @Override
        public void write(JsonWriter out, Integer value) throws IOException {
            out.value(value);
        }

        @Override
        public Integer read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new BigDecimal(in.nextString()).intValue();
        }
    };

    /** Private fields of framework types (a MotionEvent in a bean) are no properties. */
    private static final ExclusionStrategy FRAMEWORK_PRIVATE = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return !f.hasModifier(Modifier.PUBLIC) && f.getDeclaringClass().getName().matches("(java|javax|android)\\..*");
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    };

    static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .registerTypeAdapter(int.class, INT)
            .registerTypeAdapter(Integer.class, INT)
            .setExclusionStrategies(FRAMEWORK_PRIVATE)
            .setObjectToNumberStrategy(in -> toNumber(in.nextString()))
            .setFieldNamingStrategy(field -> {
                JSONField named = field.getAnnotation(JSONField.class);
                return named != null && !named.name().isEmpty() ? named.name() : field.getName();
            })
            .create();

    public static JSONObject parseObject(String text) {
        Object value = parse(text);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T parseObject(String text, Type type) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        if (type instanceof Class && Map.class.isAssignableFrom((Class<?>) type)) {
            JSONObject object = parseObject(text);
            if (object == null || type == JSONObject.class || ((Class<?>) type).isInterface()) {
                return (T) object;
            }
            try {
                Map<String, Object> map = (Map<String, Object>) ((Class<?>) type).getDeclaredConstructor().newInstance();
                map.putAll(object);
                return (T) map;
            } catch (ReflectiveOperationException e) {
                return (T) object;
            }
        }
        return GSON.fromJson(text, type);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
            list.add(GSON.fromJson(element, clazz));
        }
        return list;
    }

    public static Object parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        return toValue(JsonParser.parseString(text));
    }

    public static String toJSONString(Object object) {
        if (object instanceof JSON) {
            return GSON.toJson(toElement(object));
        }
        return GSON.toJson(object);
    }

    /** A bean, map or collection as JSONObject / JSONArray; plain values stay as they are. */
    public static Object toJSON(Object object) {
        if (object == null || object instanceof String || object instanceof Number || object instanceof Boolean) {
            return object;
        }
        return toValue(GSON.toJsonTree(object));
    }

    public String toJSONString() {
        return toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    static JsonElement toElement(Object value) {
        return GSON.toJsonTree(value instanceof JSONObject ? ((JSONObject) value).getInnerMap()
                : value instanceof JSONArray ? new ArrayList<>((Collection<?>) value) : value);
    }

    static Object toValue(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                object.put(entry.getKey(), toValue(entry.getValue()));
            }
            return object;
        }
        if (element.isJsonArray()) {
            JSONArray array = new JSONArray();
            for (JsonElement item : element.getAsJsonArray()) {
                array.add(toValue(item));
            }
            return array;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            return toNumber(primitive.getAsString());
        }
        return primitive.getAsString();
    }

    /** Whole numbers as Integer, Long or BigInteger by size; fractions as BigDecimal. */
    static Number toNumber(String number) {
        if (number.contains(".") || number.contains("e") || number.contains("E")) {
            return new BigDecimal(number);
        }
        BigInteger whole = new BigInteger(number);
        if (whole.bitLength() < 32) {
            return whole.intValue();
        }
        return whole.bitLength() < 64 ? (Number) whole.longValue() : whole;
    }

    static <T> T cast(Object value, Class<T> clazz) {
        if (value == null || clazz.isInstance(value)) {
            return clazz.cast(value);
        }
        return GSON.fromJson(toElement(value), clazz);
    }
}
