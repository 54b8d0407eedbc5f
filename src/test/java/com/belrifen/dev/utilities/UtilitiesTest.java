package com.belrifen.dev.utilities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.wrappers.JSONArrayWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilitiesTest
{
    private Activity activity;

    @Before
    public void setUp()
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void formatUtilityValidatesFormatsAndParses() throws Exception
    {
        assertTrue(FormatUtility.isValid(" ") && !FormatUtility.isValidTrim(" ") && !FormatUtility.isValid(null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FormatUtility.md5("abc"));
        assertEquals("http://h/a%20b?q=x%20y", FormatUtility.getEncodedUrl("http://h/a b?q=x y"));
        assertNull(FormatUtility.getEncodedUrl("not a url"));
        assertEquals("Hello World-Again", FormatUtility.getFormattedNameCamelCase(" hello wORLD-again "));
        assertEquals(Arrays.asList("c", "b", "a"), FormatUtility.invertList(Arrays.asList("a", "b", "c")));
        TimeZone utc = FormatUtility.TIMEZONE_UTC;
        assertEquals(1577923200000L, FormatUtility.getFormattedDate(activity, utc, "2020-01-02", "yyyy-MM-dd").getTime());
        assertNull(FormatUtility.getFormattedDate(activity, utc, "02/01/2020", "yyyy-MM-dd"));
        assertEquals("2020.01.02 00:00", FormatUtility.getFormattedDate(1577923200000L, null, utc, "yyyy.MM.dd HH:mm"));
        assertEquals(-1, FormatUtility.compareDates(1L, 2L));
        assertEquals("007", FormatUtility.getFormattedNumber(7, 3));
        assertEquals("1.50", FormatUtility.getFormattedNumber(1.5f, 2));
        assertEquals("a.pdf", FormatUtility.getFilenameFromUrl("http://h/files/a.pdf", ".bin"));
        assertEquals("report.bin", FormatUtility.getFilenameFromUrl("http://h/get/report/", ".bin"));
        assertEquals("www", FormatUtility.getFilenameFromDomain("https://www.example.com/x"));
        JSONArrayWrapper one = new JSONArrayWrapper("[{\"n\":\"b\",\"id\":2}]");
        JSONArrayWrapper all = FormatUtility.concatenateJSONArrayWrappers(one, new JSONArrayWrapper("[{\"n\":\"a\",\"id\":1},{\"n\":\"c\",\"id\":3}]"));
        assertEquals(Arrays.asList("b", "a", "c"), FormatUtility.jsonArrayWrapperToArrayListString(all, "n"));
        // sorted by the key's text, last first
        assertEquals(Arrays.asList(3L, 2L, 1L), FormatUtility.jsonArrayWrapperToArrayListLong(FormatUtility.sortJSONArrayWrapper(all, "n"), "id"));
    }

    @Test
    public void byteUtilityCopiesReversesAndPrints()
    {
        byte[] bytes = {0x01, 0x02, (byte) 0xAF, 0x04};
        assertArrayEquals(new byte[]{0x02, (byte) 0xAF, 0x04}, ByteUtility.copyByteArray(bytes, 1));
        assertArrayEquals(new byte[]{0x02, (byte) 0xAF}, ByteUtility.copyByteArray(bytes, 1, 2));
        assertNull(ByteUtility.copyByteArray(bytes, 1, 4));
        assertArrayEquals(new byte[]{0x04, (byte) 0xAF, 0x02, 0x01}, ByteUtility.reverseByteArray(bytes));
        assertEquals("0102AF04", ByteUtility.printByteArray(bytes));
        assertEquals("01:::02:::AF:::04", ByteUtility.printByteArray(bytes, true));
        assertEquals('F', ByteUtility.printByte((byte) 0xAF));
        assertEquals(175, ByteUtility.getIntValueFromByte((byte) 0xAF));
        assertEquals(258, ByteUtility.getIntValueFromByteArray(new byte[]{0x01, 0x02}));
    }

    @Test
    public void hardwareUtilityReadsNetworkRadiosAndDevice()
    {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(HardwareUtility.isInternetAvailable(activity) && HardwareUtility.isNetworkConnected(activity) && HardwareUtility.isWifiConnected(activity));
        assertFalse(HardwareUtility.isMobileDataConnected(activity));

        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        assertTrue(HardwareUtility.isWifiEnabled(activity));
        wifiManager.setWifiEnabled(false);
        assertFalse(HardwareUtility.isWifiEnabled(activity));

        BluetoothManager bluetooth = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        assertTrue(HardwareUtility.isBluetoothSupported(activity) && HardwareUtility.isBluetoothEnabled(activity));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertFalse(HardwareUtility.isCameraAvailable(activity));

        HardwareUtility.vibrate(activity, 300);
        assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        assertEquals(0.2f, HardwareUtility.setScreenBrightness(activity, 0.5f), 0.001f);
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(127, Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
    }

    @Test
    public void viewUtilityAlertBoxesReportTheClickedButton()
    {
        List<String> clicks = new ArrayList<>();
        AlertDialogListener listener = new AlertDialogListener() {
            public void onAlertboxPositiveButtonClick(int which, Object extraData) { clicks.add("positive:" + which + ":" + extraData); }
            public void onAlertboxMultiChoiceClick(int which, int position, boolean checked, Object extraData) { clicks.add("choice"); }
            public void onAlertboxNegativeButtonClick(int returnCode, Object extraData) { clicks.add("negative:" + returnCode + ":" + extraData); }
            public void onAlertboxNeutralButtonClick(int which, Object extraData) { clicks.add("neutral:" + which + ":" + extraData); }
        };
        AlertDialog three = (AlertDialog) ViewUtility.showAlertbox(activity, "Title", "Message", 4, "Yes", "Later", "No", listener, "x");
        three.show();
        assertEquals("Message", shadowOf(three).getMessage());
        three.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        three.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AlertDialog custom = (AlertDialog) ViewUtility.showAlertbox(activity, "Title", new View(activity), 5, "OK", listener, 9);
        custom.show();
        custom.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("neutral:4:x", "negative:4:x", "positive:5:9"), clicks);
        assertNull(ViewUtility.showAlertbox(null, "T", "M", 1, "OK", listener, null));

        ViewUtility.showToast(activity, "Saved", false);
        assertNull(ShadowToast.getLatestToast());
        ViewUtility.showToast(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void viewUtilityReportsTheSoftKeyboardFromTheLayoutHeights()
    {
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        shadowOf(activity.getMainLooper()).idle();
        int[] seen = new int[3];
        ViewUtility.setOnSoftKeyboardShown(page, (shown, rootHeight, currentHeight) -> {
            seen[0] = shown ? 1 : 0; seen[1] = rootHeight; seen[2] = currentHeight; }, -1);
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertArrayEquals(new int[]{1, page.getRootView().getHeight(), page.getHeight()}, seen);
        ViewUtility.setOnSoftKeyboardShown(page, (shown, rootHeight, currentHeight) -> seen[0] = shown ? 1 : 0, 100000);
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, seen[0]);
    }

    @Test
    public void utilitiesShareThroughTheFileProviderOrToastWhenNoAppCan() throws Exception
    {
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        File picture = new File(activity.getCacheDir(), "pic.png");
        Files.write(picture.toPath(), new byte[]{1});
        Utilities.socialMediaShare(activity, "Look", picture, Utilities.SHARE_VIA_TWITTER);
        assertEquals("No application available to handle action.", ShadowToast.getTextOfLatestToast());

        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.Share");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(twitter);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(twitter, filter);
        Utilities.socialMediaShare(activity, "Look", picture, Utilities.SHARE_VIA_TWITTER);
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.twitter.android", shared.getPackage());
        assertEquals("Look", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", shared.getType());
        assertEquals(Uri.parse("content://com.belrifen.dev.provider/cache/pic.png"), shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void utilitiesHandleClipboardFilesAndOldCache() throws Exception
    {
        Utilities.copyTextToClipboard(activity, "copied");
        assertEquals("copied", Utilities.getTextFromClipboard(activity));
        assertEquals("com.mellavo.eesy", Utilities.getApplicationPackageName(activity));

        File dir = new File(activity.getCacheDir(), "old");
        dir.mkdirs();
        File old = new File(dir, "old.bin");
        File fresh = new File(dir, "fresh.bin");
        Files.write(old.toPath(), new byte[]{1});
        Files.write(fresh.toPath(), new byte[]{2});
        old.setLastModified(System.currentTimeMillis() - 5 * 86400000L);
        assertTrue(Utilities.deleteOldCachedFiles(dir, 2).startsWith("Deleting old cached file:" + old.getPath()));
        assertFalse(old.exists());
        assertTrue(fresh.exists());
        Utilities.deleteOldCachedFiles(dir, 30, 1);
        assertFalse(fresh.exists());
        assertEquals("", Utilities.deleteOldCachedFiles(new File(dir, "none"), 1));

        File copy = new File(dir, "copy.txt");
        assertTrue(Utilities.saveFile(activity, "text".getBytes(), copy, null, false));
        assertFalse(Utilities.saveFile(activity, "other".getBytes(), copy, null, false));
        assertEquals("text\n", Utilities.readTextFile(activity, copy));
        assertFalse(Utilities.copyFile(activity, new File(dir, "none"), new File(dir, "to"), null, true));
        assertNull(Utilities.uploadFile(activity, "http://127.0.0.1:1/", new File(dir, "none").getPath(), null));
    }

    @Test
    public void utilitiesScaleRotateAndRoundTripBitmaps()
    {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        byte[] png = Utilities.getByteArrayFromBitmap(bitmap);
        Bitmap decoded = Utilities.getBitmapFromByteArray(png);
        assertEquals(Color.GREEN, decoded.getPixel(3, 3));
        Bitmap sampled = Utilities.bitmapDecodeSampled(png, 4);
        assertEquals(4, sampled.getWidth());
        Bitmap rotated = Utilities.rotateBitmap(bitmap, 90);
        assertEquals(8, rotated.getWidth());
        assertEquals(16, rotated.getHeight());
        Bitmap resized = Utilities.bitmapResize(bitmap, 32, 4);
        assertEquals(32, resized.getWidth());
        assertNull(Utilities.getBitmapFromFile(new File(activity.getCacheDir(), "none.png")));
    }
}
