/*
 * Shows the ten-ride and monthly fares for the zone distance passed in the "dist" extra. On each
 * Compare press it prices the entered rides of a month at one tenth of a ten-ride ticket each and
 * sets that against the monthly pass.
 */
package com.dormenia.metramdw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Compares the rides of a month on ten-ride tickets with the monthly pass, for the number of fare
 * zones given in the "dist" intent extra.
 */
public class TenRideOrMonthlyActivity extends Activity {

    TicketPrice ticketPrice;
    EditText rides;
    TextView result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ten_or_monthly);

        // A missing extra gives 0, the A-A fares.
        ticketPrice = new TicketPrice(getIntent().getIntExtra("dist", 0));

        TextView fares = findViewById(R.id.fares);
        fares.setText(String.format("Zone %s\nTen-ride: $%.2f\nMonthly: $%.2f", ticketPrice.getZone(),
                ticketPrice.getTenRidePrice(), ticketPrice.getTicketPrice()));

        rides = findViewById(R.id.rides);
        result = findViewById(R.id.result);
        Button compareButton = findViewById(R.id.compareButton);
        compareButton.setOnClickListener(compareListener);
    }

    private OnClickListener compareListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String text = rides.getText().toString().trim();
            // the field takes at most three digits
            int rideCount = text.isEmpty() ? 0 : Integer.parseInt(text);
            // Both an empty field and 0 end here with the prompt.
            if (rideCount == 0) {
                result.setText(R.string.enter_rides);
                return;
            }
            // An int count times a double price is worked out in double, so no integer division
            // happens: at A-H, 28 rides cost 28 × 75 / 10 = $210.00 and 29 rides cost $217.50.
            double tenRideCost = rideCount * ticketPrice.getTenRidePrice() / 10;
            double monthly = ticketPrice.getTicketPrice();
            // A tie with the monthly price reports the monthly pass as cheaper.
            String cheaper = (tenRideCost < monthly) ? "Ten-ride tickets are cheaper."
                    : "The monthly pass is cheaper.";
            result.setText(String.format("%d rides on ten-ride tickets: $%.2f\nMonthly pass: $%.2f\n%s",
                    rideCount, tenRideCost, monthly, cheaper));
        }
    };
}
