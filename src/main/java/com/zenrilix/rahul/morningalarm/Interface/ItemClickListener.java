/*
 * Callback through which row holders report a tapped view, its adapter position and whether the
 * tap was long.
 */
package com.zenrilix.rahul.morningalarm.Interface;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view,int position,boolean isLongClick);
}
