// Stand-in for the Flutter embedding (the host; no registry serves it). The codec's job here is
// to give native code the types that Flutter's standard codec decodes: HashMap, ArrayList, Integer
// or Long, Double, String, Boolean and byte[].
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();

    /** A value as it arrives on the other side of the channel. */
    public Object transfer(Object value) {
        if (value instanceof Map) {
            HashMap<Object, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(transfer(entry.getKey()), transfer(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(transfer(item));
            }
            return list;
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Byte || value instanceof Short) {
            return ((Number) value).intValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Integer || value instanceof Long || value instanceof Double
                || value instanceof byte[]) {
            return value;
        }
        // Also thrown for int[], long[] and double[], which Flutter's codec carries.
        throw new IllegalArgumentException("Unsupported value: " + value);
    }
}
