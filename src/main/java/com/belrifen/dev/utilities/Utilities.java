/*
 * Gathers static helpers for an Android app: app metadata and clipboard access, intents for
 * viewing, sharing, email, store links and the default SMS app, text and stream I/O, copying of
 * assets, raw resources, content URIs and zip archives, and bitmap loading, scaling, compression
 * and rotation. Most file and network paths end in copyStreams, which moves bytes through a 16 KiB
 * buffer, reports progress to an optional ProgressListener and by default closes both streams;
 * readStream builds the in-memory readers on it. Intent helpers go through startIntent, which
 * checks that some activity can handle the intent and shows a toast otherwise, and the file
 * viewers get their URI from getFileUri. Sized bitmap decoding funnels into one nine-argument
 * bitmapDecodeSampled whose DECODE_MODE value picks the source, reading bounds first and pixels
 * second. Failures are mostly logged through PrintException or DebugLog and returned as null,
 * false, -1 or an empty string rather than thrown.
 */
package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.CopyAssetFolderTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PermissionFunctions;
import com.belrifen.dev.wrappers.PrintException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Holds only constants and static methods; no field keeps state between calls, so the methods
 * don't depend on call order.
 */
public class Utilities
{
    // constants

        // images

    public static final int DECODE_MODE_RESOURCE = 101;
    /**
     * With DECODE_MODE_RESOURCE above, these values tell the nine-argument bitmapDecodeSampled
     * which source argument to read; the public overloads pass the matching mode and null for the
     * other sources.
     */
    public static final int DECODE_MODE_FILE     = 102;
    public static final int DECODE_MODE_BLOB     = 103;
    public static final int DECODE_MODE_URI      = 104;

        // sharing

    public static final int SHARE_VIA_FACEBOOK  = 111;
    /**
     * With SHARE_VIA_FACEBOOK above, these select the package socialMediaShare pins its intent to;
     * any other value makes it return without launching.
     */
    public static final int SHARE_VIA_TWITTER   = 112;
    public static final int SHARE_VIA_INSTAGRAM = 113;

    /** Local Functions **/

    public static boolean getApplicationDebuggable(Context context)
    {

            // bad args

        if (context == null)
        {
            // A null context gives false, the same value a non-debuggable build gives, so the two
            // cases can't be told apart; otherwise the FLAG_DEBUGGABLE bit decides.
            return false;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return false;
        }

            // return application debuggable

        return (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Returns an empty string instead of null without a context, which keeps the equals check in
     * determineDefaultSMSApp from throwing; the version getters look up this name.
     */
    public static String getApplicationPackageName(Context context)
    {
            // bad args

        if (context == null)
        {
            return "";
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return "";
        }

            // return application package name

        return context.getApplicationContext().getPackageName();
    }

    public static String getApplicationPackageResourcePath(Context context)
    {
            // bad args

        if (context == null)
        {
            return "";
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return "";
        }

            // return application package resource path

        return context.getApplicationContext().getPackageResourcePath();
    }

    /**
     * -1 stands for both a missing context and a failed lookup of this app's own PackageInfo.
     */
    public static int getApplicationVersionCode(Context context)
    {

            // bad args

        if (context == null)
        {
            return -1;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return -1;
        }

            // get application version code

        try
        {
            return context.getApplicationContext().getPackageManager().getPackageInfo(Utilities.getApplicationPackageName(context),0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            PrintException.print(context,e);
        }

            // return error

        return -1;
    }

    public static String getApplicationVersionName(Context context)
    {

            // bad args

        if (context == null)
        {
            return "";
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return "";
        }

            // get application version name

        try
        {
            return context.getApplicationContext().getPackageManager().getPackageInfo(Utilities.getApplicationPackageName(context),0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            PrintException.print(context,e);
        }

            // return error

        return "";
    }

    /**
     * Does nothing without a context; otherwise stores the text as a plain-text clip, through
     * ClipData on API 11 and above and the older text ClipboardManager below it.
     */
    public static void copyTextToClipboard(Context context, String text)
    {
            // bad args

        if (context == null)
        {
            return;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return;
        }

            // copy text to clipboard

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            ClipboardManager clipboard     = (ClipboardManager)context.getApplicationContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                             clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text",text));
        }
        else
        {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getApplicationContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                                          clipboard.setText(text);
        }
    }

    /**
     * The sentinels differ: a missing context gives an empty string, while an unavailable
     * clipboard or an empty clip falls through to null, so callers need to handle both.
     */
    public static String getTextFromClipboard(Context context)
    {
            // bad args

        if (context == null)
        {
            return "";
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return "";
        }

            // return text from clipboard

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            @SuppressWarnings("deprecation")
            ClipboardManager clipboard     = (ClipboardManager)context.getApplicationContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);

                             if (clipboard != null)
                             {
                                 // getText coerces the primary clip to text and gives null when
                                 // the clipboard is empty, which leads to the null result below.
                                 CharSequence clipText = clipboard.getText();

                                 if (clipText != null)
                                 {
                                     return clipText.toString();
                                 }
                             }
        }
        else
        {
            @SuppressWarnings("deprecation")
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getApplicationContext().getSystemService(android.content.Context.CLIPBOARD_SERVICE);

                                          if (clipboard != null)
                                          {
                                              CharSequence clipText = clipboard.getText();

                                              if (clipText != null)
                                              {
                                                  return clipText.toString();
                                              }
                                          }
        }

            // return null

        return null;
    }

    /**
     * Builds the folder directly under the external storage root; mkdirs is not checked, so the
     * returned File may not exist, and null comes back only when HardwareUtility.isStorageWritable
     * reports false.
     */
    public static File getAppFolder(Context context,String appFolderName)
    {
            // storage writeable

        if (HardwareUtility.isStorageWritable())
        {

            File folderPath = new File(Environment.getExternalStorageDirectory() + "/" + appFolderName);
            folderPath.mkdirs(); /* Create the directory, if it doesn't already exist. */

                DebugLog.w(context,"getAppFolder folderPath:" + folderPath.getPath() + "***");

            return folderPath;
        }

            // return error

        return null;
    }

    /**
     * With minAgeInDays 0 the young-file branch deletes a file only when its age rounds to a
     * negative day count, that is, a timestamp at least one full day in the future.
     */
    public static String deleteOldCachedFiles(File cacheFolder, int maxAgeInDays)
    {
            // no minimum age

        return deleteOldCachedFiles(cacheFolder,maxAgeInDays,0);
    }

    /**
     * Deletes top-level entries whose age in whole days is above maxAgeInDays or below
     * minAgeInDays and returns a newline-separated log of them; a null or non-directory folder
     * gives an empty log.
     */
    public static String deleteOldCachedFiles(File cacheFolder, int maxAgeInDays, int minAgeInDays)
    {

            // log to display

        StringBuilder log = new StringBuilder();

            // bad args

        if ((cacheFolder == null)
        ||  (!cacheFolder.isDirectory()))
        {
            return log.toString();
        }

            // the current time from which to calculate the age

        Date nowDate = new Date(System.currentTimeMillis());

            // for all files in the cache folder

        for (File file : cacheFolder.listFiles())
        {
                // invalid file

            if (file == null)
            {
                continue;
            }

                // change time and age of the file

            long   fileTime = file.lastModified();
            // File.lastModified returns 0 when the file is gone or its time can't be read, so such
            // entries are skipped instead of getting a huge age.
            if (0 < fileTime)
            {

                    // calculate date of last file update

                Date   fileDate = new Date(fileTime);

                    // only files older than maxAgeInDays are deleted

                long   fileAge = (nowDate.getTime() - fileDate.getTime())/86400000;
                // Age is in whole days, truncated by integer division by 86400000 ms: a file
                // modified 2.9 days ago has age 2, so with maxAgeInDays 2 it is kept (2 < 2 is
                // false) until it is 3 full days old.
                if (maxAgeInDays < fileAge)
                {

                    // The length check puts newlines between entries but none before the first.
                    if (0 < log.toString().length()) { log.append('\n'); } log.append("Deleting old cached file:" + file.getPath() + "," + fileDate.toString() + "***");

                    // The delete result is ignored, so the log line is written even if removal
                    // failed.
                    file.delete();
                }

                    // delete file if younger than minAgeInDays

                if (fileAge < minAgeInDays)
                {

                    // When minAgeInDays is more than one above maxAgeInDays, a file can match both
                    // branches, for example age 3 with max 2 and min 5; it is then logged and
                    // deleted twice.
                    if (0 < log.toString().length()) { log.append('\n'); } log.append("Deleting recently cached file:" + file.getPath() + "," + fileDate.toString() + "***");

                    file.delete();

                }
            }
        }

            // return log

        return log.toString();

    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities declaring CATEGORY_DEFAULT, the ones an implicit
     * startActivity can pick.
     */
    public static boolean isIntentAvailable(Context context, Intent intent)
    {
        return context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Checking first turns a missing handler into a long toast instead of an
     * ActivityNotFoundException; from a non-Activity context the platform also requires
     * FLAG_ACTIVITY_NEW_TASK, which this method does not add.
     */
    public static void startIntent(Context context, Intent intent)
    {
            // activity available

        if (isIntentAvailable(context,intent))
        {
            context.startActivity(intent);
        }

            // else no activity available

        else
        {
            Toast.makeText(context,"No application available to handle action.",Toast.LENGTH_LONG).show();
        }
    }

    public static void startIntent(Activity activity, Intent intent)
    {
            // activity available

        if (isIntentAvailable(activity,intent))
        {
            activity.startActivity(intent);
        }

            // else no activity available

        else
        {
            Toast.makeText(activity,"No application available to handle action.",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread, or the constructor throws.
     */
    @SuppressLint("InlinedApi") // Disable KitKat lint error for ACTION_CHANGE_DEFAULT
    public static void selectDefaultSMSApp(Context context)
    {
            // check args

        if (context == null)
        {
            return;
        }

            // give the system time before changing the SMS setting

        final Handler handler            = new Handler();

            // The runnable reads context when it fires 550 ms later, so the context must still be
            // usable then, and code after this call runs before the system dialog appears.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);

                    // "package" is the key the platform defines as
                    // Telephony.Sms.Intents.EXTRA_PACKAGE_NAME; the dialog asks the user to make
                    // this app the default SMS app.
                    intent.putExtra("package",Utilities.getApplicationPackageName(context));

                    Utilities.startIntent(context,intent);
                }

            }, 550);

    }

    /**
     * Same effect as selectDefaultSMSApp: a delayed ACTION_CHANGE_DEFAULT request for this app's
     * own package, with the same Looper requirement.
     */
    @SuppressLint("InlinedApi") // Disable KitKat lint error for ACTION_CHANGE_DEFAULT
    public static void setDefaultSMSApp(Context context)
    {
            // check args

        if (context == null)
        {
            return;
        }

            // give the system time before changing the SMS setting

        final Handler handler            = new Handler();

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);

                intent.putExtra("package",Utilities.getApplicationPackageName(context));

                Utilities.startIntent(context,intent);
            }

        }, 550);

    }

    /**
     * Telephony.Sms.getDefaultSmsPackage exists from API 19, hence the NewApi suppression; this
     * method needs that level at runtime.
     */
    @SuppressLint("NewApi")
    public static void determineDefaultSMSApp(Context context)
    {

            // null pointer protection

        if (context == null)
        {
            // Prompts only when this app is not the default; getDefaultSmsPackage can return null
            // when no default is set, and equals(null) is false, so that case prompts too.
            return;
        }

            // no applicaton context

        if (context.getApplicationContext() == null)
        {
            return;
        }

            // not default sms app

        if (!getApplicationPackageName(context).equals(Telephony.Sms.getDefaultSmsPackage(context.getApplicationContext())))
        {

                // pop select default sms intent

            selectDefaultSMSApp(context);
        }

    }

    /**
     * Supplies a fixed chooser title; the five-argument overload builds the intent.
     */
    public static void composeEmail(Activity activity, String emailToAddress, String subjectText, String bodyText)
    {
            // set format

        composeEmail(activity,emailToAddress,subjectText,bodyText,"Choose Email Client");
    }

    /**
     * Builds a mailto intent for one recipient and opens it through a chooser titled intentTitle;
     * subject and body are attached only when FormatUtility.isValidTrim accepts them.
     */
    public static void composeEmail(Activity activity, String emailToAddress, String subjectText, String bodyText, String intentTitle)
    {
        // Null arguments are logged as the text NULL so building the message can't throw.
        DebugLog.w(activity,"composeEmail emailAddress:" + (emailToAddress != null ? emailToAddress : "NULL") + "|subject:" + (subjectText != null ? subjectText : "NULL") + "|body:" + (bodyText != null ? bodyText : "NULL") + "|intentTitle:" + (intentTitle != null ? intentTitle : "NULL") + "***");

        String[] toEmailAddress = new String[] { emailToAddress };

        // ACTION_SENDTO with a bare mailto: URI limits resolution to apps that handle mailto; the
        // recipient travels in EXTRA_EMAIL, not in the URI.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
               emailIntent.setData(Uri.parse("mailto:"));
               emailIntent.putExtra(Intent.EXTRA_EMAIL,toEmailAddress);

            if (FormatUtility.isValidTrim(subjectText)) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectText);
            }

            if (FormatUtility.isValidTrim(bodyText)) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
            }

        // Starts the chooser directly rather than through startIntent, so there is no availability
        // check or toast here.
        activity.startActivity(Intent.createChooser(emailIntent, intentTitle));

        return;
    }

    /** openUrlInBrowser **/

    public static void openUrlInBrowser(Activity activity, String url)
    {
            // bad args

        if (activity == null)
        {
            return;
        }

            // open url in browser intent

        try
        {
            // Any activity that views the URI's scheme can answer, not only browsers; the PDF
            // fallback below passes a market: URI. Parse or start errors are logged and swallowed.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

            Utilities.startIntent(activity,browserIntent);
        }
        catch (Exception e)
        {
            PrintException.print(activity,e);
        }
    }

    /** A file handed to another app: API >= 24 requires a content uri **/

    private static Uri getFileUri(Context context, File file)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            // FileProvider throws IllegalArgumentException unless the authority matches a declared
            // provider and the file lies in its configured paths; the open* callers catch it in
            // their try blocks.
            return FileProvider.getUriForFile(context, "com.belrifen.dev.provider", file);
        }
        return Uri.fromFile(file);
    }

    /** Open Text File **/

    public static void openTextFile(Activity activity, File textFile)
    {
            // bad args

        if (activity == null)
        {
            return;
        }
        else if ((textFile == null)
             ||  (!textFile.exists()))
        {
            return;
        }

            // openTextFile Intent

        try
        {
            // The type sent is text/html, so the viewers offered are those registered for that
            // type.
            Intent intentTextFileView = new Intent(Intent.ACTION_VIEW);
                   intentTextFileView.setDataAndType(getFileUri(activity,textFile),"text/html");
                   // Grants the receiving activity temporary read access to the content URI;
                   // without it the other app can't open a FileProvider URI.
                   intentTextFileView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Utilities.startIntent(activity,intentTextFileView);
        }
        catch (Exception e)
        {
            PrintException.print(activity, e);
        }
    }

    /** Open Video File **/

    public static void openVideoFile(Activity activity, File videoFile)
    {
            // bad args

        if (activity == null)
        {
            return;
        }
        else if ((videoFile == null)
             ||  (!videoFile.exists()))
        {
            return;
        }

            // openVideoFile Intent

        try
        {

            Intent intentVideoFileView = new Intent(Intent.ACTION_VIEW);
                   intentVideoFileView.setDataAndType(getFileUri(activity,videoFile),"video/*");
                   intentVideoFileView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Utilities.startIntent(activity,intentVideoFileView);
        }
        catch (Exception e)
        {
            PrintException.print(activity, e);
        }
    }

    /**
     * Uses startActivityForResult, so requestCode returns to the activity's onActivityResult; a
     * null or blank package name returns without doing anything.
     */
    public static void openGooglePlayAppLink(Activity activity, int requestCode, String appPackageName)
    {

            // bad args

        if (activity == null)
        {
            return;
        }
        else if ((appPackageName == null)
             ||  (appPackageName.trim().contentEquals("")))
        {
            return;
        }

        try
        {
            // The market: scheme needs an installed store app; without one startActivityForResult
            // throws ActivityNotFoundException and the catch retries with the https store page,
            // whose own exception propagates to the caller.
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), requestCode);
        }
        catch (Exception e)
        {
                // fall back to the web store page

            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)), requestCode);
        }
    }

    /** Open HTML File **/

    public static void openHtmlFile(Activity activity, File htmlFile)
    {
            // bad args

        if (activity == null)
        {
            return;
        }
        else if ((htmlFile == null)
             ||  (!htmlFile.exists()))
        {
            return;
        }

            // openHtmlFile Intent

        try
        {
            Intent intentHtmlFileView = new Intent(Intent.ACTION_VIEW);
                   // CATEGORY_BROWSABLE narrows matches to activities declaring that category.
                   intentHtmlFileView.addCategory(Intent.CATEGORY_BROWSABLE);
                   intentHtmlFileView.setDataAndType(getFileUri(activity,htmlFile),"text/html");
                   intentHtmlFileView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Utilities.startIntent(activity,intentHtmlFileView);
        }
        catch (Exception e)
        {
            PrintException.print(activity, e);
        }
    }

    /** Open PDF File **/

    public static void openPDFFile(final Activity activity, File pdfFile)
    {
            // bad args

        if (activity == null)
        {
            return;
        }
        else if ((pdfFile == null)
             ||  (!pdfFile.exists()))
        {
            return;
        }

            // openPDFFile Intent

        try
        {
            Intent intentPDFFileView = new Intent(Intent.ACTION_VIEW);
                   intentPDFFileView.setDataAndType(getFileUri(activity,pdfFile),"application/pdf");
                   intentPDFFileView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Utilities.startIntent(activity,intentPDFFileView);
        }
        catch (Exception e)
        {

            // Runs only when building or starting the intent throws, for example on a FileProvider
            // path error; an intent without a handler is dealt with inside startIntent by its
            // toast.
            PrintException.print(activity,e);

                // alert download pdf reader

            ViewUtility.showAlertbox(activity,
                                     "Download Application",
                                     "Application to view this document is not available. Download Adobe PDF Reader from Google Play?",
                                     -1,
                                     "Download",
                                     "Cancel",
                                     new AlertDialogListener()
                                     {
                                         @Override
                                         public void onAlertboxPositiveButtonClick(int which, Object extraData)
                                         {
                                            // Sends a market: URI for a reader's store listing
                                            // through openUrlInBrowser, so a device without a
                                            // store app gets the startIntent toast.
                                            Utilities.openUrlInBrowser(activity,"market://details?id=com.adobe.reader");
                                         }

                                         @Override
                                         public void onAlertboxMultiChoiceClick(int which, int positionOfItemSelected, boolean isItemChecked, Object extraData) {

                                         }

                                         @Override
                                         public void onAlertboxNegativeButtonClick(int returnCode, Object extraData)
                                         {
                                         }

                                         @Override
                                         public void onAlertboxNeutralButtonClick(int which, Object extraData)
                                         {
                                         }

                                     },
                                     null).show();
        }
    }

    /** Open Any File **/

    public static void openRandomFile(final Activity activity, File selectedFile)
    {
            // bad args

        if (activity == null)
        {
            return;
        }
        else if ((selectedFile == null)
             ||  (!selectedFile.exists()))
        {
            return;
        }

            // present file selection chooser

        try
        {

                // support multiple file types

            MimeTypeMap     mimeTypeMap      = MimeTypeMap.getSingleton();
            // For "report.pdf" the extension is "pdf"; when no extension is found or it has no
            // registered type, getMimeTypeFromExtension returns null and the fallback below
            // applies.
            String          extension   = MimeTypeMap.getFileExtensionFromUrl(selectedFile.getName());
            String          mimeType    = mimeTypeMap.getMimeTypeFromExtension(extension);

                            mimeType    = (mimeType != null)    // use '*' magic mime type when unknown
                                        ? mimeType
                                        : "*/*";

            Intent intentTypeFileView = new Intent(Intent.ACTION_VIEW);
                   intentTypeFileView.setDataAndType(getFileUri(activity,selectedFile),mimeType);
                   intentTypeFileView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Utilities.startIntent(activity,intentTypeFileView);
        }
        catch (Exception e)
        {

            PrintException.print(activity,e);
        }

    }

    /**
     * Builds one ACTION_SEND intent with optional text and an optional image, pins it to the
     * package chosen by shareTarget and starts it through startIntent; a null activity returns at
     * once.
     */
    public static void socialMediaShare(Activity activity, String text, File socialMediaImage, int shareTarget)
    {

            // bad args

        if (activity == null)
        {
            return;
        }

                DebugLog.w(activity,"socialMediaShare message:" + (text != null ? text : "NULL") + "|file:" + ((socialMediaImage != null && socialMediaImage.exists()) ? socialMediaImage.getPath() : "DNE") + "***");

            // create the new intent and set the action to send a message

        Intent intentShare;
               intentShare = new Intent(Intent.ACTION_SEND);
               // text/plain fits a text-only share; attaching an image below replaces it with the
               // image's own type.
               intentShare.setType("text/plain");

            // Set intent text.

        if (FormatUtility.isValidTrim(text))
        {
               intentShare.putExtra(Intent.EXTRA_TEXT, text);
        }

            // attach the image

        if ((socialMediaImage != null)
        &&  (socialMediaImage.exists()))
        {
                    // API >= 24 requires a content uri

            Uri socialMediaImageUri = getFileUri(activity, socialMediaImage);

                // The image goes into EXTRA_STREAM as the getFileUri result, a FileProvider
                // content URI on API 24 and above.
                intentShare.putExtra(Intent.EXTRA_STREAM,socialMediaImageUri);
                // For content URIs getMimeType asks the ContentResolver, and FileProvider answers
                // from the file extension; a file URI is mapped from its extension directly.
                intentShare.setType(getMimeType(activity,socialMediaImageUri));

        }

            // specific social media platform custom intents

        switch (shareTarget)
        {
            // setPackage restricts resolution to that one package; if it isn't installed,
            // isIntentAvailable finds nothing and startIntent shows its toast.
            case SHARE_VIA_FACEBOOK:

                intentShare.setPackage("com.facebook.katana");

                break;

            case SHARE_VIA_INSTAGRAM:

                intentShare.setPackage("com.instagram.android");

                break;

            case SHARE_VIA_TWITTER:

                intentShare.setPackage("com.twitter.android");

                break;

            // An unknown shareTarget returns here, after the intent was built, without launching
            // anything.
            default:    return;
        }

            // start activity

        startIntent(activity,intentShare);
    }

    /** Utility Functions **/

        // allow callers to get MimeTypes for Android URIs

    public static String getMimeType(Context context, Uri uri)
    {

            // bad args

        if (uri == null)
        {
            // A content URI with a context gets the ContentResolver's answer; anything else is
            // looked up by file extension. A null uri gives null.
            return null;
        }

        String      mimeType;

        // Without a context even a content URI takes the extension path below.
        if ((context != null)
        &&  (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)))
        {
                    ContentResolver cr  = context.getContentResolver();
                                    mimeType = cr.getType(uri);
        }
        else
        {
                    // The extension comes from the whole URI string and is lowercased before
                    // lookup, so "PHOTO.JPG" and "photo.jpg" map alike; a missing or unmapped
                    // extension gives null.
                    String              fileExtension   = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                    MimeTypeMap         mimeTypeMap          = MimeTypeMap.getSingleton();
                                mimeType        = mimeTypeMap.getMimeTypeFromExtension(fileExtension.toLowerCase());
        }

        return mimeType;

    }

    /**
     * Maps a MediaStore content URI to the filesystem path in its DATA column; null without a
     * context, below API 11, or when no row or column is found.
     */
    @SuppressLint("NewApi")
    public static String getMediaRealPathFromURI(Context context, Uri contentUri) {

        // null pointer protection

    if (context == null)
    {
        return null;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

        String[] proj = { MediaStore.Images.ImageColumns.DATA };

        // loadInBackground runs the query synchronously on the calling thread; the loader is not
        // registered with any LoaderManager.
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);

        Cursor cursor = loader.loadInBackground();

        String result = null;

        if ((cursor != null) && cursor.moveToFirst())
        {
            // getColumnIndex returns -1 when the provider did not supply a DATA column, which the
            // check below handles.
            int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);

            if (column_index >= 0)
            {
                result = cursor.getString(column_index);
            }
        }

        if (cursor != null)
        {
            // Closed on both the found and not-found paths before returning.
            cursor.close();
        }

        return result;

    }

       // not supported

    return null;
}

    // Dynamically get resource id from name

    private static int getResourceIdFromString(Context context, Class classNameSpace, String idName)
    {

        // Reads a public static int field named idName from classNameSpace by reflection; the null
        // receiver in getInt fits static fields only. A missing field is logged and gives -1.
        try
        {
                Field field = classNameSpace.getField(idName);
                      int val = field.getInt(null);
            return val;
        }
        catch (NoSuchFieldException nosfe)
        {

            PrintException.print(context,nosfe);
        }
        catch (IllegalArgumentException iare)
        {

            PrintException.print(context,iare);
        }
        catch (IllegalAccessException iae)
        {
            PrintException.print(context,iae);
        }

            // resource not found

        return -1;
    }

    /** Text File Support **/

    public static boolean writeTextFile(FragmentActivity activity, String folderPath, String fileName, String text, boolean append)
    {
            // no write permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionFunctions.askWriteExternalStoragePermission(activity,0))
        {
            // Each writeTextFile overload repeats this API 23+ check, so the permission helper
            // runs once per overload the call passes through; false means nothing was written.
            return false;
        }

        // Wraps the path in a File and delegates to the folder overload, which creates the folder
        // when missing.
        return writeTextFile(activity,new File(folderPath),fileName,text,append);
    }

    public static boolean writeTextFile(FragmentActivity activity, File folder, String fileName, String text, boolean append)
    {
            // no write permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionFunctions.askWriteExternalStoragePermission(activity,0))
        {
            return false;
        }

        try
        {
                // create folder if missing

            if (!folder.exists())
            {
                // mkdirs is not checked; if the folder still doesn't exist, opening the file
                // throws FileNotFoundException and the write returns false.
                folder.mkdirs();
            }

            return writeTextFile(activity,new File(folder,fileName),text,append);
        }
        catch (NullPointerException e)
        {
            // A null folder or file name arrives here as a NullPointerException and is reported as
            // false.
            PrintException.print(activity,e);

            return false;
        }
    }

    public static boolean writeTextFile(FragmentActivity activity, File file, String text, boolean append)
    {
            // no write permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionFunctions.askWriteExternalStoragePermission(activity,0))
        {
            return false;
        }

        if (file != null)
        {
            try
            {
                // append true adds to the end of an existing file, false truncates it;
                // FileOutputStream creates a missing file, and write closes the stream.
                return write(new FileOutputStream(file,append),text);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();

                return false;
            }
        }

        return false;
    }

    /**
     * Writes the whole string in the platform default charset; true means the writer wrote,
     * flushed and closed without an IOException.
     */
    public static boolean write(OutputStream outputStream, String text)
    {
        try
        {
            OutputStreamWriter writer = new OutputStreamWriter(outputStream);
                               writer.write(text);
                               writer.flush();
                               // Closing the writer also closes outputStream, so the stream can't
                               // be reused afterwards.
                               writer.close();

            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();

            try
            {
                // After a failure the writer is left unclosed, so the stream itself is closed here
                // to release the handle; a close error is only printed.
                outputStream.close();
            }
            catch (IOException closeException)
            {
                closeException.printStackTrace();
            }

            return false;
        }
    }

    /**
     * A folder that doesn't exist gives null before any file is opened.
     */
    public static String readTextFile(Context context, File folder, String fileName)
    {
            // bad args

        if (!folder.exists())
        {
            return null;
        }

        return readTextFile(context,new File(folder,fileName));
    }

    public static String readTextFile(Context context, File file)
    {
        if (file.exists())
        {
            try
            {
                // FileReader uses the platform default charset; readBufferedReader closes the
                // reader after reading.
                return readBufferedReader(context,new FileReader(file));
            }
            catch (FileNotFoundException e)
            {
                PrintException.print(context,e);

                return null;
            }
        }

        return null;
    }

    /**
     * null means the asset couldn't be opened; an empty string means it opened but the copy
     * failed, since readStreamString returns "" then.
     */
    public static String readAssetFile(Context context, String assetName, ProgressListener progressListener)
    {
            // bad args

        if (context == null)
        {
            return null;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return null;
        }

        try
        {
            // AssetManager.open takes a path relative to the assets root, such as "docs/help.txt";
            // copyStreams closes the stream.
            return readStreamString(context,context.getApplicationContext().getAssets().open(assetName),progressListener);
        }
        catch (IOException e)
        {
            PrintException.print(context,e);
        }
        catch (Exception e)
        {
            PrintException.print(context,e);
        }

        return null;
    }

    /**
     * An unknown resource id throws Resources.NotFoundException and gives null; a copy failure
     * again gives "".
     */
    public static String readRawFile(Context context, int rawResourceId, ProgressListener progressListener)
    {
            // bad args

        if (context == null)
        {
            return null;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return null;
        }

        try
        {
            return readStreamString(context,context.getApplicationContext().getResources().openRawResource(rawResourceId),progressListener);
        }
        catch (Resources.NotFoundException e)
        {
            PrintException.print(context,e);

            return null;
        }
    }

    /**
     * A missing or unreadable file gives null, while a failure during copying gives "" from
     * readStreamString.
     */
    public static String readFile(Context context, File file, ProgressListener progressListener)
    {
        try
        {
            return readStreamString(context,new FileInputStream(file),progressListener);
        }
        catch (FileNotFoundException e)
        {
            PrintException.print(context,e);

            return null;
        }
    }

    /** Stream Support **/

    public static byte[] readStreamByteArrayFromUrl(Context context, String url, ProgressListener progressListener)
    {
            // Downloads the whole body into memory; null for any non-200 status or failure, and
            // the finally block disconnects whenever a connection was opened.
            DebugLog.w(context,"readStreamByteArrayFromUrl url:" + (url != null ? url : "NULL") + "***");

        HttpURLConnection connection = null;

        try
        {
            // A null or malformed url throws MalformedURLException here, which is logged and gives
            // null.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.connect();

            // getResponseCode performs the request and reads the status line, so the headers
            // logged below are available from here on.
            int    responseCode    = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            String disposition     = connection.getHeaderField("Content-Disposition");
            String contentType     = connection.getContentType();
            int    contentLength   = connection.getContentLength();

                DebugLog.w(context,"readStreamByteArrayFromUrl responseCode:" + responseCode + "|responseMessage:" + responseMessage + "|disposition:" + disposition + "|contentType:" + contentType + "|contentLength:" + contentLength + "***");

                // successful response

            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                InputStream urlStream   = connection.getInputStream();
                InputStream inputStream = new BufferedInputStream(urlStream);

                    DebugLog.w(context,"readStreamByteArrayFromUrl urlStream:" + (urlStream != null ? urlStream.available() : "NULL") + "|inputStream:" + inputStream.available() + "|disposition:" + disposition + "|contentType:" + contentType + "|contentLength:" + contentLength + "|url:" + url + "***");

                // The array is built before the finally block disconnects, since the return value
                // is computed first; copyStreams has closed the input stream by then.
                return readStreamByteArray(context,inputStream,progressListener);
            }

                // log error response

            if (connection.getErrorStream() != null)
            {
                // For error statuses getErrorStream holds the server's error body, read into the
                // log only; the method then returns null.
                InputStream errorStream = connection.getErrorStream();

                    DebugLog.w(context,"readStreamByteArrayFromUrl resultString:" + readBufferedReader(context,new InputStreamReader(errorStream)) + "***");
            }
        }
        catch (MalformedURLException e)
        {
            PrintException.print(context,e);
        }
        catch (IOException e)
        {
            PrintException.print(context,e);
        }
        catch (Exception e)
        {
            PrintException.print(context,e);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        return null;
    }

    /**
     * Returns the bytes read, or null if the copy failed; copyStreams closes the stream.
     */
    public static byte[] readStreamByteArray(Context context, InputStream inputStream, ProgressListener progressListener)
    {
        ByteArrayOutputStream outputStream = readStream(context,inputStream,progressListener);

        if (outputStream != null)
        {
            return outputStream.toByteArray();
        }

        return null;
    }

    /**
     * Unlike readStreamByteArray, a failed copy gives an empty string here, not null.
     */
    public static String readStreamString(Context context, InputStream inputStream, ProgressListener progressListener)
    {
        ByteArrayOutputStream outputStream = readStream(context,inputStream,progressListener);

        if (outputStream != null)
        {
            // toString decodes the bytes with the platform default charset.
            return outputStream.toString();
        }

        return "";
    }

    /**
     * Collects the stream into memory through a buffered wrapper and returns the
     * ByteArrayOutputStream only when copyStreams reports success, otherwise null.
     */
    public static ByteArrayOutputStream readStream(Context context, InputStream inputStream, ProgressListener progressListener)
    {
        ByteArrayOutputStream byteOutputStream     = new ByteArrayOutputStream();
        BufferedOutputStream  bufferedOutputStream = new BufferedOutputStream(byteOutputStream);

            DebugLog.w(context,"readStream outputStream:" + bufferedOutputStream.hashCode() + "***");

        // copyStreams closes the buffered wrapper, which flushes its remaining bytes into
        // byteOutputStream; the inner stream stays readable afterwards because closing a
        // ByteArrayOutputStream has no effect.
        if (copyStreams(context,inputStream,bufferedOutputStream,progressListener))
        {
            return byteOutputStream;
        }

        return null;
    }

    public static String readBufferedReader(Context context, Reader reader)
    {
        return readBufferedReader(context,reader,-1);
    }

    public static String readBufferedReader(Context context, Reader reader, int bufferSize)
    {
        BufferedReader bufferedReader;

        if (bufferSize > 0)
        {
            bufferedReader = new BufferedReader(reader,bufferSize);
        }
        else
        {
            bufferedReader = new BufferedReader(reader);
        }

        StringBuilder builder = new StringBuilder();

        try
        {
            String line;
            // readLine strips "\n", "\r" or "\r\n", and a newline is appended after each line, so
            // "a\r\nb" becomes "a\nb\n", with a trailing newline even when the input had none.
            while ((line = bufferedReader.readLine()) != null)
            {
                builder.append(line);
                builder.append('\n');
            }
        }
        catch (IOException e)
        {
            PrintException.print(context,e);
        }
        finally
        {
            try
            {
                // Closing the BufferedReader closes the wrapped reader too.
                bufferedReader.close();
            }
            catch (IOException e)
            {
                PrintException.print(context,e);
            }
        }

        // After an IOException the lines read so far are returned rather than null.
        return builder.toString();
    }

    /**
     * Writes through a buffer and flushes and closes in finally, which also closes the wrapped
     * writer; errors are only logged, so the caller gets no signal of failure.
     */
    public static void writeBufferedWriter(Context context, Writer writer, String text)
    {
        BufferedWriter bufferedWriter = new BufferedWriter(writer);

        try
        {
            bufferedWriter.write(text);
        }
        catch (IOException e)
        {
            PrintException.print(context,e);
        }
        finally
        {
            try
            {
                bufferedWriter.flush();
                bufferedWriter.close();
            }
            catch (IOException e)
            {
                PrintException.print(context,e);
            }
        }
    }

    /** Asset Copy Support **/

    public static boolean copyAssetFile(Context context, String sourceFile, File destFolder, String destFileName, ProgressListener progressListener, boolean forceCopy)
    {
        // Unlike the String overload, this one does not create destFolder, so a missing folder
        // makes opening the destination fail and return false.
        return copyAssetFile(context,sourceFile,new File(destFolder,destFileName),progressListener,forceCopy);
    }

    public static boolean copyAssetFile(Context context, String sourceFile, String destDirectory, String destFileName, ProgressListener progressListener, boolean forceCopy)
    {
        File destFolder = new File(destDirectory);

        if (!destFolder.exists())
        {
            destFolder.mkdirs();
        }

        return copyAssetFile(context,sourceFile,new File(destDirectory,destFileName),progressListener,forceCopy);
    }

    /**
     * true means the copy ran and succeeded; false covers a missing context, an existing
     * destination without forceCopy and any failure, so a skip can't be told from an error.
     */
    public static boolean copyAssetFile(Context context, String sourceFile, File destFile, ProgressListener progressListener, boolean forceCopy)
    {

            // bad args

        if (context == null)
        {
            return false;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return false;
        }

            // save to directory

        try {

            if (forceCopy || !destFile.exists()) {

                // copy file

                AssetManager assetManager = context.getApplicationContext().getAssets();

                InputStream inputStream     = assetManager.open(sourceFile);


                    // save the file to public folder

                if (!copyStreams(context,inputStream,new FileOutputStream(destFile),progressListener))
                {
                        // copyStreams has closed both streams by the time either of these returns
                        // happens.
                        return false;
                }

                return true;
            }

        } catch (FileNotFoundException e) {

            PrintException.print(context,e);

        } catch (IOException e) {

            PrintException.print(context,e);

        }

            // skipped copy since file exists

        return false;
    }

    /** copyAssets **/

    public static boolean copyAssetFolder(Context context, File sourceFolder, File destFolder, CopyAssetFolderTaskListener listener, boolean forceCopy)
    {

            // bad args

        if (context == null)
        {
            // Copies an asset folder tree to destFolder, recursing into subfolders; true means the
            // loop over this level finished without an exception.
            return false;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return false;
        }

        // declare streams outside of source loop

        InputStream     inputStream     = null;
        // Declared outside the loop so the finally block can close whichever stream a failing
        // iteration left open.
        OutputStream    outputStream    = null;

            // declare copy state

        final int COPY_BUFFER_SIZE      = 8388608;
        // An 8 MiB buffer is allocated per call, and each recursive call for a subfolder allocates
        // its own.
        byte[]    copyBuffer            = new byte[COPY_BUFFER_SIZE];

        File      sourcePath            = null;
        File      destPath              = null;
        boolean   outputIsCopied        = false;

        try
        {

            // list takes a path relative to the assets root; a missing folder, an empty one or a
            // path naming a single file all give an empty list and return false.
            String[] sourceAssetList = context.getApplicationContext().getAssets().list(sourceFolder.getPath());
                if ((sourceAssetList == null)
                ||  (sourceAssetList.length == 0))
                {
                    return false;
                }

                    // mitigate invalid path construction

            if (destFolder.getPath().contentEquals(""))
            {
                    // An empty destination path is refused so entries are not written relative to
                    // the process's working directory.
                    return false;
            }

                    // save to directory

            if (!destFolder.exists())
            {
                // mkdir makes only this one level, so destFolder's parent must already exist.
                destFolder.mkdir();
            }

            for (String assetFileName: sourceAssetList)
            {
                    ////////////
                    // create source file, get source path
                    ////////////

                sourcePath = new File(sourceFolder,assetFileName);

                    ////////////
                    // directory
                    ////////////

                if (context.getApplicationContext().getAssets().list(sourcePath.getPath()).length > 0)
                {
                        // create necessary directories

                    destPath = new File(destFolder,assetFileName);

                    // A source counts as a subfolder when listing it yields children; its
                    // destination is created one level deep, which works because destFolder exists
                    // by now.
                    if (!destPath.exists())
                    {
                        destPath.mkdir();
                    }

                        // recursive copy on files in asset sub-directories

                    copyAssetFolder(context,sourcePath,destPath,listener,forceCopy);

                        // directory created don't process the file

                    continue;

                }

                    ////////////
                    // non-directory
                    ////////////

                destPath = new File(destFolder,assetFileName);

                    // skip existing files unless forced

                if (!forceCopy && destPath.exists())
                {

                    // A file skipped because it exists is reported with an empty path; copied
                    // files report their destination path below.
                    if (listener != null) {
                        listener.onAssetCopied("");
                    }

                    continue;
                }

                    ////////////
                    // open source file
                    ////////////

                inputStream = context.getApplicationContext().getAssets().open(sourcePath.getPath());

                    // destination file exists

                if (destPath.exists())
                {
                    // Reached only with forceCopy set, since existing files without it were
                    // skipped above; a destination whose length equals available() on the asset
                    // stream counts as fully copied and is skipped with no listener call.
                    int     expectedInputLength = inputStream.available();

                        // verify length

                    int     actualOutputLength  = (int) destPath.length();

                        // file fully copied

                    if (destPath.exists()
                    && (expectedInputLength == actualOutputLength)) {

                        inputStream.close();

                        continue;
                    }
                }

                    ////////////
                    // open output file
                    ////////////

                try {

                    // If the destination can't be opened, the file goes instead to the app's
                    // private files directory under its bare name, without its subfolder
                    // structure.
                    outputStream = new FileOutputStream(destPath);

                }
                catch (Exception exception) {

                        // fall back to private storage

                    outputStream = context.openFileOutput(assetFileName, Context.MODE_PRIVATE);

                }

                    // copy file

                int bytesRead = 0;
                // Copies in buffer-sized chunks until read returns -1; no progress is reported
                // within a file.
                while ((bytesRead = inputStream.read(copyBuffer)) != -1)
                {
                    outputStream.write(copyBuffer, 0, bytesRead);
                }

                outputStream.close();
                // Nulling each stream after closing keeps the finally block from closing it again.
                outputStream = null;
                inputStream.close();
                inputStream = null;

                if (listener != null) {
                    // The listener hears about a file only after both of its streams closed
                    // without error.
                    listener.onAssetCopied(destPath.getPath());
                }
            }

                // all assets processed

            outputIsCopied = true;
        }

        catch (Exception exception)
        {
            // An exception on any one file stops the loop there and makes the result false; files
            // copied before it remain.
            PrintException.print(context,exception);

                // output is not copied

            outputIsCopied = false;

        }
        finally
        {

            try
            {

                    // Closes streams left open by a failing iteration; a close error also makes
                    // the result false.
                    if (outputStream != null)
                    {
                        outputStream.close();
                    }

                if (inputStream != null)
                {

                    inputStream.close();
                }
            }
            catch (Exception exception)
            {
                PrintException.print(context,exception);

                outputIsCopied = false;
            }
        }

            // return state

        return outputIsCopied;
    }

    /** Raw Copy Support **/

    public static boolean copyRawFile(Context context, int rawResourceId, File destinationFolder, String destinationFileName, ProgressListener progressListener, boolean forceCopy)
    {
        return copyRawFile(context,rawResourceId,new File(destinationFolder,destinationFileName),progressListener,forceCopy);
    }

    public static boolean copyRawFile(Context context, int resourceId, String destinationDirectory, String destinationFileName, ProgressListener progressListener, boolean forceCopy)
    {

        File destinationFolder = new File(destinationDirectory);

        if (!destinationFolder.exists()) {

            destinationFolder.mkdirs();

        }

        return copyRawFile(context, resourceId, new File(destinationDirectory, destinationFileName), progressListener, forceCopy);
    }

    /**
     * As with copyAssetFile, false covers a missing context, a skip because the file exists and
     * any failure.
     */
    public static boolean copyRawFile(Context context, int resourceId, File destinationFile, ProgressListener progressListener, boolean forceCopy)
    {

            // bad args

        if (context == null)
        {
            return false;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return false;
        }

            // save to directory
        try
        {

            if (forceCopy || !destinationFile.exists()) {

                // copy file

                 Resources resources        = context.getApplicationContext().getResources();
                 // An unknown resourceId throws Resources.NotFoundException, logged below.
                 InputStream inputStream    = resources.openRawResource(resourceId);

                    // save the file to public folder

                if (!copyStreams(context,inputStream,new FileOutputStream(destinationFile),progressListener))
                {
                        return false;
                }

                return true;
            }

        }
        catch (Resources.NotFoundException e)
        {
            PrintException.print(context,e);
        }
        catch (FileNotFoundException e)
        {
            PrintException.print(context,e);
        }

            // skipped copy since file exists

        return false;
    }

    /** Uri Copy Support **/

    public static boolean copyUriFile(Context context, Uri sourceFileUri, File destinationFile, ProgressListener progressListener, boolean forceCopy)
    {

        // bad args

        if (context == null)
        {
            return false;
        }

        // no application context

        if (context.getApplicationContext() == null)
        {
            return false;
        }

        // save to directory
        try
        {

            // The source is whatever the content URI points to; false again covers a missing
            // context, an existing destination without forceCopy and failure.
            if (forceCopy || !destinationFile.exists()) {

                // copy file

                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                // openInputStream throws FileNotFoundException when the provider can't open the
                // URI, caught below.
                InputStream inputStream = resolver.openInputStream(sourceFileUri);

                // save the file to destination folder

                if (!copyStreams(context, inputStream, new BufferedOutputStream(new FileOutputStream(destinationFile, false)), progressListener)) {
                    // The buffered output is flushed when copyStreams closes it, so the file is
                    // complete once true is returned.
                    return false;
                }

                    // succesfully copied

                return true;
            }

        }
        catch (FileNotFoundException e)
        {
            PrintException.print(context, e);
        }

        // skipped copy since file exists

        return false;
    }

    public static boolean copyStreams(Context context, InputStream inputStream, OutputStream outputStream, ProgressListener progressListener)
    {
        return copyStreams(context,inputStream,outputStream,progressListener,true);
    }

    /**
     * Reads inputStream to its end into outputStream; true only when the copy finished and, with
     * closeStreams set, both streams also closed without error.
     */
    public static boolean copyStreams(Context context, InputStream inputStream, OutputStream outputStream, ProgressListener progressListener, boolean closeStreams)
    {

            // set copy state

        final int COPY_BUFFER_SIZE = 16384;

        byte[]    copyBuffer       = new byte[COPY_BUFFER_SIZE];

        boolean   streamCopied     = false;
        boolean   outputIsCopied   = false;

        long      bytesCopied      = 0;
        int       bytesRead        = 0;

        try
        {

                // open source file

            int bytesAvailable = inputStream.available();

            // This available() value, taken before reading, is the total for every progress call;
            // for a ByteArrayInputStream it is the full length, while other streams may report
            // only what is readable without blocking.
            DebugLog.w(context,"copyStreams inputStream:" + bytesAvailable + "***");

            // Example: 40000 bytes from a byte array are read as 16384, 16384 and 7232, so
            // onProgress sees 16384, 32768 and 40000, each against a total of 40000.
            while ((bytesRead = inputStream.read(copyBuffer)) != -1)
            {

                outputStream.write(copyBuffer,0,bytesRead);

                // total file size progress update method

                bytesCopied += bytesRead;

                // Publish copied and available bytes

                if (progressListener != null) { progressListener.onProgress(bytesCopied,bytesAvailable); }

            }

            // Set only after read returns -1, so an exception mid-copy leaves it false.
            streamCopied = true;

        }
        catch (IOException e)
        {

            PrintException.print(context,e);

        }
        finally
        {

            try
            {

                    // close streams

                if (closeStreams && (inputStream != null)) {

                    // The input closes first; if that throws, the output is not closed and the
                    // result stays false.
                    inputStream.close();

                }

                if (closeStreams && (outputStream != null))
                {
                    outputStream.close();
                }

                    // copied only when the streams closed cleanly

                outputIsCopied = streamCopied;
            }
            catch (IOException exception)
            {
                PrintException.print(context,exception);
            }

        }

            // visual complete

            if (closeStreams && (progressListener != null)) {

                // onComplete fires only when this method owns the streams, so callers passing
                // closeStreams false get progress calls but no completion callback.
                progressListener.onComplete(context,outputIsCopied);
            }

            // return state

        return outputIsCopied;
    }

    /** Extra Copy Support Functions **/

    public static boolean zip(Context context, File[] sourceFiles, File destinationFile, ProgressListener progressListener)
    {

        int      BUFFER_SIZE = 1024;

        FileInputStream     fileInputStream   = null;
        FileOutputStream    fileOutputStream  = null;
        ZipOutputStream     zipOutputStream   = null;
        BufferedInputStream origin            = null;

            // The total accumulates as a float and goes to onProgress unchanged; bytes copied are
            // counted in an int and widened to long for each call.
            float totalFileLength   = 0;
            int   totalBytesCopied  = 0;

        boolean saveStatus  = true;

        try
        {

            // The destination is created or truncated before any source is read, so a later
            // failure can leave a partial archive.
            fileOutputStream = new FileOutputStream(destinationFile);
            zipOutputStream  = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

                // read archive size

            byte[] buffer = new byte[BUFFER_SIZE];

            // This first pass only measures: available() on a freshly opened FileInputStream gives
            // the file's remaining size, so the sum is the total to compress.
            for (int i = 0; i < sourceFiles.length; i++)
            {
                fileInputStream = new FileInputStream(sourceFiles[i]);

                totalFileLength += fileInputStream.available();

                fileInputStream.close();
            }

                // ensure BufferedInputStream is reset every sourceFiles fileInputStream

            for (int i = 0; i < sourceFiles.length; i++)
            {
                fileInputStream = new FileInputStream(sourceFiles[i]);
                origin          = new BufferedInputStream(fileInputStream);
                // Entries use only the base name, so two sources with the same name from different
                // folders give a duplicate entry, which ZipOutputStream rejects with a
                // ZipException, making the result false.
                ZipEntry entry  = new ZipEntry(sourceFiles[i].getName());

                // putNextEntry closes the previous entry, so no closeEntry call is needed between
                // files.
                zipOutputStream.putNextEntry(entry);
                int  count;

                while ((count = origin.read(buffer)) != -1)
                {
                    zipOutputStream.write(buffer, 0, count);

                    totalBytesCopied += count;

                    if (progressListener != null) {

                        progressListener.onProgress((long) totalBytesCopied,totalFileLength);

                    }
                }

                // Closing origin also closes its FileInputStream; the later close of the last one
                // in finally has no effect on an already closed stream.
                origin.close();
            }
        }
        catch (FileNotFoundException e)
        {
            PrintException.print(context,e);

            saveStatus = false;
        }
        catch (IOException e)
        {
            PrintException.print(context,e);

            saveStatus = false;
        }
        catch (IllegalArgumentException e)
        {
            PrintException.print(context,e);

            saveStatus = false;
        }
        catch (Exception e)
        {
            PrintException.print(context,e);

            saveStatus = false;
        }
        finally
        {
            try
            {

                if (fileInputStream != null)
                {
                    fileInputStream.close();
                }

                if (origin != null)
                {
                        origin.close();
                }

                    // the zip stream must finish before its file stream is closed

                if (zipOutputStream != null)
                {
                    // Closing the ZipOutputStream writes the archive's central directory and
                    // closes the buffered and file streams beneath it.
                    zipOutputStream.close();
                }

                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
            }
            catch (IOException e)
            {

                PrintException.print(context,e);

                saveStatus = false;

            }
        }

            if (progressListener != null) {

                // onComplete fires on success and failure alike whenever a listener is given.
                progressListener.onComplete(context, saveStatus);
            }

        return saveStatus;
    }

    /** Saving Support **/

    public static boolean saveFile(Context context, byte[] byteData, File filePath, ProgressListener progressListener, boolean forceOverwrite)
    {

            // bad args

        if (byteData == null)
        {
            // false covers null data, an existing file without forceOverwrite and any failure; the
            // bytes go through copyStreams, so progress totals are exact.
            return false;
        }

            // save to directory

        try
        {

            // With forceOverwrite false an existing file is kept; otherwise FileOutputStream with
            // append false truncates it before writing.
            if (forceOverwrite || !filePath.exists()) {

                // copy file

                InputStream inputStream  = new ByteArrayInputStream(byteData);

                    // save the file to public folder

                if (!Utilities.copyStreams(context,inputStream,new FileOutputStream(filePath,false),progressListener))
                {
                        return false;
                }

                return true;

            }

        }
        catch (Resources.NotFoundException e)
        {

            PrintException.print(context,e);

        }
        catch (FileNotFoundException e)
        {

            PrintException.print(context,e);

        }
        catch (Exception e)
        {

            PrintException.print(context,e);

        }

            // skipped copy since file exists

        return false;
    }

    /**
     * A missing source, or an existing destination without forceOverwrite, returns false before
     * anything is opened.
     */
    public static boolean copyFile(Context context, File sourceFile, File destinationFile, ProgressListener progressListener, boolean forceOverwrite)
    {

            // bad args

        if ((sourceFile == null)
        ||  (!sourceFile.exists()))
        {
            return false;
        }

            // destination file exists

        if (!forceOverwrite
        &&  (destinationFile.exists()))
        {
            return false;
        }

        try
        {
            FileInputStream  fileInputStream   = new FileInputStream(sourceFile);
            // Opening the output creates or truncates the destination; copyStreams then closes
            // both streams and fires onComplete.
            FileOutputStream fileOutputStream  = new FileOutputStream(destinationFile);

            return Utilities.copyStreams(context,fileInputStream,fileOutputStream,progressListener);

        }
        catch (FileNotFoundException e)
        {

            PrintException.print(context,e);

            return false;
        }
    }

    /**
     * Hands an existing regular file to HttpUtility.uploadFile and returns its string result; a
     * missing path or a directory gives null after an error log.
     */
    public static String uploadFile(Context context, String destinationUrl, String sourceFilePath,ProgressListener progressListener)
    {
        File    sourceFile      = new File(sourceFilePath);

            // Checking whether file exists or not
        if (sourceFile.exists() && sourceFile.isFile())
        {

                // Start Uploading Task by Post Message

            return HttpUtility.uploadFile(context,destinationUrl,sourceFile,progressListener);

        }

        DebugLog.e(context, "Source file does not exist.");

        return null;
    }

    /** Auxillary View Functions **/

        // convenience function

    public static void setImageScaleIndependentDensity(Context context, ImageView image, int height, int width) {

            // bad args

        if (context == null) {

            return;

        }

            // no application context

        if (context.getApplicationContext() == null) {

            return;

        }

            // scale image based on display

        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();

        // density converts dp to pixels: height 48 on a density-2.0 screen gives 96 px, truncated
        // by the int cast.
        float density = metrics.density;

        // ImageView honours setMaxHeight and setMaxWidth only while adjustViewBounds is true.
        image.setAdjustViewBounds(true);
        image.setMaxHeight((int) (height * density));
        image.setMaxWidth((int) (width * density));
        // With minimum equal to maximum, the view's size bounds meet at the scaled size in both
        // directions.
        image.setMinimumHeight((int) (height * density));
        image.setMinimumWidth((int) (width * density));

    }

    /** Images Resource Mapper Functions **/

        // Dynamically get resource id from name

    public static int getImageResourceIdFromString(Context context, Class classNameSpace, String imageName)
    {

            // strip image file extensions

        imageName = imageName.replace(".png","")
                             .replace(".jpg","")
                             .replace(".jpeg","");

        // replace removes every occurrence, not only a suffix: "photo.jpeg" becomes "photo" and
        // "icon.png" becomes "icon", since ".jpg" doesn't occur in ".jpeg"; a name matching no
        // field gives -1.
        return getResourceIdFromString(context,classNameSpace,imageName);

    }

    /** Auxillary Bitmap Functions **/

    public static Bitmap bitmapScale(byte[] bitmap, int changeScale)
    {
        return bitmapScale(bitmap, changeScale, changeScale);
    }

    public static Bitmap bitmapScale(byte[] bitmap, int changeScaleWidth, int changeScaleHeight)
    {

        if (bitmap != null)
        {

            // Undecodable bytes make getBitmapFromByteArray return null, and the Bitmap overload
            // then returns null.
            return bitmapScale(getBitmapFromByteArray(bitmap),changeScaleWidth,changeScaleHeight);

        }

            // return error

        return null;
    }

    public static Bitmap bitmapScale(Bitmap originalBitmap, int changeScale)
    {
        return bitmapScale(originalBitmap, changeScale, changeScale);
    }

    public static Bitmap bitmapScale(Bitmap originalBitmap, int changeScaleWidth, int changeScaleHeight)
    {

        // shrink the bitmap by the given divisors

        if (originalBitmap != null)
        {

            // The arguments are divisors, not sizes: 800x600 with 4 and 4 gives 200x150. A divisor
            // of 0 throws ArithmeticException, and a side truncated to 0, such as width 3 divided
            // by 4, makes createScaledBitmap throw IllegalArgumentException.
            return Bitmap.createScaledBitmap(originalBitmap
                                            ,(int)(originalBitmap.getWidth() / changeScaleWidth)
                                            ,(int)(originalBitmap.getHeight() / changeScaleHeight)
                                            ,false);
        }

        // else return error

        return null;
    }

    public static Bitmap bitmapResize(byte[] bitmap, int newWidth, int newHeight)
    {

            // return value

        if (bitmap != null)
        {
            // Resizes to exact pixel dimensions, ignoring the original aspect ratio; undecodable
            // bytes give null.
            return bitmapResize(getBitmapFromByteArray(bitmap),newWidth,newHeight);
        }

            // return error

        return null;
    }

    public static Bitmap bitmapResize(byte[] bitmap, int newScale)
    {
        return bitmapResize(bitmap, newScale, newScale);
    }

    public static Bitmap bitmapResize(Bitmap bitmap, int newWidth, int newHeight)
    {

            // return value

        if (bitmap != null)
        {
            Bitmap     scaledBitmap        = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

            return scaledBitmap;
        }

            // return error

        return null;
    }

    public static Bitmap bitmapResize(Bitmap bitmap, int newScale)
    {
        return bitmapResize(bitmap, newScale, newScale);
    }

    public static Bitmap bitmapResizeByFactor(byte[] bitmapData, double resizeFactor)
    {

            // return value

        if (bitmapData != null)
        {
            return bitmapResizeByFactor(getBitmapFromByteArray(bitmapData),resizeFactor);
        }

            // return error

        return null;
    }

    public static Bitmap bitmapResizeByFactor(byte[] bitmapData, double resizeFactorWidth, double resizeFactorHeight)
    {

            // return value

        if (bitmapData != null)
        {
            return bitmapResizeByFactor(getBitmapFromByteArray(bitmapData),resizeFactorWidth,resizeFactorHeight);
        }

            // return error

        return null;
    }

    public static Bitmap bitmapResizeByFactor(Bitmap bitmap, double resizeFactor)
    {

            // bad args

        if (bitmap == null)
        {
            return null;
        }

        return bitmapResizeByFactor(bitmap,resizeFactor,resizeFactor);

    }

    public static Bitmap bitmapResizeByFactor(Bitmap bitmap, double resizeFactorWidth, double resizeFactorHeight)
    {

            // return value

        if (bitmap != null)
        {

                // calculate new dimensions as multiples of the original size

            double originalWidth             = bitmap.getWidth();
            double originalHeight            = bitmap.getHeight();
            // Multiplying and dividing by 100.0 leaves factor times size: 0.5 on 1001x601 gives
            // 500.5 by 300.5, which the int casts below truncate to 500x300.
            double newWidth                  = resizeFactorWidth  * 100.0 * originalWidth  / 100.0;
            double newHeight                 = resizeFactorHeight * 100.0 * originalHeight / 100.0;

            // A factor small enough to truncate a side to 0 makes createScaledBitmap throw.
            return bitmapResize(bitmap,(int)newWidth,(int)newHeight);
        }

            // return error

        return null;
    }

    /**
     * @return The value to be used for inSampleSize
     */

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width  = options.outWidth;
        // Worked case: a 4000x3000 image requested at 500x500 doubles to 2 (1500 and 2000 are both
        // at least 500), then to 4 (750 and 1000), then stops since 3000/8 = 375 is below 500, so
        // 4 is returned and the decode is about 1000x750.
        int       inSampleSize = 1;

        while ((inSampleSize != 0)
        &&    ((height / (inSampleSize * 2)) >= reqHeight)
        &&    ((width  / (inSampleSize * 2)) >= reqWidth))
        {
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
            inSampleSize *= 2;
        }

        // When the bounds pass failed, outWidth and outHeight are -1, so with positive requests
        // the loop never runs and 1 is returned.
        return inSampleSize;
    }

    /**
     * @return a bitmap decoded with a power of 2 sample size for the requested size.
     */

    public static Bitmap bitmapDecodeSampled(Resources res, int resId, int reqSize)
    {
        return bitmapDecodeSampled(res,resId,reqSize,reqSize);
    }

    public static Bitmap bitmapDecodeSampled(Resources res, int resId, int reqWidth, int reqHeight)
    {
        return bitmapDecodeSampled(null,DECODE_MODE_RESOURCE,null,null,null,res,resId,reqWidth,reqHeight);
    }

    public static Bitmap bitmapDecodeSampled(File file, int reqSize)
    {
        return bitmapDecodeSampled(file,reqSize,reqSize);
    }

    public static Bitmap bitmapDecodeSampled(File file, int reqWidth, int reqHeight)
    {
        return bitmapDecodeSampled(null,DECODE_MODE_FILE,null,file,null,null,-1,reqWidth,reqHeight);
    }

    public static Bitmap bitmapDecodeSampled(Context context, Uri uri, int reqWidth, int reqHeight)
    {
        return bitmapDecodeSampled(context,DECODE_MODE_URI,null,null,uri,null,-1,reqWidth,reqHeight);
    }

    public static Bitmap bitmapDecodeSampled(byte[] data, int reqSize)
    {
        return bitmapDecodeSampled(data,reqSize,reqSize);
    }

    public static Bitmap bitmapDecodeSampled(byte[] data, int reqWidth, int reqHeight)
    {
        return bitmapDecodeSampled(null,DECODE_MODE_BLOB,data,null,null,null,-1,reqWidth,reqHeight);
    }

    /**
     * First pass fills options.outWidth and outHeight without pixels; second pass decodes with the
     * power-of-two inSampleSize from calculateInSampleSize. Null when the source is missing,
     * unopenable or undecodable.
     */
    public static Bitmap bitmapDecodeSampled(Context context, int decodeMode, byte[] data, File file, Uri uri, Resources res, int resId, int reqWidth, int reqHeight)
    {
        try
        {
                // First decode with inJustDecodeBounds=true to check dimensions

            BitmapFactory.Options options = new BitmapFactory.Options();
                                  // With inJustDecodeBounds true BitmapFactory allocates no pixels
                                  // and returns null, only filling the out fields.
                                  options.inJustDecodeBounds = true;

            // An unknown decodeMode matches no case here or below, so the method returns null.
            switch (decodeMode)
            {
                case DECODE_MODE_RESOURCE:
                    BitmapFactory.decodeResource(res, resId, options);
                    break;

                case DECODE_MODE_FILE:
                    if ((file != null) && (file.exists())) {
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                    }
                    break;

                case DECODE_MODE_BLOB:
                    if (data != null) {
                        BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                    break;
                case DECODE_MODE_URI:   // a content stream can be read only once, so a new stream is opened for each decode

                    if ((context != null) &&
                            (uri != null)) {

                        InputStream inputStream = context.getContentResolver().openInputStream(uri);

                        BitmapFactory.decodeStream(inputStream,null,options);
                        // Closed here because decodeStream does not close the stream it reads.
                        inputStream.close();

                    }
                    break;
            }

                // Calculate inSampleSize

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

                // Decode bitmap with inSampleSize set

            options.inJustDecodeBounds = false;

            // inJustDecodeBounds must be false again before this pass, or BitmapFactory would once
            // more return only bounds.
            switch (decodeMode) {
                case DECODE_MODE_RESOURCE:
                    return BitmapFactory.decodeResource(res, resId, options);

                case DECODE_MODE_FILE:
                    if ((file != null) && (file.exists())) {

                        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    }
                // A missing file falls through into this case; the decodeMode check keeps a
                // file-mode call from decoding data, and the URI case is skipped because file mode
                // passes a null context and uri, so null results. A blob call with null data falls
                // through the same way.
                case DECODE_MODE_BLOB:
                    if ((decodeMode == DECODE_MODE_BLOB) && (data != null)) {
                        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                case DECODE_MODE_URI:

                    if ((context != null) &&
                        (uri != null)) {

                        InputStream inputStream = context.getContentResolver().openInputStream(uri);

                        Bitmap bitmapDocument = BitmapFactory.decodeStream(inputStream,null,options);

                        // An IOException from opening or closing this stream is logged below and
                        // gives null.
                        inputStream.close();

                        return bitmapDocument;

                    }
            }
        }

        catch (FileNotFoundException fnfe)
        {

            PrintException.print(context,fnfe);

        }

        catch (IOException ioe)
        {

            PrintException.print(context,ioe);

        }

            // error

        return null;
    }

        // Compress bitmap to file

    public static boolean bitmapCompress(Context context, Bitmap b, File f)
    {
        // PNG is lossless and the platform ignores its quality value, so 100 is nominal.
        return bitmapCompress(context,b,Bitmap.CompressFormat.PNG,100,f);
    }

    public static boolean bitmapCompress(Context context, Bitmap b, int compressionQuality, File f)  // quality in percentage
    {
        return bitmapCompress(context,b,Bitmap.CompressFormat.JPEG, compressionQuality, f);

    }

    public static boolean bitmapCompress(Context context, Bitmap b, Bitmap.CompressFormat compressFormat, int compressionQuality,  File f) // quality in percentage
    {
        if (b != null) {
            try {

                // FileOutputStream creates or truncates f; a missing parent folder throws
                // FileNotFoundException and gives false.
                FileOutputStream outputStream = new FileOutputStream(f);

                try {

                    // The finally closes the stream before the compress result reaches the caller;
                    // a close error replaces that result with the IOException path and false.
                    return b.compress(compressFormat, compressionQuality, outputStream);

                } finally {

                    outputStream.close();

                }

            } catch (FileNotFoundException fnfe) {

                PrintException.print(context, fnfe);

            } catch (IOException ioe) {

                PrintException.print(context, ioe);

            }
        }

            // return failure

        return false;
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap)
    {
        return getByteArrayFromBitmap(bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat)
    {
        return getByteArrayFromBitmap(bitmap,compressFormat,100);
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap, Bitmap.CompressFormat compressFormat, int compressionQuality)
    {
            // bad args

        if (bitmap != null)
        {
            // convert bitmap to byte[]
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bitmap.compress(compressFormat, compressionQuality, bos);

            return bos.toByteArray();
        }

        return null;
    }

    public static Bitmap getBitmapFromByteArray(byte[] bitmap)
    {

        // decodeByteArray returns null for bytes that are not a decodable image, so null comes
        // back for null and undecodable input alike.
        return (bitmap != null)
                ? BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length)
                : null;

    }

    public static Bitmap getBitmapFromResource(Context context, int imageResId)
    {

            // bad args

        if (context == null)
        {
            return null;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return null;
        }

            // return application resource bitmap

        return BitmapFactory.decodeResource(context.getApplicationContext().getResources(), imageResId);

    }

    public static Bitmap getBitmapFromFile(File file)
    {

        if ((file != null)
        &&  (file.exists()))
        {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }

            // bad args, return fail

        return null;
    }

    /**
     * The asset path is relative to the assets root; a missing asset is logged and gives null.
     */
    public static Bitmap getBitmapFromAsset(Context context,String bitmapName)
    {

            // bad args

        if (context == null)
        {
            return null;
        }

            // null pointer protection

        if (context.getApplicationContext() == null)
        {
            return null;
        }

        try
        {

                // Input stream

            InputStream ims = context.getApplicationContext().getAssets().open(bitmapName);

                // decode image

            try
            {
                // decodeStream returns null for undecodable data; the finally closes the stream,
                // which decodeStream leaves open.
                return BitmapFactory.decodeStream(ims);
            }
            finally
            {
                ims.close();
            }
        }
        catch (IOException ex)
        {
            PrintException.print(context,ex);
        }

            // error occured

        return null;
    }

    /**
     * Opens the URI through the ContentResolver; a URI that can't be opened is logged and gives
     * null.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri bitmapUri)
    {

            // bad args

        if (context == null)
        {
            return null;
        }

            // null pointer protection

        if (context.getApplicationContext() == null)
        {
            return null;
        }

        try
        {

                // Input stream

            InputStream inputStream = context.getApplicationContext().getContentResolver().openInputStream(bitmapUri);

                // decode image

            try
            {
                return BitmapFactory.decodeStream(inputStream);
            }
            finally
            {
                // openInputStream can return null when the provider recently crashed, which this
                // check guards before closing.
                if (inputStream != null)
                {
                    try
                    {
                        inputStream.close();
                    }
                    catch (IOException ioe)
                    {
                        PrintException.print(context,ioe);
                    }
                }
            }
        }
        catch (FileNotFoundException fnfe)
        {
            PrintException.print(context,fnfe);
        }

            // error occured

        return null;
    }

    /**
     * A failed download yields null, which getBitmapFromByteArray passes through as null.
     */
    public static Bitmap getBitmapFromUrl(Context context, String url, ProgressListener progressListener)
    {

            // decode downloaded bytes

        return getBitmapFromByteArray(readStreamByteArrayFromUrl(context, url, progressListener));

    }

    /**
     * Cache first: decodes the cached copy if it decodes, otherwise downloads through
     * HttpUtility.downloadFile and decodes the new file, both sampled toward the thumbnail size.
     */
    public static Bitmap getBitmapFromUrlToFile(Context context, String url, File downloadFolder, int thumbnailWidth, int thumbnailHeight, ProgressListener progressListener)
    {

        Bitmap returnBitmap = null;

        // The cache file is named by FormatUtility.md5 of the url, so the same url maps to the
        // same file in downloadFolder.
        String      filename        = FormatUtility.md5(url);

        try
        {

                // download if not cached

            File fileCache = new File(downloadFolder, filename);

            // use existing cached file

            returnBitmap = Utilities.bitmapDecodeSampled(fileCache,thumbnailWidth,thumbnailHeight);
            // A missing cache file makes bitmapDecodeSampled return null, since its file case
            // finds nothing to decode, which triggers the download; a cached file that fails to
            // decode also leads to a download into the same file.
            if (returnBitmap != null)
            {
                return returnBitmap;
            }
            else if (HttpUtility.downloadFile(context,url,fileCache, progressListener))
            {
                // If the download reports failure, returnBitmap stays null.
                returnBitmap = Utilities.bitmapDecodeSampled(fileCache,thumbnailWidth,thumbnailHeight);
            }

        }
        catch (NullPointerException npe)
        {

                // Log debug exception

            PrintException.print(context,npe);
        }

            // return cached results

        return returnBitmap;

    }

        // write a resource image to a file as JPEG; an existing file is kept unless forceOverwrite

    public static boolean copyImageResourceFile(Context context, int imageResourceId, File imageFile, boolean forceOverwrite)
    {

            // bad args

        if (context == null)
        {
            return false;
        }

            // no application context

        if (context.getApplicationContext() == null)
        {
            return false;
        }

            // keep existing file

        if (!forceOverwrite
        &&   imageFile.exists())
        {
            // The resource is written as JPEG at quality 100; a resource that doesn't decode to a
            // bitmap gives null, for which bitmapCompress returns false.
            return false;
        }

        // compress bitmap

        return bitmapCompress(context,BitmapFactory.decodeResource(context.getApplicationContext().getResources(),imageResourceId),100,imageFile);
    }

    /** Bitmap Rotation **/

    public static int getImageOrientation(Context context, Uri image_absolute_path)
    {
        // A URI's path equals a filesystem path only for file URIs; a content URI's path can't be
        // opened as a file by ExifInterface, so -1 results.
        String path = (image_absolute_path != null) ? image_absolute_path.getPath() : null;

            DebugLog.w(context,"getImageOrientation uri:" + (path != null ? path : "NULL") + "***");

        return getImageOrientation(context, path);
    }

    public static int getImageOrientation(Context context, File image_absolute_path)
    {

            DebugLog.w(context,"getImageOrientation file:" + ((image_absolute_path != null && image_absolute_path.exists()) ? image_absolute_path.getPath() : "NULL") + "***");

        return ((image_absolute_path != null)
            &&  (image_absolute_path.exists()))
              ? getImageOrientation(context, image_absolute_path.getAbsolutePath())
              : -1;
    }

    public static int getImageOrientation(Context context, String image_absolute_path)
    {

            DebugLog.w(context,"getImageOrientation path:" + ((image_absolute_path != null) ? image_absolute_path : "NULL") + "***");

        if (image_absolute_path != null)
        {
            try
            {
                ExifInterface exif = new ExifInterface(image_absolute_path);

                // Returns one of ExifInterface's ORIENTATION_ constants, ORIENTATION_UNDEFINED (0)
                // when the tag is absent, distinct from the -1 used here for failures.
                return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            }
            catch (IOException e)
            {

                PrintException.print(context,e);

            }
            catch (Exception e)
            {

                PrintException.print(context,e);

            }
        }

        return -1;
    }

    /**
     * Rotates about the origin, and createBitmap shifts the result into its new bounds: a 400x300
     * bitmap rotated by 90 comes back 300x400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotateDegrees)
    {

        Bitmap   b = bitmap;

        Matrix  m  = new Matrix();

        if (rotateDegrees != 0) {

            m.preRotate(rotateDegrees);
        }

            b = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),m, true);

            return b;
    }

    /**
     * Asks the media scanner to index one file so gallery apps can list it; the scan runs
     * asynchronously and its completion is only logged.
     */
    public static void refreshGalleryImages(final Context context, final File file)
    {
            // bad args

        if (context == null)
        {
            return;
        }

            DebugLog.w(context,"refreshGalleryImages file:" + ((file != null && file.exists()) ? file.getPath() : "DNE") + "***");

        // Null MIME types let the scanner infer the type from the file extension.
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri)
            {
                DebugLog.w(context,"onScanCompleted path:" + path + "|uri:" + (uri != null ? uri.getPath() : "NULL") + "***");
            }
        });

    }

        // delete the files in a directory recursively, then the directory itself if empty

  public static void deleteFolder(Context context,File directory)
  {

    // Depth-first: files are deleted and subfolders recursed into before this folder is
    // considered; listFiles returns null for a non-directory or on an I/O error, which skips the
    // loop.
    File[] files = directory.listFiles();
    if (files != null)
    {
      for (File file : files) {
          if (file != null) {
              if (file.isDirectory()) {
                  // The recursive call deletes the subfolder if it ends up empty, so it no longer
                  // shows when this folder is listed again below.
                  deleteFolder(context, file);
              } else if (file.exists()) {

                  // The delete result is only logged; a file that couldn't be removed keeps its
                  // folder from being deleted.
                  DebugLog.w(context, "isFileDeleted:" + file.delete() + "|file:" + file.getPath() + "***");

              }
          }
      }
    }

        // Listing again after the deletions decides removal: the folder is deleted only if nothing
        // is left in it.
        File[] filesAfterDelete = directory.listFiles();

        if ((filesAfterDelete != null) && (filesAfterDelete.length == 0)) {

            DebugLog.w(context,"isFileDeleted:" + directory.delete() + "|directory:" + directory.getPath() + "***");

        }
    }

    }
