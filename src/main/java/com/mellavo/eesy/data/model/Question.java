/*
 * Audience question about an agenda session, stored in Firebase under question/<agendaId>/<push
 * key>. sendQuestion writes the object through Firebase's bean mapping, which reads the public
 * getters. parse reads the same field names back, so a sent question comes back with the same
 * values. The two addListener overloads watch either every agenda's questions or one agenda's, and
 * return the reference so the listener can be removed.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

public class Question {

    /**
     * Firebase's object mapping needs a public no-argument constructor; parse uses it too.
     */
    public Question() {

    }

    public Question(String agendaId, String asker, String askerEmail, String question, String speakerId, String speakerName, String timeStart, long timestamp, String topic) {
        this.agendaId = agendaId;
        this.asker = asker;
        this.askerEmail = askerEmail;
        this.question = question;
        this.speakerId = speakerId;
        this.speakerName = speakerName;
        this.timeStart = timeStart;
        this.timestamp = timestamp;
        this.topic = topic;
    }

    private String agendaId;
    private String asker;
    private String askerEmail;
    private String question;
    private String speakerId;
    private String speakerName;
    /**
     * Kept as text, unlike timestamp, which is a long.
     */
    private String timeStart;
    private long   timestamp;
    private String topic;

    public String getAgendaId() {
        return agendaId;
    }

    public void setAgendaId(String agendaId) {
        this.agendaId = agendaId;
    }

    public String getAsker() {
        return asker;
    }

    public void setAsker(String asker) {
        this.asker = asker;
    }

    public String getAskerEmail() {
        return askerEmail;
    }

    public void setAskerEmail(String askerEmail) {
        this.askerEmail = askerEmail;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public void setSpeakerName(String speakerName) {
        this.speakerName = speakerName;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Root node for all questions; each agenda id is a child under it.
     */
    private static final String NODE = "question";

    public static String getNODE() {
        return NODE;
    }


    /**
     * push() makes a new unique child key, so questions sent at the same time never overwrite each
     * other. The listener reports whether the write succeeded.
     */
    public static void sendQuestion(DatabaseReference reference, Question question, DatabaseReference.CompletionListener listener) {
        getQuestionAgendaNode(reference, question.getAgendaId()).push().setValue(question, listener);
    }

    /**
     * Watches the whole question node, so it fires with all agendas' questions on any change until
     * removed.
     */
    public static DatabaseReference addListener(DatabaseReference reference, ValueEventListener listener) {
        DatabaseReference dr = reference.child(NODE);
        dr.addValueEventListener(listener);
        return dr;
    }

    /**
     * Narrower listener, limited to the questions of one agenda.
     */
    public static DatabaseReference addListener(DatabaseReference reference, String agendaId, ValueEventListener listener) {
        DatabaseReference dr = getQuestionAgendaNode(reference, agendaId);
        dr.addValueEventListener(listener);
        return dr;
    }

    private static DatabaseReference getQuestionAgendaNode(DatabaseReference reference, String agendaId) {
        return reference.child(NODE).child(agendaId);
    }

    /**
     * Each key read here matches a getter name used when writing, so a question sent and parsed
     * keeps its values.
     */
    public static Question parse(DataSnapshot snapshot) {
        Question item = new Question();
        item.agendaId = EESYJsonParser.toString(snapshot, "agendaId");
        item.asker = EESYJsonParser.toString(snapshot, "asker");
        item.askerEmail = EESYJsonParser.toString(snapshot, "askerEmail");
        item.question = EESYJsonParser.toString(snapshot, "question");
        item.speakerId = EESYJsonParser.toString(snapshot, "speakerId");
        item.speakerName = EESYJsonParser.toString(snapshot, "speakerName");
        item.timeStart = EESYJsonParser.toString(snapshot, "timeStart");
        item.timestamp = EESYJsonParser.toLong(snapshot, "timestamp");
        item.topic = EESYJsonParser.toString(snapshot, "topic");
        return item;
    }
}
