package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Replacement for the Firebase Realtime Database (stubs/: neither the client nor its server can be
 * had here). The tree is held in memory for as long as the application runs; writes apply at once,
 * and listeners and write tasks are called back on the main thread after the call returns.
 */
public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

    /** Keys that are 32-bit integers sort first, by value; the others after them, as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    private static final Object NOT_DELIVERED = new Object();
    private static FirebaseDatabase instance;
    private static Object process;

    private final Map<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Listening> listenings = new ArrayList<>();
    private long lastPush;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || process != MainThread.process()) {
            instance = new FirebaseDatabase();
            process = MainThread.process();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /**
     * Push keys here are a dash and 19 digits, raised by one where needed so each is larger than
     * the last; the Firebase client builds them from a timestamp and random characters instead.
     */
    String pushKey() {
        lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        return String.format("-%019d", lastPush);
    }

    /** An ordered copy of the node at path, or null where there is none. */
    Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    @SuppressWarnings("unchecked")
    Task<Void> write(Map<List<String>, Object> values) {
        for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
            List<String> path = entry.getKey();
            Object node = toNode(entry.getValue());
            if (path.isEmpty()) {
                root.clear();
                if (node instanceof Map) root.putAll((Map<String, Object>) node);
                continue;
            }
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> parent = root;
            for (String key : path.subList(0, path.size() - 1)) {
                parents.add(parent);
                Object child = parent.get(key);
                if (!(child instanceof Map)) {
                    if (node == null) break;
                    child = new TreeMap<String, Object>(KEY_ORDER);
                    parent.put(key, child);
                }
                parent = (Map<String, Object>) child;
            }
            if (parents.size() < path.size() - 1) continue;
            if (node != null) parent.put(path.get(path.size() - 1), node);
            else parent.remove(path.get(path.size() - 1));
            for (int i = parents.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                parents.get(i).remove(path.get(i));
                parent = parents.get(i);
            }
        }
        dispatch();
        return MainThread.complete(null, null);
    }

    void listen(Query query, ValueEventListener listener) {
        Listening listening = new Listening();
        listening.query = query;
        listening.listener = listener;
        listenings.add(listening);
        dispatch();
    }

    void stopListening(ValueEventListener listener) {
        for (int i = listenings.size() - 1; i >= 0; i--) {
            if (listenings.get(i).listener == listener) listenings.remove(i);
        }
    }

    /** Tells each listener whose data changed since it was last told, once the caller has returned. */
    private void dispatch() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                for (Listening listening : new ArrayList<>(listenings)) {
                    if (!listenings.contains(listening)) continue;
                    DataSnapshot snapshot = listening.query.snapshot();
                    if (!Objects.equals(listening.delivered, snapshot.value)) {
                        listening.delivered = snapshot.value;
                        listening.listener.onDataChange(snapshot);
                    }
                }
            }
        });
    }

    /** The stored form of a value: strings, booleans, longs, doubles and maps of them; null for none. */
    @SuppressWarnings("unchecked")
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double number = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Double || value instanceof Float) || number == Math.rint(number) && !Double.isInfinite(number);
            return whole ? (Object) ((Number) value).longValue() : (Object) number;
        }
        if (ServerValue.TIMESTAMP.equals(value)) return System.currentTimeMillis();
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        if (value instanceof Collection) {
            int index = 0;
            for (Object child : (Collection<?>) value) {
                putChild(node, String.valueOf(index++), child);
            }
        } else {
            Map<?, ?> map = value instanceof Map ? (Map<?, ?>) value : MAPPER.convertValue(value, Map.class);
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                putChild(node, String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(Map<String, Object> node, String key, Object value) {
        Object child = toNode(value);
        if (child != null) node.put(key, child);
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (Integer) (int) value : null;
    }

    private static class Listening {
        Query query;
        ValueEventListener listener;
        Object delivered = NOT_DELIVERED;
    }
}
