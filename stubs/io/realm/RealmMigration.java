/*
 * Stand-in for Realm Java's io.realm.RealmMigration: run when a store is opened with a higher
 * schemaVersion than the one it was last opened with.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
