/*
 * Pulls notification rows from a sheet feed into the local Realm store. syncData fetches the JSON
 * and passes it to deserialize, which compares the feed's "updated" time with the timeupdated
 * stamps already stored. It then inserts new rows, clears the store when the feed has no rows, or
 * leaves it alone. The Realm instance opened in the constructor is closed at the end of
 * deserialize, so a handler serves one sync and needsUpdate only works before it.
 */
package com.mellavo.eesy.data;

import android.util.Log;

import com.mellavo.eesy.data.model.BaseModel;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.SheetsUtil;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for updating and adding notifications from google sheets to the local database
 */
public class NotificationHandler {

    private final static String KEY_ENTRY = "rows";
    private final static String KEY_ID = "gsx$id";
    private final static String KEY_MESSAGE = "gsx$message";
    private final static String KEY_TIMEPOSTED = "gsx$timestamp";
    private final static String KEY_EXTRA_LINK = "gsx$link";

    /**
     * Opened on the constructing thread; Realm instances are thread-confined, so build the handler
     * on the thread that calls syncData.
     */
    private Realm realm;

    NotificationHandler(){
        realm = Realm.getDefaultInstance();
    }

    /**
     * Each inserted notification is stamped with the feed's update time, so a rerun on an
     * unchanged feed finds a match and skips the insert branch.
     */
    private void deserialize(final JSONObject jsonObject) throws JSONException, IllegalStateException{

        //Get the datatime of the sheet json received
        String updated = EESYJsonParser.toString(jsonObject,"updated");
        //convert to timestamp; a feed without it (the gviz JSON) counts as updated now
        final long timeUpdated = updated != null ? TimeUtils.timestampToMillis(updated) : System.currentTimeMillis();
        boolean needsUpdate;
        final RealmQuery<Notification> notifQuery = realm.where(Notification.class);
        // Counted first so the empty-feed branch knows whether anything needs clearing.
        int count = notifQuery.findAll().size();
        //check if notification database needs to be updated
        Log.d("JC", "jsonObject:"+jsonObject+"|modTime:"+timeUpdated);
        needsUpdate = ((int) notifQuery.equalTo("timeupdated", timeUpdated).count()) < 1;
        //check if json data has any entries
        boolean isEmpty = isEmpty(jsonObject);
        Log.d("JC", "isEmpty:"+isEmpty+"|needsUpdate:"+needsUpdate);
        // An unchanged, non-empty feed runs neither branch; an empty feed clears stored
        // notifications even when needsUpdate is false.
        if(needsUpdate && !isEmpty){

            Log.d("J", "KEY_ENTRY:"+KEY_ENTRY);
            final JSONArray entryList = EESYJsonParser.toJsonArray(jsonObject, KEY_ENTRY);
            //update database
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    //delete notifications which are older than 3 months
                    long maxPeriod = 7889238000L;
                    long threemonths = System.currentTimeMillis() - maxPeriod;

                    RealmResults<Notification> oldNotifications =
                            realm.where(Notification.class).lessThan("timeposted", threemonths).findAll();
                    if (!oldNotifications.isEmpty()) {
                        oldNotifications.deleteAllFromRealm();
                    }

                    //add notifications to database
                    for (int i = 0; i < entryList.length(); i++) {
                        // Caught per row, so a malformed row is logged and skipped while the
                        // others still commit with the transaction.
                        try {
                            JSONArray data = entryList.getJSONObject(i).getJSONArray("c");
                            long id = EESYJsonParser.getLongFromArray(data, SheetsUtil.NotifEvent.ID.ordinal());
                            String message = EESYJsonParser.getStringFromArray(data, SheetsUtil.NotifEvent.MESSAGE.ordinal());
                            String timeposted = EESYJsonParser.getStringFromArray(data, SheetsUtil.NotifEvent.TIMESTAMP.ordinal());
                            final long timestamp = TimeUtils.timestampToMillis(timeposted);
                            String extraLink = EESYJsonParser.getStringFromArray(data, SheetsUtil.NotifEvent.LINK.ordinal());
                            Log.d("JC", "new: " + id + "|" + message);

                            // Rows are only added: an id already stored keeps its old message,
                            // link and unread flag.
                            Notification exist = realm.where(Notification.class).equalTo("id", id).findFirst();
                            if(AppUtils.isNoticeReceivedValid(timestamp, message) && exist == null) {
                                    Notification notification = realm.createObject(Notification.class);
                                    notification.setUnread(true);
                                    notification.setNoticeInfo(id, timeUpdated, timestamp, message, extraLink);
                            }
                        } catch (Exception e) {
                            PrintException.print(NotificationHandler.class.getSimpleName(), e);
                        }
                    }
                }
            });
        }
        else if(count > 0 && isEmpty){

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {

                    //clear all notifications locally if remote notifications database is empty
                    realm.where(Notification.class).findAll().deleteAllFromRealm();
                }
            });
        }

        //close realm
        realm.close();
    }

    /**
     * True whenever fetch and deserialize finish without the caught exceptions, even if nothing
     * changed; false means the request or JSON parsing failed.
     */
    public boolean syncData(String url) {

        try {
            //get data from sheets api
            String json = SheetsUtil.getDataFromGoogleSheets(url);
            Log.d("JC", "json:"+json);
            this.deserialize(new JSONObject(json));
            return true;
        } catch (JSONException | IllegalStateException | StringIndexOutOfBoundsException | IOException ex) {
            ex.printStackTrace();
            if (!realm.isClosed()) {
                realm.close();
            }
        }
        return false;
    }

    /**
     * True when "rows" is absent, null or a zero-length array.
     */
    public boolean isEmpty(JSONObject jsonObject) throws JSONException{

        if(!jsonObject.has(KEY_ENTRY))
            return true;

        JSONArray list = EESYJsonParser.toJsonArray(jsonObject, KEY_ENTRY);
        return list == null || list.length() == 0;
    }

    /**
     * Checks the shared update-timestamp column, not timeupdated as deserialize does, and needs
     * the Realm still open, so call it before syncData.
     */
    public boolean needsUpdate(long timestamp, Class clazz){
        return ((int) realm.where(clazz).equalTo(BaseModel.COL_UPDATE_TIMESTMP,timestamp).count() ) < 1;
    }

}
