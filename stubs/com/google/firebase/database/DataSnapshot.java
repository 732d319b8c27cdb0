// Stand-in for Firebase Realtime Database's DataSnapshot (Firebase's server, not available here):
// a copy of the value at a path of the app's local tree.
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final List<String> path;
    private final Object value;

    DataSnapshot(List<String> path, Object value) {
        this.path = path;
        this.value = value;
    }

    public DataSnapshot child(String childPath) {
        Object node = value;
        for (String key : FirebaseDatabase.split(childPath)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new DataSnapshot(FirebaseDatabase.child(path, childPath), node);
    }

    public Object getValue() {
        return value;
    }

    /** The value as the given type; numbers convert between the boxed and primitive number types. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (valueType == Long.class || valueType == long.class) {
                return (T) Long.valueOf(number.longValue());
            }
            if (valueType == Integer.class || valueType == int.class) {
                return (T) Integer.valueOf(number.intValue());
            }
            if (valueType == Double.class || valueType == double.class) {
                return (T) Double.valueOf(number.doubleValue());
            }
        }
        if (valueType == Boolean.class || valueType == boolean.class) {
            return (T) (Boolean) value;
        }
        // Other types are a plain cast, so a custom class throws ClassCastException; the SDK maps
        // the snapshot's fields into it.
        return valueType.cast(value);
    }
}
