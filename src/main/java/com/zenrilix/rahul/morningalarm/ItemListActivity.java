/*
 * Shows a two-column grid of items for one home-screen category, chosen by the intent extra
 * categoryTopId or categoryMiddleId, and lets the user open an item or toggle it in a per-user
 * wishlist. onCreate builds the Firebase references and the category query. getItemList then
 * builds a FirebaseRecyclerAdapter whose rows come from the Items node: the whole node for the
 * viewAll top id, or only the keys listed under the category's items child. onStart and onStop
 * start and stop the adapter's listening, so rows load only while the activity is visible. One
 * progress dialog is shown before the adapter is built and is dismissed by any bind, the
 * data-changed callback or an error.
 */
package com.zenrilix.rahul.morningalarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.zenrilix.rahul.morningalarm.Common.Common;
import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.Model.Items;
import com.zenrilix.rahul.morningalarm.ViewHolder.ItemListViewHolder;

public class ItemListActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private FirebaseDatabase db;
    /**
     * itemData is the Items node that every row's data comes from; wishlistData points at
     * Wishlist/<uid> and is set only when a user is signed in during onCreate.
     */
    private DatabaseReference itemData,homeCategoryTopData,middleCategoryHomeData,wishlistData,cartData;
    private Toolbar mToolbar;
    private RecyclerView itemList;
    private ProgressDialog mProgressDialog;
    private FirebaseRecyclerOptions<Items> itemOptions;
    private FirebaseRecyclerAdapter<Items, ItemListViewHolder> itemListViewHolderFirebaseRecyclerAdapter;
    /**
     * The category's items child, whose keys name the Items children to show when an indexed query
     * is used.
     */
    private Query queryCategoryData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);
        mAuth=FirebaseAuth.getInstance();
        db=FirebaseDatabase.getInstance();
        itemData=db.getReference("Items");
        cartData=db.getReference("Cart");
        // Only a signed-in user gets a wishlist path; the bind and click code below check
        // getCurrentUser before using it.
        if(mAuth.getCurrentUser() !=null)
            wishlistData=db.getReference("Wishlist").child(mAuth.getCurrentUser().getUid());
        middleCategoryHomeData=db.getReference("Home").child("MiddleCategory");
        homeCategoryTopData=db.getReference("Home").child("Category");
        mToolbar=findViewById(R.id.item_list_activity_app_bar);
        setSupportActionBar(mToolbar);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(true);
        // The title comes from the caller's categoryName extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("categoryName"));

        mProgressDialog=new ProgressDialog(this);
        mProgressDialog.setMessage("loading");

        itemList=findViewById(R.id.item_list_activity_item_list);
        itemList.setHasFixedSize(true);
        itemList.setLayoutManager(new GridLayoutManager(this,2));
        // The top-category extra wins when both extras are present; with neither, no query or
        // adapter is built here.
        if(getIntent().getStringExtra("categoryTopId") !=null){
            // Path Home/Category/<id>/items; for the viewAll id this reference is built but
            // getItemList does not use it.
            queryCategoryData=homeCategoryTopData.child(getIntent().getStringExtra("categoryTopId")).child("items");
            getItemList();
        }
        else if(getIntent().getStringExtra("categoryMiddleId") !=null){
            queryCategoryData=middleCategoryHomeData.child(getIntent().getStringExtra("categoryMiddleId")).child("items");
            getItemList();
        }
    }

    /**
     * Picks the adapter's query, builds the adapter and attaches it to the grid; it must run after
     * queryCategoryData is set, because both indexed branches read it.
     */
    private void getItemList() {
        mProgressDialog.show();
        if(getIntent().getStringExtra("categoryTopId") !=null){
                // viewAll lists every child of Items directly instead of going through a category
                // index.
                if(getIntent().getStringExtra("categoryTopId").equals("viewAll")){
                    itemOptions=new FirebaseRecyclerOptions.Builder<Items>().setQuery(itemData,Items.class).build();
                }
                else{
                    // setIndexedQuery takes keys from the category's items child and loads the
                    // child of Items with each key, so each row's key is an item id under Items.
                    itemOptions=new FirebaseRecyclerOptions.Builder<Items>().setIndexedQuery(queryCategoryData,itemData,Items.class).build();
                }
        }
        else{
            // A middle category is always indexed; it has no viewAll case.
            itemOptions=new FirebaseRecyclerOptions.Builder<Items>().setIndexedQuery(queryCategoryData,itemData,Items.class).build();
        }


        itemListViewHolderFirebaseRecyclerAdapter=new FirebaseRecyclerAdapter<Items, ItemListViewHolder>(itemOptions) {
            @Override
            protected void onBindViewHolder(@NonNull final ItemListViewHolder holder, final int position, @NonNull final Items model) {

                // Whether this row's item is in the wishlist, kept for this row alone.
                final boolean[] addedToFav={false};
                holder.itemName.setText(model.getName());
                holder.itemMrp.setText("₹"+String.valueOf(model.getMrp()));
                holder.itemDiscount.setText(String.valueOf(model.getDiscount())+"% off");
                // OR-ing in the strike-through flag keeps the view's existing paint flags.
                holder.itemMrp.setPaintFlags(holder.itemMrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // Integer math truncates the discount amount before subtracting: mrp 999 with
                // discount 15 gives 15*999/100 = 149, so the price is 850.
                int price=model.getMrp()-model.getDiscount()*model.getMrp()/100;
                holder.itemPrice.setText("₹"+String.valueOf(price));
                // Glide loads the model's image into this row's image view, tied to the activity's
                // lifecycle.
                Glide.with(ItemListActivity.this).load(model.getImage()).into(holder.itemImage);
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        Intent i=new Intent(ItemListActivity.this,ItemDetailActivity.class);
                        // Passes the database key of the row's item, which ItemDetailActivity
                        // receives as itemId.
                        i.putExtra("itemId",itemListViewHolderFirebaseRecyclerAdapter.getRef(position).getKey());
                        startActivity(i);
                    }
                });

                // A row shown again for another item starts from the unfilled heart.
                holder.addToWishlist.setImageResource(R.drawable.ic_favorite_black_24dp);
                if(mAuth.getCurrentUser() != null){
                    // A one-time read of Wishlist/<uid>/<itemId>; any value stored there marks the
                    // item as favourited and fills the heart.
                    wishlistData.child(itemListViewHolderFirebaseRecyclerAdapter.getRef(position).getKey()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()){
                                holder.addToWishlist.setImageResource(R.drawable.ic_favorite_pink_24dp);
                                addedToFav[0]=true;
                            }

                        }

                        // A cancelled read leaves the unfilled heart and addedToFav false.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
               // Runs on every bind; onDataChanged below also takes the loading dialog down.
               mProgressDialog.dismiss();

                // A signed-out user is sent to login. Otherwise the row's addedToFav chooses between writing
                // true at Wishlist/<uid>/<itemId> and removing that node. The icon and the flag
                // change only after the write succeeds.
                holder.addToWishlist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mAuth.getCurrentUser() == null){
                            Common.loginToUser(ItemListActivity.this);
                        }
                        else if(!addedToFav[0]) {
                            // getAdapterPosition gives the row's position at click time, which can
                            // differ from the position passed to this bind.
                            wishlistData.child(itemListViewHolderFirebaseRecyclerAdapter.getRef(holder.getAdapterPosition()).getKey()).setValue(true).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        holder.addToWishlist.setImageResource(R.drawable.ic_favorite_pink_24dp);
                                        addedToFav[0] = true;
                                        // Only adding shows a toast; removing changes just the
                                        // icon.
                                        Toast.makeText(ItemListActivity.this,model.getName()+" is added to wishlist!!!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        else{
                            // Removing the node takes the item out of the wishlist, because the
                            // read above treats any existing node as favourited.
                            wishlistData.child(itemListViewHolderFirebaseRecyclerAdapter.getRef(holder.getAdapterPosition()).getKey()).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        holder.addToWishlist.setImageResource(R.drawable.ic_favorite_black_24dp);
                                        addedToFav[0] = false;
                                    }
                                }
                            });
                        }
                    }
                });
            }

            // Also runs for a category with no items, where no row binds to take the dialog down.
            @Override
            public void onDataChanged() {
                mProgressDialog.dismiss();
            }

            @Override
            public void onError(@NonNull DatabaseError databaseError) {
                // An error closes the dialog and shows the database message as a toast.
                mProgressDialog.dismiss();
                Toast.makeText(ItemListActivity.this,databaseError.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @NonNull
            @Override
            public ItemListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflating with the parent but attach false gives the row grid layout params
                // without adding it twice.
                View itemView= LayoutInflater.from(ItemListActivity.this).inflate(R.layout.item_list_layout,parent,false);
                return new ItemListViewHolder(itemView);
            }
        };
        itemListViewHolderFirebaseRecyclerAdapter.notifyDataSetChanged();
        itemList.setAdapter(itemListViewHolderFirebaseRecyclerAdapter);

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The adapter receives no data until it is started; the matching stopListening in onStop
        // removes its listeners while the activity is hidden.
        itemListViewHolderFirebaseRecyclerAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        itemListViewHolderFirebaseRecyclerAdapter.stopListening();
    }
}
