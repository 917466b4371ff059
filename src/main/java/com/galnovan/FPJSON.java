package com.galnovan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts between the bridge's JSON and the maps and lists that the native objects take.
 */
public class FPJSON
{
    /**
     * Maps become JSONObjects and lists JSONArrays, at any depth; null becomes JSONObject.NULL and
     * any other value stays as it is.
     */
    public static Object toJSON(Object object) throws JSONException
    {
        if (object == null) {
            // JSONObject.put with a null value removes the key, so null is turned into
            // JSONObject.NULL to keep the key.
            return JSONObject.NULL;
        }
        if (object instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                // Keys go through toString, so an Integer key 1 becomes "1".
                json.put(entry.getKey().toString(), toJSON(entry.getValue()));
            }
            return json;
        }
        if (object instanceof List) {
            JSONArray json = new JSONArray();
            for (Object value : (List<?>) object) {
                json.put(toJSON(value));
            }
            return json;
        }
        // Strings, numbers and booleans pass through for org.json to write as they are.
        return object;
    }

    /**
     * Objects become HashMaps and arrays ArrayLists, at any depth; JSONObject.NULL becomes null and
     * numbers stay as org.json parsed them.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException
    {
        // A HashMap keeps no key order, so the order of the JSON keys is lost.
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(object.get(key)));
        }
        return map;
    }

    private static Object fromJSON(Object value) throws JSONException
    {
        // JSONObject.NULL is one shared object, so an identity comparison finds it.
        if (value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJSON(array.get(i)));
            }
            return list;
        }
        // A number may come back as Integer, Long or Double, depending on how org.json parsed it.
        return value;
    }
}
