/*
 * Holds an event's settings, read from the properties node of the Firebase Realtime Database and
 * converted to and from JSON. query and queryOnce attach a listener to that node. The
 * JSONObjectWrapper constructor rebuilds an Event, and getJSONObject writes the same keys back, so
 * the two form a round trip. Nested Location and Stub values are built from their own entries.
 * Start and end dates stay as strings and are converted to milliseconds only when read through the
 * getters.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.TimeUtils;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Event implements Serializable {
    /**
     * Child of the root that both query methods listen on.
     */
    private static final String KEY_NODE = "properties";

    public String formMyScheduleUrl;
    public String description;
    public String eventCode;
    public String eventUrl;
    public String feedbackUrl;
    public String formMaterialUrl;
    public String formRegistrationUrl;
    public String formSessionUrl;
    public String formSpeakerUrl;
    public String hashtag;
    public String bannerUrl;
    public String headerUrl;
    public String eventLogoUrl;
    public String startDate;
    public String endDate;
    public Location location;
    public String name;
    public String notifSheetKey;
    public String notifTopic;
    public String pollUrl;
    public int framesCount;
    public int tabs;

    public boolean willRateEESY;
    public boolean isPollActivated;
    public boolean isPollImageEnabled;
    public Stub stub;

    public String ptcDesc;
    public String ptcLogoUrl;
    public String ptcName;
    public String ptcUrl;
    public String privacyPolicyUrl;
    public String termsOfServiceUrl;


    public Event() {
    }


    /**
     * With a null argument every field keeps its Java default, so strings, location and stub stay
     * null and counts stay 0. Otherwise each absent key falls back to the default given in its get
     * call. The stub entry is read as one string and passed whole to Stub.
     */
    public Event(JSONObjectWrapper jsonObject) {
        if (jsonObject == null)
            return;
        description         = jsonObject.get("description", "");
        eventCode           = jsonObject.get("eventCode", "");
        eventUrl            = jsonObject.get("eventUrl", "");
        feedbackUrl         = jsonObject.get("feedbackUrl", "");
        formMaterialUrl     = jsonObject.get("formMaterialUrl", "");
        formMyScheduleUrl   = jsonObject.get("formMyScheduleUrl", "");
        formRegistrationUrl = jsonObject.get("formRegistrationUrl", "");
        formSessionUrl      = jsonObject.get("formSessionUrl", "");
        formSpeakerUrl      = jsonObject.get("formSpeakerUrl", "");
        hashtag             = jsonObject.get("hashtag", "");
        bannerUrl           = jsonObject.get("bannerUrl", "");
        headerUrl           = jsonObject.get("headerUrl", "");
        eventLogoUrl        = jsonObject.get("eventLogoUrl", "");
        startDate           = jsonObject.get("startDate", "");
        endDate             = jsonObject.get("endDate", "");
        // An absent location key yields a Location built from an empty wrapper, so location is
        // never null on this path.
        location            = new Location(jsonObject.get("location", new JSONObjectWrapper()));
        name                = jsonObject.get("name", "");
        notifSheetKey       = jsonObject.get("notifSheetKey", "");
        notifTopic          = jsonObject.get("notifTopic", "");
        pollUrl             = jsonObject.get("pollUrl", "");
        // Both counts default to 1 rather than 0 when the key is absent.
        framesCount         = jsonObject.get("framesCount", 1);
        tabs                = jsonObject.get("tabs", 1);

        // booleans
        willRateEESY        = jsonObject.get("willRateEESY", false);
        isPollActivated     = jsonObject.get("isPollActivated", false);
        isPollImageEnabled  = jsonObject.get("isPollImageEnabled", false);

        // stub
        stub = new Stub(jsonObject.get("stub", new String()));

        ptcDesc             = jsonObject.get("ptcDesc", "");
        ptcLogoUrl          = jsonObject.get("ptcLogoUrl", "");
        ptcName             = jsonObject.get("ptcName", "");
        ptcUrl              = jsonObject.get("ptcUrl", "");

        privacyPolicyUrl    = jsonObject.get("privacyPolicyUrl", "");
        termsOfServiceUrl   = jsonObject.get("termsOfServiceUrl", "");
    }


    /**
     * The listener stays attached to the properties node and fires now and after every later
     * change. Returns the node the listener is attached to.
     */
    public static DatabaseReference query(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(KEY_NODE);
        node.addValueEventListener(listener);
        return node;
    }

    /**
     * Same node as query, but the listener fires once with the current value and is then removed.
     */
    public static DatabaseReference queryOnce(DatabaseReference root, ValueEventListener listener) {
        DatabaseReference node = root.child(KEY_NODE);
        node.addListenerForSingleValueEvent(listener);
        return node;
    }

    /**
     * Converts the startDate string through TimeUtils on each call and leaves the field unchanged;
     * getEndDate does the same for endDate.
     */
    public long getStartDate() {
        return TimeUtils.timestampToMillis(startDate);
    }

    public long getEndDate() {
        return TimeUtils.timestampToMillis(endDate);
    }


    /**
     * Writes every field under the key the JSON constructor reads, so an Event rebuilt from this
     * object gets the same values. Returns null if any put throws JSONException, so callers must
     * check the result before use.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper jsonObject = new JSONObjectWrapper();
            jsonObject.put("description", description);
            jsonObject.put("eventCode", eventCode);
            jsonObject.put("eventUrl", eventUrl);
            jsonObject.put("feedbackUrl", feedbackUrl);
            jsonObject.put("formMaterialUrl", formMaterialUrl);
            jsonObject.put("formMyScheduleUrl", formMyScheduleUrl);
            jsonObject.put("formRegistrationUrl", formRegistrationUrl);
            jsonObject.put("formSessionUrl", formSessionUrl);
            jsonObject.put("formSpeakerUrl", formSpeakerUrl);
            jsonObject.put("hashtag", hashtag);
            jsonObject.put("bannerUrl", bannerUrl);
            jsonObject.put("headerUrl", headerUrl);
            jsonObject.put("eventLogoUrl", eventLogoUrl);
            jsonObject.put("startDate", startDate);
            jsonObject.put("endDate", endDate);
            // A null location is written as an empty object, which the constructor later reads
            // back into a Location with default fields.
            jsonObject.put("location", location != null ? location.getJSONObject() : new JSONObjectWrapper());
            jsonObject.put("name", name);
            jsonObject.put("notifSheetKey", notifSheetKey);
            jsonObject.put("notifTopic", notifTopic);
            jsonObject.put("pollUrl", pollUrl);
            jsonObject.put("framesCount", framesCount);
            jsonObject.put("tabs", tabs);

            jsonObject.put("willRateEESY", willRateEESY);
            jsonObject.put("isPollActivated", isPollActivated);
            jsonObject.put("isPollImageEnabled", isPollImageEnabled);
            // Stub is written as one string: its label, then "|||", then its value. With no stub
            // this gives an empty label and value 0, producing "|||0".
            jsonObject.put("stub", (stub != null ? stub.getLabel() : "") + "|||" + (stub != null ? stub.getValue() : 0));

            jsonObject.put("ptcDesc", ptcDesc);
            jsonObject.put("ptcLogoUrl", ptcLogoUrl);
            jsonObject.put("ptcName", ptcName);
            jsonObject.put("ptcUrl", ptcUrl);

            jsonObject.put("privacyPolicyUrl", privacyPolicyUrl);
            jsonObject.put("termsOfServiceUrl", termsOfServiceUrl);
            return jsonObject;
        } catch (JSONException e) {
            return null;
        }
    }

}
