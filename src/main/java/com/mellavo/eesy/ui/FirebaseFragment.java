/*
 * Base fragment that, on attach, copies the Firebase handles from the application, and the Realms
 * and auth helper from its host activity, into public fields for subclasses. The host must be a
 * FirebaseActivity or onAttach throws ClassCastException. The Realms stay owned by that activity,
 * which closes them in its onDestroy.
 */
package com.mellavo.eesy.ui;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesylib.ui.BaseFragment;
import com.mellavo.eesylib.util.AuthUtils;

import io.realm.Realm;

public abstract class FirebaseFragment extends BaseFragment {
    public FirebaseDatabase firebaseDatabase;
    public DatabaseReference contentDatabaseReference;
    public Context context;
    public Realm defaultRealm;
    public Realm userRealm;
    public AuthUtils authUtils;
    public FirebaseRemoteConfig firebaseRemoteConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        firebaseRemoteConfig = ((MainApp)getActivity().getApplicationContext()).getFirebaseRemoteConfig();
        firebaseDatabase = MainApp.getFirebaseDatabase();
        contentDatabaseReference = MainApp.getContentDatabaseReference();
        defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
        userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        authUtils = ((FirebaseActivity) getActivity()).getAuthUtils();
        this.context = context;
    }

    public String getFirebaseUserId() {
        // Null when no user is signed in; otherwise the Firebase user id.
        return authUtils.getCurrentUser() != null ? authUtils.getCurrentUser().getUid() : null;
    }

}
