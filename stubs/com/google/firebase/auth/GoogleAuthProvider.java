// Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not served:
// makes a credential from a Google ID token (or access token). A token in JWT form names the account by its
// "sub" claim and gives its e-mail, name and picture; any other token is the account's identity itself.
package com.google.firebase.auth;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {}

    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        if (TextUtils.isEmpty(idToken) && TextUtils.isEmpty(accessToken)) throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        String token = TextUtils.isEmpty(idToken) ? accessToken : idToken;
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
                if (claims.has("sub")) return new AuthCredential(PROVIDER_ID, claims.getString("sub"),
                        claims.optString("email", null), claims.optString("name", null), claims.optString("picture", null));
            } catch (IllegalArgumentException | org.json.JSONException e) {
                // not a JWT: the token itself names the account
            }
        }
        return new AuthCredential(PROVIDER_ID, token, null, null, null);
    }
}
