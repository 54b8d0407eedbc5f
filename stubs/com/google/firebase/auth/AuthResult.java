// Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not served:
// the result of a successful sign-in or account creation.
package com.google.firebase.auth;

import androidx.annotation.Nullable;

public interface AuthResult {
    @Nullable
    FirebaseUser getUser();
}
