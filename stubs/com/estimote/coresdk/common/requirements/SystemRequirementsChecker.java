/*
 * Stand-in for com.estimote.coresdk.common.requirements.SystemRequirementsChecker (Estimote Android
 * SDK, Bluetooth beacons): checks what beacon scanning needs (Bluetooth LE, Bluetooth on, location
 * permission) and asks the user for the first unmet one through the system's own request.
 */
package com.estimote.coresdk.common.requirements;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SystemRequirementsChecker {

    private static final String TAG = "SystemRequirements";
    public static final int REQUEST_CODE_LOCATION_PERMISSION = 40;
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 41;

    /** True when every requirement is met; otherwise asks for the first unmet one and returns false. */
    public static boolean checkWithDefaultDialogs(Activity activity) {
        if (!activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.w(TAG, "Bluetooth LE is not supported on this device");
            return false;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_CODE_LOCATION_PERMISSION);
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (adapter == null) {
            Log.w(TAG, "no Bluetooth adapter");
            return false;
        }
        try {
            if (!adapter.isEnabled()) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH);
                return false;
            }
        } catch (SecurityException e) {
            Log.w(TAG, "Bluetooth state not readable", e);
            return false;
        }
        return true;
    }
}
