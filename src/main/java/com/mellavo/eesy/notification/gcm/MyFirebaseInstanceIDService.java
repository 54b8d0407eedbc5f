/*
 * When Firebase issues a new instance ID token, onTokenRefresh reads it and passes it to
 * sendRegistrationToServer. That method stores it as pushToken under the signed-in user's node in
 * the Realtime Database.
 */
package com.mellavo.eesy.notification.gcm;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesylib.util.DebugLog;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    public MyFirebaseInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token.
        String refreshToken = FirebaseInstanceId.getInstance().getToken();

        DebugLog.w(this, "onTokenRefresh refreshToken " + refreshToken);

        sendRegistrationToServer(refreshToken);
    }

    /**
     * Keeps the token in the signed-in user's record (users/attendee/&lt;uid&gt;)
     */
    private void sendRegistrationToServer(String token) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // A token that arrives while nobody is signed in is simply dropped, and nothing is
        // written.
        if (firebaseUser == null || token == null) {
            return;
        }
        // setValue overwrites the user's previous pushToken, so only the latest token is kept.
        MainApp.getFirebaseDatabase().getReference(User.getUserDbNode())
                .child(firebaseUser.getUid()).child("pushToken").setValue(token);
    }
}
