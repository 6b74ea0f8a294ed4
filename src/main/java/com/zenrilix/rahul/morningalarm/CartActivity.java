/*
 * Lists the signed-in user's cart entries, taken from the Cart node and filtered on userId, in a
 * RecyclerView backed by a FirebaseUI adapter. Each bound row reads its product from the Items
 * node by itemId to show its name, prices and image, and adds its line total to a running price.
 * Quantity changes and removals write to Cart and then subtract the old line total. totalPrice and
 * countedQuantity are shared by all these callbacks and are reset by the lifecycle methods. The
 * adapter listens from onStart, onRestart and onResume until onStop.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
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
import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.Model.Cart;
import com.zenrilix.rahul.morningalarm.Model.Items;
import com.zenrilix.rahul.morningalarm.ViewHolder.CartViewHolder;

import java.util.HashMap;
import java.util.Map;

public class CartActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView cartList;
    private TextView totalItemTxt , totalPriceTxt , noItemInCartTxt;
    private Button continueBtn;
    private CardView continueCardView;
    private ProgressDialog mProgressDialog;
    private RecyclerView.LayoutManager layoutManager;
    private FirebaseAuth mAuth;
    private FirebaseDatabase db;
    /**
     * cartData holds entries with userId, itemId and quantity; itemData holds products keyed by
     * item id.
     */
    private DatabaseReference cartData , itemData;
    private FirebaseRecyclerOptions<Cart> cartFirebaseRecyclerOptions;
    private FirebaseRecyclerAdapter<Cart,CartViewHolder>cartViewHolderFirebaseRecyclerAdapter;
    /**
     * Running total in whole rupees. Rows add their line total as they bind, and quantity changes
     * and removals subtract one. It is reset to 0 in onStart, onRestart and onResume, and onResume
     * binds the rows again to rebuild it.
     */
    private int totalPrice = 0;
    /** The quantity each item's line total was added with, so a row that binds again adds it once. */
    private Map<String,Integer> countedQuantity = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);

        mToolbar = findViewById(R.id.cart_activity_activity_app_bar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("Cart");

        mAuth = FirebaseAuth.getInstance();
        db = FirebaseDatabase.getInstance();
        cartData = db.getReference("Cart");
        itemData = db.getReference("Items");

        noItemInCartTxt = findViewById(R.id.cart_activity_no_item_in_cart_txt);
        totalItemTxt = findViewById(R.id.cart_total_item);
        totalPriceTxt = findViewById(R.id.cart_total_price);
        continueBtn = findViewById(R.id.cart_continue_btn);
        continueCardView = findViewById(R.id.cart_activity_cardview);

        cartList = findViewById(R.id.cart_activity_cart_list);
        cartList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        cartList.setLayoutManager(layoutManager);


        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("loading...");

        // The adapter must exist before onStart runs, because onStart calls startListening on it.
        getCartData();

        // The continue button opens SelectAddress without passing any extras.
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent selectAddressIntent = new Intent(CartActivity.this , SelectAddress.class);
                startActivity(selectAddressIntent);
            }
        });
    }

    private void getCartData(){
        mProgressDialog.show();

        // A separate one-time read of the same query decides only whether the continue card or the
        // empty-cart message is shown.
        cartData.orderByChild("userId")
                .equalTo(mAuth.getCurrentUser().getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // With no entries no row will bind, so the dialog has to be dismissed
                        // here.
                        if(!dataSnapshot.exists()){
                            mProgressDialog.dismiss();
                            continueCardView.setVisibility(View.GONE);
                            noItemInCartTxt.setVisibility(View.VISIBLE);
                        }else{
                            continueCardView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mProgressDialog.dismiss();
                        Toast.makeText(CartActivity.this, databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

        // The adapter uses the same userId query and updates its rows live once it is listening.
        cartFirebaseRecyclerOptions = new FirebaseRecyclerOptions.Builder<Cart>()
                .setQuery(cartData.orderByChild("userId")
                        .equalTo(mAuth.getCurrentUser().getUid()), Cart.class)
                .build();
        cartViewHolderFirebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Cart, CartViewHolder>(cartFirebaseRecyclerOptions) {
            @Override
            protected void onBindViewHolder(@NonNull final CartViewHolder holder, final int position, @NonNull final Cart model) {
                // The count is the number of cart entries, not the sum of quantities: entries with
                // quantities 3 and 1 show "Items: 2".
                totalItemTxt.setText("Items: " + String.valueOf(cartViewHolderFirebaseRecyclerAdapter.getItemCount()));
                holder.itemNumber.setNumber(String.valueOf(model.getQuantity()));

                // The first row to bind ends the loading state.
                mProgressDialog.dismiss();
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        Intent itemDetailIntent = new Intent(CartActivity.this , ItemDetailActivity.class);
                        itemDetailIntent.putExtra("itemId" , String.valueOf(model.getItemId()));
                        startActivity(itemDetailIntent);
                    }
                });

                // Every bind issues its own read of the item and adds this row's line total to
                // totalPrice, unless it was already added with this quantity.
                itemData.child(model.getItemId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Items items = dataSnapshot.getValue(Items.class);
                        // An item since removed from the catalog shows and counts nothing.
                        if(items == null) return;
                        holder.itemName.setText(items.getName());
                        holder.itemMrp.setText("₹"+String.valueOf(items.getMrp()));
                        holder.itemDiscount.setText(String.valueOf(items.getDiscount())+"%off");
                        holder.itemMrp.setPaintFlags(holder.itemMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // The discount is a whole percentage and the division is integer division:
                        // an MRP of 200 with 15% off gives 200 - 3000/100 = 170, and an MRP of 99
                        // with 15% off gives 99 - 1485/100 = 85.
                        int price = items.getMrp() - (items.getDiscount()*items.getMrp()/100);
                        holder.itemPrice.setText("₹"+String.valueOf(price));

                        // put returns the quantity the item was last counted with. On the first
                        // bind it is null, so the line total is added. A rebind with the same
                        // quantity adds nothing. After a change from 2 to 3, the stored 2 differs
                        // from 3, so the new line total is added.
                        Integer counted = countedQuantity.put(model.getItemId(), model.getQuantity());
                        if(counted == null || counted != model.getQuantity())
                            totalPrice = totalPrice + (items.getMrp()-(items.getDiscount()*items.getMrp()/100))*model.getQuantity();
                        totalPriceTxt.setText("Price: ₹"+String.valueOf(totalPrice));

                        Glide.with(CartActivity.this).load(items.getImage()).into(holder.itemImage);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

                // Writing the new quantity makes the adapter bind this row again, and that bind
                // adds the new line total. The success handler below subtracts the old one using
                // the model captured at this bind. At a price of 170, going from 2 to 3 subtracts
                // 340 and adds 510, a net change of +170.
                holder.itemNumber.setOnValueChangeListener(new ElegantNumberButton.OnValueChangeListener() {
                    @Override
                    public void onValueChange(ElegantNumberButton elegantNumberButton, int oldValue, int newValue) {

                        // The row's current position maps to the Cart child key. The new value
                        // is written to that entry's "quantity".
                        cartData.child(cartViewHolderFirebaseRecyclerAdapter.getRef(holder.getAdapterPosition()).getKey())
                                .child("quantity")
                                .setValue(newValue).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if(task.isSuccessful()){
                                    itemData.child(model.getItemId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            Items items = dataSnapshot.getValue(Items.class);

                                            if(items != null)
                                                totalPrice = totalPrice - (items.getMrp()-(items.getDiscount()*items.getMrp()/100))*model.getQuantity();
                                            totalPriceTxt.setText("Price: ₹"+String.valueOf(totalPrice));
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });
                                    // The toast appears once the write succeeds; the price read
                                    // above may still be pending.
                                    Toast.makeText(CartActivity.this, "Success", Toast.LENGTH_SHORT).show();
                                }else{
                                    // If the write fails, no read is issued and the total stays as
                                    // it was.
                                    Toast.makeText(CartActivity.this, task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                });
                holder.removeToCartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The whole Cart entry is deleted, whatever its quantity.
                        cartData.child(cartViewHolderFirebaseRecyclerAdapter.getRef(holder.getAdapterPosition()).getKey())
                                .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    itemData.child(model.getItemId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            Items items = dataSnapshot.getValue(Items.class);

                                            if(items != null)
                                                totalPrice = totalPrice - (items.getMrp()-(items.getDiscount()*items.getMrp()/100))*model.getQuantity();
                                            // Forgetting the counted quantity means that if the
                                            // item is bound again, its line total is added afresh.
                                            countedQuantity.remove(model.getItemId());
                                            totalPriceTxt.setText("Price: ₹"+String.valueOf(totalPrice));
                                            totalItemTxt.setText("Items: "+String.valueOf(cartViewHolderFirebaseRecyclerAdapter.getItemCount()));

                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                }
                            }
                        });
                    }
                });

            }

            @NonNull
            @Override
            public CartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // attachToRoot is false because the RecyclerView attaches the row view itself.
                View view = LayoutInflater.from(CartActivity.this).inflate(R.layout.cart_layout ,parent , false);
                return new CartViewHolder(view);
            }
        };

        cartViewHolderFirebaseRecyclerAdapter.notifyDataSetChanged();
        cartList.setAdapter(cartViewHolderFirebaseRecyclerAdapter);

    }

    @Override
    protected void onStart() {
        // The total is zeroed here but countedQuantity is kept; onResume, which follows, clears
        // both.
        super.onStart();
        cartViewHolderFirebaseRecyclerAdapter.startListening();
        totalPrice = 0;
    }

    @Override
    protected void onRestart() {
        // onRestart runs before onStart when the screen comes back from the stopped state.
        super.onRestart();
        cartViewHolderFirebaseRecyclerAdapter.startListening();
        totalPrice = 0;
    }

    /**
     * Runs on every resume, so the total is zeroed again each time the screen returns to the
     * foreground, and the rows bind again to rebuild it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cartViewHolderFirebaseRecyclerAdapter.startListening();
        totalPrice = 0;
        // With the map empty, every row that binds again adds its line total into the zeroed
        // total.
        countedQuantity.clear();
        // Forcing a rebind makes each visible row read its product again and rebuild the total.
        cartViewHolderFirebaseRecyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping detaches the adapter from the query; the total and the map are left as they are
        // until the next resume.
        cartViewHolderFirebaseRecyclerAdapter.stopListening();
    }
}
