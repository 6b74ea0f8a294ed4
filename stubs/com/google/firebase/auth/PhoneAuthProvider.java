/*
 * The timeout, unit and activity are ignored, and onVerificationCompleted is never called.
 * Firebase calls it when a number is verified instantly or its SMS is read automatically.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.MainThread;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Plain stand-in for Firebase phone sign-in (stubs/). No SMS is sent: for a "+91" number of ten
 * digits a random six-digit code is written to the Android log under the tag below, and
 * onCodeSent is called; any other number fails as invalid.
 */
public class PhoneAuthProvider {

    public static final String LOG_TAG = "FirebaseAuthStandIn";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return new PhoneAuthProvider();
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        if (!phoneNumber.matches("\\+91[0-9]{10}")) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("The phone number is not valid."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        FirebaseAuth.getInstance().sentCodes.put(verificationId, new String[]{phoneNumber, code});
        Log.i(LOG_TAG, "verification code for " + phoneNumber + ": " + code);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
