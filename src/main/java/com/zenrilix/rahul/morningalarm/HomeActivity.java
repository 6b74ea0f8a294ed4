/*
 * Builds three FirebaseUI list adapters in onCreate. Two read the Home/Category and
 * Home/MiddleCategory nodes. The third is built only for a user signed in at that moment and joins
 * the keys under RecentlyViewed/<uid> to records in Items. The adapters fetch only while
 * listening, which onStart and onStop turn on and off. Tile clicks go through openItemList, which
 * passes the tile's key under an extra whose name tells which node it came from. Menu choices that
 * show a user's own data check the sign-in first.
 */
package com.zenrilix.rahul.morningalarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.zenrilix.rahul.morningalarm.Common.Common;
import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.Model.Category;
import com.zenrilix.rahul.morningalarm.Model.Items;
import com.zenrilix.rahul.morningalarm.ViewHolder.HomeCategoryTopViewHolder;
import com.zenrilix.rahul.morningalarm.ViewHolder.HomeMiddleCategoryViewHolder;
import com.zenrilix.rahul.morningalarm.ViewHolder.RecentlyViewViewHolder;

/**
 * The shop's front page: the Home/Category and Home/MiddleCategory tiles, each opening its items, a
 * "View all" link, a signed-in user's recently viewed items, and a menu to the other screens.
 */
public class HomeActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private FirebaseAuth mAuth;
    /**
     * Root of the two tile nodes that getCategories reads.
     */
    private DatabaseReference homeData;
    private RecyclerView categoryTopList, middleCategoryList, recentlyViewList;
    private TextView viewAllTxt, recentlyViewTxt;
    /**
     * The adapter fields are read by onStart and onStop, and by the click handlers to turn a row
     * position back into its database key.
     */
    private FirebaseRecyclerAdapter<Category, HomeCategoryTopViewHolder> categoryTopAdapter;
    private FirebaseRecyclerAdapter<Category, HomeMiddleCategoryViewHolder> middleCategoryAdapter;
    /**
     * Stays null when no user was signed in during onCreate, which is why onStart and onStop check
     * it.
     */
    private FirebaseRecyclerAdapter<Items, RecentlyViewViewHolder> recentlyViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mToolbar = findViewById(R.id.home_activity_app_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("Home");

        mAuth = FirebaseAuth.getInstance();
        homeData = FirebaseDatabase.getInstance().getReference("Home");

        categoryTopList = findViewById(R.id.home_activity_category_top_list);
        // Top tiles scroll sideways in one row, while the middle tiles sit in a grid three across.
        categoryTopList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        middleCategoryList = findViewById(R.id.home_activity_middle_category_list);
        middleCategoryList.setLayoutManager(new GridLayoutManager(this, 3));
        recentlyViewList = findViewById(R.id.home_activity_recently_view_list);
        recentlyViewList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recentlyViewTxt = findViewById(R.id.home_activity_recently_view_txt);
        viewAllTxt = findViewById(R.id.home_activity_view_all_txt);

        viewAllTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal "viewAll" goes under the same categoryTopId extra that a top tile's
                // key would use.
                openItemList("categoryTopId", "viewAll", "All Items");
            }
        });

        getCategories();
        // The sign-in is checked only here. A user who signs in while this screen lives gets no
        // recently viewed row until the activity is created again.
        if (mAuth.getCurrentUser() != null) {
            recentlyViewTxt.setVisibility(View.VISIBLE);
            getRecentlyViewed();
        }
    }

    /**
     * Starts ItemListActivity with one id under the named extra plus a display name. Callers pass
     * categoryTopId or categoryMiddleId as the extra, so the receiver can tell which node the id
     * belongs to.
     */
    private void openItemList(String extra, String categoryId, String categoryName) {
        Intent i = new Intent(HomeActivity.this, ItemListActivity.class);
        i.putExtra(extra, categoryId);
        i.putExtra("categoryName", categoryName);
        startActivity(i);
    }

    private void getCategories() {
        FirebaseRecyclerOptions<Category> topOptions = new FirebaseRecyclerOptions.Builder<Category>()
                .setQuery(homeData.child("Category"), Category.class).build();
        categoryTopAdapter = new FirebaseRecyclerAdapter<Category, HomeCategoryTopViewHolder>(topOptions) {
            @Override
            protected void onBindViewHolder(@NonNull HomeCategoryTopViewHolder holder, int position, @NonNull final Category model) {
                holder.titleTxt.setText(model.getName());
                Glide.with(HomeActivity.this).load(model.getImage()).into(holder.titleImage);
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        // The row's key in Home/Category is the id passed on, and the bound
                        // model's name becomes the list title. The clicked position is mapped back
                        // to its key through the adapter.
                        openItemList("categoryTopId", categoryTopAdapter.getRef(position).getKey(), model.getName());
                    }
                });
            }

            @NonNull
            @Override
            public HomeCategoryTopViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Inflated with attachToRoot false because RecyclerView attaches the row itself.
                View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_category_top_layout, parent, false);
                return new HomeCategoryTopViewHolder(v);
            }
        };
        categoryTopList.setAdapter(categoryTopAdapter);

        FirebaseRecyclerOptions<Category> middleOptions = new FirebaseRecyclerOptions.Builder<Category>()
                .setQuery(homeData.child("MiddleCategory"), Category.class).build();
        middleCategoryAdapter = new FirebaseRecyclerAdapter<Category, HomeMiddleCategoryViewHolder>(middleOptions) {
            @Override
            protected void onBindViewHolder(@NonNull HomeMiddleCategoryViewHolder holder, int position, @NonNull final Category model) {
                holder.titleTxt.setText(model.getName());
                Glide.with(HomeActivity.this).load(model.getImage()).into(holder.titleImage);
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        // Works like a top tile, but the key comes from Home/MiddleCategory and
                        // travels under categoryMiddleId.
                        openItemList("categoryMiddleId", middleCategoryAdapter.getRef(position).getKey(), model.getName());
                    }
                });
            }

            @NonNull
            @Override
            public HomeMiddleCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.home_middle_category_layout, parent, false);
                return new HomeMiddleCategoryViewHolder(v);
            }
        };
        middleCategoryList.setAdapter(middleCategoryAdapter);
    }

    private void getRecentlyViewed() {
        // setIndexedQuery reads only the keys under RecentlyViewed/<uid> and loads Items/<key> for
        // each one. ItemDetailActivity writes one key per item viewed, so each item shows once
        // however often it was opened. Calling getCurrentUser here relies on the check in
        // onCreate.
        FirebaseRecyclerOptions<Items> options = new FirebaseRecyclerOptions.Builder<Items>()
                .setIndexedQuery(FirebaseDatabase.getInstance().getReference("RecentlyViewed").child(mAuth.getCurrentUser().getUid()),
                        FirebaseDatabase.getInstance().getReference("Items"), Items.class).build();
        recentlyViewAdapter = new FirebaseRecyclerAdapter<Items, RecentlyViewViewHolder>(options) {
            @Override
            protected void onBindViewHolder(@NonNull RecentlyViewViewHolder holder, int position, @NonNull Items model) {
                holder.titleTxt.setText(model.getName());
                Glide.with(HomeActivity.this).load(model.getImage()).into(holder.titleImage);
                holder.setItemClickListener(new ItemClickListener() {
                    @Override
                    public void onClick(View view, int position, boolean isLongClick) {
                        Intent i = new Intent(HomeActivity.this, ItemDetailActivity.class);
                        // The index key equals the Items key, so it is the item id that
                        // ItemDetailActivity reads.
                        i.putExtra("itemId", recentlyViewAdapter.getRef(position).getKey());
                        startActivity(i);
                    }
                });
            }

            @NonNull
            @Override
            public RecentlyViewViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.recently_view_layout, parent, false);
                return new RecentlyViewViewHolder(v);
            }
        };
        recentlyViewList.setAdapter(recentlyViewAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the four cases that break out of the switch reach the sign-in check below.
        // Addresses and about-us open even for a signed-out user, and unknown ids go to the
        // default handling.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.home_menu_cart:
                screen = CartActivity.class;
                break;
            case R.id.home_menu_wishlist:
                screen = WishlistActivity.class;
                break;
            case R.id.home_menu_orders:
                screen = OrderActivity.class;
                break;
            case R.id.home_menu_notifications:
                screen = NotificationActivity.class;
                break;
            case R.id.home_menu_addresses:
                startActivity(new Intent(this, AddressActivity.class));
                return true;
            case R.id.home_menu_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // These screens show the signed-in user's own data.
        if (mAuth.getCurrentUser() == null) Common.loginToUser(this);
        else startActivity(new Intent(this, screen));
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // All adapters are created in onCreate, which runs before the first onStart, so only the
        // optional one needs a null check.
        categoryTopAdapter.startListening();
        middleCategoryAdapter.startListening();
        if (recentlyViewAdapter != null) recentlyViewAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with onStart so that no listener stays attached while the screen is hidden.
        categoryTopAdapter.stopListening();
        middleCategoryAdapter.stopListening();
        if (recentlyViewAdapter != null) recentlyViewAdapter.stopListening();
    }
}
