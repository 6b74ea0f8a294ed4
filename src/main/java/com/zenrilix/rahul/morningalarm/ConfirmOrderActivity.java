package com.zenrilix.rahul.morningalarm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Tells the user that the order PaymentActivity placed, named by the "orderId" extra, is placed, and
 * leads back to HomeActivity.
 */
public class ConfirmOrderActivity extends AppCompatActivity {

    private TextView messageTxt;
    private Button homeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);

        messageTxt = findViewById(R.id.confirm_order_activity_message_txt);
        homeBtn = findViewById(R.id.confirm_order_activity_home_btn);

        if ("success".equals(getIntent().getStringExtra("confirmation"))) {
            // The id is shown as OrderActivity shows it.
            messageTxt.setText("Your order #ODD2018" + getIntent().getStringExtra("orderId") + " has been placed!!!");
        }
        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ConfirmOrderActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
