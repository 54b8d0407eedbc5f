/*
 * Realm-stored rating and comment for one agenda session, one row per sessionId. createOrReturn is
 * the only place that sets sessionId, because the setter is private.
 */
package com.mellavo.eesy.data.model;

import io.realm.Realm;
import io.realm.RealmObject;

public class RatingAgenda extends RealmObject implements BaseModel {

    public static final String COL_SESSION_ID = "sessionId";

    private String sessionId;
    private float rating;
    private String comment;

    /**
     * Returns the first row for the session or creates one. It must be called inside a write
     * transaction, because createObject needs one.
     */
    public static RatingAgenda createOrReturn(Realm r, String sessionId) {
        RatingAgenda ratingAgenda = r.where(RatingAgenda.class).equalTo("sessionId", sessionId).findFirst();
        if (ratingAgenda == null) {
            ratingAgenda = r.createObject(RatingAgenda.class);
            ratingAgenda.setSessionId(sessionId);
        }
        return ratingAgenda;
    }

    public String getSessionId() {
        return sessionId;
    }

    private void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
