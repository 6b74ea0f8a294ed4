/*
 * Accounts and the signed-in user live only in memory and are recreated for each new application,
 * whereas Firebase keeps the signed-in user across restarts.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.MainThread;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Plain stand-in for Firebase Authentication (stubs/: sign-in services are not rebuilt). Accounts are
 * held in memory while the application runs: a phone number signs in with the code that
 * PhoneAuthProvider logs, and an email and password sign in once they are linked to an account.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;
    private static Object process;

    final Map<String, String[]> sentCodes = new HashMap<>();
    private final Map<String, String> uidByPhone = new HashMap<>();
    private final Map<String, String[]> accountByEmail = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null || process != MainThread.process()) {
            instance = new FirebaseAuth();
            process = MainThread.process();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accountByEmail.get(email);
        if (account == null || !account[1].equals(password)) {
            return MainThread.complete(null, new FirebaseAuthInvalidCredentialsException("The email address or the password is wrong."));
        }
        return signIn(account[0]);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        FirebaseException unknown = new FirebaseException("There is no user record corresponding to this email address.");
        return MainThread.complete(null, accountByEmail.containsKey(email) ? null : unknown);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Only phone credentials are accepted here: an email credential fails this cast with a
        // ClassCastException, while Firebase signs in with either kind.
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String[] sent = sentCodes.get(phone.verificationId);
        if (sent == null || !sent[1].equals(phone.code)) {
            return MainThread.complete(null, new FirebaseAuthInvalidCredentialsException("The verification code is wrong."));
        }
        if (!uidByPhone.containsKey(sent[0])) uidByPhone.put(sent[0], UUID.randomUUID().toString().replace("-", ""));
        return signIn(uidByPhone.get(sent[0]));
    }

    Task<AuthResult> link(String uid, AuthCredential credential) {
        if (accountByEmail.containsKey(credential.email)) {
            return MainThread.complete(null, new FirebaseException("The email address is already in use by another account."));
        }
        accountByEmail.put(credential.email, new String[]{uid, credential.password});
        return signIn(uid);
    }

    private Task<AuthResult> signIn(String uid) {
        currentUser = new FirebaseUser(this, uid);
        return MainThread.complete((AuthResult) new AuthResult() {
        }, null);
    }
}
