/*
 * Exercises the Materials tab of MainActivity end to end under Robolectric. openMaterials prepares
 * storage, permissions and a signed-in profile with the tab enabled. scan hands a result from the
 * QR scanner activity back, confirm presses the positive button of the latest dialog, and
 * finishDownload plays the download manager's part by writing the file and broadcasting
 * completion. Tests chain these steps in order, because each step reads state the previous one
 * left: the DowloadingItem stored on confirm supplies the download id, and the Leaflet stored on
 * completion backs the list row. The organiser form is served by a local HttpServer.
 */
package com.mellavo.eesy.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesy.R;
import com.mellavo.eesy.TestData;
import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.profile.ProfileTab;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.PostTask;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.sun.net.httpserver.HttpServer;

import io.realm.Realm;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Materials tab: a scanned material QR queues its download; the finished download is recorded,
 * reported to the organiser's form and listed; it is opened, shared and deleted through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialFragmentTest {
    static {
        // Set in a static initializer, so the property is in place when the class loads, before
        // any test method uses FirebaseDatabase.
        System.setProperty("firebase.database.seed", ProfileTab.SEED);
    }

    /**
     * A material code has five "||"-separated fields; the assertions below use them as file name,
     * download URL, company, analytics category and analytics id. A code with only two fields is
     * rejected in codesThatAreNotMaterialsShowTheError.
     */
    private static final String GUIDE = "guide.pdf||http://127.0.0.1/files/guide.pdf||Acme||mat01||materials/mat01";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private MaterialFragment materials;

    /** Signs in, mounts external storage with free space, enables the Materials tab and shows it. */
    private void openMaterials() throws Exception {
        // Each test gets a fresh temporary folder used as both the external and the public storage
        // directory, so the downloaded file and the provider path resolve to the same place.
        File storage = folder.newFolder("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Gives the storage folder nonzero block counts for any free-space check made before a
        // download.
        ShadowStatFs.registerStats(storage, 10000, 10000, 10000);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The shadow MimeTypeMap starts empty; mapping pdf lets the open intent carry the
        // application/pdf type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");

        ProfileTab.signIn();
        // Enables the materials feature for event ABC123 before MainActivity is built, so the tab
        // is among its pages.
        FirebaseDatabase.getInstance().getReference("GANAPP/ABC123/features/profSettings/materials/status").setValue(true);
        main = ProfileTab.open().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        TestData.idle();
        materials = ProfileTab.page(main, MaterialFragment.class);
    }

    private void scan(String contents) {
        materials.getView().findViewById(R.id.btn_scan).performClick();
        // With permissions granted, the scan button starts QRScannerActivity for a result, and the
        // contents are handed back under "SCAN_RESULT".
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(main).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        TestData.idle();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestData.idle();
    }

    private RecyclerView list() {
        return materials.getView().findViewById(R.id.recyclerview);
    }

    /** The download manager finishes the download queued for GUIDE and reports it. */
    private void finishDownload() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // Takes the first queued DowloadingItem, whose id is the download manager's request id;
        // this assumes only one download is queued.
        long id = realm.where(DowloadingItem.class).findFirst().id;
        realm.close();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        // The file is written where the app reads leaflets from before the status and broadcast,
        // so the completion handler finds real content; the provider test reads these bytes back.
        Files.write(IOUtils.getLeafletFileFromPublicDir("guide.pdf").toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the request id so the receiver can match it to the queued item.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestData.idle();
    }

    private void downloadGuide() throws Exception {
        scan(GUIDE);
        confirm();
        finishDownload();
    }

    @Test
    public void scannedMaterialIsDownloadedRecordedAndListed() throws Exception {
        openMaterials();
        assertEquals(View.VISIBLE, materials.getView().findViewById(android.R.id.empty).getVisibility());
        scan(GUIDE);
        // The confirmation dialog's message names the file about to be downloaded.
        assertEquals(app.getString(R.string.dowload_desc, "guide.pdf"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming queues exactly one request.
        assertEquals(1, shadowOf(manager).getRequestCount());
        Realm realm = Realm.getDefaultInstance();
        DownloadManager.Request request = shadowOf(manager).getRequest(realm.where(DowloadingItem.class).findFirst().id);
        assertEquals("guide.pdf", shadowOf(request).getTitle().toString());
        assertEquals("Acme", shadowOf(request).getDescription().toString());
        assertEquals(Uri.parse("http://127.0.0.1/files/guide.pdf"), shadowOf(request).getUri());
        // the material's scan is counted (the request is held, never sent)
        assertTrue(ProfileTab.heldTasks(PostTask.class).stream().anyMatch(params -> params[0].contains("/analytics/postCount?event=ABC123&")
                && params[0].contains("&category=mat01&id=materials%2Fmat01&name=guide.pdf")));

        // the download manager reports the finished file
        shadowOf(app).clearStartedServices();
        // Started services were cleared just before, so the first service started after this
        // completion is the report read below.
        finishDownload();
        Leaflet leaflet = realm.where(Leaflet.class).findFirst();
        assertEquals("guide.pdf", leaflet.getName());
        assertEquals("Acme", leaflet.getCompany());
        // The queued DowloadingItem is removed once its Leaflet is stored.
        assertEquals(0, realm.where(DowloadingItem.class).count());
        realm.close();
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals(RegisterMaterialService.class.getName(), report.getComponent().getClassName());
        RecyclerView list = list();
        // With a Leaflet stored, the RecyclerView is shown in place of the empty view, one row per
        // material.
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("guide.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.label_title)).getText().toString());
    }

    @Test
    public void downloadedMaterialIsReportedToTheOrganisersForm() throws Exception {
        // Port 0 lets the system pick a free loopback port; the chosen port is read back to build
        // the form URL.
        HttpServer form = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Synchronized because the server's handler thread adds bodies while the test thread reads
        // the list at the end.
        List<String> posted = Collections.synchronizedList(new ArrayList<>());
        form.createContext("/formResponse", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        form.start();
        try {
            openMaterials();
            // Points the event's form URL at the local server before any report is handled.
            FirebaseDatabase.getInstance().getReference("GANAPP/ABC123/properties/formMaterialUrl")
                    .setValue("http://127.0.0.1:" + form.getAddress().getPort() + "/formResponse");
            shadowOf(app).clearStartedServices();
            downloadGuide();
            Intent report = shadowOf(app).getNextStartedService();
            // A second report with another name and company, started directly, checks that reports
            // are posted in the order they were started.
            RegisterMaterialService.startService(app, "map.pdf", "Beta");
            Intent second = shadowOf(app).getNextStartedService();
            // the service's worker handles the two requests one after the other; callbacks come on the main thread
            RegisterMaterialService service = Robolectric.buildIntentService(RegisterMaterialService.class, report).create().get();
            // Handling runs on its own thread while the loop below keeps idling the main looper,
            // so callbacks the service posts there can run while the worker is still busy.
            Thread worker = new Thread(() -> {
                service.onHandleIntent(report);
                service.onHandleIntent(second);
            });
            worker.start();
            // Alternates idling the main looper and waiting up to 10 ms for the worker, until the
            // worker ends.
            while (worker.isAlive()) {
                TestData.idle();
                worker.join(10);
            }
            // A final idle runs callbacks posted just before the worker finished.
            TestData.idle();

            // Each body holds the signed-in user's profile fields followed by file name and
            // company, form-encoded (space as +, @ as %40), in the order the reports were handled.
            assertEquals(Arrays.asList("entry.1075188897=Ann+Lee&entry.1155320870=ann%40example.com&entry.1970876473=09171234567"
                    + "&entry.206690986=guide.pdf&entry.1687204019=Acme",
                    "entry.1075188897=Ann+Lee&entry.1155320870=ann%40example.com&entry.1970876473=09171234567"
                    + "&entry.206690986=map.pdf&entry.1687204019=Beta"), posted);
        } finally {
            // Stops the server even when an assertion fails, freeing its port.
            form.stop(0);
        }
    }

    @Test
    public void materialIsOpenedSharedAndDeletedThroughTheFileProvider() throws Exception {
        openMaterials();
        downloadGuide();
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        for (String action : new String[] {Intent.ACTION_VIEW, Intent.ACTION_CHOOSER}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (Intent.ACTION_VIEW.equals(action)) {
                filter.addDataType("application/pdf");
            }
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        }
        // The expected FileProvider URI: the provider authority followed by the file's path under
        // external storage's Download folder.
        Uri uri = Uri.parse("content://com.mellavo.eesy.provider/external/Download/guide.pdf");

        // open: tap the row
        list().getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(uri, open.getData());
        assertEquals("application/pdf", open.getType());
        // Reading the URI through the content resolver shows the provider maps it to the bytes
        // finishDownload wrote.
        assertEquals("%PDF-1.4", new String(app.getContentResolver().openInputStream(open.getData()).readAllBytes(), StandardCharsets.UTF_8));

        // share: the row's menu
        rowMenu(R.id.action_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete: the row's menu, confirmed
        rowMenu(R.id.action_delete);
        assertEquals(app.getString(R.string.delete_desc, "guide.pdf"), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        confirm();
        // Deleting removes the file and its Leaflet record, and the tab falls back to its empty
        // view.
        assertFalse(IOUtils.getLeafletFileFromPublicDir("guide.pdf").exists());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, realm.where(Leaflet.class).count());
        realm.close();
        assertEquals(View.VISIBLE, materials.getView().findViewById(android.R.id.empty).getVisibility());
    }

    private void rowMenu(int item) {
        list().getChildAt(0).findViewById(R.id.btn_menu).performClick();
        // The row menu opens as a popup whose content is a ListView of MenuItems; the wanted item
        // is found by id, not by position.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == item) {
                menu.performItemClick(null, i, i);
            }
        }
        // Idles after the click so any dialog or started activity is in place for the caller's
        // assertions.
        TestData.idle();
    }

    @Test
    public void scanAsksForThePermissionsAndOpensTheScannerOnceAllowed() throws Exception {
        openMaterials();
        // Denying the camera and storage permissions makes the scan button request them instead of
        // opening the scanner.
        shadowOf(app).denyPermissions(DeviceUtils.CAMERA_STORAGE_PERMISSIONS);
        materials.getView().findViewById(R.id.btn_scan).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        // Robolectric records the permission request as a started activity with this action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        // the user allows: the answer reaches the tab, which opens the scanner
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // The answer goes to the activity, which passes it on to the tab; a new int array is all
        // zeros, which is PERMISSION_GRANTED for each permission.
        main.onRequestPermissionsResult(100, request.requestedPermissions, new int[request.requestedPermissions.length]);
        assertEquals(QRScannerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void codesThatAreNotMaterialsShowTheError() throws Exception {
        openMaterials();
        // A plain web URL and a code with only two fields are both rejected with the same toast.
        for (String code : new String[] {"https://example.com/page", "guide.pdf||http://127.0.0.1/files/guide.pdf"}) {
            // Resets toasts so each check sees only the toast its own scan caused.
            ShadowToast.reset();
            scan(code);
            assertEquals(app.getString(R.string.error_qr_code), ShadowToast.getTextOfLatestToast());
        }
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // No rejected code queues a download.
        assertEquals(0, shadowOf(manager).getRequestCount());
    }

    @Test
    public void materialBeingDownloadedOrAlreadyDownloadedIsNotQueuedAgain() throws Exception {
        openMaterials();
        scan(GUIDE);
        confirm();
        // Scanning again while the first DowloadingItem is still pending is refused with the
        // downloading message.
        scan(GUIDE);
        assertEquals(String.format(app.getString(R.string.error_file_downloading), "guide.pdf"), ShadowToast.getTextOfLatestToast());

        // Any existing file with the material's name counts as downloaded; a single byte is
        // enough.
        Files.write(IOUtils.getLeafletFileFromPublicDir("guide.pdf").toPath(), new byte[] {1});
        scan(GUIDE);
        assertEquals(app.getString(R.string.error_file_exists), ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Only the request from the first confirmation is ever queued.
        assertEquals(1, shadowOf(manager).getRequestCount());
    }
}
