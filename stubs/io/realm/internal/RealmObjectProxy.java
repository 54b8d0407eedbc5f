/*
 * Stand-in for Realm Java's io.realm.internal.RealmObjectProxy, the interface of the proxy classes
 * Realm's annotation processor generates. The in-memory store holds the model objects themselves,
 * so no class implements it here; the transformed model constructors only test for it.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
