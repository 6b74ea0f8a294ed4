/*
 * Lists the signed-in user's notifications from Notification/<uid>, ordered by their date child
 * with the latest shown first. onCreate sets up the toolbar and a reversed linear list, then
 * getNotificationData builds a FirebaseRecyclerAdapter on that query; onStart and onStop start and
 * stop its listening. Each bound row shows the topic, the description and a formatted date, and
 * refreshes the toolbar title with the current item count.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenrilix.rahul.morningalarm.Model.Notification;
import com.zenrilix.rahul.morningalarm.ViewHolder.NotificationViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NotificationActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private FirebaseDatabase db;
    private DatabaseReference notificationData;
    private Toolbar mToolbar;
    private RecyclerView notificationList;
    private FirebaseRecyclerOptions<Notification> notificationOptions;
    private FirebaseRecyclerAdapter<Notification,NotificationViewHolder> notificationAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ProgressDialog mProgressDialog;
    private TextView empty_noti_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        mToolbar=findViewById(R.id.notification_activity_activity_app_bar);
        setSupportActionBar(mToolbar);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("Notifications");

        mAuth=FirebaseAuth.getInstance();
        db=FirebaseDatabase.getInstance();
        notificationData=db.getReference("Notification");

        notificationList=findViewById(R.id.notification_activity_notification_list);
        notificationList.setHasFixedSize(true);
        linearLayoutManager=new LinearLayoutManager(this);
        // The query sorts by date ascending, so a reversed layout shows the last, latest-dated
        // notification at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        notificationList.setLayoutManager(linearLayoutManager);
        mProgressDialog=new ProgressDialog(this);

        empty_noti_txt=findViewById(R.id.notification_activity_empty_notification_txt);

        getNotificationData();


    }
    int i=0;
    private void getNotificationData() {
        // getUid is called on the current user, so this screen expects a signed-in user;
        // orderByChild sorts the entries by their date value.
        notificationOptions=new FirebaseRecyclerOptions.Builder<Notification>().setQuery(notificationData.child(mAuth.getCurrentUser().getUid()).orderByChild("date"),Notification.class).build();
        notificationAdapter=new FirebaseRecyclerAdapter<Notification, NotificationViewHolder>(notificationOptions) {
            @Override
            protected void onBindViewHolder(@NonNull final NotificationViewHolder holder, final int position, @NonNull Notification model) {

                    holder.topic.setText(model.getTopic());
                    holder.desc.setText(model.getDesc());

                   // The count is refreshed on every bind, so it follows the adapter's current
                   // size, for example Notifications (3) for three entries.
                   getSupportActionBar().setTitle("Notifications" +" (" + notificationAdapter.getItemCount()+")");
                // The date value is read as milliseconds since the epoch.
                Date date=new Date(model.getDate());
                // The pattern gives weekday, two-digit day, short month, four-digit year, a
                // literal at, then 12-hour time with minutes and an AM/PM marker, in the default
                // locale; a new formatter is built on each bind.
                SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd MMM yyyy 'at' h:mm a");
                holder.date.setText(dateFormat.format(date));

            }

            @NonNull
            @Override
            public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v=LayoutInflater.from(NotificationActivity.this).inflate(R.layout.notification_list_layout,parent,false);
                return new NotificationViewHolder(v);
            }
        };
        notificationAdapter.notifyDataSetChanged();
        notificationList.setAdapter(notificationAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows load only between startListening here and stopListening in onStop.
        notificationAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        notificationAdapter.stopListening();
    }
}
