/*
 * Declares realmGet$ and realmSet$ pairs for nine MyAgenda fields, each setter taking its getter's
 * type. id, track, venue and program are strings; startTime, endTime, schedType, sessionType and
 * updateTimestamp are long values.
 */
package io.realm;

public interface MyAgendaRealmProxyInterface {
    /**
     * The id here is a String, unlike the long id of the Leaflet accessors.
     */
    public String realmGet$id();
    public void realmSet$id(String value);
    public long realmGet$startTime();
    public void realmSet$startTime(long value);
    public long realmGet$endTime();
    public void realmSet$endTime(long value);
    public String realmGet$track();
    public void realmSet$track(String value);
    public String realmGet$venue();
    public void realmSet$venue(String value);
    public long realmGet$schedType();
    public void realmSet$schedType(long value);
    public String realmGet$program();
    public void realmSet$program(String value);
    public long realmGet$sessionType();
    public void realmSet$sessionType(long value);
    public long realmGet$updateTimestamp();
    public void realmSet$updateTimestamp(long value);
}
