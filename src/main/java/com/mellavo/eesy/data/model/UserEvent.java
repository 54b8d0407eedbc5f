/*
 * Plain holder for one of a user's events. parse reads it from a database snapshot, and
 * User.addUserEvent stores it under the user's events node.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.mellavo.eesylib.util.EESYJsonParser;

public class UserEvent {

    /**
     * Used as the key that User.addUserEvent stores the event under.
     */
    public String eventCode;
    public String eventName;
    public String startDate;
    public String endDate;

    public UserEvent(String eventCode, String eventName, String startDate, String endDate) {
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * Reads each field from the snapshot key of the same name through EESYJsonParser. Dates stay
     * as strings.
     */
    public static UserEvent parse(DataSnapshot dsEvent){
        String eventCode = EESYJsonParser.toString(dsEvent, "eventCode");
        String eventName = EESYJsonParser.toString(dsEvent, "eventName");
        String startDate = EESYJsonParser.toString(dsEvent, "startDate");
        String endDate = EESYJsonParser.toString(dsEvent, "endDate");

        UserEvent eventItem = new UserEvent(eventCode, eventName, startDate, endDate);

        return eventItem;
    }

    public String printObject(){
        return "eventCode:" + eventCode + "|eventName:" + eventName + "|startDate:" + startDate + "|endDate:" + endDate + "***";
    }

}
