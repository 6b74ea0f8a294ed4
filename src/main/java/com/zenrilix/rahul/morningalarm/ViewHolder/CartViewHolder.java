/*
 * Holds the widgets of one cart row and forwards taps on the whole row to a listener that the
 * adapter supplies through setItemClickListener. The constructor looks up each widget once, so
 * binding code can set the name, prices, image and quantity control on a reused row without
 * searching the layout again.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cepheuen.elegantnumberbutton.view.ElegantNumberButton;
import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.R;

public class CartViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView itemName,itemMrp,itemDiscount,itemPrice;
    public ImageView itemImage;
    public Button removeToCartBtn;
    public ElegantNumberButton itemNumber;

    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public CartViewHolder(View itemView) {
        super(itemView);
        itemName = itemView.findViewById(R.id.cart_layout_item_name);
        itemDiscount = itemView.findViewById(R.id.cart_layout_item_discount);
        itemImage = itemView.findViewById(R.id.cart_layout_item_image);
        itemMrp = itemView.findViewById(R.id.cart_layout_mrp);
        itemNumber = itemView.findViewById(R.id.cart_layout_btn_item_number);
        removeToCartBtn = itemView.findViewById(R.id.cart_layout_remove_btn);
        itemPrice = itemView.findViewById(R.id.cart_layout_item_price);

        // Registering the holder itself routes row taps to onClick below; the remove button and
        // quantity control get no listener in this class.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position is read at tap time, so it follows the adapter's current data; the listener
        // must be set before the first tap because it is called without a check.
        itemClickListener.onClick(v,getAdapterPosition(),false);

    }

}
