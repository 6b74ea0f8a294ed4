/*
 * Lets the signed-in user pick a saved delivery address, add a new one, and choose a delivery time
 * before moving on to PaymentActivity. Addresses live under the "address" node of Firebase
 * Realtime Database, filtered by the user's uid in the userId child, and a FirebaseRecyclerAdapter
 * built in getAddressList shows them. onCreate and onStart each run a one-time query and build the
 * adapter only when the user already has an address. Saving a new address first checks its pincode
 * against the "availability" node, then pushes it and attaches the list. Tapping a row offers
 * instant or custom delivery, and both paths pass the address key and a delivery-time string to
 * PaymentActivity and finish this activity.
 */
package com.zenrilix.rahul.morningalarm;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenrilix.rahul.morningalarm.Common.GPSTracker;
import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.Model.Address;
import com.zenrilix.rahul.morningalarm.ViewHolder.SelectAddressViewHolder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddress extends AppCompatActivity {
    private Toolbar mToolbar;
    Button newAddressBtn;
    ProgressDialog mProgressDialog;
    RecyclerView addressList;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Built by getAddressList and null until the user has at least one address or saves one. Each
     * rebuild and onStop stop its listening.
     */
    private FirebaseRecyclerAdapter<Address, SelectAddressViewHolder> adapter;
    /**
     * Points at the "address" node. Every read here filters it on the userId child with the
     * current user's uid.
     */
    private DatabaseReference addressData;
    /**
     * Points at the "availability" node, whose children each carry a "pincode" value that a new
     * address must match before it is saved.
     */
    private DatabaseReference availabilityData;
    /**
     * Kept as a field so the save and cancel listeners can still dismiss the popup after
     * addNewAddress has returned.
     */
    PopupWindow addNewAddressWindow;
    GPSTracker gps;
    boolean check_available=false;
    /**
     * Request code passed with the location permission request.
     */
    private static final int REQUEST_CODE_PERMISSION = 2;
    PopupWindow selectDeliveryTimeWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        mToolbar = findViewById(R.id.select_address_activity_appBar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("Select Address");

        addressData= FirebaseDatabase.getInstance().getReference("address");
        availabilityData= FirebaseDatabase.getInstance().getReference("availability");
        mProgressDialog = new ProgressDialog(this);
        newAddressBtn = findViewById(R.id.select_address_activity_addNewAddress);
        addressList = findViewById(R.id.select_address_activity_addressList);
        addressList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(layoutManager);
        newAddressBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewAddress();
            }
        });
        // The dialog stays up until the query below finds no address or fails, or until the
        // adapter binds its first row, where onBindViewHolder dismisses it.
        mProgressDialog.setMessage("loading");
        mProgressDialog.show();
        // getCurrentUser is dereferenced directly, so the activity expects a signed-in user. This
        // single read only decides whether to build the list. Live updates then come from the
        // adapter's own query.
        addressData.orderByChild("userId").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    getAddressList();
                    // The adapter shows no rows until startListening attaches its listener.
                    adapter.startListening();
                }
                else
                {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mProgressDialog.dismiss();
                Toast.makeText(SelectAddress.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Opens a full-screen popup holding the address form and wires its three buttons. All reading
     * and checking of the fields happens later, inside those listeners, which close over the final
     * field references taken here.
     */
    private void addNewAddress() {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.add_new_address_layout,findViewById(R.id.add_new_address_layout_popup_element));
            // The last argument makes the popup focusable, so its text fields can take keyboard
            // input.
            addNewAddressWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
            addNewAddressWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            addNewAddressWindow.update();
            final TextInputLayout lastName = layout.findViewById(R.id.add_new_address_layout_lastName);
            final TextInputLayout mobileNumber = layout.findViewById(R.id.add_new_address_layout_mobileNumber);
            final TextInputLayout houseNumber = layout.findViewById(R.id.add_new_address_layout_houseNumber);
            final TextInputLayout firstName = layout.findViewById(R.id.add_new_address_layout_firstName);
            final TextInputLayout area = layout.findViewById(R.id.add_new_address_layout_area);
            final TextInputLayout city = layout.findViewById(R.id.add_new_address_layout_city);
            final TextInputLayout pincode = layout.findViewById(R.id.add_new_address_layout_pincode);
            final TextInputLayout landmark = layout.findViewById(R.id.add_new_address_layout_landmark);
            Button currentLocationBtn = layout.findViewById(R.id.add_new_address_layout_current_location_btn);
            Button saveBtn = layout.findViewById(R.id.add_new_address_layout_saveBtn);
            Button cancelBtn = layout.findViewById(R.id.add_new_address_layout_cancelBtn);
            // Reset each time the popup opens and on each check. It is a field because the database
            // callback below cannot assign a local variable.
            check_available=false;
            // Fills the form from the device location. It leaves lastName, firstName and
            // mobileNumber untouched. The outer catch keeps any failure from escaping the click.
            View.OnClickListener currentLocationListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // request location permission if not granted yet
                        if (ActivityCompat.checkSelfPermission(SelectAddress.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                        {
                            // This click only requests the permission and fills nothing.
                            ActivityCompat.requestPermissions(SelectAddress.this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_PERMISSION);
                        }
                        else {
                            gps = new GPSTracker(SelectAddress.this);
                            if (gps.canGetLocation()) {

                                double latitude = gps.getLatitude();
                                double longitude = gps.getLongitude();

                                Geocoder geocoder = new Geocoder(SelectAddress.this);
                                List<android.location.Address> addresses = null;
                                try {
                                    // Asks for at most one match. Only the first result is used,
                                    // and if there is no match or the lookup throws, the fields
                                    // keep whatever the user typed.
                                    addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                    if (addresses != null && addresses.size() > 0) {
                                        city.getEditText().setText(addresses.get(0).getLocality());
                                        pincode.getEditText().setText(addresses.get(0).getPostalCode());
                                        area.getEditText().setText(addresses.get(0).getSubLocality());
                                        landmark.getEditText().setText(addresses.get(0).getFeatureName());
                                        houseNumber.getEditText().setText(addresses.get(0).getAddressLine(0));
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                            }
                            else {
                                // Shows the tracker's settings alert, then re-checks the same
                                // tracker at once. The fields are filled only if it now reports
                                // that it can get a location.
                                gps.showSettingsAlert();
                                if (gps.canGetLocation()) {

                                    double latitude = gps.getLatitude();
                                    double longitude = gps.getLongitude();
                                    Geocoder geocoder=new Geocoder(SelectAddress.this);
                                    List<android.location.Address> addresses=null;
                                    try {
                                        addresses = geocoder.getFromLocation(latitude, longitude, 1);
                                        if (addresses!=null && addresses.size()>0)
                                        {
                                            city.getEditText().setText(addresses.get(0).getLocality());
                                            pincode.getEditText().setText(addresses.get(0).getPostalCode());
                                            area.getEditText().setText(addresses.get(0).getSubLocality());
                                            landmark.getEditText().setText(addresses.get(0).getFeatureName());
                                            houseNumber.getEditText().setText(addresses.get(0).getAddressLine(0));
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            currentLocationBtn.setOnClickListener(currentLocationListener);
            // The checks run in order and stop at the first failure, so only one field shows an
            // error per tap. For example, an empty first name together with a bad phone number
            // flags only the name.
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(firstName.getEditText().getText().toString())){
                        firstName.setError("enter your name");
                    }
                    else if (TextUtils.isEmpty(mobileNumber.getEditText().getText()) || mobileNumber.getEditText().getText().length()!=10)
                    {
                        mobileNumber.setError("enter valid phone number");
                    }
                    else if (TextUtils.isEmpty(pincode.getEditText().getText().toString())){
                        pincode.setError("Enter pincode number");
                    }
                    else if (pincode.getEditText().getText().length()!=6)
                    {
                        pincode.setError("enter valid pincode");
                    }
                    else if (TextUtils.isEmpty(area.getEditText().getText().toString()))
                    {
                        area.setError("enter your area or colony");
                    }
                    else if (TextUtils.isEmpty(city.getEditText().getText().toString())){
                        city.setError("Required");
                    }
                    else if (TextUtils.isEmpty(houseNumber.getEditText().getText().toString())){
                        houseNumber.setError("Required");
                    }
                    else
                    {
                        // delivery is only possible to pincodes listed under "availability"
                        availabilityData.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                check_available=false;
                                // Scans every child and compares the exact strings. For example,
                                // an entered "123456" matches only a child whose pincode is stored
                                // as "123456", and surrounding spaces would make it fail.
                                for (DataSnapshot data : dataSnapshot.getChildren()) {
                                    if( data.child("pincode").getValue().toString().equals(pincode.getEditText().getText().toString())) {
                                        check_available=true;
                                    }
                                }
                                if(check_available)
                                {
                                    // The keys mirror the getters that onBindViewHolder reads back
                                    // through the Address model. userId is what the list query
                                    // filters on, so without it the new address would not appear
                                    // in the list.
                                    Map<String,String> newAddress = new HashMap<>();
                                    newAddress.put("firstName",firstName.getEditText().getText().toString());
                                    newAddress.put("lastName",lastName.getEditText().getText().toString());
                                    newAddress.put("mobileNumber",mobileNumber.getEditText().getText().toString());
                                    newAddress.put("houseNo",houseNumber.getEditText().getText().toString());
                                    newAddress.put("colonyOrArea",area.getEditText().getText().toString());
                                    newAddress.put("city",city.getEditText().getText().toString());
                                    newAddress.put("pincode",pincode.getEditText().getText().toString());
                                    newAddress.put("userId",FirebaseAuth.getInstance().getCurrentUser().getUid());

                                    mProgressDialog.setMessage("loading");
                                    mProgressDialog.show();
                                    // push creates a child with a unique key. That key is what a
                                    // row tap later sends to PaymentActivity as addressId.
                                    addressData.push().setValue(newAddress).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if(task.isSuccessful())
                                            {
                                                Toast.makeText(SelectAddress.this, "Added new address", Toast.LENGTH_SHORT).show();
                                                // A user who had no address at start has no adapter
                                                // yet, so the first successful save builds one here
                                                // before startListening is called on it.
                                                if (adapter == null) {
                                                    getAddressList();
                                                }
                                                adapter.startListening();
                                                addressList.setAdapter(adapter);
                                                // The popup closes only on success. On failure the
                                                // form stays open with its input intact for a retry.
                                                addNewAddressWindow.dismiss();
                                                mProgressDialog.dismiss();
                                            }
                                            else
                                            {
                                                mProgressDialog.dismiss();
                                                Toast.makeText(SelectAddress.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                }
                                else{
                                    mProgressDialog.dismiss();
                                    // The popup stays open, so the user can correct the pincode
                                    // and tap save again.
                                    pincode.setError("delivery is not avilable for this address");
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }

                }
            });
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the form without saving. Nothing typed is kept for the next time the
                    // popup opens.
                    addNewAddressWindow.dismiss();
                }
            });

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds an adapter over the current user's addresses and sets it on the RecyclerView. It does
     * not start listening, so every caller follows it with startListening.
     */
    private void getAddressList() {
        // The adapter built on an earlier start stops listening before it is replaced.
        if (adapter != null) adapter.stopListening();
        // Uses the same userId filter as the existence checks in onCreate and onStart, so the rows
        // shown match what those checks found.
        FirebaseRecyclerOptions<Address> options = new FirebaseRecyclerOptions.Builder<Address>().setQuery(addressData.orderByChild("userId").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()),Address.class).build();
        adapter = new FirebaseRecyclerAdapter<Address, SelectAddressViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull SelectAddressViewHolder holder, int position, @NonNull Address model) {
                holder.txtAddressname.setText(model.getFirstName()+" "+model.getLastName());
                // Each detail goes on its own tab-indented line. For example, a row for mobile
                // "9876543210" and city "Pune" shows "\t9876543210\n" and later "\tPune\n". A null
                // field would print as "null".
                StringBuilder sb = new StringBuilder();
                sb.append("\t"+model.getMobileNumber()+"\n");
                sb.append("\t"+model.getHouseNo()+"\n");
                sb.append("\t"+model.getColonyOrArea()+"\n");
                sb.append("\t"+model.getCity()+"\n");
                sb.append("\t"+model.getPincode()+"\n");

                holder.txtAddress.setText(sb);
                // Called on every bind. The first bind closes the loading dialog, and later binds
                // only repeat the call.
                mProgressDialog.dismiss();
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        // getRef returns the database reference of the row at that position. Its
                        // key is the push key created when the address was saved.
                        selectDeliveryTime(adapter.getRef(position).getKey());
                    }
                });
            }

            @NonNull
            @Override
            public SelectAddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(SelectAddress.this).inflate(R.layout.select_address_layout,parent,false);
                return new SelectAddressViewHolder(view);
            }
        };
        adapter.notifyDataSetChanged();
        // Rows appear only once the caller has called startListening on this adapter.
        addressList.setAdapter(adapter);


    }

    /**
     * Shows a full-screen popup with two choices for the chosen address key. Both choices end in
     * PaymentActivity with the same addressId extra and differ only in the deliveryTime extra.
     */
    private void selectDeliveryTime(final String key) {

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.select_delivery_time_layout,findViewById(R.id.select_delivery_time_layout_popup_window));
            selectDeliveryTimeWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
            selectDeliveryTimeWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
            TextView instant=layout.findViewById(R.id.select_delivery_time_layout_instant);
            TextView custom = layout.findViewById(R.id.select_delivery_time_layout_custom);
            instant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SelectAddress.this, PaymentActivity.class);
                    intent.putExtra("addressId",key);
                    // The literal "Instant" is the deliveryTime value for this choice, in place of
                    // the date-and-time string the custom path builds.
                    intent.putExtra("deliveryTime","Instant");
                    startActivity(intent);
                    // finish removes this screen, so pressing Back from the payment screen does
                    // not return here.
                    finish();
                }
            });
            custom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCustomDatePicker(key);
                }
            });
            }
        catch (Exception e)
        {
            e.printStackTrace();
        }



    }

    /**
     * Asks for a date in a dialog, then hands the day, the one-based month and the year on to the
     * time dialog together with the address key.
     */
    private void showCustomDatePicker(final String key) {
        View customDatePicker = getLayoutInflater().inflate(R.layout.select_delivery_time_custom_calender_layout,null,false);
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddress.this);
        builder.setView(customDatePicker);
        final DatePicker datePicker = customDatePicker.findViewById(R.id.select_delivery_time_custom_calender_layout_date_picker);
        // setMinDate takes epoch milliseconds; delivery can be no earlier than today.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancelling closes only this dialog. The delivery-time popup behind it stays
                // open.
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // DatePicker months are zero-based
                showCustomTimePicker(datePicker.getDayOfMonth(),datePicker.getMonth()+1,datePicker.getYear(),key);
            }
        });
        builder.show();
    }

    /**
     * Asks for a time of day and then builds the deliveryTime string from the date chosen earlier.
     * The result is day-month-year, two spaces, then hour:minute.
     */
    private void showCustomTimePicker(final int dayOfMonth, final int month, final int year,final String key) {
        View customTimePicker = getLayoutInflater().inflate(R.layout.select_delivery_time_custom_calender_time_layout,null,false);
        AlertDialog.Builder builder = new AlertDialog.Builder(SelectAddress.this);
        builder.setView(customTimePicker);
        final TimePicker timePicker = customTimePicker.findViewById(R.id.select_delivery_time_custom_calender_layout_time_picker);
        // The picker starts at 10:12 until the user changes it.
        timePicker.setCurrentMinute(12);
        timePicker.setCurrentHour(10);
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(SelectAddress.this, PaymentActivity.class);
                    intent.putExtra("addressId",key);
                    // getHour and getMinute exist only from API 23, so older devices use the older
                    // getCurrentHour and getCurrentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Hours and minutes are not zero-padded. For example, day 5 of month 3 in
                        // year y at 14:07 gives "5-3-y  14:7".
                        intent.putExtra("deliveryTime",dayOfMonth+"-"+month+"-"+year+"  "+timePicker.getHour()+":"+timePicker.getMinute());
                    }
                    else {
                        intent.putExtra("deliveryTime",dayOfMonth+"-"+month+"-"+year+"  "+timePicker.getCurrentHour()+":"+timePicker.getCurrentMinute());
                    }
                    startActivity(intent);
                    // As with instant delivery, finishing here removes this screen from the back
                    // stack.
                    finish();
            }
        });
        builder.show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the list is rebuilt after onStop has stopped
        // it. On first launch it runs right after the query in onCreate, and getAddressList stops
        // any earlier adapter before replacing it.
        addressData.orderByChild("userId").equalTo(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists())
                {
                    getAddressList();
                    adapter.startListening();
                }
                else
                {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mProgressDialog.dismiss();
                Toast.makeText(SelectAddress.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The null check covers users with no address, for whom no adapter was ever built.
        if (adapter != null) adapter.stopListening();
    }

    @Override
    public void onBackPressed() {
        // Uses the default handling, which finishes the activity.
        super.onBackPressed();
    }
}
