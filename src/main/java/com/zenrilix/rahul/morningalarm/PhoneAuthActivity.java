/*
 * Signs a user in with an Indian phone number and an SMS code, then sends them to the home screen
 * or to sign-up. One button drives both stages. While btnType is 0 it requests a code through
 * sendVerificationCode, and the onCodeSent callback switches it to 1, so the next tap builds a
 * credential from the typed code. Both typed codes and automatic verification end in
 * signInWithPhoneAuthCredential. That method checks whether a "Users" record exists for the new
 * uid to choose the next screen.
 */
package com.zenrilix.rahul.morningalarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.concurrent.TimeUnit;

public class PhoneAuthActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private FirebaseDatabase db;
    private LinearLayout phoneLayout,verifyLayout;
    private EditText phone,code;
    private ProgressBar phoneBar,codeBar;
    private Button sndBtn;
    private DatabaseReference userData;
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    private PopupWindow mPopupWindow;
    private String mVerificationId;
    /**
     * 0 while the button sends a code, 1 once onCodeSent has stored a verification id. The verify
     * branch relies on mVerificationId being set by then.
     */
    private int btnType=0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_auth);
        mAuth=FirebaseAuth.getInstance();
        db=FirebaseDatabase.getInstance();
        phoneLayout =findViewById(R.id.phoneAuth_phone_ll);
        verifyLayout=findViewById(R.id.phoneAuth_verify_ll);
        phone=findViewById(R.id.phoneAuth_phone_number);
        code=findViewById(R.id.phoneAuth_verify_code);
        phoneBar=findViewById(R.id.phoneAuth_phone_progreesBar);
        codeBar=findViewById(R.id.phoneAuth_verify_progressBar);
        sndBtn=findViewById(R.id.phoneAuth_send_btn);

        sndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Phone input and the button are locked while a code request is pending.
                // onVerificationFailed or onCodeSent unlocks them.
                if(btnType==0){
                    phoneBar.setVisibility(View.VISIBLE);
                    phone.setEnabled(false);
                    sndBtn.setEnabled(false);
                    String phoneNumber=phone.getText().toString();
                    sendVerificationCode(phoneNumber);
                }
                else{
                    if(TextUtils.isEmpty(code.getText().toString())){
                        code.setError("Enter Verification Code!!!");
                    }else{
                        sndBtn.setEnabled(false);
                        codeBar.setVisibility(View.VISIBLE);
                        // Pairs the id from onCodeSent with the typed code. The code is checked
                        // only on sign-in, not here.
                        PhoneAuthCredential credential=PhoneAuthProvider.getCredential(mVerificationId,code.getText().toString());
                        signInWithPhoneAuthCredential(credential);
                    }

                }
            }
        });

        // Assigned in onCreate before any click can reach sendVerificationCode, which passes this
        // object to the verification request.
        mCallbacks=new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            @Override
            public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                // Fires when the platform verifies the number without manual code entry, so
                // sign-in runs without a button tap.
                signInWithPhoneAuthCredential(phoneAuthCredential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // Each failure type gets its own message. All of them restore the phone entry
                // stage so the user can retry.
                if(e instanceof FirebaseAuthInvalidCredentialsException){
                    Toast.makeText(PhoneAuthActivity.this,"Invalid Phone Number...",Toast.LENGTH_SHORT).show();
                }else if(e instanceof FirebaseTooManyRequestsException){
                    Toast.makeText(PhoneAuthActivity.this,"Quota exceeded...",Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(PhoneAuthActivity.this,"Error:-"+e,Toast.LENGTH_SHORT).show();
                }
                phoneBar.setVisibility(View.INVISIBLE);
                phone.setEnabled(true);
                sndBtn.setEnabled(true);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                // Keeps the verification id for building credentials and moves the button into
                // verify mode.
                mVerificationId=verificationId;
                mResendToken=forceResendingToken;
                btnType=1;
                phoneBar.setVisibility(View.INVISIBLE);
                verifyLayout.setVisibility(View.VISIBLE);
                sndBtn.setText("Verify Code");
                sndBtn.setEnabled(true);
            }
        };
    }
    /**
     * Signs in with the credential. On success it reads Users/<uid> once, and on failure it
     * re-enables the verify button for another attempt.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential).
                addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // existing users go home, new users go to sign-up
                            userData=db.getReference("Users").child(mAuth.getCurrentUser().getUid());
                            // A single read is enough because the screen is finished as soon as
                            // the user is routed.
                            userData.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists()){
                                        startActivity(new Intent(PhoneAuthActivity.this,HomeActivity.class));
                                        finish();
                                    }else
                                    {
                                        startActivity(new Intent(PhoneAuthActivity.this, SignUpActivity.class));
                                        finish();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(PhoneAuthActivity.this,databaseError.getMessage(),Toast.LENGTH_SHORT).show();
                                    codeBar.setVisibility(View.INVISIBLE);
                                    sndBtn.setEnabled(true);
                                }
                            });
                        } else {
                            // An invalid-credentials failure here means the typed code did not
                            // match.
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {

                                Toast.makeText(PhoneAuthActivity.this,"Wrong Verificatio Code...",Toast.LENGTH_SHORT).show();
                                codeBar.setVisibility(View.INVISIBLE);
                                sndBtn.setEnabled(true);

                            }else{
                                Toast.makeText(PhoneAuthActivity.this,"Error:-"+task.getException(),Toast.LENGTH_SHORT).show();
                                codeBar.setVisibility(View.INVISIBLE);
                                sndBtn.setEnabled(true);
                            }
                        }
                    }
                });
    }

    /**
     * The entered digits are prefixed with "+91", so the user types the number without a country
     * code. The request times out after 60 seconds, and its callbacks are tied to this activity.
     */
    private void sendVerificationCode(String number) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                "+91"+number,
                60,
                TimeUnit.SECONDS,
                PhoneAuthActivity.this,
                mCallbacks);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    /**
     * Declared after the methods but filled in onCreate, which is the only place it is assigned.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
}
