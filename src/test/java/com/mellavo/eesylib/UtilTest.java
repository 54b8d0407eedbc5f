/*
 * Checks the util helpers: file and Logcat output from DebugLog and PrintException, file typing by
 * MIME type, IOUtils file operations and TimeUtils parsing and day arithmetic. It also checks
 * Utils validation, URL building and intent launching, and the hashing and encoding in
 * SecurityUtils. Directories outside the app come from a TemporaryFolder, while private files live
 * in the application's files and cache directories. ShadowLog and ShadowToast capture the log
 * lines and toasts the helpers emit, and those captures are what the assertions read.
 */
package com.mellavo.eesylib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.RawContacts;
import android.webkit.MimeTypeMap;

import com.mellavo.eesylib.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /**
     * Gives each test fresh directories that are deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    private static boolean logged(String tag, String msg) {
        // True when any line logged under the tag has exactly this message.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    @Test
    public void debugLogWritesAppendsAndDropsItsFile() throws IOException {
        File dir = tmp.newFolder();
        // The log file is named from the package name, an underscore, the last argument to
        // DebugLog.w and ".txt".
        File log = new File(dir, context.getPackageName() + "_trace.txt");
        DebugLog.w(context, "Tag", "first", true, false, dir, "trace");
        // Both writing calls target the same file; the second text lands after the first rather
        // than replacing it.
        DebugLog.w(context, "Tag", "second", true, true, dir, "trace");
        String text = IOUtils.readFile(log.getPath());
        assertTrue(text, text.contains(": first") && text.endsWith(": second"));

        // a call that does not write removes the file; Logcat's tag is the context's class less the package
        DebugLog.w(context, "Tag", "third", false, false, dir, "trace");
        assertFalse(log.exists());
        // The expected Logcat tag is the context's class name with the package prefix and its dot
        // removed, when that prefix is present.
        assertTrue(logged(context.getClass().getName().replace(context.getPackageName() + ".", ""), "third"));
    }

    @Test
    public void printExceptionKeepsTheLastException() throws IOException {
        File dir = tmp.newFolder();
        PrintException.print(context, "Tag", new IOException("first"), dir);
        PrintException.print(context, "Tag", new IllegalStateException("boom"), dir);
        // Both calls target the same "_Exceptions.txt" file in the given directory.
        String text = IOUtils.readFile(new File(dir, context.getPackageName() + "_Exceptions.txt").getPath());
        assertTrue(text, text.endsWith("Exception:java.lang.IllegalStateException|Message:boom***"));
        assertFalse(text.contains("first"));

        // The overload without a context or directory writes only to Logcat, and a null exception
        // prints NULL for both parts.
        PrintException.print("PrintTag", null);
        assertTrue(logged("PrintTag", "Exception:NULL|Message:NULL***"));
    }

    @Test
    public void fileTypeFollowsTheMimeType() {
        // The mappings are registered so that extension lookups resolve during the test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // The upper-case extension in A.PNG still resolves to an image.
        assertEquals(FileUtils.TYPE_IMAGE, FileUtils.getFileType(Uri.parse("file:///sdcard/A.PNG"), context));
        assertEquals(FileUtils.TYPE_VIDEO, FileUtils.getFileType(Uri.parse("file:///sdcard/a.mp4"), context));
        // anything else is a document
        assertEquals(FileUtils.TYPE_DOCUMENT, FileUtils.getFileType(Uri.parse("file:///sdcard/a.xyz"), context));
    }

    @Test
    public void ioUtilsWritesReadsMovesAndDeletes() throws IOException {
        IOUtils.writeToFile("note.txt", "hello\nworld", context);
        assertEquals("hello\nworld", IOUtils.readFile(new File(context.getFilesDir(), "note.txt").getPath()));
        // readFromFile returns the lines joined without their newlines, while readFile keeps them.
        assertEquals("helloworld", IOUtils.readFromFile("note.txt", context));
        // a missing file reads as "" and tells the user
        assertEquals("", IOUtils.readFromFile("missing.txt", context));
        assertEquals("File not found", ShadowToast.getTextOfLatestToast());

        File outside = new File(tmp.newFolder(), "leaflet.pdf");
        assertTrue(outside.createNewFile());
        // The file is moved into a subfolder of the files directory named by the last argument,
        // keeping its name, and the source disappears.
        IOUtils.moveFileToPrivate(context, outside.getPath(), "leaflets");
        assertFalse(outside.exists());
        assertTrue(new File(context.getFilesDir(), "leaflets/leaflet.pdf").exists());

        File nested = new File(context.getCacheDir(), "a/b");
        assertTrue(nested.mkdirs() && new File(nested, "c.txt").createNewFile());
        // The cache is cleared recursively, so even a non-empty nested folder is gone.
        IOUtils.deleteCache(context);
        assertFalse(new File(context.getCacheDir(), "a").exists());
    }

    @Test
    public void timeUtilsParsesBoundsDaysAndTellsElapsedTime() {
        assertEquals(1451678191000L, TimeUtils.timestampToMillis("2016-01-01T19:56:31+0000"));
        // A string that fits no pattern gives 0 instead of throwing.
        assertEquals(0L, TimeUtils.timestampToMillis("not a date"));
        // the longest pattern that fits is used: a PM time is read as PM
        Calendar evening = Calendar.getInstance();
        evening.setTime(TimeUtils.parseTimestamp("01/01/2016 07:56 PM"));
        // 07:56 PM must come out as hour 19.
        assertEquals(19, evening.get(Calendar.HOUR_OF_DAY));

        Calendar cal = Calendar.getInstance();
        // The calendar uses the default time zone, and the expected day bounds below are computed
        // in it.
        cal.set(2020, Calendar.MARCH, 10, 15, 30, 45);
        long time = cal.getTimeInMillis();
        assertEquals(Calendar.MARCH, TimeUtils.getMonth(time));
        cal.set(2020, Calendar.MARCH, 10, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        assertEquals(cal.getTimeInMillis(), TimeUtils.getStartOfDay(time));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        // The end of a day is the next midnight minus 1 ms, and getNthDayInMillis with 1 gives
        // that midnight exactly.
        assertEquals(cal.getTimeInMillis() - 1, TimeUtils.getEndOfDay(time));
        assertEquals(cal.getTimeInMillis(), TimeUtils.getNthDayInMillis(time, 1));

        long now = System.currentTimeMillis();
        // One second gives "1 sec", in the singular.
        assertEquals("1 sec ago", TimeUtils.getHumanReadableTimeString(context, now - 1000, now));
        // The arguments are swapped here and still read "5 mins ago", so only the size of the gap
        // matters.
        assertEquals("5 mins ago", TimeUtils.getHumanReadableTimeString(context, now, now - 5 * 60000));
        assertEquals("3 hours ago", TimeUtils.getHumanReadableTimeString(context, now - 3 * 3600000, now));
        assertEquals("2 days ago", TimeUtils.getHumanReadableTimeString(context, now - 2 * 86400000L, now));
        // a week or more shows the date itself
        assertFalse(TimeUtils.getHumanReadableTimeString(context, now - 8 * 86400000L, now).endsWith("ago"));
        assertTrue(TimeUtils.isSessionOnGoing(now - 1000, now + 60000));
        // A session that starts in the future is not ongoing, while one spanning the current time
        // is.
        assertFalse(TimeUtils.isSessionOnGoing(now + 60000, now + 120000));
    }

    @Test
    public void utilsValidatesInput() throws Exception {
        assertTrue(Utils.isEmailValid("ann@example.org"));
        assertFalse(Utils.isEmailValid("ann@"));
        assertTrue(Utils.isPasswordValid("secret"));
        // Six characters pass and five fail.
        assertFalse(Utils.isPasswordValid("short"));
        assertFalse(Utils.isCodeValid("AB12"));
        assertFalse(Utils.isNameValid(""));
        // a contact number is optional, but when given it is 7 to 15 digits or '+'
        assertTrue(Utils.isContactNumberValid(""));
        assertTrue(Utils.isContactNumberValid("+639171234567"));
        assertFalse(Utils.isContactNumberValid("12-34"));
        // The value is trimmed, inner spaces become '+', and it is wrapped as "=value&". With
        // true, the trailing '&' is left off and null becomes "none".
        assertEquals("=a+b&", Utils.appendUrlValue(" a b ", false));
        assertEquals("=none", Utils.appendUrlValue(null, true));
    }

    @Test
    public void utilsLaunchesIntentsOrSaysNoAppCan() {
        Utils.launchIntent(context, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org")));
        // Nothing resolves ACTION_VIEW here, so no activity starts and the error toast is shown.
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals(context.getString(R.string.error_app_launch), ShadowToast.getTextOfLatestToast());

        ResolveInfo contacts = new ResolveInfo();
        contacts.activityInfo = new ActivityInfo();
        contacts.activityInfo.packageName = "contacts.app";
        contacts.activityInfo.name = "Insert";
        // Registers a handler for the insert-contact intent so createContact has an activity to
        // start.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setType(RawContacts.CONTENT_TYPE), contacts);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.createContact(activity, "Ann Lee", "ann@example.org", "N/A", "Acme", "none", null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("Ann Lee", started.getStringExtra(Insert.NAME));
        assertEquals("ann@example.org", started.getStringExtra(Insert.EMAIL));
        assertEquals("Acme", started.getStringExtra(Insert.COMPANY));
        // placeholder values are left out
        assertFalse(started.hasExtra(Insert.PHONE) || started.hasExtra(Insert.JOB_TITLE));
    }

    @Test
    public void securityUtilsHashesAndEncodes() throws Exception {
        // These are the standard MD5 and Base64 results for "abc", and decoding "YWJj" reverses
        // the Base64.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", SecurityUtils.encryptToMD5("abc"));
        assertEquals("YWJj", SecurityUtils.encryptToBase64("abc"));
        assertEquals("abc", SecurityUtils.getDecryptedCredential("YWJj"));
        // encrypt = MD5 of the hex SHA-1 of the Base64 text
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("YWJj".getBytes("ISO-8859-1"));
        // BigInteger(1, ...) treats the digest as positive, and %040x pads the hex to 40 digits,
        // so leading zero bytes are kept.
        assertEquals(SecurityUtils.encryptToMD5(String.format("%040x", new BigInteger(1, sha1))),
                SecurityUtils.encrypt("abc"));
    }
}
