// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// a location with an optional order (orderByChild) and range (startAt, endAt), and its listeners.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    final List<String> orderPath;
    private final boolean hasStart, hasEnd;
    private final Object startValue, endValue;
    private final String startKey, endKey;

    Query(FirebaseDatabase db, List<String> path) {
        this(db, path, null, false, null, null, false, null, null);
    }

    private Query(FirebaseDatabase db, List<String> path, List<String> orderPath, boolean hasStart, Object startValue,
                  String startKey, boolean hasEnd, Object endValue, String endKey) {
        this.db = db;
        this.path = path;
        this.orderPath = orderPath;
        this.hasStart = hasStart;
        this.startValue = startValue;
        this.startKey = startKey;
        this.hasEnd = hasEnd;
        this.endValue = endValue;
        this.endKey = endKey;
    }

    /** Splits a path on '/', dropping empty segments; a key may not hold . # $ [ ] */
    static List<String> parse(String path) {
        if (path == null) throw new DatabaseException("Invalid path: null");
        List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.matches(".*[.#$\\[\\]].*")) throw new DatabaseException("Invalid Firebase Database path: " + path + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            segs.add(s);
        }
        return segs;
    }

    @NonNull
    public Query orderByChild(@NonNull String path) {
        if (orderPath != null) throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        return new Query(db, this.path, Collections.unmodifiableList(parse(path)), hasStart, startValue, startKey, hasEnd, endValue, endKey);
    }

    @NonNull
    public Query startAt(@Nullable String value, @Nullable String key) {
        if (hasStart) throw new IllegalArgumentException("Can't call startAt() or equalTo() multiple times");
        return new Query(db, path, orderPath, true, value, key, hasEnd, endValue, endKey);
    }

    @NonNull
    public Query endAt(@Nullable String value, @Nullable String key) {
        if (hasEnd) throw new IllegalArgumentException("Can't call endAt() or equalTo() multiple times");
        return new Query(db, path, orderPath, hasStart, startValue, startKey, true, value, key);
    }

    /** The data this query sees in {@code root}: the node itself, or its children in range, in query order. */
    Object view(Object root) {
        Object node = Nodes.get(root, path);
        if (orderPath == null && !hasStart && !hasEnd) return node;
        if (!(node instanceof Map)) return hasStart || hasEnd ? null : node;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        Collections.sort(children, (a, b) -> {
            int c = Nodes.compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
            return c != 0 ? c : Nodes.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            if (hasStart && compare(e, startValue, startKey, 1) < 0) continue;
            if (hasEnd && compare(e, endValue, endKey, -1) > 0) continue;
            out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }

    Object orderValue(Object child) {
        return orderPath == null ? null : Nodes.get(child, orderPath);
    }

    /** Compares a child with a bound (value, key); a null key lies before (start) or after (end) every key. */
    private int compare(Map.Entry<String, Object> child, Object value, String key, int noKey) {
        int c = orderPath == null ? Nodes.KEY_ORDER.compare(child.getKey(), String.valueOf(value))
                : Nodes.compareValues(orderValue(child.getValue()), value);
        if (c != 0 || orderPath == null) return c;
        return key == null ? noKey : Nodes.KEY_ORDER.compare(child.getKey(), key);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        db.register(this, listener, FirebaseDatabase.VALUE);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        db.register(this, listener, FirebaseDatabase.SINGLE);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        db.register(this, listener, FirebaseDatabase.CHILD);
        return listener;
    }

    /** Removes every registration of the listener at this location, also those made through a query. */
    public void removeEventListener(@NonNull ValueEventListener listener) {
        db.unregister(path, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        db.unregister(path, listener);
    }

    /** All data is held in memory and always in sync, so there is nothing to keep. */
    public void keepSynced(boolean keepSynced) {
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /** The location as "/a/b" ("/" for the root). */
    @NonNull
    public String getPath() {
        return "/" + String.join("/", path);
    }
}
