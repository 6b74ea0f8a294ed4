/*
 * Holds the title image and text of one recently viewed tile and forwards taps on the tile to the
 * listener set by the adapter, with the tile's adapter position and isLongClick as false.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.R;

public class RecentlyViewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleTxt;
    public ImageView titleImage;

    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public RecentlyViewViewHolder(View itemView) {
        super(itemView);
        titleImage = itemView.findViewById(R.id.recently_view_layout_title_image);
        titleTxt = itemView.findViewById(R.id.recently_view_layout_title_txt);

        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The position comes from getAdapterPosition at tap time and can be
        // RecyclerView.NO_POSITION (-1) during a pending update.
        itemClickListener.onClick(v,getAdapterPosition(),false);
        
    }
}
