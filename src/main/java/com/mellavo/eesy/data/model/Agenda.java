/*
 * Models one agenda item and moves it between three forms: a JSONObjectWrapper (the constructor
 * and getJSONObject, which round-trip each other), a Firebase snapshot (parse), and live or
 * one-shot queries on the "agenda" node. The JSON form uses the keys pollKey and allowAnonymous
 * and stores experts as a JSON array string. parse instead reads pollUrl and allowAskAnonymous
 * from the snapshot. Times are kept as digit strings and turned into longs by getTimeStart and
 * getTimeEnd.
 */
package com.mellavo.eesy.data.model;

import android.text.TextUtils;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@IgnoreExtraProperties
public class Agenda implements Serializable{

    /**
     * BUSINESS_MATCHING shares value 3 with CONSECUTIVE_SCHED, so compare sessionType and
     * schedType only against their own groups of constants.
     */
    public static final int SESSION             = 2;
    public static final int BREAK               = 1;

    public static final int SINGLE_SCHED        = 1;
    public static final int CONCURRENT_SCHED    = 2;
    public static final int CONSECUTIVE_SCHED   = 3;

    public static final int BUSINESS_MATCHING = 3;

    public static final int MISC                = 4;

    public String id;
    public String program;
    /**sessionType
     * 1 - break
     * 2 - session
     * 3 - business matching */
    public long sessionType;
    /**schedType
     * 1 - single
     * 2 - cocurrent
     * 3 - consecutive*/
    public long schedType;
    public String track;
    public String description;
    public List<Expert> expert;
    public Venue venue;
    public String pollKey;
    public boolean isRatable;
    public boolean allowAnonymous;
    /**
     * Set to -1 when absent from JSON and always 0 after parse.
     */
    public int unreadQuestionsCount;
    public String timeStart;
    private String timeEnd;

    private String surveyUrl;

    public Agenda(){

    }

    public Agenda(JSONObjectWrapper jsonObject){

        // A null input leaves every field at its Java default.
        if(jsonObject == null) return;

        // Missing keys fall back to the given defaults (-1 for the type codes, empty strings,
        // false); if a JSONException is thrown, fields set before it keep their values and the
        // rest stay at Java defaults.
        try {
            id              = jsonObject.get("id","");
            program         = jsonObject.get("program","");
            sessionType     = jsonObject.get("sessionType",-1);
            schedType       = jsonObject.get("schedType",-1);
            track           = jsonObject.get("track","");
            description     = jsonObject.get("description","");

            // A missing venue becomes a Venue built from an empty wrapper rather than null.
            JSONObjectWrapper venueWrapper = jsonObject.get("venue", new JSONObjectWrapper());
            venue       = new Venue(venueWrapper);

            pollKey         = jsonObject.get("pollKey","");
            expert          = new ArrayList<>();

            // Experts arrive as a JSON string, not a nested array, matching how getJSONObject
            // writes them; an invalid or empty string leaves an empty list.
            String expertsStr = jsonObject.get("expert","");
            if(JSONArrayWrapper.isValid(expertsStr)){

                JSONArrayWrapper experts = new JSONArrayWrapper(expertsStr);
                if(experts.length() > 0){

                    for(int i=0; i<experts.length(); i++){

                        JSONObjectWrapper jsonExpert = experts.getJSONObjectWrapper(i);
                        Expert expertObj = new Expert(jsonExpert);
                        expert.add(expertObj);
                    }
                }
            }

            isRatable       = jsonObject.get("isRatable",false);
            allowAnonymous  = jsonObject.get("allowAnonymous",false);
            timeStart       = jsonObject.get("timeStart","");
            timeEnd         = jsonObject.get("timeEnd","");
            surveyUrl       = jsonObject.get("surveyUrl","");
            unreadQuestionsCount = jsonObject.get("unreadQuestionsCount",-1);


        } catch (JSONException ex) { }
    }

    /**
     * Returns null if any put fails; a null venue is written as an empty object and a null or
     * empty expert list as an empty array string.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper json = new JSONObjectWrapper();
            json.put("id",              id);
            json.put("program",         program);
            json.put("sessionType",     sessionType);
            json.put("schedType",       schedType);
            json.put("track",           track);
            json.put("description",     description);
            json.put("venue",           venue != null ? venue.getJSONObject() : new JSONObjectWrapper());
            json.put("pollKey",         pollKey);

            JSONArrayWrapper experts = new JSONArrayWrapper();
            if(expert != null && expert.size()>0){
                for(Expert expertObj : expert){
                    experts.put(expertObj.getJSONObject());
                }
            }

            json.put("expert",  experts.toString());

            json.put("isRatable",       isRatable);
            json.put("allowAnonymous",  allowAnonymous);
            json.put("timeStart",       timeStart);
            json.put("timeEnd",         timeEnd);
            json.put("surveyUrl",         surveyUrl);
            json.put("unreadQuestionsCount", unreadQuestionsCount);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    private static final String KEY_NODE = "agenda";

    /**
     * Orders the node by child "time" and bounds it by the start and end values converted to
     * strings; a child equal to the start bound is included whatever its key, and "timeEnd" is the
     * key tie-breaker for children equal to the end bound. The returned reference is the
     * unfiltered node, not the query.
     */
    public static DatabaseReference query(DatabaseReference root, long timeStart, long endTime, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE);
        ref.orderByChild("time").startAt(String.valueOf(timeStart),null).endAt(String.valueOf(endTime),"timeEnd").addValueEventListener(eventListener);
        return ref;
    }

    /**
     * Same node and ordering with no bounds; the listener fires on every change.
     */
    public static DatabaseReference query(DatabaseReference root, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE);
        ref.orderByChild("time").addValueEventListener(eventListener);
        return ref;
    }

    /**
     * Child-level variant: the listener gets per-item add, change, move and remove events instead
     * of whole snapshots.
     */
    public static DatabaseReference query(DatabaseReference root, ChildEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE);
        ref.orderByChild("time").addChildEventListener(eventListener);
        return ref;
    }

    public static DatabaseReference query(DatabaseReference root, long timeStart, long endTime, ChildEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE);
        ref.orderByChild("time").startAt(String.valueOf(timeStart),null).endAt(String.valueOf(endTime),"timeEnd").addChildEventListener(eventListener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference root, String key, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE).child(key);
        ref.addValueEventListener(eventListener);
        return ref;
    }

    /**
     * keepSynced(true) keeps this item cached and refreshed locally after the single read, so
     * later reads can be served offline.
     */
    public static DatabaseReference queryByKeyOnce(DatabaseReference root, String key, ValueEventListener eventListener) {
        DatabaseReference ref = root.child(KEY_NODE).child(key);
        ref.keepSynced(true);
        ref.addListenerForSingleValueEvent(eventListener);
        return ref;
    }

    /**
     * Takes the id from the snapshot key, not a child; expert and venue stay null when those
     * children are absent, unlike the JSON constructor, which always creates them.
     */
    public static Agenda parse(DataSnapshot dataSnapshot) {
        Agenda agenda = new Agenda();
        agenda.id = dataSnapshot.getKey();
        agenda.program = EESYJsonParser.toString(dataSnapshot,"program");

        agenda.timeStart = EESYJsonParser.toString(dataSnapshot,"timeStart");
        agenda.timeEnd = EESYJsonParser.toString(dataSnapshot,"timeEnd");
        // When timeEnd is empty it is derived from timeStart via TimeUtils.getEndOfDay; if
        // timeStart is not a number, timeEnd stays empty.
        if(TextUtils.isEmpty(agenda.timeEnd)){
            try {
                agenda.timeEnd = String.valueOf(TimeUtils.getEndOfDay(Long.valueOf(agenda.timeStart)));
            } catch (NumberFormatException ex) { }
        }
        agenda.sessionType = EESYJsonParser.toLong(dataSnapshot,"sessionType");
        agenda.schedType = EESYJsonParser.toLong(dataSnapshot,"schedType");
        agenda.track = EESYJsonParser.toString(dataSnapshot,"track");
        agenda.description = EESYJsonParser.toString(dataSnapshot,"description");
        agenda.surveyUrl = EESYJsonParser.toString(dataSnapshot,"surveyUrl");
        agenda.pollKey = EESYJsonParser.toString(dataSnapshot,"pollUrl");
        agenda.isRatable = EESYJsonParser.toBool(dataSnapshot,"isRatable");
        agenda.allowAnonymous = EESYJsonParser.toBool(dataSnapshot,"allowAskAnonymous");
        agenda.unreadQuestionsCount = 0;
        if (dataSnapshot.hasChild("expert")) {
            agenda.expert = new ArrayList<>();
            for (DataSnapshot snapshot : dataSnapshot.child("expert").getChildren()) {
                Expert expert = Expert.parse(snapshot);
                agenda.expert.add(expert);
            }
        }
        if (dataSnapshot.hasChild("venue")) {
            // venue is mapped by Firebase onto Venue's fields, while experts go through
            // Expert.parse.
            agenda.venue = dataSnapshot.child("venue").getValue(Venue.class);
        }
        return agenda;
    }

    /**
     * Returns -1 for null, empty or non-digit text, so "1500" gives 1500 but "-5" or "12:30" gives
     * -1.
     */
    public long getTimeStart() {
        long time = -1;
        if (!TextUtils.isEmpty(timeStart) && timeStart.matches("[0-9]+")) {
            time = Long.valueOf(timeStart);
        }
        return time;
    }

    /**
     * Same rule as getTimeStart, applied to timeEnd.
     */
    public long getTimeEnd() {
        long time = -1;
        if (!TextUtils.isEmpty(timeEnd) && timeEnd.matches("[0-9]+")) {
            time = Long.valueOf(timeEnd);
        }
        return time;
    }


}
