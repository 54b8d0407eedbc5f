/*
 * Stand-in for com.google.firebase.functions.HttpsCallableReference (Firebase callable Cloud
 * Functions): a named function; call hands the data to the FirebaseFunctions stand-in.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        TaskCompletionSource<HttpsCallableResult> source = new TaskCompletionSource<>();
        source.setResult(new HttpsCallableResult(FirebaseFunctions.receive(name, data)));
        return source.getTask();
    }
}
