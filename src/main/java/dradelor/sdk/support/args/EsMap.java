/*
 * A HashMap with helpers that import a JSONObject and read nested maps or strings. Values keep the
 * types org.json gives them, except objects, which become EsMap.
 */
package dradelor.sdk.support.args;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 键值数据, 嵌套的对象也是 EsMap
 */
public class EsMap extends HashMap<String, Object> {

    /**
     * 加入 JSON 对象的所有键
     */
    public void pushJSONObject(JSONObject json) throws JSONException {
        // Nested JSON objects are turned into EsMap recursively; arrays and plain values are
        // stored as they come.
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.get(key);
            if (value instanceof JSONObject) {
                EsMap map = new EsMap();
                map.pushJSONObject((JSONObject) value);
                value = map;
            }
            put(key, value);
        }
    }

    public EsMap getMap(String key) {
        Object value = get(key);
        // Returns null both when the key is missing and when the value is not an EsMap, for
        // example a JSONArray.
        return value instanceof EsMap ? (EsMap) value : null;
    }

    public String getString(String key) {
        Object value = get(key);
        // Any value becomes its toString, so 3 gives "3"; a missing key gives null.
        return null == value ? null : value.toString();
    }
}
