package com.google.firebase.auth;

/** Plain stand-in for Firebase's email credential provider (stubs/). */
public class EmailAuthProvider {

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
