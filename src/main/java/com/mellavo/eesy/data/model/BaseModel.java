/*
 * Shared Realm column names; NotificationHandler.needsUpdate queries COL_UPDATE_TIMESTMP.
 */
package com.mellavo.eesy.data.model;

public interface BaseModel {
    String COL_ID               = "id";
    String COL_UPDATE_TIMESTMP  = "updateTimestamp";
}
