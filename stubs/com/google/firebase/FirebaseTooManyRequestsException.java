package com.google.firebase;

/** Stand-in for Firebase's quota exception (stubs/); nothing here raises it. */
public class FirebaseTooManyRequestsException extends FirebaseException {
    public FirebaseTooManyRequestsException(String message) {
        super(message);
    }
}
