// Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not served:
// a credential of an outside identity provider (Google, Facebook) to sign in with.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class AuthCredential {
    final String provider;
    final String subject;
    final String email, name, photo;

    AuthCredential(String provider, String subject, String email, String name, String photo) {
        this.provider = provider;
        this.subject = subject;
        this.email = email;
        this.name = name;
        this.photo = photo;
    }

    @NonNull
    public String getProvider() {
        return provider;
    }

    @NonNull
    public String getSignInMethod() {
        return provider;
    }
}
