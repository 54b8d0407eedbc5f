/*
 * Realm-stored record of a leaflet, keyed by id, with its name, company, local URI and a
 * timestamp. The public getters and setters route through the realmGet$/realmSet$ methods, which
 * implement Realm's proxy interface. The COL_* constants give field names for Realm queries.
 */
package com.mellavo.eesy.data.model;

import io.realm.LeafletRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Leaflet extends RealmObject implements BaseModel, LeafletRealmProxyInterface {
    /**
     * COL_LOCAL_URL holds the field name localUri, so it matches the field even though the
     * constant's name differs.
     */
    public static final String COL_NAME = "name";
    public static final String COL_LOCAL_URL = "localUri";
    public static final String COL_COMPANY = "company";

    /**
     * Fields are private, so outside code reaches them only through the accessors below.
     */
    @PrimaryKey private long id;
    private String name;
    private String company;
    private String localUri;
    private long timestamp;

    /**
     * Only a Realm-managed proxy instance gets its object context injected; new unmanaged objects
     * skip this.
     */
    public Leaflet() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each public accessor calls the matching realmGet$ or realmSet$ method instead of touching
     * the field. On a managed Realm proxy those methods are overridden, so reads and writes reach
     * the stored object.
     */
    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public long getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(long timestamp) {
        realmSet$timestamp(timestamp);
    }

    public long getId() {
        return realmGet$id();
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public String getLocalUri() {
        return realmGet$localUri();
    }

    public void setLocalUri(String localUri) {
        realmSet$localUri(localUri);
    }

    public String getCompany() {
        return realmGet$company();
    }

    public void setCompany(String company) {
        realmSet$company(company);
    }

    @Override
    public String realmGet$company() {
        return company;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$localUri() {
        return localUri;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public long realmGet$timestamp() {
        return timestamp;
    }

    @Override
    public void realmSet$company(String company) {
        this.company = company;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$localUri(String localUri) {
        this.localUri = localUri;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$timestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
