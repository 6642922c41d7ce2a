/*
 * Stand-in for Firebase Instance ID, which is not served here: the app instance's token, made once
 * per process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * A new token is made each process, while the real token persists across restarts.
     */
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The current token. */
    public String getToken() {
        return token;
    }
}
