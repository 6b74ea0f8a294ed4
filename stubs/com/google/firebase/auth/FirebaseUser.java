package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

/** Plain stand-in for a signed-in Firebase user (stubs/). */
public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Joins an email and password to this account, so that they sign in to it from then on. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(uid, credential);
    }
}
