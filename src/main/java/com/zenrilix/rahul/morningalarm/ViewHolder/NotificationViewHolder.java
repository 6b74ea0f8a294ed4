/*
 * Looks up the topic, description and date text views of one notification row; it registers no
 * click listener, so this class adds no tap handling to rows.
 */
package com.zenrilix.rahul.morningalarm.ViewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenrilix.rahul.morningalarm.R;

public class NotificationViewHolder extends RecyclerView.ViewHolder  {

    public TextView topic,desc,date;


    public NotificationViewHolder(View itemView) {
        super(itemView);
        topic = itemView.findViewById(R.id.notification_list_layout_topic);
        desc = itemView.findViewById(R.id.notification_list_layout_disc);
        date = itemView.findViewById(R.id.notification_list_layout_date);

    }


}
