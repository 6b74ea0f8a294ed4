package com.google.firebase.database;

import com.google.firebase.MainThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Replacement for the Firebase Realtime Database query (stubs/): the children of a location, ordered
 * by key or by one child's value and optionally kept to those whose child equals a value.
 */
public class Query {

    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final boolean filtered;
    private final Object equalTo;

    Query(FirebaseDatabase db, List<String> path, String orderBy, boolean filtered, Object equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.filtered = filtered;
        this.equalTo = equalTo;
    }

    /**
     * A second call replaces the earlier order and drops any equalTo filter, where the Firebase
     * client throws on a second orderBy call.
     */
    public Query orderByChild(String child) {
        return new Query(db, path, child, false, null);
    }

    /**
     * Only the string overload exists in this stub, and a repeated call replaces the value rather
     * than throwing as Firebase does.
     */
    public Query equalTo(String value) {
        return new Query(db, path, orderBy, true, value);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }

    /** Calls the listener with the data now, then each time it changes, until it is removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener);
        return listener;
    }

    /**
     * Removes the listener from every query it was added to, not only from this one as in
     * Firebase.
     */
    public void removeEventListener(ValueEventListener listener) {
        db.stopListening(listener);
    }

    DataSnapshot snapshot() {
        Object node = db.read(path);
        if (orderBy != null && node instanceof Map) {
            @SuppressWarnings("unchecked")
            final Map<String, Object> children = (Map<String, Object>) node;
            List<String> keys = new ArrayList<>();
            for (String key : children.keySet()) {
                Object value = childValue(children.get(key));
                if (!filtered || Objects.equals(value, equalTo)) keys.add(key);
            }
            Collections.sort(keys, new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    int byValue = compareValues(childValue(children.get(a)), childValue(children.get(b)));
                    return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare(a, b);
                }
            });
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (String key : keys) ordered.put(key, children.get(key));
            node = ordered.isEmpty() ? null : ordered;
        }
        return new DataSnapshot(getRef(), node);
    }

    private Object childValue(Object child) {
        for (String key : orderBy.split("/")) {
            child = child instanceof Map ? ((Map<?, ?>) child).get(key) : null;
        }
        return child;
    }

    /** Firebase's order of values: none, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return ((Boolean) a).compareTo((Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        return value instanceof String ? 4 : 5;
    }
}
