/*
 * Provides device-state checks and runtime-permission helpers for an Android app. alertNoLocation
 * relies on isLocationEnabled and, only when location is off, shows a dialog whose OK button opens
 * the system location settings. arePermissionsGranted checks every requested permission.
 * requestPermissions asks for them, first showing a Snackbar explanation when any of them needs a
 * rationale; the outcome reaches the activity's permission-result callback under the given request
 * code. The other methods check connectivity, free external storage, whether an intent can be
 * resolved, Play services availability and camera support, using no shared state beyond the
 * constants.
 */
package com.mellavo.eesylib.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.snackbar.Snackbar;
import com.mellavo.eesylib.R;

import java.util.List;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * These codes go through requestPermissions to ActivityCompat and come back in the activity's
     * permission-result callback, so each must stay distinct to tell the requests apart.
     */
    public static final int CAMERA_STORAGE_REQ_CODE = 100;
    public static final int CAMERA_REQ_CODE = 200;
    public static final int READ_STORAGE_REQ_CODE = 300;
    public static final int STORAGE_REQ_CODE = 400;

    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] CAMERA_STORAGE_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] SCANNER_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

    public static boolean isLocationEnabled(Context context) {
        // Before KitKat, location counts as on when the allowed-providers string is non-empty;
        // from KitKat on, the location-mode integer is read instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            String locationProviders = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

            return !TextUtils.isEmpty(locationProviders);
        }
        else {
            // Settings.Secure.LOCATION_MODE_OFF is 0, so a missing setting leaves this default and
            // is reported as location disabled.
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                DebugLog.e(TAG, e.getLocalizedMessage());
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    public static void alertNoLocation(final Context context) {
        if (!isLocationEnabled(context)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(context.getString(R.string.error_location))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Launch settings, allowing user to make a change
                            Intent launchIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // The context may be any Context, not only an activity, and starting
                            // an activity from a non-activity context requires
                            // FLAG_ACTIVITY_NEW_TASK.
                            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launchIntent);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, and that case is
        // treated as offline.
        if(connectivityManager.getActiveNetworkInfo() != null) {
            return connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
        }
        else {
            return false;
        }
    }

    /**
     * Check if app has been granted permissions
     * @param context
     * @return true if the permissions have been granted
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean arePermissionsGranted(Context context, String[] permissions) {

        // Stops at the first permission that is not granted; an empty array yields true.
        for(String permission: permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(final Activity activity,
                                          final String[] permissions,
                                          final int requestCode,
                                          String explanation,
                                          View view) {
        // True as soon as any single permission in the array should show a rationale.
        boolean showRational = shouldShowRationale(activity, permissions);

        if(showRational)  {
            // The indefinite Snackbar stays on screen until dismissed, so the permission request
            // is only made when the user taps Allow.
            final Snackbar snackbar = Snackbar.make(view, explanation, Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(activity.getString(R.string.allow), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    snackbar.dismiss();
                }
            }).show();
        }
        else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Requests directly with no rationale check, unlike the overload above.
     */
    public static void requestPermissions(final Activity activity,
                                          final String[] permissions,
                                          final int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);

    }

    private static boolean shouldShowRationale(Activity activity, String[] permissions) {
        for (String permission: permissions) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(activity,permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasSufficientStorage() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Older APIs expose only block counts; the cast to long before multiplying keeps large
            // volumes from overflowing int.
            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
        }
        else {
            bytesAvailable = stat.getAvailableBytes();
        }
        // Integer division truncates to whole mebibytes, and since megAvailable is a long,
        // Math.round(meg * 10) / 10 gives back meg. Example: 4,000,000 bytes gives 3, 3 > 3 is
        // false, so at least 4 MiB is needed.
        long megAvailable = bytesAvailable / (1024 * 1024);
        return Math.round(megAvailable * 10L) / 10 > 3;
    }

    public static boolean isIntentAvailable(Context context, Intent i) {
        final PackageManager mgr = context.getPackageManager();
        List<ResolveInfo> list = mgr.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
        return list.size() > 0;
    }

    /**
     * Passed to the Play services error dialog; its resolution result comes back to the activity
     * under this request code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    public static boolean checkPlayServices(Activity context) {

        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();

        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);

        // Either failure path returns false: a user-resolvable error shows the error dialog, while
        // any other error logs a message and finishes the activity.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(context, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                DebugLog.i(TAG, "This device is not supported.");
                context.finish();
            }
            return false;
        }
        return true;
    }

    public static boolean hasCamera(Context context) {
        // FEATURE_CAMERA reports a camera facing away from the screen, so a device with only a
        // front camera returns false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
}
