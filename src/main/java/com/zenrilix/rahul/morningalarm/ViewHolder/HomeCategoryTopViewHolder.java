/*
 * Holds the title image and text of one top-category tile and passes taps on the tile to the
 * listener the adapter sets, with the tile's adapter position and isLongClick as false.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.R;

public class HomeCategoryTopViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleTxt;
    public ImageView titleImage;

    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeCategoryTopViewHolder(View itemView) {
        super(itemView);
        titleImage = itemView.findViewById(R.id.home_category_top_layout_title_image);
        titleTxt = itemView.findViewById(R.id.home_category_top_layout_title_txt);

        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while an adapter update is
        // pending, so the listener should check it before indexing its data.
        itemClickListener.onClick(v,getAdapterPosition(),false);

    }
}
