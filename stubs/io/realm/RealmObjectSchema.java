/*
 * Stand-in for Realm Java's io.realm.RealmObjectSchema: the fields of one class in a store, each
 * with its type and attributes.
 */
package io.realm;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Class<?>> fieldTypes = new LinkedHashMap<>();
    private final Map<String, Set<FieldAttribute>> fieldAttributes = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** Adds the field, or replaces its type and attributes when it is already there; null attributes are skipped. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldName == null || fieldName.isEmpty() || fieldType == null) {
            throw new IllegalArgumentException("A field of " + className + " needs a name and a type");
        }
        Set<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
        if (attributes != null) {
            for (FieldAttribute attribute : attributes) {
                if (attribute != null) {
                    set.add(attribute);
                }
            }
        }
        fieldTypes.put(fieldName, fieldType);
        fieldAttributes.put(fieldName, set);
        return this;
    }
}
