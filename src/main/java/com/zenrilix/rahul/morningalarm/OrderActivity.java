/*
 * Lists the signed-in user's orders from the "Order" node and lets the user cancel an order or
 * open its details. onCreate sets up the toolbar, list and a loading dialog, then calls
 * getOrderList. getOrderList runs a one-shot query to toggle the empty-list text and builds a live
 * adapter over the same userId query. The loading dialog closes on the first row bind, on an empty
 * result or on a query error. Cancelling writes a reason and then status "4" to the order's node,
 * and tapping a row opens OrderItemDetailActivity with the order key as "orderId".
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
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
import com.zenrilix.rahul.morningalarm.Common.Common;
import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.Model.Order;
import com.zenrilix.rahul.morningalarm.ViewHolder.OrderViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView orderList;
    private LinearLayoutManager layoutManager;

    /**
     * Root of all orders; its children are keyed by order key, and both the queries and the cancel
     * writes go through it.
     */
    DatabaseReference orderData;

    FirebaseAuth mAuth;
    FirebaseDatabase database;
    ProgressDialog mProgressDialog;
    /**
     * Built in getOrderList; also read inside row callbacks to turn an adapter position into the
     * order's database key.
     */
    FirebaseRecyclerAdapter<Order,OrderViewHolder> orderListAdapter;

    private TextView emptyOrderTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        mToolbar = findViewById(R.id.order_activity__app_bar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The Toolbar was installed just above, so getSupportActionBar returns it here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);

        mAuth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        orderData = database.getReference("Order");

        emptyOrderTxt = findViewById(R.id.order_id_empty_order_txt);
        orderList = findViewById(R.id.order_activity_order_list);
        orderList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        orderList.setLayoutManager(layoutManager);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("loading...");
        // Shown before any query runs; only the callbacks in getOrderList dismiss it.
        mProgressDialog.show();

        // Must run in onCreate, because onStart calls startListening on the adapter this creates.
        getOrderList();
    }

    /**
     * Issues two reads over one query: a single-value read that decides whether the empty-orders
     * text shows, and a live adapter that fills the rows.
     */
    private void getOrderList()
    {
        // Expects a signed-in user: only orders whose userId child equals this uid are matched.
        orderData.orderByChild("userId").equalTo(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // With no matching orders no row ever binds, so the dialog has to be dismissed
                // here instead of in onBindViewHolder.
                if(!dataSnapshot.exists())
                {
                    mProgressDialog.dismiss();
                    emptyOrderTxt.setVisibility(View.VISIBLE);
                }
                else
                    emptyOrderTxt.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // A failed or denied read still closes the loading dialog and shows the database
                // error text.
                mProgressDialog.dismiss();
                Toast.makeText(OrderActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Same filter as the single-value read, so the empty text and the list agree on which
        // orders exist.
        FirebaseRecyclerOptions<Order> options = new FirebaseRecyclerOptions.Builder<Order>()
                .setQuery(orderData.orderByChild("userId").equalTo(mAuth.getCurrentUser().getUid()),Order.class)
                .build();

        orderListAdapter = new FirebaseRecyclerAdapter<Order, OrderViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull OrderViewHolder holder, final int position, @NonNull final Order model) {
                // The row's database key, not its list position, is shown as the order id after
                // the fixed prefix.
                holder.order_id.setText("Order Id : #ODD2018"+orderListAdapter.getRef(position).getKey());
                holder.order_status.setText("Status: "+ Common.convertCodeToStatus(model.getStatus()));
                holder.order_quantity.setText("Items: "+model.getQuantity());
                holder.order_price.setText("Price: \u20b9" +model.getPrice());
                // getTime is treated as epoch milliseconds; the pattern prints weekday, two-digit
                // day, short month and four-digit year.
                Date date = new Date(model.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM yyyy");
                holder.order_date.setText(sdf.format(date));
                // Delivered or cancelled orders can't be cancelled
                if(model.getStatus().equals("3"))
                    holder.order_cancel.setVisibility(View.INVISIBLE);
                else if(model.getStatus().equals("4"))
                    holder.order_cancel.setVisibility(View.INVISIBLE);
                else
                    holder.order_cancel.setVisibility(View.VISIBLE);

                // The confirm listener looks up the order's key by the row's current position in the
                // adapter.
                holder.order_cancel.setOnClickListener(new View.OnClickListener() {
                    // Opens a confirmation dialog whose layout carries a text field for the cancel
                    // reason.
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(OrderActivity.this);
                        View layout = getLayoutInflater().inflate(R.layout.order_activity_order_cancel_confirm_layout,null);
                        // Not cancelable, so only the Yes or No button closes it.
                        dialog.setCancelable(false);
                        final EditText reason = layout.findViewById(R.id.order_activity_order_cancel_confirm_layout_reason_txt);
                        dialog.setView(layout);
                        dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An empty reason writes nothing and only shows a toast.
                                if(!TextUtils.isEmpty(reason.getText().toString())) {

                                    // The reason is written first; status changes only if that
                                    // write succeeds, so a failed reason write leaves the order as
                                    // it was. getAdapterPosition is used instead of the bound
                                    // position because rows may have moved since binding.
                                    orderData.child(orderListAdapter.getRef(holder.getAdapterPosition()).getKey()).child("reason").setValue(reason.getText().toString())
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if (task.isSuccessful()) {
                                                        // "4" is one of the two status values that hide the
                                                        // cancel button on bind, so a later rebind keeps it
                                                        // hidden.
                                                        orderData.child(orderListAdapter.getRef(holder.getAdapterPosition()).getKey()).child("status").setValue("4")
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {
                                                                            // Hidden at once so the user sees the change without
                                                                            // waiting for a rebind.
                                                                            holder.order_cancel.setVisibility(View.INVISIBLE);
                                                                            Toast.makeText(OrderActivity.this, "Your Order #" + orderListAdapter.getRef(holder.getAdapterPosition()).getKey() + "has been cancelled", Toast.LENGTH_SHORT).show();
                                                                            dialog.dismiss();
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                }
                                            });
                                }
                                else {
                                    Toast.makeText(OrderActivity.this, "Reason Required!!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                });

                // Runs on every bind; the first bound row closes the loading dialog.
                mProgressDialog.dismiss();
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        Intent intent = new Intent(OrderActivity.this,OrderItemDetailActivity.class);
                        // The key goes out as "orderId", which OrderItemDetailActivity reads to
                        // find this order's node.
                        intent.putExtra("orderId",orderListAdapter.getRef(position).getKey());
                        startActivity(intent);
                    }
                });
            }

            @NonNull
            @Override
            public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView adds the row view itself.
                View v= LayoutInflater.from(OrderActivity.this).inflate(R.layout.order_list_layout,parent,false);
                return new OrderViewHolder(v);
            }
        };

        orderListAdapter.notifyDataSetChanged();
        // Rows appear only after startListening in onStart.
        orderList.setAdapter(orderListAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts receiving query results and live updates for the list.
        orderListAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the database listener while the activity is not visible.
        orderListAdapter.stopListening();
    }
}
