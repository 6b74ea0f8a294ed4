/*
 * Holds the address text and address name views of one selectable address row, and reports taps on
 * the row to the listener set by the adapter so it can tell which address position was chosen.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.R;

public class SelectAddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView txtAddress, txtAddressname;
    public ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public SelectAddressViewHolder(View itemView) {
        super(itemView);
        txtAddress = itemView.findViewById(R.id.select_address_layout_address);
        txtAddressname = itemView.findViewById(R.id.select_address_layout_addressName);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener must be set before the first tap; the position passed is the row's current
        // adapter position.
        itemClickListener.onClick(v, getAdapterPosition(), false);
    }
}
