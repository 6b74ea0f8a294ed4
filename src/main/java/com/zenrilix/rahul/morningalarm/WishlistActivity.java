/*
 * Binds a FirebaseUI adapter that takes each key under Wishlist/<uid> and shows the matching Items
 * record, priced the same way as the item screens. Removing an item deletes its key. Moving it
 * writes the cart entry first and deletes the wishlist key only after that write succeeds. The
 * adapter listens from onStart to onStop, so each deletion drops the row without a reload.
 */
package com.zenrilix.rahul.morningalarm;

import android.graphics.Paint;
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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenrilix.rahul.morningalarm.Common.Common;
import com.zenrilix.rahul.morningalarm.Model.Items;
import com.zenrilix.rahul.morningalarm.ViewHolder.WishlistViewHolder;

/**
 * Lists the items under Wishlist/<uid>. Each can be removed, or moved to the cart.
 */
public class WishlistActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView wishlistList;
    private FirebaseAuth mAuth;
    /**
     * Points at Wishlist/<uid>. The adapter's index and both row buttons use it.
     */
    private DatabaseReference wishlistData;
    private FirebaseRecyclerAdapter<Items, WishlistViewHolder> wishlistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wishlist);

        mToolbar = findViewById(R.id.wishlist_activity_app_bar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
        getSupportActionBar().setTitle("Wishlist");

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, and HomeActivity opens this screen only when getCurrentUser is
        // non-null.
        wishlistData = FirebaseDatabase.getInstance().getReference("Wishlist").child(mAuth.getCurrentUser().getUid());

        wishlistList = findViewById(R.id.wishlist_activity_wishlist_list);
        wishlistList.setLayoutManager(new LinearLayoutManager(this));

        // Only the keys under wishlistData are read from there. Each key is looked up as
        // Items/<key> to build the row.
        FirebaseRecyclerOptions<Items> options = new FirebaseRecyclerOptions.Builder<Items>()
                .setIndexedQuery(wishlistData, FirebaseDatabase.getInstance().getReference("Items"), Items.class).build();
        wishlistAdapter = new FirebaseRecyclerAdapter<Items, WishlistViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull WishlistViewHolder holder, int position, @NonNull Items model) {
                // The index key and the Items key are the same, so this is the item id. It is made
                // final for the two click handlers.
                final String itemId = getRef(position).getKey();
                holder.itemName.setText(model.getName());
                holder.itemMrp.setText("₹" + String.valueOf(model.getMrp()));
                holder.itemMrp.setPaintFlags(holder.itemMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.itemDiscount.setText(String.valueOf(model.getDiscount()) + "% off");
                // Integer math, multiplying before dividing. For example, mrp 250 and discount 10
                // give 10*250/100 = 25 and a price of 225. Mrp 99 and discount 33 give 3267/100 =
                // 32 and a price of 67.
                int price = model.getMrp() - model.getDiscount() * model.getMrp() / 100;
                holder.itemPrice.setText("₹" + String.valueOf(price));
                Glide.with(WishlistActivity.this).load(model.getImage()).into(holder.itemImage);

                holder.removeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listening adapter drops the row once the key is gone.
                        wishlistData.child(itemId).removeValue();
                    }
                });
                holder.moveToCartBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cart write replaces any existing entry for this item with quantity
                        // 1. A failed write leaves the item in the wishlist and shows nothing.
                        Common.addToCart(mAuth.getCurrentUser().getUid(), itemId).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    // Deleted only after the cart write succeeds, so a failed move
                                    // never drops the item from the wishlist.
                                    wishlistData.child(itemId).removeValue();
                                    Toast.makeText(WishlistActivity.this, "Moved to cart!!!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }

            @NonNull
            @Override
            public WishlistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(WishlistActivity.this).inflate(R.layout.wishlist_layout, parent, false);
                return new WishlistViewHolder(v);
            }
        };
        wishlistList.setAdapter(wishlistAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started here and stopped in onStop, so the Firebase listener runs only while the screen
        // is visible.
        wishlistAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wishlistAdapter.stopListening();
    }
}
