/*
 * Stand-in for com.estimote.coresdk.observation.region.beacon.BeaconRegion (Estimote Android SDK,
 * Bluetooth beacons): a region of beacons named by proximity UUID, major and minor; a null part
 * matches any value.
 */
package com.estimote.coresdk.observation.region.beacon;

import java.util.Objects;
import java.util.UUID;

public class BeaconRegion {

    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        if (identifier == null) {
            throw new NullPointerException("identifier");
        }
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BeaconRegion)) {
            return false;
        }
        BeaconRegion other = (BeaconRegion) o;
        return identifier.equals(other.identifier) && Objects.equals(proximityUUID, other.proximityUUID)
                && Objects.equals(major, other.major) && Objects.equals(minor, other.minor);
    }

    @Override
    public int hashCode() {
        return Objects.hash(identifier, proximityUUID, major, minor);
    }

    @Override
    public String toString() {
        return "BeaconRegion{identifier='" + identifier + "', proximityUUID=" + proximityUUID
                + ", major=" + major + ", minor=" + minor + "}";
    }
}
