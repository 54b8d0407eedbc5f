/*
 * Routes persistence calls for six model classes (Leaflet, MyAgenda, RatingExpert, DowloadingItem,
 * Notification, RatingAgenda) to the matching static methods of each class's proxy type. Each
 * dispatching method picks its branch by exact class equality and throws the exception built by
 * getMissingProxyClassException when no branch matches. Methods that take a Class argument call
 * checkClass before dispatching. Methods that take an object derive the class from it, stepping up
 * to the superclass when the object is a RealmObjectProxy. The class set, the schema map and every
 * if/else chain list the same six classes, so adding a model means adding it in all of them.
 */
package io.realm;

import android.util.JsonReader;

import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.RatingExpert;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marked as a Realm module, this mediator supplies, through the overriding methods below, the
 * RealmProxyMediator operations for exactly these six model classes.
 */
@RealmModule
class EventModuleMediator extends RealmProxyMediator {

    /**
     * Built once in the static block and wrapped with Collections.unmodifiableSet, so the single
     * instance returned by getModelClasses throws UnsupportedOperationException if a caller tries
     * to add or remove a class.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        Set<Class<? extends RealmModel>> tempModelClasses = new HashSet<Class<? extends RealmModel>>();
        tempModelClasses.add(Leaflet.class);
        tempModelClasses.add(MyAgenda.class);
        tempModelClasses.add(RatingExpert.class);
        tempModelClasses.add(DowloadingItem.class);
        tempModelClasses.add(Notification.class);
        tempModelClasses.add(RatingAgenda.class);
        MODEL_CLASSES = Collections.unmodifiableSet(tempModelClasses);
    }

    /**
     * Creates a new HashMap on each call with one entry per model class, each holding that proxy's
     * expected schema info; its keys are the same six classes as MODEL_CLASSES.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>();
        infoMap.put(Leaflet.class, LeafletRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MyAgenda.class, MyAgendaRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RatingExpert.class, RatingExpertRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(DowloadingItem.class, DowloadingItemRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Notification.class, NotificationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RatingAgenda.class, RatingAgendaRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Passes the shared realm and the allowExtraColumns flag unchanged to the matching proxy's
     * validateTable and returns the ColumnInfo it produces; any class outside the six ends in the
     * missing-proxy exception.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        checkClass(clazz);

        if (clazz.equals(Leaflet.class)) {
            return LeafletRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(MyAgenda.class)) {
            return MyAgendaRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(RatingExpert.class)) {
            return RatingExpertRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(DowloadingItem.class)) {
            return DowloadingItemRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(RatingAgenda.class)) {
            return RatingAgendaRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns whatever list the matching proxy's getFieldNames gives back, with no copy made here,
     * so callers see the proxy's own list.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(Leaflet.class)) {
            return LeafletRealmProxy.getFieldNames();
        } else if (clazz.equals(MyAgenda.class)) {
            return MyAgendaRealmProxy.getFieldNames();
        } else if (clazz.equals(RatingExpert.class)) {
            return RatingExpertRealmProxy.getFieldNames();
        } else if (clazz.equals(DowloadingItem.class)) {
            return DowloadingItemRealmProxy.getFieldNames();
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.getFieldNames();
        } else if (clazz.equals(RatingAgenda.class)) {
            return RatingAgendaRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Gives the table name the matching proxy reports for the class, after the same checkClass
     * step and with the same exception for an unknown class.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(Leaflet.class)) {
            return LeafletRealmProxy.getTableName();
        } else if (clazz.equals(MyAgenda.class)) {
            return MyAgendaRealmProxy.getTableName();
        } else if (clazz.equals(RatingExpert.class)) {
            return RatingExpertRealmProxy.getTableName();
        } else if (clazz.equals(DowloadingItem.class)) {
            return DowloadingItemRealmProxy.getTableName();
        } else if (clazz.equals(Notification.class)) {
            return NotificationRealmProxy.getTableName();
        } else if (clazz.equals(RatingAgenda.class)) {
            return RatingAgendaRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates an empty proxy object for the class, bound to the given realm, row and column info
     * through the shared object context rather than through constructor arguments.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass and before the proxy constructor runs, and
            // cleared in the finally block, so it holds these values only for the span of this
            // call, even when an exception is thrown.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(Leaflet.class)) {
                return clazz.cast(new LeafletRealmProxy());
            } else if (clazz.equals(MyAgenda.class)) {
                return clazz.cast(new MyAgendaRealmProxy());
            } else if (clazz.equals(RatingExpert.class)) {
                return clazz.cast(new RatingExpertRealmProxy());
            } else if (clazz.equals(DowloadingItem.class)) {
                return clazz.cast(new DowloadingItemRealmProxy());
            } else if (clazz.equals(Notification.class)) {
                return clazz.cast(new NotificationRealmProxy());
            } else if (clazz.equals(RatingAgenda.class)) {
                return clazz.cast(new RatingAgendaRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            objectContext.clear();
        }
    }

    /**
     * Returns the same unmodifiable set on every call; no new set is built.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into the realm or updates it, depending on the update flag, by delegating to the
     * proxy of its model class; the cache map is passed through untouched so every proxy call in
     * one operation shares it.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Matching uses equals, not instanceof: a LeafletRealmProxy instance resolves to its
        // superclass and a plain Leaflet to its own class, and both land here. A non-proxy
        // subclass of a model class matches no branch and reaches the exception.
        if (clazz.equals(Leaflet.class)) {
            return clazz.cast(LeafletRealmProxy.copyOrUpdate(realm, (Leaflet) obj, update, cache));
        } else if (clazz.equals(MyAgenda.class)) {
            return clazz.cast(MyAgendaRealmProxy.copyOrUpdate(realm, (MyAgenda) obj, update, cache));
        } else if (clazz.equals(RatingExpert.class)) {
            return clazz.cast(RatingExpertRealmProxy.copyOrUpdate(realm, (RatingExpert) obj, update, cache));
        } else if (clazz.equals(DowloadingItem.class)) {
            return clazz.cast(DowloadingItemRealmProxy.copyOrUpdate(realm, (DowloadingItem) obj, update, cache));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.copyOrUpdate(realm, (Notification) obj, update, cache));
        } else if (clazz.equals(RatingAgenda.class)) {
            return clazz.cast(RatingAgendaRealmProxy.copyOrUpdate(realm, (RatingAgenda) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its model's proxy. The caller's cache map is handed on, so
     * several calls can share one map.
     */
    @SuppressWarnings("cast")
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(Leaflet.class)) {
            LeafletRealmProxy.insert(realm, (Leaflet) object, cache);
        } else if (clazz.equals(MyAgenda.class)) {
            MyAgendaRealmProxy.insert(realm, (MyAgenda) object, cache);
        } else if (clazz.equals(RatingExpert.class)) {
            RatingExpertRealmProxy.insert(realm, (RatingExpert) object, cache);
        } else if (clazz.equals(DowloadingItem.class)) {
            DowloadingItemRealmProxy.insert(realm, (DowloadingItem) object, cache);
        } else if (clazz.equals(Notification.class)) {
            NotificationRealmProxy.insert(realm, (Notification) object, cache);
        } else if (clazz.equals(RatingAgenda.class)) {
            RatingAgendaRealmProxy.insert(realm, (RatingAgenda) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection. Only the first element's class is examined, and the remaining
     * elements are given to that same proxy without their classes being checked again.
     */
    @SuppressWarnings("cast")
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One cache, sized to the collection, is shared by the single-object insert and the
        // iterator insert, so both steps write into the same map.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: nothing is inserted and no exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(Leaflet.class)) {
                LeafletRealmProxy.insert(realm, (Leaflet) object, cache);
            } else if (clazz.equals(MyAgenda.class)) {
                MyAgendaRealmProxy.insert(realm, (MyAgenda) object, cache);
            } else if (clazz.equals(RatingExpert.class)) {
                RatingExpertRealmProxy.insert(realm, (RatingExpert) object, cache);
            } else if (clazz.equals(DowloadingItem.class)) {
                DowloadingItemRealmProxy.insert(realm, (DowloadingItem) object, cache);
            } else if (clazz.equals(Notification.class)) {
                NotificationRealmProxy.insert(realm, (Notification) object, cache);
            } else if (clazz.equals(RatingAgenda.class)) {
                RatingAgendaRealmProxy.insert(realm, (RatingAgenda) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Example: for three Leaflet objects, the first goes to
            // LeafletRealmProxy.insert(realm, object, cache), and because next() has already
            // consumed it, the iterator passed here yields only the second and third.
            if (iterator.hasNext()) {
                if (clazz.equals(Leaflet.class)) {
                    LeafletRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MyAgenda.class)) {
                    MyAgendaRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RatingExpert.class)) {
                    RatingExpertRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DowloadingItem.class)) {
                    DowloadingItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    NotificationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RatingAgenda.class)) {
                    RatingAgendaRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Single-object insert-or-update. It resolves the class the same way as copyOrUpdate and
     * forwards the caller's cache to the matching proxy's insertOrUpdate.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(Leaflet.class)) {
            LeafletRealmProxy.insertOrUpdate(realm, (Leaflet) obj, cache);
        } else if (clazz.equals(MyAgenda.class)) {
            MyAgendaRealmProxy.insertOrUpdate(realm, (MyAgenda) obj, cache);
        } else if (clazz.equals(RatingExpert.class)) {
            RatingExpertRealmProxy.insertOrUpdate(realm, (RatingExpert) obj, cache);
        } else if (clazz.equals(DowloadingItem.class)) {
            DowloadingItemRealmProxy.insertOrUpdate(realm, (DowloadingItem) obj, cache);
        } else if (clazz.equals(Notification.class)) {
            NotificationRealmProxy.insertOrUpdate(realm, (Notification) obj, cache);
        } else if (clazz.equals(RatingAgenda.class)) {
            RatingAgendaRealmProxy.insertOrUpdate(realm, (RatingAgenda) obj, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Follows the same pattern as the collection insert: the first element picks the proxy, one
     * shared cache sized to the collection is used, and an empty collection does nothing.
     */
    @SuppressWarnings("cast")
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(Leaflet.class)) {
                LeafletRealmProxy.insertOrUpdate(realm, (Leaflet) object, cache);
            } else if (clazz.equals(MyAgenda.class)) {
                MyAgendaRealmProxy.insertOrUpdate(realm, (MyAgenda) object, cache);
            } else if (clazz.equals(RatingExpert.class)) {
                RatingExpertRealmProxy.insertOrUpdate(realm, (RatingExpert) object, cache);
            } else if (clazz.equals(DowloadingItem.class)) {
                DowloadingItemRealmProxy.insertOrUpdate(realm, (DowloadingItem) object, cache);
            } else if (clazz.equals(Notification.class)) {
                NotificationRealmProxy.insertOrUpdate(realm, (Notification) object, cache);
            } else if (clazz.equals(RatingAgenda.class)) {
                RatingAgendaRealmProxy.insertOrUpdate(realm, (RatingAgenda) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Runs only when at least two elements exist. For a single-element collection the
            // insertOrUpdate call above is the only one made.
            if (iterator.hasNext()) {
                if (clazz.equals(Leaflet.class)) {
                    LeafletRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MyAgenda.class)) {
                    MyAgendaRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RatingExpert.class)) {
                    RatingExpertRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DowloadingItem.class)) {
                    DowloadingItemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    NotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RatingAgenda.class)) {
                    RatingAgendaRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds or updates an object of the given class from a JSONObject through the matching proxy,
     * forwarding the update flag. A JSONException from the proxy propagates to the caller
     * unchanged.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(Leaflet.class)) {
            return clazz.cast(LeafletRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(MyAgenda.class)) {
            return clazz.cast(MyAgendaRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RatingExpert.class)) {
            return clazz.cast(RatingExpertRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DowloadingItem.class)) {
            return clazz.cast(DowloadingItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RatingAgenda.class)) {
            return clazz.cast(RatingAgendaRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the given class from the JsonReader through the matching proxy. An
     * IOException raised while reading propagates unchanged.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(Leaflet.class)) {
            return clazz.cast(LeafletRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(MyAgenda.class)) {
            return clazz.cast(MyAgendaRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RatingExpert.class)) {
            return clazz.cast(RatingExpertRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DowloadingItem.class)) {
            return clazz.cast(DowloadingItemRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RatingAgenda.class)) {
            return clazz.cast(RatingAgendaRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns an unmanaged copy of a realm object, down to maxDepth levels, through the matching
     * proxy. The cache map is forwarded as given.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(Leaflet.class)) {
            // The copy starts at depth 0, the top object, and maxDepth limits how far the proxy
            // goes from there.
            return clazz.cast(LeafletRealmProxy.createDetachedCopy((Leaflet) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(MyAgenda.class)) {
            return clazz.cast(MyAgendaRealmProxy.createDetachedCopy((MyAgenda) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RatingExpert.class)) {
            return clazz.cast(RatingExpertRealmProxy.createDetachedCopy((RatingExpert) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DowloadingItem.class)) {
            return clazz.cast(DowloadingItemRealmProxy.createDetachedCopy((DowloadingItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Notification.class)) {
            return clazz.cast(NotificationRealmProxy.createDetachedCopy((Notification) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RatingAgenda.class)) {
            return clazz.cast(RatingAgendaRealmProxy.createDetachedCopy((RatingAgenda) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Always reports true; the result does not depend on any state of this mediator.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
