/*
 * Realm-stored rating and comment for one expert within one session. Rows are keyed by the pair of
 * sessionId and expertId, so the same expert rated in two sessions has two rows.
 */
package com.mellavo.eesy.data.model;

import io.realm.Realm;
import io.realm.RealmObject;

public class RatingExpert extends RealmObject implements BaseModel {

    public static final String COL_SESSION_ID = "sessionId";
    public static final String COL_EXPERT_ID = "expertId";

    private String sessionId;
    private String expertId;
    private float rating;
    private String comment;

    /**
     * Both ids must match to reuse a row; otherwise a new one is created, which needs an open
     * write transaction.
     */
    public static RatingExpert createOrReturn(Realm r, String sessionId, String expertId) {
        RatingExpert ratingExpert = r.where(RatingExpert.class)
                .equalTo("sessionId", sessionId)
                .equalTo("expertId", expertId)
                .findFirst();
        if (ratingExpert == null) {
            ratingExpert = r.createObject(RatingExpert.class);
            ratingExpert.setSessionId(sessionId);
            ratingExpert.setExpertId(expertId);
        }
        return ratingExpert;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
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

    public String getExpertId() {
        return expertId;
    }

    public void setExpertId(String expertId) {
        this.expertId = expertId;
    }
}
