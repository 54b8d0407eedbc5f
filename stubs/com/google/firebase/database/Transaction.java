// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// the handler and result of DatabaseReference.runTransaction.
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Results that a transaction handler returns: success carries the node held by its MutableData,
 * and abort carries none.
 */
public class Transaction {
    private Transaction() {}

    public interface Handler {
        @NonNull
        Result doTransaction(@NonNull MutableData currentData);

        void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final Object node;

        private Result(boolean success, Object node) {
            this.success = success;
            this.node = node;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    @NonNull
    public static Result success(@NonNull MutableData resultData) {
        return new Result(true, resultData.node);
    }

    @NonNull
    public static Result abort() {
        return new Result(false, null);
    }
}
