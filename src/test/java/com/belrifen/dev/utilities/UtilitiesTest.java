/*
 * Exercises the static helpers of FormatUtility, ByteUtility, HardwareUtility, ViewUtility and
 * Utilities under Robolectric, one test per area. Each test drives a helper against the activity
 * built for that test instance and checks the outcome through Robolectric shadows: network and
 * radio state, toasts, dialogs, started intents and the main looper. Every dialog callback lands
 * in the clicks list through listener, so several tests compare that list in click order. Work
 * that the helpers post to the main thread is only seen after the main looper is idled.
 */
package com.belrifen.dev.utilities;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.bluetooth.BluetoothManager;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.net.*;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.wrappers.JSONArrayWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest
{
    /**
     * JUnit makes a new instance for each test, so every test gets its own fully set-up activity
     * and an empty clicks list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<>();
    /**
     * Turns each callback into a colon-joined string of its kind and arguments, so a single list
     * assertion checks which button fired, with which request code and extra data, and in what
     * order.
     */
    private final AlertDialogListener listener = new AlertDialogListener() {
        public void onAlertboxPositiveButtonClick(int which, Object extraData) { clicks.add("positive:" + which + ":" + extraData); }
        public void onAlertboxMultiChoiceClick(int which, int position, boolean checked, Object extraData) { clicks.add("choice:" + which + ":" + position + ":" + checked + ":" + extraData); }
        public void onAlertboxNegativeButtonClick(int returnCode, Object extraData) { clicks.add("negative:" + returnCode + ":" + extraData); }
        public void onAlertboxNeutralButtonClick(int which, Object extraData) { clicks.add("neutral:" + which + ":" + extraData); }
    };

    @Test
    public void formatUtilityValidatesFormatsAndParses() throws Exception
    {
        // A single space counts as valid text but not once trimmed, and null is not valid at all.
        assertTrue(FormatUtility.isValid(" ") && !FormatUtility.isValidTrim(" ") && !FormatUtility.isValid(null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FormatUtility.md5("abc"));
        // Only the spaces become %20; the scheme separator, the slashes, '?' and '=' are kept as
        // they are.
        assertEquals("http://h/a%20b?q=x%20y", FormatUtility.getEncodedUrl("http://h/a b?q=x y"));
        // After trimming, each word starts upper-case with the rest lowered, and a hyphen starts a
        // new word just as a space does.
        assertEquals("Hello World-Again", FormatUtility.getFormattedNameCamelCase(" hello wORLD-again "));
        TimeZone utc = FormatUtility.TIMEZONE_UTC;
        // The pattern is parsed in the UTC zone, so the expected epoch milliseconds don't depend
        // on the machine's own zone.
        assertEquals(1577923200000L, FormatUtility.getFormattedDate(activity, utc, "2020-01-02", "yyyy-MM-dd").getTime());
        // Text that doesn't match the pattern gives null rather than throwing.
        assertNull(FormatUtility.getFormattedDate(activity, utc, "02/01/2020", "yyyy-MM-dd"));
        // The same milliseconds are formatted back through a different pattern, with null as the
        // second argument, and show midnight of the parsed day.
        assertEquals("2020.01.02 00:00", FormatUtility.getFormattedDate(1577923200000L, null, utc, "yyyy.MM.dd HH:mm"));
        // Integers are zero-padded to the given width (7 with width 3 gives 007); floats get the
        // given number of decimals (1.5 with 2 gives 1.50).
        assertEquals(asList("007", "1.50"), asList(FormatUtility.getFormattedNumber(7, 3), FormatUtility.getFormattedNumber(1.5f, 2)));
        long now = System.currentTimeMillis();
        // The second time lies 3 × 86,400,000 ms before now, which reads as whole days ago.
        assertEquals("3 days ago", FormatUtility.getFormattedDateDifferenceDays(now, now - 3 * 86400000L));
        assertEquals("a.pdf", FormatUtility.getFilenameFromUrl("http://h/files/a.pdf", ".bin"));
        // A last segment that has an extension is kept as is; with a trailing slash, the last
        // non-empty segment gets the default extension instead, giving report.bin.
        assertEquals("report.bin", FormatUtility.getFilenameFromUrl("http://h/get/report/", ".bin"));
        // Gives only the first label of the host, not the whole host.
        assertEquals("www", FormatUtility.getFilenameFromDomain("https://www.example.com/x"));
        // The first array's items come before the second's, so the names read b, a, c.
        JSONArrayWrapper all = FormatUtility.concatenateJSONArrayWrappers(new JSONArrayWrapper("[{\"n\":\"b\",\"id\":2}]"),
                new JSONArrayWrapper("[{\"n\":\"a\",\"id\":1},{\"n\":\"c\",\"id\":3}]"));
        assertEquals(asList("b", "a", "c"), FormatUtility.jsonArrayWrapperToArrayListString(all, "n"));
        // sorted by the key's text, last first
        assertEquals(asList(3L, 2L, 1L), FormatUtility.jsonArrayWrapperToArrayListLong(FormatUtility.sortJSONArrayWrapper(all, "n"), "id"));
    }

    @Test
    public void byteUtilityCopiesReversesAndPrints()
    {
        // 0xAF is negative as a Java byte, which the unsigned checks below rely on.
        byte[] bytes = {0x01, 0x02, (byte) 0xAF, 0x04};
        assertArrayEquals(new byte[]{0x02, (byte) 0xAF, 0x04}, ByteUtility.copyByteArray(bytes, 1));
        assertArrayEquals(new byte[]{0x02, (byte) 0xAF}, ByteUtility.copyByteArray(bytes, 1, 2));
        // Offset 1 plus length 4 runs past the end of the 4-byte array, so null comes back instead
        // of a shortened copy.
        assertNull(ByteUtility.copyByteArray(bytes, 1, 4));
        assertArrayEquals(new byte[]{0x04, (byte) 0xAF, 0x02, 0x01}, ByteUtility.reverseByteArray(bytes));
        // Each byte prints as two upper-case hex digits, and the bytes are joined with ':::' when
        // the flag is set.
        assertEquals(asList("0102AF04", "01:::02:::AF:::04"), asList(ByteUtility.printByteArray(bytes), ByteUtility.printByteArray(bytes, true)));
        // Only one hex character comes back, 'F' for 0xAF.
        assertEquals('F', ByteUtility.printByte((byte) 0xAF));
        // 0xAF reads as unsigned 175, and {1, 2} reads big-endian as 1 × 256 + 2 = 258.
        assertEquals(asList(175, 258), asList(ByteUtility.getIntValueFromByte((byte) 0xAF), ByteUtility.getIntValueFromByteArray(new byte[]{1, 2})));
    }

    @Test
    public void hardwareUtilityReadsNetworksAndRadios()
    {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is registered as connected and made the active network, while mobile is registered
        // as disconnected, so the checks have to tell the two network types apart.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(HardwareUtility.isInternetAvailable(activity) && HardwareUtility.isNetworkConnected(activity) && HardwareUtility.isWifiConnected(activity));
        assertFalse(HardwareUtility.isMobileDataConnected(activity));
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The enabled flag is flipped both ways, so the assertions show that the helper reads the
        // live state.
        wifiManager.setWifiEnabled(true);
        assertTrue(HardwareUtility.isWifiEnabled(activity));
        wifiManager.setWifiEnabled(false);
        assertFalse(HardwareUtility.isWifiEnabled(activity));
        // The adapter obtained from BluetoothManager is switched on through its shadow.
        shadowOf(((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        assertTrue(HardwareUtility.isBluetoothSupported(activity) && HardwareUtility.isBluetoothEnabled(activity));
        // With the camera feature removed from the package manager, the availability check returns
        // false.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertFalse(HardwareUtility.isCameraAvailable(activity));
    }

    @Test
    public void viewUtilityAlertBoxesReportTheClickedButtonAndToastsShow()
    {
        // Three labels give a dialog that also has neutral and negative buttons; request code 4
        // and extra x come back unchanged in every callback.
        AlertDialog three = (AlertDialog) ViewUtility.showAlertbox(activity, "Title", "Message", 4, "Yes", "Later", "No", listener, "x");
        // The dialog must be shown before getButton returns buttons that can be clicked.
        three.show();
        assertEquals("Message", shadowOf(three).getMessage());
        three.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        three.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The overload that takes a view and one label yields a positive button, and its extra
        // data is the integer 9.
        AlertDialog custom = (AlertDialog) ViewUtility.showAlertbox(activity, "Title", new View(activity), 5, "OK", listener, 9);
        custom.show();
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Button clicks are dispatched through the main looper, so clicks holds all three entries
        // only after idling.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(asList("neutral:4:x", "negative:4:x", "positive:5:9"), clicks);
        // Without an activity no dialog is built and null is returned.
        assertNull(ViewUtility.showAlertbox(null, "T", "M", 1, "OK", listener, null));
        // With the flag set to false, no toast is shown at all.
        ViewUtility.showToast(activity, "Saved", false);
        assertNull(ShadowToast.getLatestToast());
        ViewUtility.showToast(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewUtilityListsPhoneContactsInAMultiChoiceAlertBox() throws Exception
    {
        RoboCursor contacts = new RoboCursor();
        contacts.setColumnNames(List.of("display_name"));
        // The row with a null name shows up as an empty string in the list.
        contacts.setResults(new Object[][]{{"Ann"}, {null}, {"Bob"}});
        shadowOf(activity.getContentResolver()).setCursor(ContactsContract.Contacts.CONTENT_URI, contacts);
        ViewUtility.showAlertboxContacts(activity, "Invite", 6, "Send", null, "Cancel", listener, "r");
        // The dialog doesn't appear within the call, so this polls up to 100 × 20 ms, idling the
        // main looper each round, until an AlertDialog is the latest dialog.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idle();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(asList("Ann", "", "Bob"), asList(dialog.getListView().getItemAtPosition(0), dialog.getListView().getItemAtPosition(1), dialog.getListView().getItemAtPosition(2)));
        // Clicking item 2 reports a choice with position 2 and checked true, before the positive
        // button is pressed.
        shadowOf(dialog.getListView()).performItemClick(2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(asList("choice:6:2:true:r", "positive:6:r"), clicks);
    }

    @Test
    public void viewUtilityReportsTheSoftKeyboardFromTheLayoutHeights()
    {
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        shadowOf(activity.getMainLooper()).idle();
        // Two listeners are set on the same view. The threshold -1 lies below the height
        // difference and reports shown with both heights; 100000 lies above it and reports not
        // shown, all from the same layout pass.
        ViewUtility.setOnSoftKeyboardShown(page, (shown, rootHeight, currentHeight) -> clicks.add(shown + ":" + rootHeight + ":" + currentHeight), -1);
        ViewUtility.setOnSoftKeyboardShown(page, (shown, rootHeight, currentHeight) -> clicks.add("" + shown), 100000);
        // Dispatching a global layout fires both listeners in the order they were registered.
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(asList("true:" + page.getRootView().getHeight() + ":" + page.getHeight(), "false"), clicks);
    }

    @Test
    public void utilitiesShareAndOpenFilesThroughTheFileProviderOrToastWhenNoAppCan() throws Exception
    {
        // Robolectric's MIME map starts without png, so the mapping is added for the helper to
        // derive the type image/png.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File picture = new File(activity.getCacheDir(), "pic.png");
        Files.write(picture.toPath(), new byte[]{1});
        // No activity handles the send yet, so the helper shows a toast instead of starting one.
        Utilities.socialMediaShare(activity, "Look", picture, Utilities.SHARE_VIA_TWITTER);
        assertEquals("No application available to handle action.", ShadowToast.getTextOfLatestToast());
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Share");
        // Registers an activity in the package that the share constant targets, with a SEND filter
        // for images, so that the second call resolves.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, filter);
        Utilities.socialMediaShare(activity, "Look", picture, Utilities.SHARE_VIA_TWITTER);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(asList("com.twitter.android", "Look", "image/png"), asList(shared.getPackage(), shared.getStringExtra(Intent.EXTRA_TEXT), shared.getType()));
        // The cached file is exposed through the provider authority under the cache path name
        // rather than as a file URI.
        assertEquals(Uri.parse("content://com.belrifen.dev.provider/cache/pic.png"), shared.getParcelableExtra(Intent.EXTRA_STREAM));
        // a local file is opened through the provider too
        File pdf = new File(activity.getCacheDir(), "doc.pdf");
        Files.write(pdf.toPath(), new byte[]{1});
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addDataType("application/pdf");
        view.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(reader, view);
        Utilities.openPDFFile(activity, pdf);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.belrifen.dev.provider/cache/doc.pdf"), opened.getData());
        // Read permission is granted on the URI so that the receiving activity can open it.
        assertTrue((opened.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void utilitiesHandleClipboardFilesAndOldCache() throws Exception
    {
        Utilities.copyTextToClipboard(activity, "copied");
        // Text placed on the clipboard reads back through the matching helper.
        assertEquals("copied", Utilities.getTextFromClipboard(activity));
        File dir = new File(activity.getCacheDir(), "old"), old = new File(dir, "old.bin"), fresh = new File(dir, "fresh.bin");
        dir.mkdirs();
        Files.write(old.toPath(), new byte[]{1});
        Files.write(fresh.toPath(), new byte[]{2});
        // The file is five days old, so it is past the 2-day limit, while fresh.bin, just written,
        // stays.
        old.setLastModified(System.currentTimeMillis() - 5 * 86400000L);
        // The returned text is a log that names each deleted path.
        assertTrue(Utilities.deleteOldCachedFiles(dir, 2).startsWith("Deleting old cached file:" + old.getPath()));
        assertEquals(asList(false, true), asList(old.exists(), fresh.exists()));
        // The three-argument form removes the just-written file as well.
        Utilities.deleteOldCachedFiles(dir, 30, 1);
        assertFalse(fresh.exists());
        // A directory that doesn't exist gives an empty log.
        assertEquals("", Utilities.deleteOldCachedFiles(new File(dir, "none"), 1));
        File copy = new File(dir, "copy.txt");
        // A second save to an existing path with the last argument false returns false and leaves
        // the first text, as the read below shows.
        assertTrue(Utilities.saveFile(activity, "text".getBytes(), copy, null, false));
        assertFalse(Utilities.saveFile(activity, "other".getBytes(), copy, null, false));
        // Each line that is read comes back followed by a newline.
        assertEquals("text\n", Utilities.readTextFile(activity, copy));
        // A missing source gives false rather than an exception.
        assertFalse(Utilities.copyFile(activity, new File(dir, "none"), new File(dir, "to"), null, true));
    }

    @Test
    public void utilitiesScaleRotateAndRoundTripBitmaps()
    {
        // The 16 × 8 bitmap is filled green, so any pixel can check the PNG round trip.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        byte[] png = Utilities.getByteArrayFromBitmap(bitmap);
        assertEquals(Color.GREEN, Utilities.getBitmapFromByteArray(png).getPixel(3, 3));
        Bitmap sampled = Utilities.bitmapDecodeSampled(png, 4), rotated = Utilities.rotateBitmap(bitmap, 90);
        // Rotating by 90 degrees swaps 16 × 8 to 8 × 16; the sampled decode is expected at 8 × 4,
        // and the resize gives width 32.
        assertEquals(asList(8, 4, 8, 16, 32), asList(sampled.getWidth(), sampled.getHeight(), rotated.getWidth(), rotated.getHeight(),
                Utilities.bitmapResize(bitmap, 32, 4).getWidth()));
        // A file that doesn't exist gives null.
        assertNull(Utilities.getBitmapFromFile(new File(activity.getCacheDir(), "none.png")));
    }
}
