/*
 * Sets activity_address as the screen's content; onCreate does no other setup, so its views come
 * only from the layout.
 */
package com.zenrilix.rahul.morningalarm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

public class AddressActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    RecyclerView addressList;
    RecyclerView.LayoutManager layoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);


    }
}
