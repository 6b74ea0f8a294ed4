/*
 * Expects a user who is already signed in. The button checks the three fields, then links an email
 * and password credential to the current account. Only after the link succeeds does it write the
 * name and email under Users/<uid>. The progress dialog covers both network steps and is dismissed
 * on the first failure or when the save completes. On success it moves to HomeActivity and closes
 * this screen.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * Completes a new phone sign-in: the name is stored at Users/<uid>, and the email and password are
 * joined to the phone account so that they sign in to it from LoginActivity.
 */
public class SignUpActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private EditText nameEdt, emailEdt, passwordEdt;
    private Button signUpBtn;
    private ProgressDialog mProgressDialog;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);

        mToolbar = findViewById(R.id.sign_up_activity_app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Sign Up");

        mAuth = FirebaseAuth.getInstance();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("signing up...");

        nameEdt = findViewById(R.id.sign_up_name_edt);
        emailEdt = findViewById(R.id.sign_up_email_edt);
        passwordEdt = findViewById(R.id.sign_up_password_edt);
        signUpBtn = findViewById(R.id.sign_up_btn);

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String name = nameEdt.getText().toString();
                final String email = emailEdt.getText().toString();
                String password = passwordEdt.getText().toString();
                // Fields are checked in order, and only the first empty one gets an error. isEmpty
                // does not trim, so a value made only of spaces passes.
                if (TextUtils.isEmpty(name)) {
                    nameEdt.setError("Enter your name!!!");
                } else if (TextUtils.isEmpty(email)) {
                    emailEdt.setError("Enter email address!!!");
                } else if (TextUtils.isEmpty(password)) {
                    passwordEdt.setError("Enter password!!!");
                } else {
                    mProgressDialog.show();
                    // getCurrentUser must be non-null here. Linking adds email sign-in to the same
                    // uid rather than creating a new account. A rejected credential lands in the
                    // else branch below.
                    mAuth.getCurrentUser().linkWithCredential(EmailAuthProvider.getCredential(email, password))
                            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        saveUser(name, email);
                                    } else {
                                        // On success the dialog stays up until saveUser finishes.
                                        mProgressDialog.dismiss();
                                        // The toast shows the message of the exception that made
                                        // the link fail.
                                        Toast.makeText(SignUpActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * updateChildren writes only name and email, so any other fields under Users/<uid> stay as
     * they are.
     */
    private void saveUser(String name, String email) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("email", email);
        FirebaseDatabase.getInstance().getReference("Users").child(mAuth.getCurrentUser().getUid()).updateChildren(user)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mProgressDialog.dismiss();
                        if (task.isSuccessful()) {
                            startActivity(new Intent(SignUpActivity.this, HomeActivity.class));
                            // finish takes sign-up off the back stack, so Back from Home does not
                            // return here.
                            finish();
                        } else {
                            Toast.makeText(SignUpActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
