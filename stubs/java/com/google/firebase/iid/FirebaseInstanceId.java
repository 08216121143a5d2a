/*
 * Stand-in for Firebase's FirebaseInstanceId (firebase-iid). The device token is made here once
 * per process, from a random UUID, and kept; no server is asked for it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private final String token;

    private FirebaseInstanceId() {
        token = UUID.randomUUID().toString().replace("-", "");
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
