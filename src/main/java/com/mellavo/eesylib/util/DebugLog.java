package com.mellavo.eesylib.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DebugLog {

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable() {
        return true;
    }

    /**
     * Returns the application package name
     */
    public static String getApplicationPackageName(Context context)
    {
        return context == null ? "" : context.getPackageName();
    }

    public static boolean writeTextFile(Context context, File directory, String message, boolean append) {
        return writeTextFile(context, directory, getApplicationPackageName(context) + ".txt", message, append);
    }

    public static boolean writeTextFile(Context context, String directory, String filename, String message, boolean append) {
        return writeTextFile(context, new File(directory), filename, message, append);
    }

    public static boolean writeTextFile(Context context, File directory, String filename, String message, boolean append) {
        try {
            if (!directory.exists()) {
                directory.mkdirs();
            }
            File file = new File(directory, filename); 

            return writeTextFile(file, message, append);
        } catch (NullPointerException e) {
            PrintException.print(context, e);
        }
        return false;
    }

    public static boolean writeTextFile(File file, String message, boolean append)
    {
        if (file != null)
        {
            try (FileOutputStream fileOutputStream = new FileOutputStream(file, append);
                 OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
                outputStreamWriter.write(message);
                outputStreamWriter.flush();
                outputStreamWriter.close();
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();                    
            } 
            
        } 
        return false;
    }

    /* Checks if external storage is available for read and write */
    public static boolean isStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static int getFormattedDate(long milliseconds)
    {
        return Integer.valueOf(getFormattedDate(milliseconds, "yyyyMMdd"));
    }
    
    public static String getFormattedDate(long milliseconds, String sDateFormat)
    {
        return getFormattedDate(milliseconds, null, null, sDateFormat);
    }
    
    public static String getFormattedDate(long milliseconds, TimeZone calendarTimeZone, TimeZone tz, String sDateFormat)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        if (calendarTimeZone != null)
        {
            calendar.setTimeZone(calendarTimeZone);
        }
        
        return getFormattedDate(calendar, tz, sDateFormat);
    }
    
    public static String getFormattedDate(Date date, TimeZone calendarTimeZone, TimeZone tz, String sDateFormat)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendarTimeZone != null)
        {
            calendar.setTimeZone(calendarTimeZone);
        }
        
        return getFormattedDate(calendar, tz, sDateFormat);
    }
    
    public static String getFormattedDate(Calendar calendar, TimeZone tz, String sDateFormat)
    {
        if (calendar == null)
        {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(sDateFormat);
        if (tz != null)
        {
            sdf.setTimeZone(tz);
        }
        return sdf.format(calendar.getTime());
    }
    
    public static String getFormattedDate(Date date, TimeZone tz, String sDateFormat)
    {
        if (date == null)
        {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(sDateFormat);
        if (tz != null)
        {
            sdf.setTimeZone(tz);
        }
        return sdf.format(date);
    }
    
    public static Date getFormattedDate(Context context, TimeZone tz, String strDate, String sDateFormat)
    {
        try{
            SimpleDateFormat sdf = new SimpleDateFormat(sDateFormat);
            if (tz != null)
            {
                sdf.setTimeZone(tz);
            }
            return sdf.parse(strDate);
        }catch (ParseException e){
            PrintException.print(context, e);
        } catch (NullPointerException e){
            PrintException.print(context, e);
        }
        return null;
    }

    private static File getFilePath(Context context, File baseDir, String filesuffix)
    {
        try
        {
            if (context == null)
            {
                return null;
            }

            if (baseDir == null || !baseDir.exists())
            {
                baseDir = isStorageWritable() ? Environment.getExternalStorageDirectory() : null;
            }
            if (baseDir == null || !baseDir.exists())
            {
                return null;
            }
            String filename = DebugLog.getApplicationPackageName(context) + (filesuffix == null || filesuffix.trim().contentEquals("") ? "" : "_" + filesuffix.trim()) + ".txt";
            if (filename == null || filename.trim().contentEquals(".txt"))
            {
                filename = "app.txt";
            }
            return new File(baseDir, filename);
        }
        catch (NullPointerException e)
        {
            if (getFlagDebuggable(context))
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String getFinalTag(Context context, String TAG)
    {
        if (context == null)
        {
            return TAG == null ? "" : TAG;
        }
        else if (context.getClass() == null)
        {
            return TAG == null ? "" : TAG;
        }
        else if (context.getClass().getName() == null)
        {
            return TAG == null ? "" : TAG;
        }

        String finalTag = context.getClass().getName().replaceAll(DebugLog.getApplicationPackageName(context) + ".", "");
        if (finalTag == null || finalTag.trim().contentEquals(""))
        {
            finalTag = TAG != null ? TAG.trim() : "";
        }
        return finalTag;
    }

    private static String getFinalTag(Fragment fragment, String TAG)
    {
        if (fragment == null || fragment.getActivity() == null)
        {
            return TAG == null ? "" : TAG;
        }
        else if (fragment.getClass() == null)
        {
            return TAG == null ? "" : TAG;
        }
        else if (fragment.getClass().getName() == null)
        {
            return TAG == null ? "" : TAG;
        }

        String finalTag = fragment.getClass().getName().replaceAll(DebugLog.getApplicationPackageName(fragment.getActivity()) + ".", "");
        if (finalTag == null || finalTag.trim().contentEquals(""))
        {
            finalTag = TAG != null ? TAG.trim() : "";
        }
        return finalTag;
    }

    private static String getFinalTag(DialogFragment dlgFragment, String TAG)
    {
        if (dlgFragment == null || dlgFragment.getActivity() == null)
        {
            return TAG == null ? "" : TAG;
        }
        else if (dlgFragment.getClass() == null)
        {
            return TAG == null ? "" : TAG;
        }
        else if (dlgFragment.getClass().getName() == null)
        {
            return TAG == null ? "" : TAG;
        }

        String finalTag = dlgFragment.getClass().getName().replaceAll(DebugLog.getApplicationPackageName(dlgFragment.getActivity()) + ".", "");
        if (finalTag == null || finalTag.trim().contentEquals(""))
        {
            finalTag = TAG != null ? TAG.trim() : "";
        }
        return finalTag;
    }

    private static void writeTextFile(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        writeTextFile(fragment != null ? fragment.getActivity() : null, TAG, msg, toBeWritten, append, null, null);
    }

    private static void writeTextFile(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        writeTextFile(fragment != null ? fragment.getActivity() : null, TAG, msg, toBeWritten, append, null, null);
    }

    private static void writeTextFile(Context context, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        writeTextFile(context, TAG, msg, toBeWritten, append, null, null);
    }

    private static void writeTextFile(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        writeTextFile(fragment != null ? fragment.getActivity() : null, TAG, msg, toBeWritten, append, baseDir, filesuffix);
    }

    private static void writeTextFile(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        writeTextFile(fragment != null ? fragment.getActivity() : null, TAG, msg, toBeWritten, append, baseDir, filesuffix);
    }

    private static void writeTextFile(Context context, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        File finalPath = getFilePath(context, baseDir, filesuffix);
        if (toBeWritten)
        {
            writeTextFile(finalPath, "\n" + DebugLog.getFormattedDate(System.currentTimeMillis(), "yyyy.MM.dd HH:mm:ss") + ": " + getFinalTag(context, TAG) + ": " + msg, append);
        }
        else if (finalPath != null && finalPath.exists())
        {
            finalPath.delete();
        }
    }

    /**
     * Delete written file
     */
    public static boolean deleteWrittenFile(Context context, File baseDir)
    {
        return deleteWrittenFile(context, baseDir, null);
    }

    /**
     * Delete written file
     */
    public static boolean deleteWrittenFile(Context context, File baseDir, String filesuffix)
    {
        File finalPath = getFilePath(context, baseDir, filesuffix);
        if (finalPath != null && finalPath.exists())
        {
            return finalPath.delete();
        }
        return false;
    }

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable(Fragment fragment)
    {
        return getFlagDebuggable(fragment != null ? fragment.getActivity() : null);
    }

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable(DialogFragment fragment)
    {
        return getFlagDebuggable(fragment != null ? fragment.getActivity() : null);
    }

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable(Context context)
    {
        return getFlagDebuggable(context, (String)null);
    }

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable(Context context, String filesuffix)
    {
        return getFlagDebuggable(context, null, filesuffix);
    }

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable(Fragment fragment, File baseDir, String filesuffix)
    {
        return getFlagDebuggable(fragment != null ? fragment.getActivity() : null, baseDir, filesuffix);
    }

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable(DialogFragment fragment, File baseDir, String filesuffix)
    {
        return getFlagDebuggable(fragment != null ? fragment.getActivity() : null, baseDir, filesuffix);
    }

    /**
     * Returns the debuggable flag
     */
    public static boolean getFlagDebuggable(Context context, File baseDir, String filesuffix)
    {
        boolean isDebuggable = getFlagDebuggable();
        if (!isDebuggable)
        {
            deleteWrittenFile(context, baseDir, filesuffix);
        }
        return isDebuggable;
    }

    /**
     * Send an information log message.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(String TAG, String msg)
    {
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                TAG = "";
            }
            return Log.i(TAG, msg);
        }
        return 0;
    }

    /**
     * Send an warning log message.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(String TAG, String msg)
    {
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                TAG = "";
            }
            return Log.w(TAG, msg);
        }
        return 0;
    }

    /**
     * Send an error log message.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(String TAG, String msg)
    {
        if (getFlagDebuggable())
        {
            if (TAG == null)
            {
                TAG = "";
            }
            return Log.e(TAG, msg);
        }
        return 0;
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int i(Context context, String msg)
    {
        return i(context, null, msg);
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int i(Fragment fragment, String msg)
    {
        return i(fragment, null, msg);
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int i(DialogFragment fragment, String msg)
    {
        return i(fragment, null, msg);
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int w(Context context, String msg)
    {
        return w(context, null, msg);
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int w(Fragment fragment, String msg)
    {
        return w(fragment, null, msg);
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int w(DialogFragment fragment, String msg)
    {
        return w(fragment, null, msg);
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int e(Context context, String msg)
    {
        return e(context, null, msg);
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int e(Fragment fragment, String msg)
    {
        return e(fragment, null, msg);
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param msg The message you would like logged.
     */
    public static int e(DialogFragment fragment, String msg)
    {
        return e(fragment, null, msg);
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(Context context, String TAG, String msg)
    {
        return i(context, TAG, msg, false, false);
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(Fragment fragment, String TAG, String msg)
    {
        return i(fragment, TAG, msg, false, false);
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(DialogFragment fragment, String TAG, String msg)
    {
        return i(fragment, TAG, msg, false, false);
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(Context context, String TAG, String msg)
    {
        return w(context, TAG, msg, false, false);
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(Fragment fragment, String TAG, String msg)
    {
        return w(fragment, TAG, msg, false, false);
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(DialogFragment fragment, String TAG, String msg)
    {
        return w(fragment, TAG, msg, false, false);
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(Context context, String TAG, String msg)
    {
        return e(context, TAG, msg, false, false);
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(Fragment fragment, String TAG, String msg)
    {
        return e(fragment, TAG, msg, false, false);
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(DialogFragment fragment, String TAG, String msg)
    {
        return e(fragment, TAG, msg, false, false);
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(Context context, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(context))
        {
            writeTextFile(context, TAG, msg, toBeWritten, append);
            return Log.i(getFinalTag(context, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append);
            return Log.i(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append);
            return Log.i(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(Context context, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(context))
        {
            writeTextFile(context, TAG, msg, toBeWritten, append);
            return Log.w(getFinalTag(context, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append);
            return Log.w(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append);
            return Log.w(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(Context context, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(context))
        {
            writeTextFile(context, TAG, msg, toBeWritten, append);
            return Log.e(getFinalTag(context, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append);
            return Log.e(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append)
    {
        if (getFlagDebuggable(fragment))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append);
            return Log.e(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(Context context, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(context, baseDir, filesuffix))
        {
            writeTextFile(context, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.i(getFinalTag(context, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(fragment, baseDir, filesuffix))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.i(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an information log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int i(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(fragment, baseDir, filesuffix))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.i(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(Context context, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(context, baseDir, filesuffix))
        {
            writeTextFile(context, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.w(getFinalTag(context, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(fragment, baseDir, filesuffix))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.w(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an warning log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int w(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(fragment, baseDir, filesuffix))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.w(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(Context context, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(context, baseDir, filesuffix))
        {
            writeTextFile(context, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.e(getFinalTag(context, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(Fragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(fragment, baseDir, filesuffix))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.e(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }

    /**
     * Send an error log message.
     * @param context The context where the message is from.
     * @param TAG Used to identify the source of the log message.
     * @param msg The message you would like logged.
     */
    public static int e(DialogFragment fragment, String TAG, String msg, boolean toBeWritten, boolean append, File baseDir, String filesuffix)
    {
        if (getFlagDebuggable(fragment, baseDir, filesuffix))
        {
            writeTextFile(fragment, TAG, msg, toBeWritten, append, baseDir, filesuffix);
            return Log.e(getFinalTag(fragment, TAG), msg);
        }
        return 0;
    }
}
