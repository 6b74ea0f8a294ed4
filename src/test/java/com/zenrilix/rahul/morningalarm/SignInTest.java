/*
 * Robolectric tests that drive the sign-in screens through their views. Each test starts an
 * activity, types into its fields and taps its buttons. It then checks the latest toast, a field's
 * error, the user record read back under Users/, or the name of the activity opened next.
 */
package com.zenrilix.rahul.morningalarm;

import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static com.zenrilix.rahul.morningalarm.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void phoneSignInRefusesABadNumberAndAWrongCodeAndSendsANewUserToSignUp() {
        PhoneAuthActivity activity = start(PhoneAuthActivity.class);
        // A five-digit number is expected to be refused with a toast before any code is requested.
        type(activity, R.id.phoneAuth_phone_number, "12345");
        tap(activity, R.id.phoneAuth_send_btn);
        assertEquals("Invalid Phone Number...", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.phoneAuth_phone_number, "9876543210");
        tap(activity, R.id.phoneAuth_send_btn);
        String code = lastCode();
        // Types a code sure to differ from the one issued: if lastCode() gave 000000 the test
        // types 111111, otherwise 000000.
        type(activity, R.id.phoneAuth_verify_code, code.equals("000000") ? "111111" : "000000");
        // The same button is tapped again, so once a code has been sent the activity is expected
        // to treat the tap as submitting the typed code.
        tap(activity, R.id.phoneAuth_send_btn);
        assertEquals("Wrong Verificatio Code...", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.phoneAuth_verify_code, code);
        tap(activity, R.id.phoneAuth_send_btn);
        // With the right code, a number that has no user record yet must lead to SignUpActivity
        // rather than home.
        assertEquals("SignUpActivity", next(activity));
    }

    @Test
    public void signUpNeedsEveryFieldThenStoresTheUserAndGoesHome() {
        // A first sign-in of this number leads to SignUpActivity, which the test then starts
        // directly while that account is signed in.
        assertEquals("SignUpActivity", signIn("9876543210"));
        SignUpActivity activity = start(SignUpActivity.class);
        // Each tap, with one more field filled, checks that the next empty field gets an error, in
        // the order name, email, password.
        tap(activity, R.id.sign_up_btn);
        assertNotNull(((EditText) activity.findViewById(R.id.sign_up_name_edt)).getError());
        type(activity, R.id.sign_up_name_edt, "Asha");
        tap(activity, R.id.sign_up_btn);
        assertNotNull(((EditText) activity.findViewById(R.id.sign_up_email_edt)).getError());
        type(activity, R.id.sign_up_email_edt, "asha@example.com");
        tap(activity, R.id.sign_up_btn);
        assertNotNull(((EditText) activity.findViewById(R.id.sign_up_password_edt)).getError());
        type(activity, R.id.sign_up_password_edt, "secret1");
        tap(activity, R.id.sign_up_btn);

        // The record is read back under the signed-in account's uid, so sign-up must write to
        // Users/ followed by that uid.
        Map<?, ?> user = (Map<?, ?>) get("Users/" + uid());
        assertEquals("Asha", user.get("name"));
        assertEquals("asha@example.com", user.get("email"));
        assertEquals("HomeActivity", next(activity));
        // A known user now goes straight home.
        assertEquals("HomeActivity", signIn("9876543210"));
    }

    @Test
    public void emailSignInStoresTheTokenAndGoesHomeOrToastsTheError() {
        String uid = signUp("9000000001", "ravi@example.com", "pass123");
        LoginActivity activity = start(LoginActivity.class);
        tap(activity, R.id.login_login_btn);
        // With both fields empty, no activity may be opened.
        assertNull(next(activity));

        type(activity, R.id.login_email_edt, "ravi@example.com");
        type(activity, R.id.login_password_edt, "wrong");
        tap(activity, R.id.login_login_btn);
        assertNull(next(activity));
        assertEquals("The email address or the password is wrong.", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.login_password_edt, "pass123");
        tap(activity, R.id.login_login_btn);
        assertEquals("HomeActivity", next(activity));
        Map<?, ?> user = (Map<?, ?>) get("Users/" + uid);
        // Login must add a token while keeping the name written at sign-up, so it has to update
        // fields rather than replace the record.
        assertNotNull(user.get("token"));
        assertEquals("Asha", user.get("name"));
    }

    @Test
    public void passwordResetAsksForAnEmailAndSendsOnlyToAKnownOne() {
        signUp("9000000002", "meera@example.com", "pass123");
        LoginActivity activity = start(LoginActivity.class);
        tap(activity, R.id.login_forgot_password);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The email field is found by this id, so the reset dialog is expected to inflate the
        // layout that holds it.
        EditText email = (EditText) dialog.findViewById(R.id.profile_edt_name_layout_edt_btn);
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Please enter email address!!!", ShadowToast.getTextOfLatestToast());

        email.setText("nobody@example.com");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("There is no user record corresponding to this email address.", ShadowToast.getTextOfLatestToast());

        email.setText("meera@example.com");
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Reset password link has been send to your email address!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skipOpensHomeAndClosesLogin() {
        LoginActivity activity = start(LoginActivity.class);
        tap(activity, R.id.login_activity_skip_txt);
        assertEquals("HomeActivity", next(activity));
        // Skipping must also finish LoginActivity, so that going back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
