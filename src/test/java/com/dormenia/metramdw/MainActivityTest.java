/*
 * Drives the real main screen under Robolectric. Each test builds it through Launch.start and
 * works it through spinners, menu items, dialogs and buttons, then idles the main looper so posted
 * work has run before the checks. Expected rows are recomputed from the activity's own schedule,
 * for its chosen stations on the current clock, and compared as padded "depart - arrive" strings.
 * Settings go through the real preferences screen, and the countdown tests move the looper's clock
 * forward instead of waiting.
 */
package com.dormenia.metramdw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dormenia.metramdw.Launch.cell;
import static com.dormenia.metramdw.Launch.rows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs the tasks already due on the main looper, so work posted by a selection or a click
     * shows in the views before the asserts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the same timetable gives for the route on the same clock, padded as the screen pads. */
    static ArrayList<String> expected(MainActivity activity, int how) {
        ArrayList<String> rows = new ArrayList<>();
        // how is the schedule mode passed to nextTrain: in these tests 0 is the live day and 1 is
        // the weekday full-day table.
        for (DepartArrive da : activity.schedule.nextTrain(Calendar.getInstance(), activity.fromIndex,
                activity.toIndex, how)) {
            rows.add(pad(da.depart) + " - " + pad(da.arrive));
        }
        return rows;
    }

    static String pad(String time) {
        // A one-digit hour gets a leading zero to match the table cells: "6:20 AM" has its colon
        // at index 1 and becomes "06:20 AM", while "11:35 PM" stays as it is.
        return time.indexOf(':') == 1 ? "0" + time : time;
    }

    /** Chooses the from and to stations in their spinners. */
    static void choose(MainActivity activity, int from, int to) {
        activity.spinner1.setSelection(from);
        activity.spinner2.setSelection(to);
        idle();
    }

    /** Chooses the stations, then Menu, Full day schedule, Weekday. */
    static void weekdaySchedule(MainActivity activity, int from, int to) {
        choose(activity, from, to);
        shadowOf(activity).clickMenuItem(R.id.menu_fullday);
        // Item 0 of the day dialog is Weekday, which expected reproduces with mode 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
    }

    @Test
    public void mainScreenShowsTodaysTrainsGrayOnceGone() throws Exception {
        MainActivity activity = Launch.start().get();
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        // DAY_OF_WEEK counts from Sunday = 1, so Monday = 2 picks days[1].
        assertEquals("Now (" + days[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1] + ")",
                activity.tvHowText.getText().toString());
        int from = activity.spinner1.getSelectedItemPosition();
        int to = activity.spinner2.getSelectedItemPosition();
        assertEquals(from, activity.fromIndex);
        assertEquals(to, activity.toIndex);
        // The launch stations must differ, since the same station at both ends gives an empty
        // table and the row checks would then prove nothing.
        assertTrue(from != to);
        assertEquals(expected(activity, 0), rows(activity));
        Date now = activity.cal.getTime(); // the clock that built the table
        for (int i = 0; i < activity.tl.getChildCount(); i++) {
            // The leading zero is stripped so createDate gets the unpadded form, such as "6:20
            // AM".
            Date depart = activity.schedule.createDate(cell(activity, i, 0).getText().toString().replaceFirst("^0", ""));
            int background = shadowOf(cell(activity, i, 0).getBackground()).getCreatedFromResId();
            // Trains that left before the clock that built the table are gray; the rest keep the
            // normal cell.
            assertEquals(depart.before(now) ? R.drawable.gray_cell : R.drawable.cell_shape, background);
        }
    }

    @Test
    public void choosingStationsRebuildsAndSameStationShowsNothing() throws Exception {
        MainActivity activity = Launch.start().get();
        choose(activity, 3, 10);
        assertEquals(3, activity.fromIndex);
        assertEquals(10, activity.toIndex);
        assertEquals("Bartlett", activity.fromStation);
        assertEquals(expected(activity, 0), rows(activity));
        assertTrue(activity.tl.getChildCount() > 0);

        // Setting the destination to the origin leaves no trains: the table empties and the
        // countdown is hidden.
        activity.spinner2.setSelection(3);
        idle();
        assertEquals(0, activity.tl.getChildCount());
        assertEquals(View.GONE, activity.clock.getVisibility());
    }

    @Test
    public void reverseSwapsTheStations() throws Exception {
        MainActivity activity = Launch.start().get();
        int from = activity.fromIndex;
        int to = activity.toIndex;
        // Reverse swaps the two spinner positions, and the table follows the new direction.
        shadowOf(activity).clickMenuItem(R.id.menu_reverse);
        idle();
        assertEquals(to, activity.spinner1.getSelectedItemPosition());
        assertEquals(from, activity.spinner2.getSelectedItemPosition());
        assertEquals(expected(activity, 0), rows(activity));
    }

    @Test
    public void fullDayScheduleShowsTheDayAndOkReturnsToNow() throws Exception {
        MainActivity activity = Launch.start().get();
        weekdaySchedule(activity, 0, 21);
        assertEquals("Weekday", activity.tvHowText.getText().toString());
        // A full-day schedule has no countdown, so the clock is hidden.
        assertEquals(View.GONE, activity.clock.getVisibility());
        assertEquals(expected(activity, 1), rows(activity));
        // the 6:20 AM train runs express to Union Station
        assertEquals("06:20 AM - 07:23 AM", rows(activity).get(2));
        // The express row's departure is red, while the stopping train in row 1 is not.
        assertEquals(Color.RED, cell(activity, 2, 0).getCurrentTextColor());
        assertFalse(Color.RED == cell(activity, 1, 0).getCurrentTextColor());

        // In full-day mode the refresh button reads OK, and pressing it brings back the live view
        // of today.
        assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());
        assertEquals("OK", activity.refreshButton.getText().toString());
        activity.refreshButton.performClick();
        idle();
        assertTrue(activity.tvHowText.getText().toString().startsWith("Now ("));
        assertEquals(expected(activity, 0), rows(activity));
    }

    @Test
    public void trainInMotionShowsWhatTheClockGives() throws Exception {
        ActivityController<MainActivity> controller = Launch.start();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.train);
        idle();
        // Which dialog appears depends on how many trains are under way on the real clock, so each
        // branch checks whichever case the clock gives.
        ArrayList<DepartArrive> moving = activity.schedule.getInMotionList();
        Dialog shown = ShadowDialog.getLatestDialog();
        if (moving.isEmpty()) {
            ShadowAlertDialog alert = shadowOf((AlertDialog) shown);
            assertEquals("No Train", alert.getTitle().toString());
            String message = alert.getMessage().toString();
            assertTrue(message, message.contains("from " + activity.fromStation + " to " + activity.toStation));
            Date earliest = activity.schedule.getEarliestTrainTime();
            if (earliest != null) {
                // The next departure is shown in 12-hour form with a two-digit hour, such as
                // "07:20 AM".
                assertTrue(message, message.contains("The next train arrives at "
                        + new SimpleDateFormat("hh:mm a").format(earliest)));
            }
        } else if (moving.size() == 1) {
            // A single moving train needs no choice; it opens the progress view titled with its
            // departure time.
            assertTrue(shown instanceof ProgressDialog);
            assertEquals(moving.get(0).depart + " Train", shadowOf(shown).getTitle().toString());
        } else {
            ShadowAlertDialog choice = shadowOf((AlertDialog) shown);
            assertEquals("Which train did you board?", choice.getTitle().toString());
            // Two or more moving trains are offered as a list, in the order of getInMotionList.
            assertEquals(moving.size(), choice.getItems().length);
            assertEquals(moving.get(0).toString(), choice.getItems()[0].toString());
        }

        // the same station saved at both ends: no train, and no crash
        choose(activity, 3, 3);
        // Stopping the activity saves the 3-to-3 choice, which the next start restores.
        controller.pause().stop().destroy();
        MainActivity same = Launch.start().get();
        shadowOf(same).clickMenuItem(R.id.train);
        idle();
        assertEquals("No Train", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void tappingARowOpensItsStopsAndOkClosesThem() throws Exception {
        MainActivity activity = Launch.start().get();
        weekdaySchedule(activity, 0, 21);
        activity.tl.getChildAt(2).performClick(); // the 6:20 AM express
        // The row click starts DetailsActivity, and its intent is taken back to build that screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        assertEquals("Train Number 2204", details.getTitle().toString());
        String[] stops = {"Big Timber", "Elgin", "National St", "Bartlett", "Hanover Park", "Schaumburg",
                "Roselle", "Union Station"};
        assertEquals(stops.length, details.tl.getChildCount());
        for (int i = 0; i < stops.length; i++) {
            TableRow row = (TableRow) details.tl.getChildAt(i);
            assertEquals(stops[i], ((TextView) row.getChildAt(0)).getText().toString());
        }
        // Times in the details table are unpadded, unlike those in the main table.
        assertEquals("6:20 AM", ((TextView) ((TableRow) details.tl.getChildAt(0)).getChildAt(1)).getText().toString());
        // 6:20 AM to 7:23 AM is 63 minutes.
        assertEquals("Total: 63 minutes", details.totalTime.getText().toString());
        details.findViewById(R.id.detailOKButton).performClick();
        assertTrue(details.isFinishing());
    }

    @Test
    public void detailsOfATrainPastMidnightCountIntoTheNextDay() throws Exception {
        MainActivity activity = Launch.start().get();
        // Station 21 to station 0 is the outbound direction, and its last weekday row is the 11:35
        // PM train that arrives at 12:52 AM.
        weekdaySchedule(activity, 21, 0);
        activity.tl.getChildAt(activity.tl.getChildCount() - 1).performClick();
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Train Number 2219", details.getTitle().toString());
        assertEquals(22, details.tl.getChildCount());
        assertEquals("Union Station", ((TextView) ((TableRow) details.tl.getChildAt(0)).getChildAt(0)).getText().toString());
        // 12:52 AM counts into the next day: 23:35 to 24:52 is 77 minutes, where the same clock
        // day would give -1363.
        assertEquals("Total: 77 minutes", details.totalTime.getText().toString());
    }

    @Test
    public void tenRideOrMonthlyComparesTheRidesOfAMonth() throws Exception {
        MainActivity activity = Launch.start().get();
        // Station 0 to station 21 is seven zones apart, zone A-H.
        choose(activity, 0, 21);
        shadowOf(activity).clickMenuItem(R.id.menu_ten_or_monthly);
        TenRideOrMonthlyActivity fares = Robolectric.buildActivity(TenRideOrMonthlyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Zone A-H\nTen-ride: $75.00\nMonthly: $214.00",
                ((TextView) fares.findViewById(R.id.fares)).getText().toString());
        View compare = fares.findViewById(R.id.compareButton);

        // 40 × 75 / 10 = $300.00 is above $214.00, so the pass wins; 20 rides cost $150.00, so the
        // tickets win.
        fares.rides.setText("40");
        compare.performClick();
        assertEquals("40 rides on ten-ride tickets: $300.00\nMonthly pass: $214.00\nThe monthly pass is cheaper.",
                fares.result.getText().toString());
        fares.rides.setText("20");
        compare.performClick();
        assertEquals("20 rides on ten-ride tickets: $150.00\nMonthly pass: $214.00\nTen-ride tickets are cheaper.",
                fares.result.getText().toString());
        for (String none : new String[] {"", "0"}) {
            fares.rides.setText(none);
            compare.performClick();
            assertEquals("Please enter the number of rides in a month.", fares.result.getText().toString());
        }
    }

    @Test
    public void chosenStationsAreSavedAtStopAndRestoredAtStart() throws Exception {
        ActivityController<MainActivity> first = Launch.start();
        // Stopping the first activity saves the positions, and a fresh start must come back with
        // them and with their table.
        choose(first.get(), 3, 10);
        first.pause().stop().destroy();

        MainActivity again = Launch.start().get();
        assertEquals(3, again.spinner1.getSelectedItemPosition());
        assertEquals(10, again.spinner2.getSelectedItemPosition());
        assertEquals(expected(again, 0), rows(again));
    }

    @Test
    public void countdownTurnsGrayThenRedAndRestartsAtZero() throws Exception {
        MainActivity activity = Launch.start().get();
        // A departure six minutes off is set by hand, so the countdown does not rest on the
        // timetable.
        activity.earliestTrain = new Date(System.currentTimeMillis() + 6 * 60 * 1000);
        activity.initClock();
        idle();
        // Either 6:00 or 5:59 can show, depending on whether a second passed before the first
        // tick.
        assertTrue(activity.clock.getText().toString().matches("00:(06:00|05:59)"));
        assertEquals(Color.GRAY, activity.clock.getCurrentTextColor());
        // idleFor moves the looper's clock forward two minutes and runs the ticks due in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        // About four minutes are left, shown as 00:03 or 00:04, and the text has turned red.
        assertTrue(activity.clock.getText().toString().matches("00:0[34]:\\d\\d"));
        assertEquals(Color.RED, activity.clock.getCurrentTextColor());

        // at zero the table is rebuilt and the countdown restarts for the next train, if any
        activity.tl.removeAllViews();
        // 4 minutes and 1 second more passes zero; the rows were cleared first, so a match with a
        // non-empty expected list shows the table was rebuilt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4 * 60 + 1));
        assertEquals(expected(activity, 0), rows(activity));
        if (activity.earliestTrain != null) {
            String[] clock = activity.clock.getText().toString().split(":");
            // hh:mm:ss becomes seconds: "00:12:30" gives 0 × 3600 + 12 × 60 + 30 = 750.
            long shown = Long.parseLong(clock[0]) * 3600 + Long.parseLong(clock[1]) * 60 + Long.parseLong(clock[2]);
            long left = (activity.earliestTrain.getTime() - System.currentTimeMillis()) / 1000;
            // The two-second margin allows for rounding and for the time between the two readings.
            assertTrue(shown + " vs " + left, Math.abs(shown - left) <= 2);
        } else {
            assertEquals("Last train gone", activity.clock.getText().toString());
        }
    }

    @Test
    public void afterTheLastTrainRefreshRebuildsTheView() throws Exception {
        MainActivity activity = Launch.start().get();
        // With no next train the clock reads "Last train gone" and a Refresh button shows.
        activity.earliestTrain = null;
        activity.initClock();
        assertEquals("Last train gone", activity.clock.getText().toString());
        assertEquals(View.VISIBLE, activity.refreshButton.getVisibility());
        assertEquals("Refresh", activity.refreshButton.getText().toString());

        // The rows are cleared so that the match below shows Refresh rebuilt them.
        activity.tl.removeAllViews();
        activity.refreshButton.performClick();
        idle();
        assertEquals(expected(activity, 0), rows(activity));
    }

    @Test
    public void aboutShowsVersionAndTheProratedMonthlyTicket() throws Exception {
        MainActivity activity = Launch.start().get();
        choose(activity, 0, 21);
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("About Elgin Line Timetable", shadowOf(about).getTitle().toString());
        String text = ((TextView) shadowOf(about).getView()).getText().toString();
        assertTrue(text, text.startsWith("Version: 1.0.7\nWritten by Sam Porter\nOct 12, 2021"));

        Calendar cal = Calendar.getInstance();
        int maxDays = cal.getActualMaximum(Calendar.DATE);
        // The pass price prorated over the days left after today, plus half a day before noon: in
        // a 30-day month on the 10th at 9 AM, 214 / 30 × 20 + 214 / 30 / 2 = 146.23.
        double worth = 214.0 / maxDays * (maxDays - cal.get(Calendar.DAY_OF_MONTH))
                + (cal.get(Calendar.HOUR_OF_DAY) < 12 ? 214.0 / maxDays / 2 : 0);
        assertTrue(text, text.endsWith("The worth of your zone A-H monthly ticket is about $"
                + String.format("%.2f", worth) + " today."));
        // Stations 20 and 21 lie in the same zone, so the text names zone A-A.
        assertTrue(Elgin.getMonthlyPrice(20, 21).contains("zone A-A monthly"));
    }

    /** Opens Settings from the menu, sets one list there as a user would, and comes back. */
    static void chooseInSettings(MainActivity activity, String key, String value) {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PrefActivity.class.getName(), started.intent.getComponent().getClassName());
        PrefActivity settings = Robolectric.buildActivity(PrefActivity.class, started.intent).setup().get();
        ((ListPreference) settings.findPreference(key)).setValue(value);
        // The asserts that follow expect the new setting to be applied once this result is handed
        // back and the looper has idled.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void displayBoardStyleTurnsTheScreenBlackAndClassicWhite() throws Exception {
        MainActivity activity = Launch.start().get();
        chooseInSettings(activity, "display_style", "Display Board");
        // Display Board gives a black layout and the custom font on every departure cell.
        assertEquals(R.drawable.black_cell, shadowOf(activity.theLayout.getBackground()).getCreatedFromResId());
        assertTrue(activity.tl.getChildCount() > 0);
        for (int i = 0; i < activity.tl.getChildCount(); i++) {
            TextView depart = cell(activity, i, 0);
            assertEquals(activity.font, depart.getTypeface());
            // Cells still to come are dark with yellow text; any other cell must be the gray cell
            // of a gone train.
            if (shadowOf(depart.getBackground()).getCreatedFromResId() == R.drawable.dark_cell) {
                assertEquals(Color.YELLOW, depart.getCurrentTextColor());
            } else {
                assertEquals(R.drawable.gray_cell, shadowOf(depart.getBackground()).getCreatedFromResId());
            }
        }
        chooseInSettings(activity, "display_style", "Classic");
        assertEquals(R.drawable.white_cell, shadowOf(activity.theLayout.getBackground()).getCreatedFromResId());
        // Classic drops the custom font.
        assertFalse(activity.font == cell(activity, 0, 0).getTypeface());
    }

    @Test
    public void hintShowsUntilItsBoxIsTicked() throws Exception {
        MainActivity activity = Launch.start().get();
        // Setting show_hint to Show brings up the hint dialog at once.
        chooseInSettings(activity, "show_hint", "Show");
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Elgin Line Timetable", shadowOf(hint).getTitle().toString());
        activity.dontShowAgain.setChecked(true);
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Ticking the box before OK stores Do Not Show.
        assertEquals("Do Not Show", activity.preferences.getString("show_hint", null));

        // A new start now shows the loading ProgressDialog, which is an AlertDialog, as the latest
        // one, so no hint came after it.
        Launch.start();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
    }
}
