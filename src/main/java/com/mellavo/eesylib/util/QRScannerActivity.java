/*
 * Screen that scans one QR code with a ZBar scanner view and returns its text to the activity that
 * started it. The camera starts only once the scanner permissions are granted, either straight
 * away in onResume or in onRequestPermissionsResult after the user grants them, and it stops in
 * onPause. The first decoded result is put on the intent as "SCAN_RESULT" and "SCAN_RESULT_FORMAT"
 * with RESULT_OK, and the activity finishes. A refused permission shows a Toast and finishes, and
 * the home button also finishes; in both cases no result is set, so the caller receives
 * RESULT_CANCELED.
 */
package com.mellavo.eesylib.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.mellavo.eesylib.R;
import com.mellavo.eesylib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

public class QRScannerActivity extends BaseActivity implements ZBarScannerView.ResultHandler{

    private ZBarScannerView scannerView;
    private View rootView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.container_qrscanner);
        setupActionBar(true,getString(R.string.navigation_scan));

        rootView = findViewById(R.id.rootview);
        scannerView = (ZBarScannerView) findViewById(R.id.scanner_view);
        scannerView.setAutoFocus(true);
        scannerView.setAspectTolerance(0.5f);
        // Restricting the formats to QRCODE makes the view ignore every other barcode type.
        List<BarcodeFormat> list = new ArrayList<>();
        list.add(BarcodeFormat.QRCODE);
        scannerView.setFormats(list);

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!DeviceUtils.arePermissionsGranted(this, DeviceUtils.SCANNER_PERMISSIONS)) {
            DeviceUtils.requestPermissions(this,
                    DeviceUtils.SCANNER_PERMISSIONS,
                    DeviceUtils.CAMERA_REQ_CODE,
                    getString(R.string.error_permission), rootView);
            // Returns before starting the camera; onRequestPermissionsResult starts it if the user
            // grants the permissions.
            return;
        }
        // The handler is set before startCamera so that decoded results reach handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        findViewById(R.id.tv_notif).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Reuses the launching intent to carry the result, so any extras the caller sent come back
        // along with the scan.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("SCAN_RESULT", rawResult.getContents());
        resultIntent.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().getName());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==DeviceUtils.CAMERA_REQ_CODE){

            // An empty result array, which Android sends when the request is interrupted, returns
            // without finishing or starting the camera.
            if (grantResults.length == 0) return;
            for (int index = 0; index < grantResults.length; index++) {
                // Any single refused permission finishes the screen.
                if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            scannerView.setResultHandler(this);
            scannerView.startCamera();
            findViewById(R.id.tv_notif).setVisibility(View.VISIBLE);
        }else{
            // Other request codes are passed on to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
