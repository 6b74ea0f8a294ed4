/*
 * Holds the id, quantity, date, status and price views plus the cancel button of one order row,
 * and forwards taps on the whole row to a listener the adapter sets, together with the row's
 * adapter position. isLongClick is always false because only a click listener is registered.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.R;

public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView order_id,order_quantity,order_date,order_status,order_price;
    public Button order_cancel;
    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public OrderViewHolder(View itemView) {
        super(itemView);
        order_date = itemView.findViewById(R.id.order_activity_layout_order_date);
        order_id = itemView.findViewById(R.id.order_activity_layout_order_id);
        order_price = itemView.findViewById(R.id.order_activity_layout_order_price);
        order_quantity = itemView.findViewById(R.id.order_activity_layout_order_item_quantity);
        order_status = itemView.findViewById(R.id.order_activity_layout_order_status);
        // The cancel button is only found here; this class attaches nothing to it, so it does not
        // go through onClick below.
        order_cancel = itemView.findViewById(R.id.order_activity_layout_cancel_order_btn);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before the row is tapped, since it is called without a check.
        itemClickListener.onClick(v,getAdapterPosition(),false);

    }
}
