/*
 * Displays one train's stops and times as a dialog-style table, reading the train number, station
 * names and times from the launching Intent's "TrainNumber", "Stations" and "Times" extras.
 * onCreate builds one row per station through addTimes, pairing each station with the time at the
 * same index. It then shows the ride length from the first to the last time, computed by
 * minutesBetweenTimes. The Done button closes it with RESULT_OK.
 */
package com.dormenia.metramdw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DetailsActivity extends Activity {

    TextView totalTime;
    TableLayout tl;

    ArrayList<String> stationsList;
    ArrayList<String> timesList;

    private int leftMargin = 10;
    int textSize = 14;
    private int width = 280;

    void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate so the window is created with the dialog style.
        setTheme(R.style.AppDialogTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail);

        tl = this.findViewById(R.id.detailTableLayout);
        totalTime = this.findViewById(R.id.totalTime);

        Intent intent = getIntent();
        String trainNumber = intent.getStringExtra("TrainNumber");
        String activityLabel = "Train Number " + trainNumber;
        stationsList = intent.getStringArrayListExtra("Stations");
        timesList = intent.getStringArrayListExtra("Times");

        setTitle(activityLabel);

        Button doneDetail = findViewById(R.id.detailOKButton);
        doneDetail.setOnClickListener(this.doneDetail);

        // addTimes reads timesList by the same index as stationsList, so both extras must be
        // present and timesList must be at least as long.
        addTimes();

        try{
            String firstTime = timesList.get(0);
            String lastTime = timesList.get(timesList.size() - 1);
            // Times are parsed as hh:mm a in the US locale; an empty list or an unparseable time
            // lands in the catch and leaves the total blank.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
            Date dFirst = sdf.parse(firstTime);
            Date dLast = sdf.parse(lastTime);
            int totalTimeMin = minutesBetweenTimes(dFirst, dLast);
            StringBuilder timeMessage = new StringBuilder("Total: ");
            timeMessage.append(totalTimeMin);
            timeMessage.append(" minutes");
            totalTime.setText(timeMessage.toString());
        } catch( Exception ex){
            totalTime.setText("");
        }

    }

    /**
     * Both dates carry only a time of day, so when the last time sorts before the first the trip
     * crossed midnight: 11:50 PM to 12:20 AM becomes 12:20 AM the next day, giving 30.
     */
    int minutesBetweenTimes( Date earlier, Date later) {
        // a trip past midnight ends on the next day
        if( later.compareTo(earlier) < 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(later);
            cal.add(Calendar.DATE,1);
            later = cal.getTime();
        }
        // Each timestamp is truncated to whole minutes before subtracting; 7:05 AM to 8:12 AM
        // yields 67.
        long minutes = (later.getTime() / (60 * 1000)) - (earlier.getTime() / (60*1000));
        return (int)minutes;
    }
    private void addTimes() {

        int index = 0;
        for (String stationName : stationsList) {

            // Create a Layout Horizontal.
            TableRow row = new TableRow(this);
            row.setGravity(Gravity.CENTER_HORIZONTAL);

            // TextView Station.
            TextView tvStation = new TextView(this);
            tvStation.setBackgroundResource(R.drawable.cell_shape);
            tvStation.setPadding(this.leftMargin ,8,8,8);
            tvStation.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            tvStation.setText(stationName);

            // TextView Time.
            TextView tvTime = new TextView(this);
            tvTime.setBackgroundResource(R.drawable.cell_shape);
            tvTime.setPadding(this.leftMargin,8,8,8);
            tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP,textSize);
            tvTime.setText( timesList.get(index));
            index++;
            // Only the time cell gets a fixed width, which keeps the time column aligned across
            // rows.
            tvTime.setWidth(this.width);

            row.addView(tvStation);
            row.addView(tvTime);

            // Add Layout Row to TableLayout.
            tl.addView(row,new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private OnClickListener doneDetail = new OnClickListener()  {
        @Override
        public void onClick(View v) {
            // No result data is returned; the caller only learns that the dialog was closed.
            setResult(RESULT_OK, null);
            finish();
        }
    };
}
