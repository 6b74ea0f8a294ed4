/*
 * Lets the user sign in with email and password, reset a forgotten password by email, skip ahead
 * to HomeActivity, or go to PhoneAuthActivity. After a successful sign-in the device's messaging
 * token is written under Users/<uid>/token, and only once that write succeeds does the screen open
 * HomeActivity and finish. The reset and sign-in flows share one progress dialog: each sets its
 * own message before showing it, and each completion branch dismisses it. When either Firebase
 * task fails, a toast shows the task's exception message.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private EditText emailEdt,passwordEdt;
    private Button loginBtn;
    private TextView registerBtn,forgotBtn,skipTxt,loginWithPhoneTxt;
    private ProgressDialog mProgressDialog;
    private FirebaseAuth mAuth;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth=FirebaseAuth.getInstance();

        emailEdt=findViewById(R.id.login_email_edt);
        passwordEdt=findViewById(R.id.login_password_edt);
        loginBtn=findViewById(R.id.login_login_btn);
        registerBtn=findViewById(R.id.login_register_txt);
        forgotBtn=findViewById(R.id.login_forgot_password);
        skipTxt=findViewById(R.id.login_activity_skip_txt);
        loginWithPhoneTxt=findViewById(R.id.login_activity_lohin_with_phone_btn);


        SpannableString skipText=new SpannableString("SKIP");
        // Underlines the whole label: the span runs from index 0 to the text length, with no
        // flags.
        skipText.setSpan(new UnderlineSpan(),0,skipText.length(),0);
        skipTxt.setText(skipText);

        SpannableString loginText=new SpannableString("LOGIN WITH PHONE");
        loginText.setSpan(new UnderlineSpan(),0,loginText.length(),0);
        loginWithPhoneTxt.setText(loginText);
        loginWithPhoneTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this,PhoneAuthActivity.class));
            }
        });

        mProgressDialog=new ProgressDialog(this);

        skipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this,HomeActivity.class));
                // finish takes login off the back stack, so Back from Home does not return here.
                finish();
            }
        });
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Registration goes through the same phone screen as LOGIN WITH PHONE, and this
              // activity stays beneath it, unlike Skip.
              startActivity(new Intent(LoginActivity.this,PhoneAuthActivity.class));
            }
        });
        forgotBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The message is set here because the dialog is shared with sign-in, which sets
                // its own.
                mProgressDialog.setMessage("sending email...");
                AlertDialog.Builder reset_alert=new AlertDialog.Builder(LoginActivity.this);
                reset_alert.setTitle("Reset Password");
                // Reuses the profile name-edit layout as a one-field email input; the root is null
                // because the alert supplies the parent.
                View v=getLayoutInflater().inflate(R.layout.profile_edt_name_layout,null);
                reset_alert.setView(v);
                final EditText editText=v.findViewById(R.id.profile_edt_name_layout_edt_btn);
                editText.setHint("Enter Email Address...");
                reset_alert.setPositiveButton("Send Reset link", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                       // An empty address only shows a toast; no email is sent.
                       if(TextUtils.isEmpty(editText.getText().toString()))
                           Toast.makeText(LoginActivity.this,"Please enter email address!!!",Toast.LENGTH_SHORT).show();
                        else{
                           mProgressDialog.show();
                           // Firebase sends the reset link to the typed address, and the result
                           // arrives later in onComplete.
                           mAuth.sendPasswordResetEmail(editText.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                               @Override
                               public void onComplete(@NonNull Task<Void> task) {
                                 if(task.isSuccessful()){
                                     mProgressDialog.dismiss();
                                     // The reset alert already closed with the click.
                                     dialog.dismiss();
                                     Toast.makeText(LoginActivity.this,"Reset password link has been send to your email address!!!",Toast.LENGTH_SHORT).show();
                                 }
                                 else{
                                     mProgressDialog.dismiss();
                                     // On failure the reset alert is already gone, so only the
                                     // progress dialog needs closing before the error toast.
                                     Toast.makeText(LoginActivity.this,task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                                 }

                               }
                           });
                        }
                    }
                });
                reset_alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                reset_alert.show();
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               // Both fields must be non-empty; otherwise the click does nothing and shows no
               // message.
               if(!TextUtils.isEmpty(emailEdt.getText().toString()) && !TextUtils.isEmpty(passwordEdt.getText().toString())){
                   mProgressDialog.setMessage("sign in...");
                   mProgressDialog.show();
                   mAuth.signInWithEmailAndPassword(emailEdt.getText().toString(),passwordEdt.getText().toString()).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                       @Override
                       public void onComplete(@NonNull Task<AuthResult> task) {
                           if(task.isSuccessful()){
                               FirebaseDatabase db=FirebaseDatabase.getInstance();
                               DatabaseReference data=db.getReference("Users");
                               // updateChildren with a one-key map changes only token and leaves
                               // the user's other fields under Users/<uid> as they are.
                               Map<String, Object> taskMap = new HashMap<String, Object>();
                               // The token is the one FirebaseInstanceId holds for this app
                               // instance at sign-in time.
                               taskMap.put("token", FirebaseInstanceId.getInstance().getToken());
                               data.child(mAuth.getCurrentUser().getUid()).updateChildren(taskMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                   @Override
                                   public void onComplete(@NonNull Task<Void> task) {
                                       if(task.isSuccessful()) {
                                           mProgressDialog.dismiss();
                                           // Home opens only after the token write succeeds; if
                                           // the write fails, the user is signed in but stays on
                                           // this screen with a toast.
                                           startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                           finish();
                                       }
                                       else{
                                           mProgressDialog.dismiss();
                                           Toast.makeText(LoginActivity.this,task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                                       }
                                   }
                               });
                           }
                           else{
                               // Reached when sign-in itself fails, before any token write.
                               mProgressDialog.dismiss();
                               Toast.makeText(LoginActivity.this,task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                           }
                       }
                   });
               }

            }
        });
    }
}
