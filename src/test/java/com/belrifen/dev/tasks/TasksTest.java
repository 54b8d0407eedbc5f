package com.belrifen.dev.tasks;

import static com.belrifen.dev.LocalServer.finish;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.belrifen.dev.LocalServer;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.ProgressDialog;
import android.content.Context;

// the library runs under a plain Application, without the app's
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TasksTest
{
    private Activity activity;
    private LocalServer server;
    private final Object[] got = new Object[1];

    @Before
    public void setUp() throws Exception
    {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = new LocalServer();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private File file(String name, byte[] data) throws Exception
    {
        File f = new File(activity.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f;
    }

    // the app has no assets: the test adds a folder "data" (a.txt, sub/b.txt) to the application's assets
    private void addAssets() throws Exception
    {
        File zip = new File(activity.getCacheDir(), "assets.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String dir : new String[]{"assets/", "assets/data/", "assets/data/sub/"}) z.putNextEntry(new ZipEntry(dir));
            z.putNextEntry(new ZipEntry("assets/data/a.txt")); z.write("alpha".getBytes());
            z.putNextEntry(new ZipEntry("assets/data/sub/b.txt")); z.write("beta".getBytes());
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(activity.getApplicationContext().getAssets(), zip.getPath());
    }

    @Test
    public void fileDownloadTaskSavesTheBodyReportingProgress() throws Exception
    {
        float[] progress = new float[2];
        ProgressListener progressListener = new ProgressListener() {
            public void onProgress(float dividend, float divisor) { progress[0] = dividend; }
            public void onComplete(Context context, boolean success) { progress[1] = success ? 1 : -1; }
        };
        File dest = new File(activity.getCacheDir(), "download.bin");
        finish(new FileDownloadTask(activity, (c, id, type, f, ok) -> got[0] = Arrays.asList(id, type, f, ok),
                progressListener, 7L, 2, true, "Loading").execute(server.base + "/file", dest.getPath()));
        assertEquals(Arrays.asList(7L, 2, dest, true), got[0]);
        assertArrayEquals(server.file, Files.readAllBytes(dest.toPath()));
        assertEquals(40000f, progress[0], 0f);
        assertEquals(1f, progress[1], 0f);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fileDownloadTaskFailsOnAnErrorAnswerOrABadUrlAndLeavesNoFile() throws Exception
    {
        for (String url : new String[]{server.base + "/missing", "no-scheme/file", "http://127.0.0.1:1/file"}) {
            File dest = new File(activity.getCacheDir(), "partial.bin");
            Files.write(dest.toPath(), new byte[]{1});
            finish(new FileDownloadTask(activity, (c, id, type, f, ok) -> got[0] = ok, null, 1L, 0, false, null).execute(url, dest.getPath()));
            assertEquals(url, false, got[0]);
            assertFalse(url, dest.exists());
        }
    }

    @Test
    public void fileUploadTaskPostsTheFileAsMultipart() throws Exception
    {
        File source = file("up.txt", "uploaded text".getBytes());
        finish(new FileUploadTask(activity, (c, id, url, result) -> got[0] = Arrays.asList(id, url, result), 5L, null)
                .execute(source.getPath(), server.base + "/echo"));
        List<?> answer = (List<?>) got[0];
        assertEquals(5L, answer.get(0));
        JSONObject json = new JSONObject((String) answer.get(2));
        assertEquals(200, json.getInt("statusCode"));
        String echoed = json.getString("result");
        assertTrue(echoed, echoed.startsWith("POST|multipart/form-data;boundary=*****|"));
        assertTrue(echoed, echoed.contains("filename=\"" + source.getAbsolutePath() + "\"\n\nuploaded text\n--*****--"));
        // a missing file is not sent
        finish(new FileUploadTask(activity, (c, id, url, result) -> got[0] = result, 5L, null)
                .execute(new File(activity.getCacheDir(), "none.txt").getPath(), server.base + "/echo"));
        assertNull(got[0]);
    }

    @Test
    public void fileSaveTasksWriteBytesBitmapsAndUris() throws Exception
    {
        File fromBytes = new File(activity.getCacheDir(), "bytes.bin");
        finish(new FileSaveFromByteArrayTask(activity, (c, id, type, f, ok) -> got[0] = Arrays.asList(id, type, f, ok),
                null, 3L, 4, false, null, server.file).execute(fromBytes));
        assertEquals(Arrays.asList(3L, 4, fromBytes, true), got[0]);
        assertArrayEquals(server.file, Files.readAllBytes(fromBytes.toPath()));

        Bitmap bitmap = Bitmap.createBitmap(5, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File png = new File(activity.getCacheDir(), "b.png");
        File jpg = new File(activity.getCacheDir(), "b.jpg");
        finish(new FileSaveFromBitmapTask(activity, (c, id, type, f, ok) -> got[0] = ok, 1L, 0, true, null, bitmap).execute(png));
        assertEquals(true, got[0]);
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        assertEquals(Color.BLUE, saved.getPixel(2, 1));
        assertEquals(5, saved.getWidth());
        finish(new FileSaveFromBitmapTask(activity, (c, id, type, f, ok) -> got[0] = ok, 1L, 0, false, null, bitmap, 80).execute(jpg));
        byte[] jpeg = Files.readAllBytes(jpg.toPath());
        assertEquals(true, got[0]);
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        Uri uri = Uri.fromFile(fromBytes);
        File fromUri = new File(activity.getCacheDir(), "uri.bin");
        finish(new FileSaveFromUriTask(activity, (c, id, type, f, ok) -> got[0] = Arrays.asList(f, ok), null, 1L, 0, false, null, uri).execute(fromUri));
        assertEquals(Arrays.asList(fromUri, true), got[0]);
        assertArrayEquals(server.file, Files.readAllBytes(fromUri.toPath()));
    }

    @Test
    public void imageDownloadTasksDeliverBytesBitmapsAndBindAnImageView() throws Exception
    {
        ImageView iv = new ImageView(activity);
        View[] views = {new View(activity)};
        // as AppUtils calls it
        finish(new ImageByteArrayDownloadTask(activity, iv, null, views, (c, v, pb, vs, id, type, flag, url, data) ->
                got[0] = Arrays.asList(v, vs, id, type, flag, url, data), null, -1, -1, true, false, "").execute(server.base + "/png"));
        List<?> bytes = (List<?>) got[0];
        assertEquals(Arrays.asList(iv, views, -1L, -1, true, server.base + "/png"), bytes.subList(0, 6));
        assertArrayEquals(server.png, (byte[]) bytes.get(6));
        finish(new ImageByteArrayDownloadTask(activity, null, null, null, (c, v, pb, vs, id, type, flag, url, data) -> got[0] = data,
                null, 0, 0, false, false, null).execute(server.base + "/missing"));
        assertNull(got[0]);

        finish(new ImageBitmapDownloadTask(activity, iv, null, (c, v, pb, id, type, url, bitmap) -> got[0] = bitmap, null, 2L, 1, true, null)
                .execute(server.base + "/png"));
        Bitmap bitmap = (Bitmap) got[0];
        assertEquals(6, bitmap.getWidth());
        assertEquals(Color.RED, bitmap.getPixel(0, 0));

        String url = server.base + "/png";
        finish(new ImageDownloadTask(activity, (id, type) -> got[0] = Arrays.asList(id, type), iv, url, "app", 9L, 8, false, null).execute());
        assertEquals(Arrays.asList(9L, 8), got[0]);
        assertEquals(Color.RED, ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getPixel(1, 1));
        assertTrue(new File(activity.getCacheDir(), FormatUtility.md5(url)).exists());
    }

    @Test
    public void copyAssetsTaskCopiesListedAssetsIntoFilesDir() throws Exception
    {
        addAssets();
        List<String> finalized = new ArrayList<>();
        CopyAssetsTask.CopyAssetsTaskListener listener = new CopyAssetsTask.CopyAssetsTaskListener() {
            public void onCopiedAssetFinalization(Context context, File file) { finalized.add(file == null ? null : file.getName()); }
            public void onCopyAssetsTaskDone(Context context, boolean success) { got[0] = success; }
        };
        finish(new CopyAssetsTask(activity, listener, "Copying").execute("data/a.txt", "data/sub/b.txt"));
        assertEquals(true, got[0]);
        assertEquals(Arrays.asList("a.txt", "b.txt"), finalized);
        assertEquals("beta", new String(Files.readAllBytes(new File(activity.getFilesDir(), "b.txt").toPath())));
        finish(new CopyAssetsTask(activity, listener, "Copying").execute("data/none.txt"));
        assertEquals(false, got[0]);
        assertNull(finalized.get(2));
    }

    @Test
    public void copyAssetFolderTaskCopiesAFolderRecursively() throws Exception
    {
        addAssets();
        File dest = new File(activity.getFilesDir(), "copy");
        List<String> seen = new ArrayList<>();
        finish(new CopyAssetFolderTask(activity, seen::add, true, "Copying").execute("data", dest.getPath()));
        assertEquals(dest.getPath(), seen.get(seen.size() - 1));
        assertEquals("alpha", new String(Files.readAllBytes(new File(dest, "a.txt").toPath())));
        assertEquals("beta", new String(Files.readAllBytes(new File(dest, "sub/b.txt").toPath())));
        assertTrue(((ProgressDialog) ShadowDialog.getLatestDialog()).getContext() != null);
        seen.clear();
        finish(new CopyAssetFolderTask(activity, seen::add, true, "Copying").execute("nothing", dest.getPath()));
        assertEquals(Arrays.asList((String) null), seen);
    }

    @Test
    public void zipFilesTaskZipsFiles() throws Exception
    {
        File a = file("a.txt", "first".getBytes());
        File b = file("b.bin", server.file);
        File zip = new File(activity.getCacheDir(), "out.zip");
        finish(new ZipFilesTask(activity, (c, ok, code) -> got[0] = Arrays.asList(ok, code), zip, true, null).execute(a, b));
        assertEquals(Arrays.asList(true, -1), got[0]);
        try (ZipFile z = new ZipFile(zip)) {
            assertEquals("first", new String(z.getInputStream(z.getEntry("a.txt")).readAllBytes()));
            assertArrayEquals(server.file, z.getInputStream(z.getEntry("b.bin")).readAllBytes());
        }
        finish(new ZipFilesTask(activity, (c, ok, code) -> got[0] = ok, zip, false, null).execute(new File(activity.getCacheDir(), "none")));
        assertEquals(false, got[0]);
    }

    @Test
    public void loadLargeBlobTaskReadsABlobColumnOrReportsNull() throws Exception
    {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "blob"});
        cursor.addRow(new Object[]{1, new byte[]{1}});
        cursor.addRow(new Object[]{2, new byte[]{4, 5, 6}});
        View[] views = {};
        finish(new LoadLargeBlobTask(activity, cursor, 3, (c, blob, type, pos, vs) -> got[0] = Arrays.asList(blob[2], type, pos, vs), views).execute(1, 1));
        assertEquals(Arrays.asList((byte) 6, 3, 1, views), got[0]);
        finish(new LoadLargeBlobTask(activity, cursor, 3, (c, blob, type, pos, vs) -> got[0] = blob, views).execute(0, 9));
        assertNull(got[0]);
    }

    @Test
    public void postDataTaskPostsJsonAsAFormAndReportsTheOutcome() throws Exception
    {
        PostDataTask.DataTaskCallback callback = new PostDataTask.DataTaskCallback() {
            public void onFailure() { got[0] = "failure"; }
            public void onSuccess() { got[0] = "success"; }
        };
        finish(new PostDataTask(callback).execute(server.base + "/form", "{\"name\":\"Ann Lee\",\"seats\":2}"));
        assertEquals("success", got[0]);
        finish(new PostDataTask(callback).execute(server.base + "/missing", "{\"a\":1}"));
        assertEquals("failure", got[0]);
        // an invalid JSON string or a bad URL is not sent
        for (String[] params : new String[][]{{server.base + "/form", "{not json"}, {server.base + "/form", "[1,2]"}, {"::", "{\"a\":1}"}}) {
            got[0] = null;
            finish(new PostDataTask(callback).execute(params));
            assertEquals("failure", got[0]);
        }
    }
}
