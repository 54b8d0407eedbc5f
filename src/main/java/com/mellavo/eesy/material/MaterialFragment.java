/*
 * Lists downloaded materials on a screen where a scanned QR code starts a new download and each
 * stored leaflet can be opened, shared or deleted. onStart queries all Leaflet rows from the
 * inherited defaultRealm and keeps the list and the empty view in step through a change listener,
 * which onStop removes. The scan button opens QRScannerActivity. Its result is split into file
 * name, link and company, checked against existing files and running downloads, and confirmed in a
 * dialog before DownloadUtils enqueues it. Adapter callbacks arrive through
 * OnItemInteractionListener, and request code 400 together with the fileName field carries a
 * pending open across the storage permission prompt.
 */
package com.mellavo.eesy.material;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.home.MainActivity;
import com.mellavo.eesy.realm.RealmUtil;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.QRScannerActivity;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.io.File;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MaterialFragment extends FirebaseFragment implements MaterialAdapter.OnItemInteractionListener {

    private View rootView;
    private RecyclerView recyclerView;
    private View emptyView;
    private RealmResults<Leaflet> materials;
    private MaterialAdapter adapter;
    /**
     * Holds the name of the leaflet waiting to be opened once storage permission is granted; it is
     * set only when onViewFile has to ask first.
     */
    private String fileName;

    public MaterialFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsUtils.sendEvent("view_materials", "item_name", PreferencesWrapper.getEventCode(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.container_materials, container, false);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is switched off because the list updates from Realm change notifications
        // instead.
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);

        final View scanButton = rootView.findViewById(R.id.btn_scan);
        emptyView = rootView.findViewById(android.R.id.empty);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Add a divider with no padding to the top of every item
        final Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
        final RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);
        // Add padding to the last recycler view item
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.list_vertical_padding);
        recyclerView.addItemDecoration(new EndOffsetItemDecoration(verticalPadding));

        // The returned view replaces the one found above, so updateUI toggles the configured empty
        // view.
        emptyView = UIUtils.setEmptyView(rootView,
                R.drawable.ic_empty_materials,
                getString(R.string.empty_leaflet_main),
                getString(R.string.empty_leaflet_desc));

        // materials is still null on first creation because onStart assigns it later; the adapter
        // reports no rows until updateUI passes it the real results.
        adapter = new MaterialAdapter(getActivity(), materials, MaterialFragment.this);
        recyclerView.setAdapter(adapter);

        if (scanButton != null) {
            AppUtils.applyDrawableBackground(getActivity(), scanButton.getBackground());
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scanning needs both camera and storage permission; request code 100 is
                    // reused so that onRequestPermissionsResult can open the scanner once both are
                    // granted.
                    if (DeviceUtils.arePermissionsGranted(getActivity().getApplicationContext(),
                            DeviceUtils.CAMERA_STORAGE_PERMISSIONS)) {

                        final Intent scannerIntent = new Intent(getActivity(), QRScannerActivity.class);
                        startActivityForResult(scannerIntent, 100);
                    } else {
                        DeviceUtils.requestPermissions(getActivity(),
                                DeviceUtils.CAMERA_STORAGE_PERMISSIONS,
                                100,
                                getString(R.string.error_permission),
                                rootView);
                    }
                }
            });
        }

        return rootView;
    }

    protected void updateUI() {
        // Switches between the list and the empty view; the results are handed to the adapter only
        // when they are non-empty, and each Realm change calls this again.
        if (RealmUtil.isRealmResultEmpty(materials)) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            adapter.setItemList(materials);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The query runs on every start and replaces the results from earlier starts, whose
        // listeners onStop has removed.
        materials = defaultRealm
                .where(Leaflet.class)
                .findAll();
        materials.addChangeListener(new RealmChangeListener<RealmResults<Leaflet>>() {
            @Override
            public void onChange(RealmResults<Leaflet> element) {
                updateUI();
            }
        });
        updateUI();

        // With no leaflets stored, the brochure folder in the app's external files directory is
        // deleted.
        if(materials.size() == 0)
            IOUtils.deleteFile(new File(getActivity().getExternalFilesDir(null), DownloadUtils.DIR_BROCHURES));
    }

    @Override
    public void onStop() {
        if (materials != null) {
            // Removing the listener stops updateUI from touching views while the fragment is
            // stopped.
            materials.removeAllChangeListeners();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        // Request codes 100 and 200 are both treated as scan results.
        if (resultCode == Activity.RESULT_OK && (requestCode == 100 || requestCode == 200)) {
            // Expected format: fileName||fileLink||company[||scannableId||scannableUri]
            String contents = intent.getStringExtra("SCAN_RESULT");
            DebugLog.w(this, "onActivityResult contents:"+(contents != null ? contents : "NULL")+"***");
            if(TextUtils.isEmpty(contents) || new StringTokenizer(contents, "||").countTokens() < 3) {
                Toast.makeText(context, getString(R.string.error_qr_code), Toast.LENGTH_LONG).show();
            } else {
                checkAndStartDownload(new StringTokenizer(contents, "||"));
            }
        }
    }

    /**
     * Consumes the first three tokens now and leaves the optional scannable id and URI in the same
     * tokenizer for the confirm handler, so the tokenizer must not be read anywhere else in
     * between.
     */
    private void checkAndStartDownload(final StringTokenizer tokens) {
        final BaseActivity activity = (MainActivity) getActivity();
        final String fileName = tokens.nextToken();
        final String url = tokens.nextToken();
        final String company = tokens.nextToken();

        // Both checks use the file name alone: an existing file in the public leaflet location, or
        // a type 0 tracking row with the same name, stops the download with a toast.
        final File file = IOUtils.getLeafletFileFromPublicDir(fileName);
        DebugLog.w(MaterialFragment.this, "checkAndStartDownload fileName:"+(fileName != null ? fileName : "NULL")+"|url:"+(url != null ? url : "NULL")+"|company:"+(company != null ? company : "NULL" )+"***");
        if(file.exists()) {
            Toast.makeText(context, getString(R.string.error_file_exists), Toast.LENGTH_LONG).show();
        } else if (DownloadUtils.isFileCurrentlyDownloading(defaultRealm, 0, fileName)) {
            Toast.makeText(context, String.format(context.getString(R.string.error_file_downloading), fileName), Toast.LENGTH_SHORT).show();
        } else {
            final Dialog dialog = UIUtils.createTwoButtonPopup(context, null,
                    String.format(getString(R.string.dowload_desc), fileName), getString(R.string.download), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    AnalyticsUtils.sendEvent("download_material",
                            "item_name",
                            PreferencesWrapper.getEventCode(getActivity())+"_"+fileName);
                    // The download is enqueued before the optional tokens are read, so a code with
                    // only three parts still downloads. The missing parts only raise
                    // NoSuchElementException, which is printed and skips the engagement count.
                    DownloadUtils.downloadMaterial(MaterialFragment.this.context, url, fileName, company);

                    try {
                        String scannableId = tokens.nextToken();
                        String scannableUri = tokens.nextToken();
                        String contentType = "";

                        EngagementUtils.postCountApi(activity, null, scannableId, contentType, scannableUri, fileName);
                    } catch(NoSuchElementException e) {
                        PrintException.print(MaterialFragment.this.context, e);
                    }
                }
            });
            // Back presses and outside taps do not dismiss the dialog, so it closes only through
            // its buttons.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public void onViewFile(Leaflet item) {
        if (item != null && item.isValid()) {
            AnalyticsUtils.sendEvent("view_material_file",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity())+"_"+item.getName());

            // Without storage permission the open is deferred: the name is stored, and request
            // code 400 lets onRequestPermissionsResult open the file after the grant.
            if(!DeviceUtils.arePermissionsGranted(context,
                    DeviceUtils.STORAGE_PERMISSIONS)) {
                DeviceUtils.requestPermissions(getActivity(),
                        DeviceUtils.STORAGE_PERMISSIONS,
                        400,
                        getString(R.string.error_permission),
                        rootView);
                fileName = item.getName();
            } else {
                AppUtils.openFile(IOUtils.getLeafletFileFromPublicDir(item.getName()), context);
            }
        } else {
            Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDeleteFile(final Leaflet item) {
        if (item != null && item.isValid()) {
            final Dialog dialog = UIUtils.createTwoButtonPopup(context, null,
                    String.format(getString(R.string.delete_desc), item.getName()),
                    getString(R.string.delete),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The file and the database row are handled separately: a missing file
                            // only shows a toast, and the row is removed in either case so the
                            // list no longer shows it.
                            File file = IOUtils.getLeafletFileFromPublicDir(item.getName());
                            if (file.exists()) {
                                AnalyticsUtils.sendEvent("delete_material",
                                        "item_name",
                                        PreferencesWrapper.getEventCode(getActivity())+"_"+item.getName());

                                IOUtils.deleteFile(file);
                            } else {
                                Toast.makeText(context, getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
                            }

                            deleteFromDb(item);
                        }
                    });
            dialog.show();
        } else {
            Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onShareFile(Leaflet item) {
        if (item != null && item.isValid()) {
            AnalyticsUtils.sendEvent("share_material",
                    "item_name",
                    PreferencesWrapper.getEventCode(getActivity())+"_"+item.getName());

            File file = IOUtils.getLeafletFileFromPublicDir(item.getName());
            AppUtils.shareFile(context, file);
        } else {
            Toast.makeText(context, "Invalid file", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes every Leaflet with the item's name, whatever its company. The item is cast to
     * Leaflet, so only Leaflet objects may be passed. The transaction fires the change listener,
     * which refreshes the list.
     */
    private void deleteFromDb(RealmObject item) {
        final RealmResults<Leaflet> results =
                defaultRealm
                        .where(Leaflet.class)
                        .equalTo("name", ((Leaflet) item).getName())
                        .findAll();
        if (results.size() > 0) {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    results.deleteAllFromRealm();
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first grant result is checked. A denial does nothing, and a pending file name
        // stays stored until the next view attempt overwrites it.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch(requestCode) {
                case 100:
                    final Intent intent = new Intent(getActivity(), QRScannerActivity.class);
                    startActivityForResult(intent, 100);
                    break;
                case 400:
                    if (!TextUtils.isEmpty(fileName)) {
                        AppUtils.openFile(IOUtils.getLeafletFileFromPublicDir(fileName), context);
                    }
                    break;
                default:
                    DebugLog.e(MaterialFragment.this, "action not supported");
                    break;
            }
        }
    }
}
