/*
 * Stand-in for Realm Java's io.realm.Realm (the 3.x/4.x API the app calls), over an in-memory
 * store per configuration path (ObjectStore) that holds the model objects themselves.
 * As in Realm: one instance per configuration and thread, counted by getInstance and close; an
 * instance is used only on the thread that opened it; data changes happen inside a write
 * transaction (one at a time per store), and cancelTransaction, or an exception thrown by
 * executeTransaction's body, rolls them back. After each commit every open instance of the store
 * posts to its thread's Looper a check of its change listeners, and each listener whose results or
 * object differ from what it last saw is called.
 * Unlike Realm: reads on other threads see a transaction's changes before its commit, setters on
 * managed objects are not refused outside a transaction, createObject works on classes with a
 * primary key (the app sets the key after creating the object; uniqueness is checked at commit),
 * and removeAllChangeListeners also removes the listeners added through this instance to results
 * and objects.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Realm {
    static volatile Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    public interface Transaction {
        void execute(Realm realm);
    }

    final ObjectStore store;
    final RealmConfiguration configuration;
    private final Thread thread = Thread.currentThread();
    private final Handler handler;
    private final List<Registration> registrations = new ArrayList<>();
    private final Runnable notifier = new Runnable() {
        @Override
        public void run() {
            notifyListeners();
        }
    };
    private int referenceCount = 1;
    private boolean closed;
    private boolean inTransaction;

    private Realm(ObjectStore store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
        Looper looper = Looper.myLooper();
        this.handler = looper == null ? null : new Handler(looper);
    }

    /** Keeps the application context for configuration paths and makes the default configuration the plain one. */
    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context application = context.getApplicationContext();
        applicationContext = application != null ? application : context;
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (ObjectStore.class) {
            defaultConfiguration = configuration;
        }
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (ObjectStore.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (ObjectStore.class) {
            ObjectStore store = ObjectStore.open(configuration);
            Realm realm = store.instances.get(Thread.currentThread());
            if (realm != null) {
                realm.referenceCount++;
                return realm;
            }
            realm = new Realm(store, configuration);
            store.instances.put(realm.thread, realm);
            return realm;
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        checkClass(clazz);
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        checkIfValid();
        checkInTransaction();
        checkClass(clazz);
        E object;
        try {
            object = clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an object of " + clazz.getName(), e);
        }
        RealmObject realmObject = (RealmObject) object;
        realmObject.realm = this;
        store.add(realmObject);
        return object;
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in " + store.path);
        }
        store.writeLock.lock();
        store.beginWrite();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        checkInTransaction();
        store.checkPrimaryKeys();
        store.commitWrite();
        inTransaction = false;
        store.writeLock.unlock();
        List<Realm> open;
        synchronized (ObjectStore.class) {
            open = new ArrayList<>(store.instances.values());
        }
        for (Realm realm : open) {
            if (realm.handler != null) {
                realm.handler.post(realm.notifier);
            }
        }
    }

    public void cancelTransaction() {
        checkIfValid();
        checkInTransaction();
        store.cancelWrite();
        inTransaction = false;
        store.writeLock.unlock();
    }

    /** Runs the body in a write transaction and commits it; if the body throws, the transaction is cancelled and the exception passed on. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
    }

    public boolean isClosed() {
        checkThread();
        return closed;
    }

    /** Releases one getInstance; the last release closes the instance, cancelling an open transaction and dropping its listeners. */
    public void close() {
        checkThread();
        synchronized (ObjectStore.class) {
            if (closed) {
                return;
            }
            if (--referenceCount > 0) {
                return;
            }
            if (inTransaction) {
                cancelTransaction();
            }
            closed = true;
            registrations.clear();
            store.instances.remove(thread);
        }
    }

    public void removeAllChangeListeners() {
        checkIfValid();
        registrations.clear();
    }

    boolean isInTransaction() {
        return inTransaction;
    }

    void checkIfValid() {
        checkThread();
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Realm access from incorrect thread. Realm objects can only be accessed on the thread they were created.");
        }
    }

    private void checkClass(Class<?> clazz) {
        if (clazz == null || !configuration.holds(clazz)) {
            throw new IllegalArgumentException((clazz == null ? "null" : clazz.getSimpleName())
                    + " is not part of the schema for this Realm");
        }
        if (!RealmObject.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " must extend RealmObject in this stand-in");
        }
    }

    /** Registers a listener on results or an object of this instance; it is called after commits that change what it sees. */
    void addListener(Object target, RealmChangeListener<?> listener) {
        checkIfValid();
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (handler == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        for (Registration registration : registrations) {
            if (registration.target == target && registration.listener == listener) {
                return;
            }
        }
        registrations.add(new Registration(target, listener, snapshot(target)));
    }

    void removeListener(Object target, RealmChangeListener<?> listener) {
        checkIfValid();
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.target == target && registration.listener == listener) {
                registrations.remove(i);
            }
        }
    }

    void removeListeners(Object target) {
        checkIfValid();
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).target == target) {
                registrations.remove(i);
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void notifyListeners() {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (closed) {
                return;
            }
            if (!registrations.contains(registration)) {
                continue;
            }
            List<Object> now = snapshot(registration.target);
            if (!now.equals(registration.seen)) {
                registration.seen = now;
                ((RealmChangeListener) registration.listener).onChange(registration.target);
            }
        }
    }

    /** What a listener sees: for results, each object (by identity) and its field values; for an object, whether it is deleted and its field values. */
    private static List<Object> snapshot(Object target) {
        List<Object> snapshot = new ArrayList<>();
        if (target instanceof RealmResults) {
            for (Object element : ((RealmResults<?>) target).rows()) {
                snapshot.add(new Identity(element));
                snapshot.add(Arrays.asList(ObjectStore.values((RealmObject) element)));
            }
        } else {
            RealmObject object = (RealmObject) target;
            snapshot.add(object.removed);
            snapshot.add(Arrays.asList(ObjectStore.values(object)));
        }
        return snapshot;
    }

    private static final class Registration {
        final Object target;
        final RealmChangeListener<?> listener;
        List<Object> seen;

        Registration(Object target, RealmChangeListener<?> listener, List<Object> seen) {
            this.target = target;
            this.listener = listener;
            this.seen = seen;
        }
    }

    private static final class Identity {
        final Object object;

        Identity(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Identity && ((Identity) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }
}
