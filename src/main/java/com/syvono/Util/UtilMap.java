/*
 * Builds string-keyed HashMaps from a comma-separated key list, pairing each trimmed key with the
 * value at the same position; the second method first looks up named fields in another map, then
 * passes their values to the first.
 */
package com.syvono.Util;

import java.util.HashMap;
import java.util.Map;

public class UtilMap {

    public static Map<String, Object> map(String keys, Object... values) {
        String[] names = keys.split(",");
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < names.length; i++) {
            // Fewer values than keys throws ArrayIndexOutOfBoundsException; extra values are
            // ignored; a repeated key keeps its last value.
            map.put(names[i].trim(), values[i]);
        }
        return map;
    }

    /** Key i gets the value of field i in the source. */
    public static Map<String, Object> map(String keys, String fields, Map source) {
        String[] names = fields.split(",");
        Object[] values = new Object[names.length];
        for (int i = 0; i < names.length; i++) {
            values[i] = source.get(names[i].trim());
        }
        return map(keys, values);
    }

}
