/*
 * Models a feature entry with a billing value, id, on/off status and title, read from the features
 * branch of the Firebase Realtime Database or from JSON. The query methods keep listeners on the
 * whole branch or on one of its settings subnodes. The two parseFeature overloads build a Feature
 * from a snapshot or from a wrapper, and both log the result through DebugLog.
 */
package com.mellavo.eesy.data.model;

import android.content.Context;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Feature implements Serializable {

    /**
     * Paths under the root. The three settings nodes are children of the features branch, so the
     * plain query also receives their data.
     */
    private static final String KEY_NODE = "features/";
    private static final String KEY_INFOSETTINGS_NODE = "features/infoSettings";
    private static final String KEY_PROFSETTINGS_NODE = "features/profSettings";
    private static final String KEY_USERADDEDINFO_NODE = "features/userAddedInfo";

    public long billing;
    public String id;
    public boolean status;
    public String title;

    public Feature() {}

    /**
     * A null argument leaves all fields at their defaults. Otherwise billing falls back to 1,
     * unlike the wrapper overload of parseFeature, which falls back to -1.
     */
    public Feature(JSONObjectWrapper jsonObject) {
        if (jsonObject == null)
            return;
        billing     = jsonObject.get("billing", 1);
        id          = jsonObject.get("id", "");
        status      = jsonObject.get("status", false);
        title       = jsonObject.get("title", "");
    }

    /**
     * Each query method keeps its listener attached, firing now and after every change under its
     * node, and returns that node.
     */
    public static DatabaseReference query(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(KEY_NODE);
        node.addValueEventListener(listener);
        return node;
    }

    public static DatabaseReference queryInfoSettings(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(KEY_INFOSETTINGS_NODE);
        node.addValueEventListener(listener);
        return node;
    }

    public static DatabaseReference queryProfSettings(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(KEY_PROFSETTINGS_NODE);
        node.addValueEventListener(listener);
        return node;
    }

    public static DatabaseReference queryUserAddedInfo(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(KEY_USERADDEDINFO_NODE);
        node.addValueEventListener(listener);
        return node;
    }

    /**
     * The id is read from a stored id child rather than the snapshot key. Each call logs all four
     * parsed fields through DebugLog.
     */
    public static Feature parseFeature(Context context, DataSnapshot itemSnapshot) {
        Feature feature = new Feature();
        feature.billing = EESYJsonParser.toLong(itemSnapshot, "billing");
        feature.id      = EESYJsonParser.toString(itemSnapshot, "id");
        feature.status  = EESYJsonParser.toBool(itemSnapshot, "status");
        feature.title   = EESYJsonParser.toString(itemSnapshot, "title");
        DebugLog.w(context,
                "parseFeature billing:" + feature.billing + "|id:" + feature.id + "|status:" + feature.status + "|title:" + feature.title + "***");
        return feature;
    }

    /**
     * An absent billing becomes -1, so a Feature built here can be told apart from one built by
     * the constructor, which uses 1.
     */
    public static Feature parseFeature(Context context, JSONObjectWrapper jsonObject) {
        Feature feature = new Feature();
        feature.billing = jsonObject.get("billing", -1);
        feature.id      = jsonObject.get("id", "");
        feature.status  = jsonObject.get("status", false);
        feature.title   = jsonObject.get("title", "");
        DebugLog.w(context,
                "parseFeature billing:" + feature.billing + "|id:" + feature.id + "|status:" + feature.status + "|title:" + feature.title + "***");
        return feature;
    }
}
