// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// an unchanging copy of the data at a location or query, with its children in key or query order.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;

    DataSnapshot(DatabaseReference ref, Object node) {
        this.ref = ref;
        this.node = node;
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        List<String> segs = Query.parse(path);
        return new DataSnapshot(ref.child(path), Nodes.get(node, segs));
    }

    public boolean hasChild(@NonNull String path) {
        return Nodes.get(node, Query.parse(path)) != null;
    }

    public boolean hasChildren() {
        return node instanceof Map;
    }

    public boolean exists() {
        return node != null;
    }

    @Nullable
    public Object getValue() {
        return Nodes.toPlain(node);
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return Nodes.toJava(node, valueType);
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    /** The children in the order of the snapshot's map: key order, or query order for a query. */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        if (!(node instanceof Map)) return Collections.emptyList();
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) out.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
