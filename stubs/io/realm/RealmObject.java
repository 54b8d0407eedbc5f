/*
 * Stand-in for Realm Java's io.realm.RealmObject, the base class of the app's model classes. The
 * in-memory store holds the model objects themselves: an object made by Realm.createObject or found
 * by a query is managed, and stays valid until it is deleted or the Realm instance that last handed
 * it out is closed. An object made with new is unmanaged and always valid, as in Realm.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The instance that created or last returned this object; null while unmanaged. */
    transient Realm realm;
    transient boolean removed;

    public final boolean isValid() {
        return realm == null || (!removed && !realm.isClosed());
    }

    public final void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        realm.checkIfValid();
        if (removed) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm.checkInTransaction();
        realm.store.remove(this);
    }

    /** Calls the listener, on this thread's Looper, after each commit that changes a field of this object or deletes it. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm == null) {
            throw new IllegalArgumentException("RealmObject not managed by Realm, so listeners cannot be added.");
        }
        realm.addListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realm == null) {
            throw new IllegalArgumentException("RealmObject not managed by Realm, so listeners cannot be removed.");
        }
        realm.removeListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        if (realm == null) {
            throw new IllegalArgumentException("RealmObject not managed by Realm, so listeners cannot be removed.");
        }
        realm.removeListeners(this);
    }
}
