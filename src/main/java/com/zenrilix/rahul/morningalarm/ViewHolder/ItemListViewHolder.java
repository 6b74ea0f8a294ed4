/*
 * Holds the name, prices, discount, product image and wishlist icon of one item-list row, and
 * sends taps on the row to the listener the adapter sets. The views are found once in the
 * constructor and exposed as public fields for the binding code to fill for each reused row.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.R;

public class ItemListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView itemName,itemMrp,itemDiscount,itemPrice;
    public ImageView itemImage,addToWishlist;

    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ItemListViewHolder(View itemView) {
        super(itemView);
        itemName = itemView.findViewById(R.id.item_list_layout_item_name);
        itemDiscount = itemView.findViewById(R.id.item_list_layout_item_discount);
        itemImage = itemView.findViewById(R.id.item_list_layout_item_image);
        itemMrp = itemView.findViewById(R.id.item_list_layout_item_mrp);
        itemPrice = itemView.findViewById(R.id.item_list_layout_item_price);
        // The wishlist icon is only looked up here and gets no listener in this class.
        addToWishlist = itemView.findViewById(R.id.item_list_layout_wishlist_img);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is taken when the tap happens, not when the row was bound, so it stays
        // correct after items shift; the listener must already be set.
        itemClickListener.onClick(v,getAdapterPosition(),false);

    }
}
