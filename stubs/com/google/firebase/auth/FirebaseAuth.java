// Stand-in for Firebase Authentication (com.google.firebase.auth), a sign-in service that is not served:
// accounts held in memory, one service per default FirebaseApp instance (or one for the process while no FirebaseApp
// is initialised). E-mail accounts with a password; Google and Facebook accounts made on their first sign-in
// with a credential and reused after. Calls return completed Tasks whose listeners run on the main thread;
// auth-state listeners are posted to the main Looper when added and on every change of the signed-in user.
package com.google.firebase.auth;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every account in a list in memory and answers each call with a Task that is already
 * complete, whereas the real service completes it later, after a call to its backend. When no
 * default FirebaseApp exists, getInstance returns a process-wide instance here; the real
 * getInstance throws IllegalStateException.
 */
public class FirebaseAuth {
    private static FirebaseApp instanceApp;
    private static FirebaseAuth instance;

    private final List<FirebaseUser> users = new ArrayList<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private FirebaseUser current;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private FirebaseAuth() {}

    /** The instance of the default FirebaseApp (or of none); a new default app gets a new instance. */
    @NonNull
    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            app = null;
        }
        if (instance == null || instanceApp != app) {
            instanceApp = app;
            instance = new FirebaseAuth();
        }
        return instance;
    }

    @Nullable
    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    @NonNull
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        checkNotEmpty(email, password);
        if (!validEmail(email)) return failed("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (password.length() < 6) return failed("ERROR_WEAK_PASSWORD", "The given password is invalid. [ Password should be at least 6 characters ]");
        if (byEmail(email) != null) return failed("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.");
        FirebaseUser user = newUser(null);
        user.email = email.trim();
        user.password = password;
        return signedIn(user);
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        checkNotEmpty(email, password);
        if (!validEmail(email)) return failed("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        FirebaseUser user = byEmail(email);
        if (user == null) return failed("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        if (!password.equals(user.password)) return failed("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.");
        return signedIn(user);
    }

    /** Succeeds for an e-mail that has an account (the mail itself goes nowhere here). */
    @NonNull
    public synchronized Task<Void> sendPasswordResetEmail(@NonNull String email) {
        checkNotEmpty(email);
        if (!validEmail(email)) return failed("ERROR_INVALID_EMAIL", "The email address is badly formatted.");
        if (byEmail(email) == null) return failed("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        return done(null);
    }

    @NonNull
    public synchronized Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        String key = credential.provider + ":" + credential.subject;
        for (FirebaseUser u : users) {
            if (key.equals(u.providerKey)) return signedIn(u);
        }
        if (credential.email != null && byEmail(credential.email) != null) {
            return failed("ERROR_ACCOUNT_EXISTS_WITH_DIFFERENT_CREDENTIAL", "An account already exists with the same email address but different sign-in credentials.");
        }
        FirebaseUser user = newUser(key);
        user.email = credential.email;
        user.displayName = credential.name;
        user.photoUrl = credential.photo != null ? Uri.parse(credential.photo) : null;
        return signedIn(user);
    }

    public synchronized void signOut() {
        setCurrent(null);
    }

    /** The listener is called soon after it is added, then on each change of the signed-in user. */
    public synchronized void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        notify(listener);
    }

    public synchronized void removeAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Deletes the account at once, whereas the real service can refuse a delete when the last
     * sign-in is not recent and fail it with a recent-login error.
     */
    synchronized Task<Void> delete(FirebaseUser user) {
        if (!users.remove(user)) return failed("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier. The user may have been deleted.");
        if (current == user) setCurrent(null);
        return done(null);
    }

    private FirebaseUser newUser(String providerKey) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder uid = new StringBuilder();
        for (int i = 0; i < 28; i++) uid.append(chars.charAt(random.nextInt(chars.length())));
        FirebaseUser user = new FirebaseUser(this, uid.toString(), providerKey);
        users.add(user);
        return user;
    }

    private FirebaseUser byEmail(String email) {
        for (FirebaseUser u : users) {
            if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        setCurrent(user);
        return done((AuthResult) () -> user);
    }

    private void setCurrent(FirebaseUser user) {
        if (current == user) return;
        current = user;
        for (AuthStateListener l : listeners) notify(l);
    }

    private void notify(final AuthStateListener l) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (this) {
                if (!listeners.contains(l)) return;
            }
            l.onAuthStateChanged(this);
        });
    }

    private static void checkNotEmpty(String... values) {
        for (String v : values) {
            if (TextUtils.isEmpty(v)) throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static boolean validEmail(String email) {
        return email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    /**
     * Every failure here is a plain FirebaseAuthException. The real service throws subclasses
     * chosen by the kind of error, such as FirebaseAuthInvalidCredentialsException,
     * FirebaseAuthInvalidUserException, FirebaseAuthWeakPasswordException and
     * FirebaseAuthUserCollisionException.
     */
    private static <T> Task<T> failed(String code, String message) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(new FirebaseAuthException(code, message));
        return source.getTask();
    }
}
