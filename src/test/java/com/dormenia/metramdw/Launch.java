package com.dormenia.metramdw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * The start: builds MainActivity under Robolectric and prints what its main screen shows. Its
 * name is outside surefire's test patterns, so `mvn test` leaves it out; `mvn -q test -Dtest=Launch`
 * runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /** Builds MainActivity, lets its loading thread finish and idles the main looper. */
    static ActivityController<MainActivity> start() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which shows the loading
        // dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog loading = null;
        // The last ProgressDialog shown is the one the loading thread dismisses.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                loading = dialog;
            }
        }
        // the loading thread dismisses its dialog last, after posting the screen's refresh
        for (int i = 0; i < 1000 && loading.isShowing(); i++) {
            // Sleeping gives the loading thread time to run; idling runs what it posted to the
            // main looper. The loop gives up after 1000 * 10 ms = 10 s.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more pass runs anything posted while the dialog was being dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void mainScreen() throws InterruptedException {
        MainActivity activity = start().get();
        System.out.println(activity.tvHowText.getText());
        System.out.println("From: " + activity.spinner1.getSelectedItem());
        System.out.println("To:   " + activity.spinner2.getSelectedItem());
        System.out.println("Clock: " + activity.clock.getText());
        for (String row : rows(activity)) {
            System.out.println(row);
        }
    }

    static TextView cell(MainActivity activity, int row, int column) {
        // Column 0 of a row holds the departure and column 1 the arrival.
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
}
