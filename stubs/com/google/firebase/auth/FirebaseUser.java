// Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not served:
// an account of the in-memory sign-in service.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    final FirebaseAuth auth;
    final String uid;
    final String providerKey; // "google.com:<id>" for a provider account, null for an e-mail account
    String email, displayName, password;
    Uri photoUrl;

    FirebaseUser(FirebaseAuth auth, String uid, String providerKey) {
        this.auth = auth;
        this.uid = uid;
        this.providerKey = providerKey;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        synchronized (auth) {
            if (request.nameSet) displayName = request.displayName;
            if (request.photoSet) photoUrl = request.photoUri;
        }
        return FirebaseAuth.done(null);
    }

    /** Deletes the account; if it is the signed-in one, the user is signed out. */
    @NonNull
    public Task<Void> delete() {
        return auth.delete(this);
    }

    @Override
    public String toString() {
        return "FirebaseUser{uid=" + uid + ", email=" + email + "}";
    }
}
