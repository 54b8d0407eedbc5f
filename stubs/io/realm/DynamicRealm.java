/*
 * Stand-in for Realm Java's io.realm.DynamicRealm as a migration receives it: access to the schema
 * of the store being migrated.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
