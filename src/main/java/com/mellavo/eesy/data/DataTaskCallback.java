/*
 * Reports whether a server data-modifying task succeeded or failed.
 */
package com.mellavo.eesy.data;

/**
 * Callback for tasks which are modifying data from server
 */

public interface DataTaskCallback {
    void onSuccess();
    void onFailure();
}
