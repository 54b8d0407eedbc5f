/*
 * Realm-stored notification record holding two timestamps, a message, an extra link and an unread
 * flag. The COL_ constants give field names for queries and sorts; COL_TIMESTMP refers to the
 * timeupdated field.
 */
package com.mellavo.eesy.data.model;

import io.realm.RealmObject;

public class Notification extends RealmObject{

    public static final String COL_TIMESTMP = "timeupdated";
    public static final String COL_TIMEPOSTED = "timeposted";
    public static final String COL_ISUNREAD = "isUnRead";
    public static final String COL_ID = "id";

    private static final String KEY_NODE = "notificaion";

    private long id;
    private long timeupdated;
    private long timeposted;
    private String message;
    private String extralink;
    private boolean isUnRead;

    public long getId() {
        return id;
    }

    /**
     * Sets all notification fields at once.
     */
    public void setNoticeInfo(
            long id,
            long timeupdated,
            long timeposted,
            String message,
            String extralink) {
        // isUnRead is not touched here; setUnread sets it as a separate step.
        this.id = id;
        this.timeupdated = timeupdated;
        this.timeposted = timeposted;
        this.message = message;
        this.extralink = extralink;
    }

    public void setUnread(boolean isUnread){
        this.isUnRead = isUnread;
    }

    public long getTimeupdated() {
        return timeupdated;
    }

    public String getMessage() {
        return message;
    }

    public String getExtralink() {
        return extralink;
    }

    public long getTimeposted() {
        return timeposted;
    }
}
