/*
 * Handles the DownloadManager completion broadcast for downloads started by DownloadUtils. It
 * looks up the DowloadingItem whose id matches the broadcast download id and ignores broadcasts
 * that have no such row. For a successful download of type 0, it reads the file name, company and
 * local URI back from the manager's title, description and local-URI columns, upserts a Leaflet
 * and starts RegisterMaterialService. The tracking row is then deleted whatever the status, so the
 * same file can be requested again.
 */
package com.mellavo.eesy.material;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.realm.RealmUtil;

import io.realm.Realm;

public class MaterialDownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        final long referenceId = intent
                .getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

        final Realm realm = Realm.getDefaultInstance();
        DowloadingItem dowloadingItem = realm.where(DowloadingItem.class).equalTo("id", referenceId).findFirst();

        // Downloads that were not started through DownloadUtils have no row and are left alone;
        // the Realm is closed on this early path too.
        if (dowloadingItem == null || !dowloadingItem.isValid()) {
            realm.close();
            return;
        }

        final DownloadManager downloadManager = ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        final Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(referenceId));

        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cursor.getInt(columnIndex);
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
                String fileName = cursor.getString(fileNameIndex);
                int uriIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                String savedFilePath = cursor.getString(uriIndex);
                int companyIndex = cursor.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION);
                String company = cursor.getString(companyIndex);

                // Only rows written with type 0 produce a Leaflet, which matches the code that
                // DownloadUtils stores.
                if (dowloadingItem.type == 0) {
                    saveFileToRealm(realm, fileName, company, savedFilePath);
                    RegisterMaterialService.startService(context, fileName, company);
                }
            }
        }
        // Runs after failed and successful downloads alike, so a failure does not leave the name
        // marked as downloading.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DowloadingItem dowloadingItem = realm.where(DowloadingItem.class).equalTo("id", referenceId).findFirst();
                dowloadingItem.deleteFromRealm();
            }
        });
        if (cursor != null) {
            cursor.close();
        }

        realm.close();
    }

    /**
     * Matches an existing Leaflet by name and company and overwrites it, so downloading the same
     * file twice refreshes its path and timestamp instead of adding a second row. A new row gets
     * its id from RealmUtil.getNextKey.
     */
    private void saveFileToRealm(final Realm realm, final String fileName, final String company, final String localUri) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Leaflet leaflet = realm.where(Leaflet.class).equalTo("name", fileName).equalTo("company", company).findFirst();
                if (leaflet == null) {
                    leaflet = realm.createObject(Leaflet.class);
                    leaflet.setId(RealmUtil.getNextKey(realm, Leaflet.class));
                }

                leaflet.setName(fileName);
                leaflet.setCompany(company);
                leaflet.setLocalUri(localUri);
                leaflet.setTimestamp(System.currentTimeMillis());
            }
        });
    }
}
