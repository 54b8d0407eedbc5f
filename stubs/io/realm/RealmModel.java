/*
 * Stand-in for Realm Java's io.realm.RealmModel: the marker interface of model classes.
 */
package io.realm;

public interface RealmModel {
}
