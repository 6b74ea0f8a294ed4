package com.google.firebase.auth;

/** Plain stand-in for a Firebase phone credential (stubs/): a verification id and the code typed. */
public class PhoneAuthCredential extends AuthCredential {

    final String verificationId, code;

    PhoneAuthCredential(String verificationId, String code) {
        super(null, null);
        this.verificationId = verificationId;
        this.code = code;
    }
}
