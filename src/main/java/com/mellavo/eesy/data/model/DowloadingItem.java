/*
 * Realm-stored record of a downloading file, keyed by id, with a type flag and the file name. The
 * realmGet$/realmSet$ methods satisfy Realm's proxy interface by reading and writing the plain
 * fields. The TYPE_* constants separate brochures from presentations, and the COL_* constants name
 * fields for Realm queries.
 */
package com.mellavo.eesy.data.model;

import io.realm.DowloadingItemRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class DowloadingItem extends RealmObject implements BaseModel, DowloadingItemRealmProxyInterface {
    @PrimaryKey
    public long id;
    public int type;
    public String fileName;

    public DowloadingItem() {
        // Only a Realm-managed proxy instance needs its object context injected; a plain new
        // instance skips this.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static final String COL_FILENAME = "fileName";
    public static final String COL_TYPE = "type";

    public static final int TYPE_BROCHURE = 0;
    public static final int TYPE_PRESENTATION = 1;

    @Override
    public String realmGet$fileName() {
        return fileName;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$fileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
