package com.google.firebase.auth;

/** Plain stand-in for a Firebase sign-in credential (stubs/). */
public class AuthCredential {

    final String email, password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
