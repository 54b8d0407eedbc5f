/*
 * Wraps an Estimote BeaconManager that is created in the constructor with the caller's monitoring
 * listener attached. Regions are collected with addBeaconRegion, and startMonitoring connects to
 * the beacon service and, once it is ready, starts monitoring each collected region.
 * stopMonitoring disconnects. Separately, showBeaconNotification posts an expandable notification,
 * taking a new id from a per-instance counter each time.
 */
package com.mellavo.eesy.estimote;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;

import java.util.ArrayList;
import java.util.List;

public class EstimoteManager {

    /**
     * Post-incremented on each notify call, so successive notifications from one instance get ids
     * 0, 1, 2 and so on.
     */
    private int notificationID = 0;

    /**
     * Created lazily on the first addBeaconRegion, so getBeaconRegions returns null until a region
     * is added.
     */
    private List<BeaconRegion> beaconRegions;
    private BeaconManager beaconManager;

    public EstimoteManager(Context context, BeaconManager.BeaconMonitoringListener listener) {
        beaconManager = new BeaconManager(context);
        beaconManager.setMonitoringListener(listener);
    }

    public void addBeaconRegion(BeaconRegion beaconRegion) {
        if (beaconRegions == null) {
            beaconRegions = new ArrayList<>();
        }

        beaconRegions.add(beaconRegion);
    }

    public List<BeaconRegion> getBeaconRegions() {
        return beaconRegions;
    }

    public void startMonitoring() {
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                // The list is read when the service-ready callback runs, not when startMonitoring
                // is called.
                for (BeaconRegion beaconRegion :getBeaconRegions()) {
                    beaconManager.startMonitoring(beaconRegion);
                }
            }
        });
    }

    public void stopMonitoring() {
        if (beaconManager != null) {
            beaconManager.disconnect();
        }
    }


    public void showBeaconNotification(Activity activity, String title, String message) {
        // Substitutes the literal "NULL" for a missing title or message so the debug string can
        // always be built.
        DebugLog.w(activity, "showBeaconNotification title:" +
                ((title != null) ? title : "NULL")
                + "|message:" +
                ((message != null) ? message : "NULL")
                + "***");

        // The big-text style carries the full message for the expanded view, with the title
        // repeated as its heading.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .setBigContentTitle(title)
                .bigText(message);

        NotificationMessage.notify(activity, notificationID++, activity.getClass(), android.R.drawable.ic_dialog_info, title, message, 0, bigTextStyle);
    }
}
