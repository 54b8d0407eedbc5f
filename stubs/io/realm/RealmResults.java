/*
 * Stand-in for Realm Java's io.realm.RealmResults: a live, read-only List of the objects a query
 * finds. It runs its query again whenever the store changed since it last looked, so it follows
 * commits (and creations and deletions inside a transaction); iterating walks the rows as they were
 * when the iterator was made. It is invalid, and throws on use, once its Realm instance is closed.
 */
package io.realm;

import java.util.ArrayList;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows;
    private long rowsVersion = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    List<E> rows() {
        query.realm.checkIfValid();
        long version = query.realm.store.version();
        if (rows == null || rowsVersion != version) {
            rows = query.evaluate();
            rowsVersion = version;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(rows())).iterator();
    }

    public boolean isValid() {
        return !query.realm.isClosed();
    }

    /** Deletes every object in the results; false when there was none. Needs a write transaction. */
    public boolean deleteAllFromRealm() {
        query.realm.checkIfValid();
        query.realm.checkInTransaction();
        List<E> current = new ArrayList<>(rows());
        for (E element : current) {
            query.realm.store.remove((RealmObject) element);
        }
        return !current.isEmpty();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        query.realm.addListener(this, listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        query.realm.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        query.realm.removeListeners(this);
    }
}
