/*
 * Persists a saved agenda entry in Realm, keyed by a string id, and keeps it in step with the
 * matching agenda node in Firebase. createOrReturn finds the row for an id or creates it.
 * updateMyAgendaRealm starts one Firebase read per saved row. Each result then either deletes the
 * local row, when the remote node no longer exists, or copies program, venue name, track and times
 * into it. Every callback opens its own transaction and looks the row up again by id. A row
 * removed in the meantime is therefore skipped rather than touched.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.List;

public class MyAgenda extends RealmObject implements BaseModel {

    /**
     * Realm field names for queries or sorts on the time columns; they must match the field names
     * below.
     */
    public static final String COL_START_TIME = "startTime";
    public static final String COL_END_TIME = "endTime";

    private String id;
    private long startTime;
    private long endTime;
    private String program;
    private long sessionType;
    private long schedType;
    private String venue;
    private String track;
    private long updateTimestamp;

    /**
     * Returns the first row whose id matches, or creates one with that id. Realm's createObject
     * needs an open write transaction, so callers must already be inside one.
     */
    public static MyAgenda createOrReturn(Realm r, String id) {
        MyAgenda myAgenda = r.where(MyAgenda.class).equalTo("id", id).findFirst();
        if (myAgenda == null) {
            myAgenda = r.createObject(MyAgenda.class);
            myAgenda.setId(id);
        }
        return myAgenda;
    }

    public static void updateMyAgendaRealm(
            List<MyAgenda> myAgendas,
            final Realm realm,
            final DatabaseReference ref) {

        for (final MyAgenda item : myAgendas) {

            // An item whose row was deleted, or whose Realm was closed, is no longer valid;
            // reading its id would throw, so it is skipped.
            if (!item.isValid()) continue;

            // The id is copied to a plain String so the asynchronous callback never reads the
            // managed item, which may be invalid by then.
            final String id = item.getId();

            Agenda.queryByKeyOnce(ref, id, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if (!snapshot.exists()) {
                        // The reply arrives later, and the Realm may have been closed meanwhile;
                        // starting a transaction on a closed Realm throws, so the delete is
                        // skipped then.
                        if (realm != null && !realm.isClosed())
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    final MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                                    if (myAgenda != null)
                                        myAgenda.deleteFromRealm();
                                }
                            });
                    } else {
                        if (realm != null && !realm.isClosed()) {
                            // The snapshot is parsed before the transaction, so the write block
                            // only copies already-read values.
                            final Agenda agenda = Agenda.parse(snapshot);
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    final MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                                    if (myAgenda != null) {
                                        myAgenda.setProgram(agenda.program);
                                        // An agenda without a venue clears the stored venue
                                        // instead of reading name from a null object.
                                        if(agenda.venue == null) {
                                            myAgenda.setVenue(null);
                                        }else{
                                            myAgenda.setVenue(agenda.venue.name);
                                        }
                                        myAgenda.setTrack(agenda.track);
                                        myAgenda.setEndTime(agenda.getTimeEnd());
                                        myAgenda.setStartTime(agenda.getTimeStart());
                                    }
                                }
                            });
                        }
                    }
                }

                // A cancelled read leaves the local row exactly as it was.
                @Override
                public void onCancelled(DatabaseError firebaseError) {

                }
            });
        }
    }

    /**
     * Deletes the row with this id in its own transaction; it does nothing when the Realm is null
     * or closed, or when no row has that id.
     */
    public static void removeNonExistentEntry(final String id, final Realm realm) {
        if (realm != null && !realm.isClosed())
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    final MyAgenda myAgenda = realm.where(MyAgenda.class).equalTo("id", id).findFirst();
                    if (myAgenda != null)
                        myAgenda.deleteFromRealm();
                }
            });
    }

    /********************************
     * GETTERS AND SETTERS
     *******************************/

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public long getSessionType() {
        return sessionType;
    }

    public void setSessionType(long sessionType) {
        this.sessionType = sessionType;
    }

    public long getSchedType() {
        return schedType;
    }

    public void setSchedType(long schedType) {
        this.schedType = schedType;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

}
