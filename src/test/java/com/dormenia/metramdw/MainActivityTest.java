package com.dormenia.metramdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static TextView cell(MainActivity activity, int row, int column) {
        return (TextView) ((TableRow) activity.tl.getChildAt(row)).getChildAt(column);
    }

    /** The rows that the screen shows, as "depart - arrive". */
    static ArrayList<String> rows(MainActivity activity) {
        ArrayList<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.tl.getChildCount(); i++) {
            rows.add(cell(activity, i, 0).getText() + " - " + cell(activity, i, 1).getText());
        }
        return rows;
    }

    /** What the same timetable gives for the route on the same clock, padded as the screen pads. */
    static ArrayList<String> expected(MainActivity activity, int how) {
        ArrayList<String> rows = new ArrayList<>();
        for (DepartArrive da : activity.schedule.nextTrain(Calendar.getInstance(), activity.fromIndex,
                activity.toIndex, how)) {
            rows.add(pad(da.depart) + " - " + pad(da.arrive));
        }
        return rows;
    }

    static String pad(String time) {
        return time.indexOf(':') == 1 ? "0" + time : time;
    }

    @Test
    public void mainScreenShowsTodaysTrainsGrayOnceGone() throws Exception {
        MainActivity activity = Launch.start();
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        assertEquals("Now (" + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + ")",
                activity.tvHowText.getText().toString());
        int from = activity.spinner1.getSelectedItemPosition();
        int to = activity.spinner2.getSelectedItemPosition();
        assertEquals(from, activity.fromIndex);
        assertEquals(to, activity.toIndex);
        assertTrue(from != to);
        assertEquals(expected(activity, 0), rows(activity));
        Date now = new Date();
        for (int i = 0; i < activity.tl.getChildCount(); i++) {
            Date depart = activity.schedule.createDate(cell(activity, i, 0).getText().toString().replaceFirst("^0", ""));
            int background = shadowOf(cell(activity, i, 0).getBackground()).getCreatedFromResId();
            assertEquals(depart.before(now) ? R.drawable.gray_cell : R.drawable.cell_shape, background);
        }
    }

    @Test
    public void choosingStationsRebuildsAndSameStationShowsNothing() throws Exception {
        MainActivity activity = Launch.start();
        activity.spinner1.setSelection(3);
        activity.spinner2.setSelection(10);
        idle();
        assertEquals(3, activity.fromIndex);
        assertEquals(10, activity.toIndex);
        assertEquals("Bartlett", activity.fromStation);
        assertEquals(expected(activity, 0), rows(activity));
        assertTrue(activity.tl.getChildCount() > 0);

        activity.spinner2.setSelection(3);
        idle();
        assertEquals(0, activity.tl.getChildCount());
        assertEquals(View.GONE, activity.clock.getVisibility());
    }

    @Test
    public void reverseSwapsTheStations() throws Exception {
        MainActivity activity = Launch.start();
        int from = activity.fromIndex;
        int to = activity.toIndex;
        shadowOf(activity).clickMenuItem(R.id.menu_reverse);
        idle();
        assertEquals(to, activity.spinner1.getSelectedItemPosition());
        assertEquals(from, activity.spinner2.getSelectedItemPosition());
        assertEquals(expected(activity, 0), rows(activity));
    }

    @Test
    public void fullDayScheduleShowsTheDayAndOkReturnsToNow() throws Exception {
        MainActivity activity = Launch.start();
        activity.spinner1.setSelection(0);
        activity.spinner2.setSelection(21);
        idle();
        shadowOf(activity).clickMenuItem(R.id.menu_fullday);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Weekday
        idle();
        assertEquals("Weekday", activity.tvHowText.getText().toString());
        assertEquals(View.GONE, activity.clock.getVisibility());
        assertEquals(expected(activity, 1), rows(activity));
        // the 6:20 AM train runs express to Union Station
        assertEquals("06:20 AM - 07:23 AM", rows(activity).get(2));
        assertEquals(Color.RED, cell(activity, 2, 0).getCurrentTextColor());
        assertFalse(Color.RED == cell(activity, 1, 0).getCurrentTextColor());

        assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());
        assertEquals("OK", activity.refreshButton.getText().toString());
        activity.refreshButton.performClick();
        idle();
        assertTrue(activity.tvHowText.getText().toString().startsWith("Now ("));
        assertEquals(expected(activity, 0), rows(activity));
    }
}
