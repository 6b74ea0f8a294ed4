/*
 * Custom XML attributes are ignored here: the number always starts at 1, has a floor of 1 and no
 * ceiling. The library instead reads its initial and final numbers from those attributes.
 */
package com.cepheuen.elegantnumberbutton.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Replacement for ElegantNumberButton (stubs/: the library is not served): a minus, the number and a
 * plus. Each tap changes the number by one, never below 1, and tells the listener.
 */
public class ElegantNumberButton extends LinearLayout {

    private final TextView number;
    private OnValueChangeListener listener;

    public ElegantNumberButton(Context context) {
        this(context, null);
    }

    public ElegantNumberButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(context);
        minus.setText("-");
        number = new TextView(context);
        number.setPadding(24, 0, 24, 0);
        number.setText("1");
        Button plus = new Button(context);
        plus.setText("+");
        addView(minus);
        addView(number);
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(-1);
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                change(1);
            }
        });
    }

    /** Shows the number without telling the listener. */
    public void setNumber(String value) {
        number.setText(value);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void change(int by) {
        int oldValue = Integer.parseInt(number.getText().toString());
        int newValue = Math.max(1, oldValue + by);
        if (newValue == oldValue) return;
        number.setText(String.valueOf(newValue));
        if (listener != null) listener.onValueChange(this, oldValue, newValue);
    }

    public interface OnValueChangeListener {
        void onValueChange(ElegantNumberButton view, int oldValue, int newValue);
    }
}
