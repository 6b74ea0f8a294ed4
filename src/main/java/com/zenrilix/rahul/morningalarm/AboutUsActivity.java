/*
 * Shows an about screen filled from the Firebase Realtime Database: a text block read from
 * AboutUs/AdditionalInfo and two developer cards read from AboutUs/developers. onCreate sets up
 * the toolbar, the progress dialog, the two references and the views, shows the dialog, and then
 * calls getAboutUsData. That method starts two one-time reads whose callbacks write straight into
 * the views. Only the AdditionalInfo callbacks dismiss the dialog, whether that read succeeds or
 * fails.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AboutUsActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private ProgressDialog mProgressDialog;
    private FirebaseDatabase db;
    private DatabaseReference additionalData , developerData;
    private TextView aboutUsTxt , firstName , secondName;
    private ImageView firstImg , secondImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        mToolbar = findViewById(R.id.about_us_activity_app_bar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns the toolbar set just above, so the up arrow and the title
        // apply to it.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("About Us");

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("loading...");

        db = FirebaseDatabase.getInstance();
        // Both references sit under the same AboutUs node; each is read once and is not kept as a
        // live listener.
        additionalData = db.getReference("AboutUs").child("AdditionalInfo");
        developerData = db.getReference("AboutUs").child("developers");

        aboutUsTxt = findViewById(R.id.about_us_activity_addition_info_txt);
        firstImg = findViewById(R.id.about_us_activity_first_developer_img);
        firstName = findViewById(R.id.about_us_activity_first_developer_name);
        secondImg = findViewById(R.id.about_us_activity_second_developer_img);
        secondName = findViewById(R.id.about_us_activity_second_developer_name);

        // The dialog is shown before the reads start, so it covers the time until the
        // AdditionalInfo read returns.
        mProgressDialog.show();
        getAboutUsData();

    }

    private void getAboutUsData(){
        additionalData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Whatever value is stored at AdditionalInfo is shown through its toString.
                aboutUsTxt.setText(dataSnapshot.getValue().toString());
                mProgressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mProgressDialog.dismiss();
                Toast.makeText(AboutUsActivity.this,databaseError.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });

        developerData.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // The developer with child key "01" supplies an image string, which Glide loads
                // into the first image view, and a name for the first text view.
                Glide.with(AboutUsActivity.this).load(dataSnapshot.child("01")
                        .child("image")
                        .getValue()
                        .toString())
                        .into(firstImg);

                firstName.setText(dataSnapshot.child("01")
                        .child("name")
                        .getValue()
                        .toString());

                // The developer with key "02" fills the second image and name the same way.
                Glide.with(AboutUsActivity.this).load(dataSnapshot.child("02")
                        .child("image")
                        .getValue()
                        .toString())
                        .into(secondImg);

                secondName.setText(dataSnapshot.child("02")
                .child("name")
                .getValue()
                .toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
