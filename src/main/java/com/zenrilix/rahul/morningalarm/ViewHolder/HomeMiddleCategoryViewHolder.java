/*
 * Holds the title image and text of one middle-category tile and forwards taps on the tile to the
 * listener set by the adapter, along with its current adapter position.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.Interface.ItemClickListener;
import com.zenrilix.rahul.morningalarm.R;

public class HomeMiddleCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleTxt;
    public ImageView titleImage;

    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public HomeMiddleCategoryViewHolder(View itemView) {
        super(itemView);
        titleImage = itemView.findViewById(R.id.home_middle_category_layout_title_image);
        titleTxt = itemView.findViewById(R.id.home_middle_category_layout_title_txt);

        itemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each tap is reported as a short click; only an OnClickListener is registered, so
        // isLongClick is always false from this holder.
        itemClickListener.onClick(v,getAdapterPosition(),false);

    }
}
