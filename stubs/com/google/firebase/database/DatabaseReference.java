// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// a location in the in-memory database; writes replace the subtree there and notify the listeners.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, Collections.unmodifiableList(path));
    }

    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(parse(pathString));
        return new DatabaseReference(db, p);
    }

    /** A child with a new key; keys sort in the order they were made. */
    @NonNull
    public DatabaseReference push() {
        return child(db.pushId());
    }

    @Nullable
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        db.write(path, Nodes.toNode(value));
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    public void setValue(@Nullable Object value, @Nullable final CompletionListener listener) {
        db.write(path, Nodes.toNode(value));
        if (listener != null) db.post(() -> listener.onComplete(null, this));
    }

    public void runTransaction(@NonNull Transaction.Handler handler) {
        db.post(() -> db.transaction(this, handler));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).db == db && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return getPath();
    }
}
