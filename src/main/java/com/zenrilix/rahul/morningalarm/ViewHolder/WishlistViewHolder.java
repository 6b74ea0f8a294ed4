/*
 * Looks up the name, price, discount and image views and the remove and move-to-cart buttons of
 * one wishlist row. Unlike the cart and item-list holders it takes no ItemClickListener and
 * registers no click listener of its own.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.R;

public class WishlistViewHolder extends RecyclerView.ViewHolder  {

    public TextView itemName,itemMrp,itemDiscount,itemPrice;
    public ImageView itemImage;
    public Button removeBtn,moveToCartBtn;


    public WishlistViewHolder(View itemView) {
        super(itemView);
        itemName = itemView.findViewById(R.id.wishlist_layout_item_name);
        itemMrp = itemView.findViewById(R.id.wishlist_layout_mrp);
        itemDiscount = itemView.findViewById(R.id.wishlist_layout_item_discount);
        itemPrice = itemView.findViewById(R.id.wishlist_layout_item_price);
        itemImage = itemView.findViewById(R.id.wishlist_layout_item_image);
        removeBtn = itemView.findViewById(R.id.wishlist_layout_remove_btn);
        // Both buttons are only found here and get no listener in this class.
        moveToCartBtn = itemView.findViewById(R.id.wishlist_layout_btn_move_to_cart);


    }


}
