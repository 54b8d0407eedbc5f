/*
 * Firebase-mapped tab with billing, date, registration window and title, read from the tabs node.
 * It can be built from a DataSnapshot or from a JSON wrapper. Both parsers read the stored keys
 * endDate and startDate into the registration fields. query and queryByKey attach lasting value
 * listeners to all tabs or to one tab, and return the reference for later removal.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Tab implements Serializable {

    public long billing;
    public String date;
    public String registrationEndTime;
    public String registrationStartTime;
    public String title;

    private static final String KEY_NODE = "tabs";

    public static DatabaseReference query(DatabaseReference reference, ValueEventListener valueEventListener) {
        DatabaseReference dr = reference.child(KEY_NODE);
        dr.addValueEventListener(valueEventListener);
        return dr;
    }

    public static DatabaseReference queryByKey(DatabaseReference reference, String key, ValueEventListener valueEventListener) {
        DatabaseReference dr = reference.child(KEY_NODE).child(key);
        dr.addValueEventListener(valueEventListener);
        return dr;
    }

    /**
     * Missing keys are handled by EESYJsonParser, not here.
     */
    public static Tab parse(DataSnapshot snapshot) {
        Tab item = new Tab();
        item.billing = EESYJsonParser.toLong(snapshot, "billing");
        item.date = EESYJsonParser.toString(snapshot, "date");
        item.registrationEndTime = EESYJsonParser.toString(snapshot, "endDate");
        item.registrationStartTime = EESYJsonParser.toString(snapshot, "startDate");
        item.title = EESYJsonParser.toString(snapshot, "title");
        return item;
    }

    /**
     * Absent keys fall back to -1 for billing and "" for text. A null json returns a Tab with
     * every field left at the Java default: billing 0 and null strings.
     */
    public static Tab parse(JSONObjectWrapper json) {
        Tab item = new Tab();
        if (json != null) {
            item.billing = json.get("billing", -1);
            item.date = json.get("date", "");
            item.registrationEndTime = json.get("endDate", "");
            item.registrationStartTime = json.get("startDate", "");
            item.title = json.get("title", "");
        }
        return item;
    }

    /**
     * Builds a one-line dump such as
     * "billing:5|date:D|registrationEndTime:E|registrationStartTime:S|title:T***"; null fields
     * print as "null".
     */
    public String print() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("billing:" + billing);
        buffer.append("|");
        buffer.append("date:" + date);
        buffer.append("|");
        buffer.append("registrationEndTime:" + registrationEndTime);
        buffer.append("|");
        buffer.append("registrationStartTime:" + registrationStartTime);
        buffer.append("|");
        buffer.append("title:" + title);
        buffer.append("***");

        return buffer.toString();
    }
}
