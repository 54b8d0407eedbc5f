// Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not served:
// makes a credential from a Facebook access token; one account per token.
package com.google.firebase.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {}

    @NonNull
    public static AuthCredential getCredential(@NonNull String accessToken) {
        if (TextUtils.isEmpty(accessToken)) throw new IllegalArgumentException("Given String is empty or null");
        return new AuthCredential(PROVIDER_ID, accessToken, null, null, null);
    }
}
