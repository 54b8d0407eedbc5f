/*
 * Checks DeviceUtils' device queries, its location and permission prompts, and
 * NetworkStatusReceiver by setting Robolectric shadow state and then calling the code. setNetwork
 * installs or clears the active network that the connectivity checks and the receiver read.
 * Dialogs, snackbars, started intents and permission requests are read from shadows, after idling
 * the main looper where a click or a posted callback has queued work.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.NetworkStatusReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * A null state clears the active network. Otherwise it installs a Wi-Fi network, marked
     * available, whose detailed state has the same name as state; for example, CONNECTED gives
     * DetailedState.CONNECTED. A State with no DetailedState of that name, such as UNKNOWN, makes
     * valueOf throw IllegalArgumentException.
     */
    private void setNetwork(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(state == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void deviceChecks() {
        setNetwork(NetworkInfo.State.CONNECTED);
        assertTrue(DeviceUtils.isOnline(context));
        setNetwork(NetworkInfo.State.DISCONNECTED);
        assertFalse(DeviceUtils.isOnline(context));
        setNetwork(null);
        // No active network at all counts as offline rather than failing.
        assertFalse(DeviceUtils.isOnline(context));

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertTrue(DeviceUtils.hasCamera(context));

        // more than 3 MB free is sufficient
        String path = Environment.getExternalStorageDirectory().getPath();
        // ShadowStatFs uses 4096-byte blocks, so 256 blocks make 1 MB. Here 4 * 256 + 1 = 1025
        // free blocks is just over 4 MB and passes, while 3 * 256 = 768 blocks is exactly 3 MB and
        // fails.
        ShadowStatFs.registerStats(path, 10000, 4 * 256 + 1, 4 * 256 + 1);
        assertTrue(DeviceUtils.hasSufficientStorage());
        ShadowStatFs.registerStats(path, 10000, 3 * 256, 3 * 256);
        assertFalse(DeviceUtils.hasSufficientStorage());

        // An action that nothing resolves is reported as unavailable.
        assertFalse(DeviceUtils.isIntentAvailable(context, new Intent("no.such.ACTION")));
    }

    @Test
    public void locationOffAsksToOpenTheSettings() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With location on at high accuracy, alertNoLocation shows no dialog.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        DeviceUtils.alertNoLocation(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        assertFalse(DeviceUtils.isLocationEnabled(context));
        DeviceUtils.alertNoLocation(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.error_location), shadowOf(dialog).getMessage().toString());
        // The positive button opens the system location settings; idling lets the click's work run
        // before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void permissionsAreCheckedAndRequestedWithARationaleWhenNeeded() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Only the camera is granted; that alone satisfies SCANNER_PERMISSIONS, while
        // CAMERA_STORAGE_PERMISSIONS still lacks a storage permission.
        shadowOf(context).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(DeviceUtils.arePermissionsGranted(context, DeviceUtils.SCANNER_PERMISSIONS));
        assertFalse(DeviceUtils.arePermissionsGranted(context, DeviceUtils.CAMERA_STORAGE_PERMISSIONS));

        // no rationale needed: asked at once
        View root = activity.findViewById(android.R.id.content);
        // With no rationale flagged, the request goes out at once with the given code and array.
        DeviceUtils.requestPermissions(activity, DeviceUtils.STORAGE_PERMISSIONS, DeviceUtils.STORAGE_REQ_CODE, "why", root);
        assertEquals(DeviceUtils.STORAGE_REQ_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(DeviceUtils.STORAGE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // after a refusal: the explanation first, the request when the user taps "Allow"
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        DeviceUtils.requestPermissions(activity, DeviceUtils.CAMERA_STORAGE_PERMISSIONS, DeviceUtils.CAMERA_STORAGE_REQ_CODE, "why", root);
        ShadowLooper.idleMainLooper();
        // The last request still carries STORAGE_REQ_CODE, so no new request was made; a snackbar
        // shows the rationale text and an Allow action instead.
        assertEquals(DeviceUtils.STORAGE_REQ_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("why", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        TextView allow = activity.findViewById(R.id.snackbar_action);
        assertEquals(context.getString(R.string.allow), allow.getText().toString());
        allow.performClick();
        // Tapping Allow sends the request under CAMERA_STORAGE_REQ_CODE.
        assertEquals(DeviceUtils.CAMERA_STORAGE_REQ_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void networkStatusReceiverTellsConnectedAndDisconnected() {
        final List<String> events = new ArrayList<>();
        NetworkStatusReceiver receiver = new NetworkStatusReceiver();
        receiver.setListener(new NetworkStatusReceiver.NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                events.add("connected");
            }

            @Override
            public void onNetworkDisconnected() {
                events.add("disconnected");
            }
        });
        // Registered on the application context for CONNECTIVITY_ACTION; each pass sets the
        // network, broadcasts and idles so that onReceive sees that network.
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        for (NetworkInfo.State state : new NetworkInfo.State[] {NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED}) {
            setNetwork(state);
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            ShadowLooper.idleMainLooper();
        }
        // One call comes per broadcast, in order, each matching the network set just before it.
        assertEquals(List.of("connected", "disconnected"), events);
    }
}
