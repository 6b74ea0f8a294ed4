package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** Plain stand-in for Firebase's bad-credential error (stubs/). */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
