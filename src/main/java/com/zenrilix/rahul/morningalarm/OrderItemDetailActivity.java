/*
 * Shows one order's items and delivery address. It reads the "orderId" extra to point at that
 * order under "Order" and lists the order's "items" children with a live adapter. For each row it
 * does a one-shot lookup of the item's name and image under "Items" by its itemId. The address
 * child is read once and formatted into a text block. onStart and onStop start and stop the
 * adapter built in onCreate.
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenrilix.rahul.morningalarm.Model.Address;
import com.zenrilix.rahul.morningalarm.Model.OrderItemDetail;
import com.zenrilix.rahul.morningalarm.ViewHolder.OrderItemDetailViewHolder;

public class OrderItemDetailActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView itemList;
    /**
     * orderDetailData points at the one order being shown; itemData is the root of the item
     * catalog used for names and images.
     */
    private DatabaseReference orderDetailData,itemData;
    FirebaseRecyclerAdapter<OrderItemDetail,OrderItemDetailViewHolder> itemListAdapter;
    RecyclerView.LayoutManager layoutManager;
    ProgressDialog mProgressDialog;
    private TextView addressTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_item_detail);

        mToolbar = findViewById(R.id.order_detail_activity_appBar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("Order Details");

        addressTxt = findViewById(R.id.order_activity_detail_address);
        itemList = findViewById(R.id.order_detail_activity_item_list);
        itemList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        itemList.setLayoutManager(layoutManager);
        // Turned off so the list does not scroll separately from the rest of the screen.
        itemList.setNestedScrollingEnabled(false);
        mProgressDialog = new ProgressDialog(this);

        // Expects the "orderId" extra that OrderActivity puts on its intent; it names the child
        // under "Order".
        orderDetailData = FirebaseDatabase.getInstance().getReference("Order").child(getIntent().getStringExtra("orderId"));
        itemData = FirebaseDatabase.getInstance().getReference("Items");

        getOrderDetail();
    }

    /**
     * Builds the item adapter and starts the one-time address read; must run before onStart, which
     * calls startListening on the adapter.
     */
    private void getOrderDetail()
    {
        mProgressDialog.setMessage("loading");
        mProgressDialog.show();

        // Each child of the order's "items" node maps to one OrderItemDetail row.
        FirebaseRecyclerOptions<OrderItemDetail> options = new FirebaseRecyclerOptions.Builder<OrderItemDetail>()
                .setQuery(orderDetailData.child("items"),OrderItemDetail.class)
                .build();

        itemListAdapter = new FirebaseRecyclerAdapter<OrderItemDetail, OrderItemDetailViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull final OrderItemDetailViewHolder holder, int position, @NonNull OrderItemDetail model) {

                // Quantity and price come from the order itself; only name and image come from
                // this separate catalog read, one per bind.
                itemData.child(model.getItemId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // An item since removed from the catalog keeps an empty name and image.
                        if(dataSnapshot.exists()) {
                            // When the node exists, its name and image children are expected to be
                            // present too.
                            holder.item_name.setText(dataSnapshot.child("name").getValue().toString());
                            Glide.with(OrderItemDetailActivity.this).load(dataSnapshot.child("image").getValue().toString()).into(holder.item_image);
                        }
                        // Dismissed after the first lookup returns, whether or not the item was
                        // found.
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mProgressDialog.dismiss();
                        Toast.makeText(OrderItemDetailActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Set right away, before the catalog lookup returns.
                holder.item_quantity.setText("Items: "+model.getQuantity());
                holder.item_price.setText("Price: \u20b9"+model.getPrice());
            }

            @NonNull
            @Override
            public OrderItemDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(OrderItemDetailActivity.this).inflate(R.layout.order_item_detail_layout,parent,false);
                return new OrderItemDetailViewHolder(v);
            }
        };
        itemListAdapter.notifyDataSetChanged();
        itemList.setAdapter(itemListAdapter);

        // Read once, so later address changes do not update the screen.
        orderDetailData.child("address").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Address address = dataSnapshot.getValue(Address.class);
                StringBuilder addressBuilder = new StringBuilder();
                // Each line is a label, a tab and the value, ending in a newline; first and last
                // name share one line, separated by a tab.
                addressBuilder.append("Name : \t"+address.getFirstName()+"\t"+address.getLastName()+"\n")
                        .append("Phone : \t"+address.getMobileNumber()+"\n")
                        .append("House No. : \t"+address.getHouseNo()+"\n")
                        .append("Area : \t"+address.getColonyOrArea()+"\n")
                        .append("City : \t"+address.getCity()+"\n")
                        .append("Pincode : \t"+address.getPincode()+"\n");
                // StringBuilder is a CharSequence, so it can be passed to setText directly.
                addressTxt.setText(addressBuilder);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts loading item rows for the order.
        itemListAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the adapter's listener while the activity is not visible.
        itemListAdapter.stopListening();
    }
}
