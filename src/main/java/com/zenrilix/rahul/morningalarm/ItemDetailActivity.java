/*
 * Reads the Items/<itemId> record once and fills the title, name, struck-through list price,
 * discount and sale price from it. Apart from that read, it marks the item as viewed for a
 * signed-in user right away. The add-to-cart button goes through Common.addToCart, or to the login
 * screen when nobody is signed in.
 */
package com.zenrilix.rahul.morningalarm;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zenrilix.rahul.morningalarm.Common.Common;
import com.zenrilix.rahul.morningalarm.Model.Items;

/**
 * Shows one item, named by the "itemId" extra, and puts it in the cart. A signed-in user's view is
 * kept under RecentlyViewed/<uid>.
 */
public class ItemDetailActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private FirebaseAuth mAuth;
    private ImageView itemImage;
    private TextView itemName, itemMrp, itemDiscount, itemPrice;
    private Button addToCartBtn;
    /**
     * Read from the intent once in onCreate. The item read, the recently viewed write and the cart
     * button all use it.
     */
    private String itemId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        mToolbar = findViewById(R.id.item_detail_activity_app_bar);
        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);

        mAuth = FirebaseAuth.getInstance();
        itemId = getIntent().getStringExtra("itemId");

        itemImage = findViewById(R.id.item_detail_activity_item_image);
        itemName = findViewById(R.id.item_detail_activity_item_name);
        itemMrp = findViewById(R.id.item_detail_activity_item_mrp);
        itemDiscount = findViewById(R.id.item_detail_activity_item_discount);
        itemPrice = findViewById(R.id.item_detail_activity_item_price);
        addToCartBtn = findViewById(R.id.item_detail_activity_add_to_cart_btn);

        // A single-value read, so changes made to the item after the screen opens are not shown.
        FirebaseDatabase.getInstance().getReference("Items").child(itemId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Items model = dataSnapshot.getValue(Items.class);
                // The title and texts are filled only when the read returns.
                getSupportActionBar().setTitle(model.getName());
                itemName.setText(model.getName());
                itemMrp.setText("₹" + String.valueOf(model.getMrp()));
                // OR-ing in the flag keeps the text's other paint flags.
                itemMrp.setPaintFlags(itemMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                itemDiscount.setText(String.valueOf(model.getDiscount()) + "% off");
                // The same price rule as the item list.
                int price = model.getMrp() - model.getDiscount() * model.getMrp() / 100;
                // The price above multiplies before dividing, in integers. For example, mrp 499
                // and discount 15 give 15*499 = 7485, then /100 = 74, and 499 - 74 = 425 is shown.
                itemPrice.setText("₹" + String.valueOf(price));
                Glide.with(ItemDetailActivity.this).load(model.getImage()).into(itemImage);
            }

            // A failed read is ignored, so the views keep what the layout gave them.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        if (mAuth.getCurrentUser() != null) {
            // The value true is only a marker, since HomeActivity reads just the keys. Opening the
            // same item twice rewrites one entry.
            FirebaseDatabase.getInstance().getReference("RecentlyViewed").child(mAuth.getCurrentUser().getUid())
                    .child(itemId).setValue(true);
        }

        addToCartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAuth.getCurrentUser() == null) {
                    Common.loginToUser(ItemDetailActivity.this);
                } else {
                    // The cart key is the user id followed by the item id, and setValue replaces
                    // it. Adding an item already in the cart therefore sets its quantity back to
                    // 1.
                    Common.addToCart(mAuth.getCurrentUser().getUid(), itemId).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // A failed write shows nothing.
                            if (task.isSuccessful()) {
                                Toast.makeText(ItemDetailActivity.this, "Added to cart!!!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
