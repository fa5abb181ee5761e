package com.lorretec.mobile.manager;

import com.lorretec.mobile.util.Log;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Help serialize and deserialize JSON objects
 */
public final class JsonUtils {

    /**
     * One shared mapper is configured once in the static block before any use.
     */
    private static final ObjectMapper objectMapper;

    static {
        objectMapper = new ObjectMapper();
        // Fields with no matching property are ignored instead of failing the whole read.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Deserialize JSON bytes as an object of the indicated type
     *
     * @param bytes A byte[] containing JSON to deserialize
     * @param type  The type to deserialize into
     * @param <T>   The type
     * @return A T deserialized from the JSON provided
     * @throws IOException If the JSON could not be deserialized
     */
    public static <T> T fromJsonBytes(byte[] bytes, Class<T> type) throws IOException {
        return objectMapper.readValue(bytes, type);
    }

    /**
     * Deserialize a JSON string as an object of the indicated type
     *
     * @param json A String containing JSON to deserialize
     * @param type The type to deserialize into
     * @param <T>  The type
     * @return A T deserialized from the JSON provided
     */
    @lombok.SneakyThrows
    public static <T> T fromJson(String json, Class<T> type) {
        // A checked IOException is rethrown without being declared, so callers see the exception
        // without a throws clause.
        return objectMapper.readValue(json, type);
    }

    /**
     * Gets the int at the specified key, or -1 if it does not exist
     *
     * @param json The JSON to search
     * @param key  The key to look for
     * @return The int value of the key or -1
     */
    public static int getIntOrMinusOne(String json, String key) {
        // A stored value of -1 cannot be told apart from a missing key.
        return getIntOrDefault(json, key, -1);
    }

    /**
     * Gets the int at the specified key
     *
     * @param json   The JSON to search
     * @param key    The key to look for
     * @param defVal The default value to return
     * @return The int value of the key or defVal if the key does not exist
     */
    public static int getIntOrDefault(String json, String key, int defVal) {
        JSONObject jsonObject;
        try {
            // Malformed JSON, or a key whose value is not an int, is logged and yields defVal
            // instead of throwing.
            jsonObject = new JSONObject(json);
            if (jsonObject.has(key)) {
                return jsonObject.getInt(key);
            }
        } catch (JSONException ex) {
            Log.error(ex);
        }
        return defVal;
    }

    /**
     * Gets the nested JSON for the specified key
     *
     * @param json The JSON to search
     * @param key  The key to look for
     * @return The nested JSON string for the key
     */
    public static String getNestedJson(String json, String key) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            // Returns null when the JSON is malformed, the key is missing, or its value is not an
            // object.
            if (jsonObject.has(key)) {
                JSONObject keyObject = jsonObject.getJSONObject(key);
                return keyObject.toString();
            }
        } catch (JSONException ex) {
            Log.error(ex);
        }
        return null;
    }

    /**
     * Serialize an object to its JSON representation
     *
     * @param object The object to convert
     * @return A JSON string representing object
     * @throws JsonProcessingException If object could not be serialized to JSON
     */
    @lombok.SneakyThrows
    public static String toJson(Object object) {
        // A JsonProcessingException is rethrown undeclared.
        return objectMapper.writeValueAsString(object);
    }
}
