/*
 * Stand-in for Realm Java's io.realm.RealmSchema: the classes of one in-memory store, by class name.
 */
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    RealmSchema() {
    }

    /** Records a model class and its stored fields, once. */
    synchronized void add(Class<?> clazz) {
        String name = clazz.getSimpleName();
        if (!classes.containsKey(name)) {
            RealmObjectSchema objectSchema = new RealmObjectSchema(name);
            for (java.lang.reflect.Field field : ObjectStore.fieldsOf(clazz)) {
                objectSchema.addField(field.getName(), field.getType());
            }
            classes.put(name, objectSchema);
        }
    }

    /** The schema of the class with that name, or null if the store has no such class. */
    public synchronized RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
