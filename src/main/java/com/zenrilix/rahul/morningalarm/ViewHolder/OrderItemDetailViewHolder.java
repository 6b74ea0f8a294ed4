/*
 * Looks up the image, name, price and quantity views of one item inside an order's detail list; it
 * registers no click listener.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.R;

public class OrderItemDetailViewHolder extends RecyclerView.ViewHolder {

    public ImageView item_image;
    public TextView item_name,item_price,item_quantity;

    public OrderItemDetailViewHolder(View itemView) {
        super(itemView);
        item_image = itemView.findViewById(R.id.order_detail_item_layout_item_image);
        item_name = itemView.findViewById(R.id.order_detail_item_layout_item_name);
        item_price = itemView.findViewById(R.id.order_detail_item_layout_item_price);
        // The fields are public and set once here, so binding code writes to them directly for
        // every reused row.
        item_quantity = itemView.findViewById(R.id.order_detail_item_layout_item_number);

    }
}
