package com.google.firebase.iid;

import java.util.UUID;

/** Plain stand-in for Firebase Instance ID (stubs/): one random token for the install. */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
