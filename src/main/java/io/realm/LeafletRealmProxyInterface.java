/*
 * Declares getter and setter pairs for five Leaflet fields: id and timestamp as long values, and
 * name, company and localUri as strings.
 */
package io.realm;

public interface LeafletRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$company();
    public void realmSet$company(String value);
    public long realmGet$timestamp();
    public void realmSet$timestamp(long value);
    public String realmGet$localUri();
    public void realmSet$localUri(String value);
}
