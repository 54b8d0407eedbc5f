/*
 * Full-screen host activity that keeps the screen on while it is visible and places a
 * PBCameraFragment in its main container under the tag fragmentCamera.
 */
package com.mellavo.eesy.photo;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentTransaction;

import com.mellavo.eesy.R;
import com.mellavo.eesylib.ui.BaseActivity;

public class PBCameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_fragment);

        // Set full screen mode
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace runs on every onCreate, including after a configuration change, so a restored
        // fragment is swapped for a fresh one.
        transaction.replace(R.id.main_container, new PBCameraFragment(), "fragmentCamera");
        transaction.commit();
    }

}
