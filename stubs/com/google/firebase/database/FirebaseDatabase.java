// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// an in-memory database, one per default FirebaseApp instance (a fresh one after FirebaseApp.clearInstancesForTest()
// and a new initializeApp), or one for the process while no FirebaseApp is initialised. It starts empty, or
// from the JSON file named by the system property "firebase.database.seed". Listener callbacks, completion
// callbacks and transactions are posted to the main Looper, so they run after the call that asked for them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Holds the whole tree in memory, with no server, security rules or offline store, so no listener
 * here ever gets onCancelled. When no default FirebaseApp exists, getInstance returns a
 * process-wide database, where the real SDK throws IllegalStateException. The seed file named by
 * the system property has no counterpart in the real SDK.
 */
public class FirebaseDatabase {
    static final int VALUE = 0, SINGLE = 1, CHILD = 2;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseApp instanceApp;
    private static FirebaseDatabase instance;

    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;

    private static final class Registration {
        final Query query;
        final Object listener;
        final int kind;
        Object last;

        Registration(Query query, Object listener, int kind) {
            this.query = query;
            this.listener = listener;
            this.kind = kind;
        }
    }

    private FirebaseDatabase() {
        String seed = System.getProperty("firebase.database.seed");
        if (seed == null || seed.isEmpty()) return;
        try {
            root = Nodes.toNode(new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8)));
        } catch (IOException | org.json.JSONException e) {
            throw new DatabaseException("Cannot load the seed " + seed, e);
        }
    }

    /** The instance of the default FirebaseApp (or of none); a new default app gets a new instance. */
    @NonNull
    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            app = null;
        }
        if (instance == null || instanceApp != app) {
            instanceApp = app;
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(this, Query.parse(path));
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A 20-character key: 8 of time, 12 random; within one millisecond the random part counts up. */
    synchronized String pushId() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) lastRandom[i--] = 0;
            if (i >= 0) lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
        }
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--, now >>>= 6) id[i] = PUSH_CHARS.charAt((int) (now % 64));
        for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        return new String(id);
    }

    synchronized void register(Query query, Object listener, int kind) {
        final Registration reg = new Registration(query, listener, kind);
        registrations.add(reg);
        reg.last = query.view(root);
        if (kind == CHILD) {
            dispatch(reg, null, reg.last);
            return;
        }
        final DataSnapshot snap = new DataSnapshot(query.getRef(), reg.last);
        post(() -> {
            synchronized (this) {
                if (!registrations.contains(reg)) return;
                if (reg.kind == SINGLE) registrations.remove(reg);
            }
            ((ValueEventListener) reg.listener).onDataChange(snap);
        });
    }

    synchronized void unregister(List<String> path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.query.path.equals(path)) it.remove();
        }
    }

    private synchronized boolean active(Registration reg) {
        return registrations.contains(reg);
    }

    Object read(List<String> path) {
        synchronized (this) {
            return Nodes.get(root, path);
        }
    }

    /** Replaces the node at {@code path} and tells each listener whose data changed. */
    synchronized void write(List<String> path, Object node) {
        root = Nodes.with(root, path, 0, node);
        for (Registration reg : new ArrayList<>(registrations)) {
            List<String> p = reg.query.path;
            int n = Math.min(p.size(), path.size());
            if (reg.kind == SINGLE || !p.subList(0, n).equals(path.subList(0, n))) continue;
            Object now = reg.query.view(root);
            if (Objects.equals(now, reg.last)) continue;
            Object before = reg.last;
            reg.last = now;
            if (reg.kind == CHILD) {
                dispatch(reg, before, now);
            } else {
                final DataSnapshot snap = new DataSnapshot(reg.query.getRef(), now);
                post(() -> {
                    if (active(reg)) ((ValueEventListener) reg.listener).onDataChange(snap);
                });
            }
        }
    }

    /** Child events from one view to the next: removed, added, moved, changed (as the SDK orders them). */
    private void dispatch(final Registration reg, Object before, Object now) {
        Map<?, ?> old = before instanceof Map ? (Map<?, ?>) before : Collections.emptyMap();
        Map<?, ?> cur = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
        final DatabaseReference ref = reg.query.getRef();
        final List<Object[]> events = new ArrayList<>(); // {type, snapshot, previous key}
        for (Map.Entry<?, ?> e : old.entrySet()) {
            if (!cur.containsKey(e.getKey())) events.add(new Object[] {0, new DataSnapshot(ref.child((String) e.getKey()), e.getValue()), null});
        }
        List<Object[]> moved = new ArrayList<>(), changed = new ArrayList<>();
        String prev = null;
        for (Map.Entry<?, ?> e : cur.entrySet()) {
            String key = (String) e.getKey();
            Object was = old.get(key);
            DataSnapshot snap = new DataSnapshot(ref.child(key), e.getValue());
            if (was == null) events.add(new Object[] {1, snap, prev});
            else if (!was.equals(e.getValue())) {
                if (Nodes.compareValues(reg.query.orderValue(was), reg.query.orderValue(e.getValue())) != 0) moved.add(new Object[] {2, snap, prev});
                changed.add(new Object[] {3, snap, prev});
            }
            prev = key;
        }
        events.addAll(moved);
        events.addAll(changed);
        if (events.isEmpty()) return;
        post(() -> {
            ChildEventListener l = (ChildEventListener) reg.listener;
            for (Object[] ev : events) {
                if (!active(reg)) return;
                DataSnapshot s = (DataSnapshot) ev[1];
                String p = (String) ev[2];
                switch ((Integer) ev[0]) {
                    case 0: l.onChildRemoved(s); break;
                    case 1: l.onChildAdded(s, p); break;
                    case 2: l.onChildMoved(s, p); break;
                    default: l.onChildChanged(s, p); break;
                }
            }
        });
    }

    /** Runs a transaction handler on the current value; retries if the value changed meanwhile. */
    void transaction(DatabaseReference ref, Transaction.Handler handler) {
        for (int attempt = 0; ; attempt++) {
            Object current = read(ref.path);
            Transaction.Result result;
            try {
                result = handler.doTransaction(new MutableData(current));
            } catch (RuntimeException e) {
                handler.onComplete(DatabaseError.fromException(e), false, null);
                return;
            }
            boolean committed = result.success;
            synchronized (this) {
                if (!Objects.equals(current, Nodes.get(root, ref.path))) {
                    if (attempt < 25) continue;
                    // When the retries run out, the handler gets committed false with a null
                    // error, whereas the real SDK passes a DatabaseError with the MAX_RETRIES
                    // code.
                    committed = false;
                } else if (committed) {
                    write(ref.path, result.node);
                }
            }
            final DataSnapshot snap = new DataSnapshot(ref, committed ? result.node : current);
            final boolean done = committed;
            post(() -> handler.onComplete(null, done, snap));
            return;
        }
    }
}
