// Stand-in for Firebase Realtime Database's FirebaseDatabase (Firebase's server, not available
// here). Each app gets a local in-memory tree: values written are kept and handed to the value
// listeners of the paths they change, on the main thread. Nothing is sent anywhere.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> INSTANCES = new ConcurrentHashMap<>();

    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        return INSTANCES.computeIfAbsent(app.getName(), name -> new FirebaseDatabase());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void write(List<String> path, Object value) {
        synchronized (this) {
            if (path.isEmpty()) {
                root.clear();
                // A non-map root value leaves the tree empty; the SDK would keep it as the root's
                // value.
                if (value instanceof Map) {
                    root.putAll((Map<String, Object>) value);
                }
            } else {
                Map<String, Object> node = root;
                for (String key : path.subList(0, path.size() - 1)) {
                    Object child = node.get(key);
                    if (!(child instanceof Map)) {
                        if (value == null) {
                            return;
                        }
                        child = new LinkedHashMap<String, Object>();
                        node.put(key, child);
                    }
                    node = (Map<String, Object>) child;
                }
                String last = path.get(path.size() - 1);
                if (value == null) {
                    // An emptied parent stays as an empty map; the SDK prunes empty nodes, so
                    // reading it gives null.
                    node.remove(last);
                } else {
                    node.put(last, value);
                }
            }
        }
        for (Registration registration : registrations) {
            // A write to [a, b] fires listeners on [a], [a, b] and [a, b, c] but not [a, c], even
            // when their data is unchanged; the SDK fires only on an actual change.
            if (related(registration.path, path)) {
                dispatch(registration);
            }
        }
    }

    void addListener(List<String> path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        dispatch(registration);
    }

    private void dispatch(Registration registration) {
        mainHandler.post(() -> registration.listener.onDataChange(
                new DataSnapshot(registration.path, copy(read(registration.path)))));
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copied = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            copied.put(entry.getKey(), copy(entry.getValue()));
        }
        return Collections.unmodifiableMap(copied);
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private static final class Registration {
        final List<String> path;
        final ValueEventListener listener;

        Registration(List<String> path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }

    static List<String> child(List<String> path, String childPath) {
        List<String> result = new ArrayList<>(path);
        result.addAll(split(childPath));
        return result;
    }
}
