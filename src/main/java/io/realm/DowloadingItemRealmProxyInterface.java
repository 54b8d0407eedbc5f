/*
 * Declares a realmGet$ and realmSet$ accessor pair for each of three fields: id, type and
 * fileName.
 */
package io.realm;

public interface DowloadingItemRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public int realmGet$type();
    public void realmSet$type(int value);
    public String realmGet$fileName();
    public void realmSet$fileName(String value);
}
