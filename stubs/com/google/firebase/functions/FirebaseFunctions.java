/*
 * Stand-in for com.google.firebase.functions.FirebaseFunctions (Firebase callable Cloud Functions,
 * a server). No server is reachable: each call is recorded here, in order, with its name and
 * data, and completes; the functions the app calls answer with no data.
 */
package com.google.firebase.functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseFunctions {

    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();
    private static final List<Call> CALLS = Collections.synchronizedList(new ArrayList<Call>());

    /** One call as the server received it. */
    public static class Call {
        public final String name;
        public final Object data;

        Call(String name, Object data) {
            this.name = name;
            this.data = data;
        }
    }

    private FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    /** Every call received so far, oldest first; tests may read and clear it. */
    public static List<Call> getCalls() {
        return CALLS;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }

    static Object receive(String name, Object data) {
        CALLS.add(new Call(name, data));
        return null;
    }
}
