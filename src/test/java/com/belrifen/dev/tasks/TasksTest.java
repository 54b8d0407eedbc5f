/*
 * Runs each background task in the tasks package against a LocalServer started for every test, and
 * checks what its callback receives and what it leaves on disk. Tasks are handed to
 * LocalServer.finish before their results are read. Callbacks write into the one-slot got array,
 * since lambdas may only capture effectively final variables, and each test reads it right after
 * the task it checks. Files are made in the activity's cache directory through file, and asset
 * copying works on a zip added to the application's assets by reflection.
 */
package com.belrifen.dev.tasks;

import static com.belrifen.dev.LocalServer.finish;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.*;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.MatrixCursor;
import android.graphics.*;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belrifen.dev.LocalServer;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.zip.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TasksTest
{
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Every callback overwrites this slot, so only the latest task's result is visible.
     */
    private final Object[] got = new Object[1];
    private LocalServer server;

    @Before
    public void setUp() throws Exception { server = new LocalServer(); }

    @After
    public void tearDown() { server.stop(); }

    /**
     * With null data nothing is written, giving a path to a file that does not exist yet, used as
     * a destination or as a missing input.
     */
    private File file(String name, byte[] data) throws IOException
    {
        File f = new File(activity.getCacheDir(), name);
        if (data != null) Files.write(f.toPath(), data);
        return f;
    }

    private static String text(File f) throws IOException { return new String(Files.readAllBytes(f.toPath())); }

    // the app has no assets: the test adds a folder "data" (a.txt, sub/b.txt) to the application's assets
    private void addAssets() throws Exception
    {
        // Entries go under "assets/" so that, once the zip is an asset path, a.txt is found as
        // data/a.txt.
        File zip = file("assets.zip", null);
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String dir : new String[]{"assets/", "assets/data/", "assets/data/sub/"}) z.putNextEntry(new ZipEntry(dir));
            z.putNextEntry(new ZipEntry("assets/data/a.txt")); z.write("alpha".getBytes());
            z.putNextEntry(new ZipEntry("assets/data/sub/b.txt")); z.write("beta".getBytes());
        }
        // addAssetPath is hidden API, so it is invoked by reflection on the application's
        // AssetManager.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getApplicationContext().getAssets(), zip.getPath());
    }

    @Test
    public void fileDownloadTaskSavesTheBodyWithProgressOrLeavesNoFile() throws Exception
    {
        float[] progress = new float[2];
        ProgressListener listener = new ProgressListener() {
            public void onProgress(float dividend, float divisor) { progress[0] = dividend; }
            public void onComplete(Context context, boolean success) { progress[1] = success ? 1 : -1; }
        };
        File dest = file("download.bin", null);
        // The callback gets back the id, type and destination passed to the constructor, plus the
        // success flag.
        finish(new FileDownloadTask(activity, (c, id, type, f, ok) -> got[0] = asList(id, type, f, ok), listener, 7L, 2, true, "Loading")
                .execute(server.base + "/file", dest.getPath()));
        assertEquals(asList(7L, 2, dest, true), got[0]);
        assertArrayEquals(server.file, Files.readAllBytes(dest.toPath()));
        // 40000 is the dividend of the last onProgress call, and onComplete stored 1 for success.
        assertArrayEquals(new float[]{40000, 1}, progress, 0);
        // The progress dialog shown while loading has been dismissed by the end.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // an error answer, a bad URL, no server
        for (String url : new String[]{server.base + "/missing", "no-scheme/file", "http://127.0.0.1:1/file"}) {
            // A byte is written first so that the file's absence afterwards shows the task deleted
            // the destination on failure.
            Files.write(dest.toPath(), new byte[]{1});
            finish(new FileDownloadTask(activity, (c, id, type, f, ok) -> got[0] = ok, null, 1L, 0, false, null).execute(url, dest.getPath()));
            // The URL is the assertion message, naming which failure case broke.
            assertEquals(url, false, got[0]);
            assertFalse(url, dest.exists());
        }
    }

    @Test
    public void fileUploadTaskPostsTheFileAsMultipart() throws Exception
    {
        File source = file("up.txt", "uploaded text".getBytes());
        // The callback receives the id, the target URL and the server's answer as a JSON string.
        finish(new FileUploadTask(activity, (c, id, url, result) -> got[0] = asList(id, url, result), 5L, null).execute(source.getPath(), server.base + "/u"));
        assertEquals(asList(5L, server.base + "/u"), ((List<?>) got[0]).subList(0, 2));
        JSONObject json = new JSONObject((String) ((List<?>) got[0]).get(2));
        assertEquals(200, json.getInt("statusCode"));
        String echoed = json.getString("result");
        // The echoed request is a POST with the fixed boundary *****, carrying the file under its
        // own name and closed by the final boundary.
        assertTrue(echoed, echoed.startsWith("POST|multipart/form-data;boundary=*****|"));
        assertTrue(echoed, echoed.contains("filename=\"up.txt\"\n\nuploaded text\n--*****--"));
        // a missing file is not sent
        finish(new FileUploadTask(activity, (c, id, url, result) -> got[0] = result, 5L, null).execute(file("none", null).getPath(), server.base + "/u"));
        // With nothing to upload, the result passed to the callback is null.
        assertNull(got[0]);
    }

    @Test
    public void fileSaveTasksWriteBytesBitmapsAndUris() throws Exception
    {
        File bytes = file("bytes.bin", null);
        // The bytes given to the constructor are written to the file passed to execute.
        finish(new FileSaveFromByteArrayTask(activity, (c, id, type, f, ok) -> got[0] = asList(id, type, f, ok), null, 3L, 4, false, null, server.file).execute(bytes));
        assertEquals(asList(3L, 4, bytes, true), got[0]);
        assertArrayEquals(server.file, Files.readAllBytes(bytes.toPath()));

        Bitmap bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File png = file("b.png", null), jpg = file("b.jpg", null);
        finish(new FileSaveFromBitmapTask(activity, (c, id, type, f, ok) -> got[0] = ok, 1L, 0, true, null, bitmap).execute(png));
        assertEquals(true, got[0]);
        // Pixel (4, 2) is the last of the 5×3 bitmap; it must read back as exact blue from the
        // file saved with true.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(png.getPath()).getPixel(4, 2));
        finish(new FileSaveFromBitmapTask(activity, (c, id, type, f, ok) -> got[0] = ok, 1L, 0, false, null, bitmap, 80).execute(jpg));
        assertEquals(true, got[0]);
        // With false and quality 80 the file starts with 0xFF 0xD8, the JPEG start-of-image
        // marker.
        assertEquals(0xFFD8, ((Files.readAllBytes(jpg.toPath())[0] & 0xFF) << 8) | (Files.readAllBytes(jpg.toPath())[1] & 0xFF));

        File fromUri = file("uri.bin", null);
        // The source is a file Uri of the bytes written above, so the copy must equal server.file.
        finish(new FileSaveFromUriTask(activity, (c, id, type, f, ok) -> got[0] = asList(f, ok), null, 1L, 0, false, null, Uri.fromFile(bytes)).execute(fromUri));
        assertEquals(asList(fromUri, true), got[0]);
        assertArrayEquals(server.file, Files.readAllBytes(fromUri.toPath()));
    }

    @Test
    public void imageDownloadTasksDeliverBytesBitmapsAndBindAnImageView() throws Exception
    {
        ImageView iv = new ImageView(activity);
        View[] views = {new View(activity)};
        String url = server.base + "/png";
        // as AppUtils calls it
        finish(new ImageByteArrayDownloadTask(activity, iv, null, views, (c, v, pb, vs, id, type, flag, u, data) ->
                got[0] = asList(v, vs, id, type, flag, u, data), null, -1, -1, true, false, "").execute(url));
        // The int -1 id comes back as -1L and the type as -1, and the image view and view array
        // are passed through unchanged.
        assertEquals(asList(iv, views, -1L, -1, true, url), ((List<?>) got[0]).subList(0, 6));
        assertArrayEquals(server.png, (byte[]) ((List<?>) got[0]).get(6));
        finish(new ImageByteArrayDownloadTask(activity, null, null, null, (c, v, pb, vs, id, type, flag, u, data) -> got[0] = data,
                null, 0, 0, false, false, null).execute(server.base + "/missing"));
        // A 404 answer gives null data rather than the error body.
        assertNull(got[0]);

        finish(new ImageBitmapDownloadTask(activity, iv, null, (c, v, pb, id, type, u, bitmap) -> got[0] = bitmap, null, 2L, 1, true, null).execute(url));
        // The bitmap task decodes the same body the byte task returned raw.
        assertEquals(Color.RED, ((Bitmap) got[0]).getPixel(5, 3));

        finish(new ImageDownloadTask(activity, (id, type) -> got[0] = asList(id, type), iv, url, "app", 9L, 8, false, null).execute());
        assertEquals(asList(9L, 8), got[0]);
        // ImageDownloadTask sets the decoded bitmap on the ImageView itself as a BitmapDrawable
        // and reports only id and type.
        assertEquals(Color.RED, ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(1, 1));
        // It also leaves a copy in the cache directory named by the MD5 of the URL.
        assertTrue(new File(activity.getCacheDir(), FormatUtility.md5(url)).exists());
    }

    @Test
    public void copyAssetTasksCopyFilesAndFolders() throws Exception
    {
        addAssets();
        List<String> seen = new ArrayList<>();
        CopyAssetsTask.CopyAssetsTaskListener listener = new CopyAssetsTask.CopyAssetsTaskListener() {
            public void onCopiedAssetFinalization(Context context, File file) { seen.add(file == null ? null : file.getName()); }
            public void onCopyAssetsTaskDone(Context context, boolean success) { got[0] = success; }
        };
        finish(new CopyAssetsTask(activity, listener, "Copying").execute("data/a.txt", "data/sub/b.txt"));
        assertEquals(asList(true, asList("a.txt", "b.txt")), asList(got[0], seen));
        assertEquals("beta", text(new File(activity.getFilesDir(), "b.txt")));
        seen.clear();
        finish(new CopyAssetsTask(activity, listener, "Copying").execute("data/none.txt"));
        // A missing asset reports failure and no per-file callback runs.
        assertEquals(asList(false, asList()), asList(got[0], seen));

        File dest = new File(activity.getFilesDir(), "copy");
        seen.clear();
        // The folder task copies the tree, subfolders included, into dest and reports paths as
        // strings, the last being the destination folder.
        finish(new CopyAssetFolderTask(activity, seen::add, true, "Copying").execute("data", dest.getPath()));
        assertEquals(dest.getPath(), seen.get(seen.size() - 1));
        assertEquals("alpha", text(new File(dest, "a.txt")));
        assertEquals("beta", text(new File(dest, "sub/b.txt")));
        seen.clear();
        finish(new CopyAssetFolderTask(activity, seen::add, true, "Copying").execute("nothing", dest.getPath()));
        // A folder that does not exist is reported as a single null.
        assertEquals(asList((String) null), seen);
    }

    @Test
    public void zipFilesTaskZipsFiles() throws Exception
    {
        File zip = file("out.zip", null);
        // Entries are named by the files' bare names, and success comes with code -1.
        finish(new ZipFilesTask(activity, (c, ok, code) -> got[0] = asList(ok, code), zip, true, null).execute(file("a.txt", "first".getBytes()), file("b.bin", server.file)));
        assertEquals(asList(true, -1), got[0]);
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals("first", new String(z.getInputStream(z.getEntry("a.txt")).readAllBytes()));
            assertArrayEquals(server.file, z.getInputStream(z.getEntry("b.bin")).readAllBytes());
        }
        // One missing input file makes the whole zip report failure.
        finish(new ZipFilesTask(activity, (c, ok, code) -> got[0] = ok, zip, false, null).execute(file("none", null)));
        assertEquals(false, got[0]);
    }

    @Test
    public void loadLargeBlobTaskReadsABlobColumnOrReportsNull() throws Exception
    {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "blob"});
        cursor.addRow(new Object[]{1, new byte[]{1}});
        cursor.addRow(new Object[]{2, new byte[]{4, 5, 6}});
        View[] views = {};
        // The arguments 1, 1 select the second row's blob, {4, 5, 6}; the callback gets those
        // bytes, the type 3 from the constructor, position 1 and the views.
        finish(new LoadLargeBlobTask(activity, cursor, 3, (c, blob, type, pos, vs) -> got[0] = asList(blob[2], type, pos, vs), views).execute(1, 1));
        assertEquals(asList((byte) 6, 3, 1, views), got[0]);
        // The arguments 0, 9 reach no blob in a two-row cursor, so null is delivered.
        finish(new LoadLargeBlobTask(activity, cursor, 3, (c, blob, type, pos, vs) -> got[0] = blob, views).execute(0, 9));
        assertNull(got[0]);
        cursor.close();
    }

    @Test
    public void postDataTaskPostsJsonAsAFormAndReportsTheOutcome() throws Exception
    {
        PostDataTask.DataTaskCallback callback = new PostDataTask.DataTaskCallback() {
            public void onFailure() { got[0] = "failure"; }
            public void onSuccess() { got[0] = "success"; }
        };
        // The JSON text goes to /form, whose answer counts as success.
        finish(new PostDataTask(callback).execute(server.base + "/form", "{\"name\":\"Ann Lee\",\"seats\":2}"));
        assertEquals("success", got[0]);
        // an error answer; an invalid JSON string, a JSON array or a bad URL is not sent
        for (String[] params : new String[][]{{server.base + "/missing", "{\"a\":1}"}, {server.base, "{not json"}, {server.base, "[1,2]"}, {"::", "{\"a\":1}"}}) {
            // Cleared each round so a "failure" left from the previous case cannot pass the next
            // check.
            got[0] = null;
            finish(new PostDataTask(callback).execute(params));
            assertEquals("failure", got[0]);
        }
    }
}
