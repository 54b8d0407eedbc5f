package com.mellavo.eesy.notification.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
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

    private void sendRegistrationToServer(String token) {
    }
}
