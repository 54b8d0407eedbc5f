/*
 * Part of the io.realm stand-in (no class of Realm Java): the in-memory data behind one Realm file
 * path. It holds the model objects themselves in creation order per class, the schema version and
 * schema, the Realm instance open on each thread, the write lock and, during a write transaction,
 * the state before it so that cancelTransaction can roll it back. Stores live as long as the process,
 * like files; a new application files directory (a new Robolectric test) means new paths.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class ObjectStore {
    private static final Map<String, ObjectStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    final String path;
    final RealmSchema schema = new RealmSchema();
    final ReentrantLock writeLock = new ReentrantLock();
    /** The open Realm instance of each thread; guarded by the ObjectStore class lock. */
    final Map<Thread, Realm> instances = new HashMap<>();
    private long schemaVersion;
    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();
    /** Raised by every change, so that RealmResults know when to run their query again. */
    private volatile long version;
    private Map<Class<?>, List<RealmObject>> tablesBefore;
    private IdentityHashMap<RealmObject, Object[]> valuesBefore;

    private ObjectStore(String path, long schemaVersion) {
        this.path = path;
        this.schemaVersion = schemaVersion;
    }

    /** The store at the configuration's path, created, migrated or cleared as the configuration says. */
    static synchronized ObjectStore open(RealmConfiguration configuration) {
        ObjectStore store = STORES.get(configuration.path);
        if (store != null && store.schemaVersion < configuration.schemaVersion && configuration.deleteRealmIfMigrationNeeded) {
            if (!store.instances.isEmpty()) {
                throw new IllegalStateException(configuration.path + " is still open and cannot be deleted");
            }
            store = null;
        }
        if (store == null) {
            store = new ObjectStore(configuration.path, configuration.schemaVersion);
            STORES.put(configuration.path, store);
        } else if (store.schemaVersion > configuration.schemaVersion) {
            throw new IllegalArgumentException("Schema version " + configuration.schemaVersion
                    + " is lower than the version " + store.schemaVersion + " of " + configuration.path);
        }
        for (Class<?> clazz : configuration.classes) {
            store.schema.add(clazz);
        }
        if (store.schemaVersion < configuration.schemaVersion) {
            if (configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(store.schema), store.schemaVersion, configuration.schemaVersion);
            }
            store.schemaVersion = configuration.schemaVersion;
        }
        return store;
    }

    /** The stored fields of a model class: its own and its superclasses' up to RealmObject, neither static nor transient. */
    static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fieldsOf(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName());
    }

    static Object read(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object[] values(RealmObject object) {
        List<Field> fields = fieldsOf(object.getClass());
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = read(object, fields.get(i));
        }
        return values;
    }

    long version() {
        return version;
    }

    synchronized List<RealmObject> objects(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        return table == null ? new ArrayList<RealmObject>() : new ArrayList<>(table);
    }

    synchronized void add(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            tables.put(object.getClass(), table);
            schema.add(object.getClass());
        }
        table.add(object);
        version++;
    }

    /** Removes the very object (model classes may define equals). */
    synchronized void remove(RealmObject object) {
        List<RealmObject> table = tables.get(object.getClass());
        if (table != null) {
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == object) {
                    table.remove(i);
                    break;
                }
            }
        }
        object.removed = true;
        version++;
    }

    /** Called with the write lock held: remembers every object and its field values. */
    synchronized void beginWrite() {
        tablesBefore = new LinkedHashMap<>();
        valuesBefore = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            tablesBefore.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            for (RealmObject object : entry.getValue()) {
                valuesBefore.put(object, values(object));
            }
        }
    }

    /** Throws when two objects of a class share a primary key value; the transaction stays open. */
    synchronized void checkPrimaryKeys() {
        for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
            Field key = null;
            for (Field field : fieldsOf(entry.getKey())) {
                if (field.isAnnotationPresent(io.realm.annotations.PrimaryKey.class)) {
                    key = field;
                }
            }
            if (key != null) {
                Set<Object> seen = new HashSet<>();
                for (RealmObject object : entry.getValue()) {
                    Object value = read(object, key);
                    if (!seen.add(value)) {
                        throw new IllegalStateException("Primary key value already exists in "
                                + entry.getKey().getSimpleName() + ": " + value);
                    }
                }
            }
        }
    }

    synchronized void commitWrite() {
        tablesBefore = null;
        valuesBefore = null;
        version++;
    }

    /** Puts back the objects and field values of beginWrite; objects created since are invalid. */
    synchronized void cancelWrite() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                if (!valuesBefore.containsKey(object)) {
                    object.removed = true;
                }
            }
        }
        for (Map.Entry<RealmObject, Object[]> entry : valuesBefore.entrySet()) {
            RealmObject object = entry.getKey();
            List<Field> fields = fieldsOf(object.getClass());
            try {
                for (int i = 0; i < fields.size(); i++) {
                    fields.get(i).set(object, entry.getValue()[i]);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            object.removed = false;
        }
        tables.clear();
        tables.putAll(tablesBefore);
        tablesBefore = null;
        valuesBefore = null;
        version++;
    }
}
