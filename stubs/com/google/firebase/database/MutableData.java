// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// the value a transaction handler reads and replaces.
package com.google.firebase.database;

import androidx.annotation.Nullable;

public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    @Nullable
    public Object getValue() {
        return Nodes.toPlain(node);
    }

    @Nullable
    public <T> T getValue(Class<T> valueType) {
        return Nodes.toJava(node, valueType);
    }

    public void setValue(@Nullable Object value) {
        node = Nodes.toNode(value);
    }

    @Override
    public String toString() {
        return "MutableData { value = " + getValue() + " }";
    }
}
