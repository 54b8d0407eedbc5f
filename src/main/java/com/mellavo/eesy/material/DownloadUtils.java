/*
 * Starts a material download through the system DownloadManager and tracks it in Realm until its
 * completion broadcast arrives. The request carries the file name as its title and the company as
 * its description, and MaterialDownloadReceiver reads both back from those columns. Each enqueued
 * id is stored as a DowloadingItem row of type 0. isFileCurrentlyDownloading queries those rows so
 * that a second download of the same name can be refused.
 */
package com.mellavo.eesy.material;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

public class DownloadUtils {

    public static final String DIR_BROCHURES = "brochure";

    /**
     * Each failed check shows a toast and returns before anything is enqueued.
     */
    public static void downloadMaterial(Context context, String url, final String fileName, String company) {
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!IOUtils.isExternalStorageWritable()) {
            Toast.makeText(context, context.getString(R.string.error_storage_not_writable), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!DeviceUtils.hasSufficientStorage()) {
            Toast.makeText(context, context.getString(R.string.error_dl_save), Toast.LENGTH_LONG).show();
            return;
        }

        final File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The name becomes the destination path, so a null name, or one that resolves outside
        // Downloads such as "../x.pdf", is rejected.
        if (fileName == null || !isInsideDirectory(downloadsDir, fileName)) {
            Toast.makeText(context, context.getString(R.string.error_dl_save), Toast.LENGTH_LONG).show();
            return;
        }

        final Uri downloadUri = Uri.parse(url);
        final DownloadManager.Request myDownloadReq = new DownloadManager.Request(downloadUri);
        // set title
        myDownloadReq.setTitle(fileName);
        myDownloadReq.setDescription(company);

        // set show notification
        myDownloadReq.setVisibleInDownloadsUi(false);
        myDownloadReq.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        myDownloadReq.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

        // Enqueue the request to the manager
        DownloadManager downloadManager = null;
        try {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final long reqIdToMatch = downloadManager.enqueue(myDownloadReq);

            final Realm realm = Realm.getDefaultInstance();

            // If this id is already tracked, the new request is removed from the manager rather
            // than recorded twice.
            if (realm.where(DowloadingItem.class).equalTo("id", reqIdToMatch).count() == 0)
                DownloadUtils.addFileToCurrentlyDownloading(realm, reqIdToMatch, 0, fileName);
            else
                downloadManager.remove(reqIdToMatch);

            realm.close();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths so that ".." segments and links are resolved first: "a.pdf" under
     * /sdcard/Download passes, while "../a.pdf" becomes /sdcard/a.pdf and fails. The added
     * separator keeps a sibling such as /sdcard/Downloads from matching by prefix, and an
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File baseDir, String name) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = new File(baseDir, name).getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static void addFileToCurrentlyDownloading(final Realm realm, final long reqIdToMatch, final int fileCode, final String fName) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DowloadingItem d = realm.createObject(DowloadingItem.class);
                d.id = reqIdToMatch;
                d.fileName = fName;
                d.type = fileCode;
            }
        });
    }

    /**
     * True when any tracking row matches both the name and the type; the receiver deletes the row
     * when the completion broadcast for it arrives.
     */
    public static boolean isFileCurrentlyDownloading(Realm realm, int fileCode, String fName) {
        return (int) realm.where(DowloadingItem.class)
                .equalTo("fileName", fName)
                .equalTo("type", fileCode)
                .count() > 0;
    }
}
