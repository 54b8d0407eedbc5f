/*
 * Stand-in for com.estimote.coresdk.service.BeaconManager (Estimote Android SDK, Bluetooth
 * beacons). There is no beacon service and no radio here: connect reports the service ready on the
 * main thread, startMonitoring records the region while connected, and no beacon is ever seen, so
 * the monitoring listener is never called. getMonitoredRegions lets tests read what is monitored.
 */
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    private static final String TAG = "BeaconManager";
    // managers connected now, in the order they connected
    private static final List<BeaconManager> CONNECTED = new ArrayList<>();

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BeaconRegion> monitoredRegions = new ArrayList<>();
    private BeaconMonitoringListener monitoringListener;
    private boolean connected;
    // raised by each disconnect, so that a pending connect does not complete after it
    private int connectionCount;

    public BeaconManager(Context context) {
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        monitoringListener = listener;
    }

    /**
     * Connects to the beacon service; the callback runs on the main thread once it is ready, also
     * when already connected, unless disconnect comes first.
     */
    public void connect(final ServiceReadyCallback callback) {
        final int connection = connectionCount;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connection != connectionCount) {
                    return; // disconnected before the service was ready
                }
                synchronized (CONNECTED) {
                    if (!connected) {
                        connected = true;
                        CONNECTED.add(BeaconManager.this);
                    }
                }
                callback.onServiceReady();
            }
        });
    }

    /** Starts monitoring a region; a region with the same identifier is replaced. */
    public void startMonitoring(BeaconRegion region) {
        if (!connected) {
            Log.e(TAG, "startMonitoring: not connected to the beacon service");
            return;
        }
        synchronized (CONNECTED) {
            for (int i = 0; i < monitoredRegions.size(); i++) {
                if (monitoredRegions.get(i).getIdentifier().equals(region.getIdentifier())) {
                    monitoredRegions.set(i, region);
                    return;
                }
            }
            monitoredRegions.add(region);
        }
    }

    /** Stops all monitoring and leaves the beacon service. */
    public void disconnect() {
        connectionCount++;
        synchronized (CONNECTED) {
            connected = false;
            monitoredRegions.clear();
            CONNECTED.remove(this);
        }
    }

    /** The regions monitored now by every connected manager. */
    public static List<BeaconRegion> getMonitoredRegions() {
        List<BeaconRegion> regions = new ArrayList<>();
        synchronized (CONNECTED) {
            for (BeaconManager manager : CONNECTED) {
                regions.addAll(manager.monitoredRegions);
            }
        }
        return regions;
    }
}
