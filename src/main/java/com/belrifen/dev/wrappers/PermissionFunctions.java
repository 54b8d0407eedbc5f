/*
 * Checks and requests single Android runtime permissions for a FragmentActivity, with one has/ask
 * pair per permission that all follow the same steps. A null activity gives false. Below Android M
 * (API 23) no check is made and the result is true; from M on, checkSelfPermission decides. When
 * the permission is missing, the ask variant also calls requestPermissions and returns false at
 * once; the user's answer arrives later in the activity's onRequestPermissionsResult with the same
 * requestCode. A caught exception is passed to PrintException, after which the method returns
 * true.
 */
package com.belrifen.dev.wrappers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.fragment.app.FragmentActivity;

@SuppressWarnings("ALL")
@SuppressLint("NewApi")
public class PermissionFunctions
{
    /**
     * Returns true only when CALL_PHONE is granted now. A false result starts no request, so pair
     * this with askCallPermission when the user should be prompted.
     */
    public static boolean hasCallPermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            // checkSelfPermission and requestPermissions on the activity exist only from API 23.
            // That is why every call sits behind this check and why the class suppresses the
            // NewApi lint.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            // The exception is only logged; control then falls through to the final return true.
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * False means either a null activity or that a request was just started, not that the user
     * refused. The caller should act on onRequestPermissionsResult for requestCode rather than
     * call this again straight away.
     */
    public static boolean askCallPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                {
                    // The request is asynchronous: the system dialog appears after this method has
                    // returned, and a permission the manifest does not declare comes back as
                    // denied.
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * CAMERA check; on devices below API 23 it returns true without any prompt.
     */
    public static boolean hasCameraPermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Requests only CAMERA. Giving each ask call a different requestCode lets the result callback
     * tell which permission was answered.
     */
    public static boolean askCameraPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.CAMERA}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Checks ACCESS_FINE_LOCATION only, so an app holding just coarse location gets false here.
     */
    public static boolean hasLocationPermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Asks for fine location alone. requestCode goes to the system unchanged and comes back in the
     * result callback.
     */
    public static boolean askLocationPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                {
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * RECORD_AUDIO check; true on devices below API 23 without any prompt.
     */
    public static boolean hasRecordAudioPermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Prompts for RECORD_AUDIO only when it is missing. When it is already granted, no dialog is
     * shown and true is returned immediately.
     */
    public static boolean askRecordAudioPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
                {
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Checks READ_CONTACTS only; write access is checked separately by hasWriteContactsPermission.
     */
    public static boolean hasReadContactsPermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Requests READ_CONTACTS alone; write access is checked and requested by the WRITE_CONTACTS
     * pair.
     */
    public static boolean askReadContactsPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                {
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.READ_CONTACTS}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * READ_SMS check; a null activity and a missing grant on API 23 or later both give false.
     */
    public static boolean hasReadSmsPermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Requests READ_SMS with the given requestCode and returns false while the answer is pending.
     */
    public static boolean askReadSmsPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
                {
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.READ_SMS}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Checks WRITE_CONTACTS independently of the READ_CONTACTS result.
     */
    public static boolean hasWriteContactsPermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Requests WRITE_CONTACTS only; reading contacts needs askReadContactsPermission.
     */
    public static boolean askWriteContactsPermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                {
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.WRITE_CONTACTS}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * WRITE_EXTERNAL_STORAGE check, with the same null, pre-M and exception outcomes as the other
     * checks.
     */
    public static boolean hasWriteExternalStoragePermission(FragmentActivity fragmentActivity)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }

    /**
     * Requests WRITE_EXTERNAL_STORAGE. Like every ask method, it returns true without prompting
     * when the permission is already granted or the device is below API 23.
     */
    public static boolean askWriteExternalStoragePermission(FragmentActivity fragmentActivity, int requestCode)
    {
        if(fragmentActivity == null)
        {
            return false;
        }
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if(fragmentActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    fragmentActivity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                    return false;
                }
            }
        }
        catch (Exception ex)
        {
            PrintException.print(fragmentActivity, ex);
        }
        return true;
    }
}
