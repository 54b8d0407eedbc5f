// Stand-in for the Firebase Realtime Database SDK (com.google.firebase.database), which is not served:
// thrown for invalid paths and for values that cannot be mapped to or from a class.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
