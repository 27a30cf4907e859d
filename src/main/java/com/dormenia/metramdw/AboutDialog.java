/*
 * Builds a cancelable About dialog whose single TextView shows the installed version name, the
 * given author and date lines, fixed timetable and fare notes, and the prorated monthly ticket
 * message that Elgin.getMonthlyPrice computes for the two station indexes.
 */
package com.dormenia.metramdw;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

public class AboutDialog {
    public static AlertDialog create(Context context, String author, String date, int fromStation, int toStation,
                                     int MetraLine) {
        String versionName;
        try {
            // Reads the version name of this app's own package; if the package manager cannot find
            // it, "0.0" is shown instead so the dialog still opens.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "0.0";
        }
        String appName = String.format("About %s", context.getString(R.string.app_name));
        String versionInfo = String.format("Version: %s", versionName);
        String authorInfo = "Written by " + author
                + "\n" + date;
        TextView aboutPanelText = new TextView(context);
        aboutPanelText.setPadding(5, 5, 5, 5);
        aboutPanelText.setText(versionInfo + "\n" + authorInfo +
                "\n\nBased on Timetable Effective 7/12/2021" +
                "\nFares effective Feb 1, 2018" +
                "\n\n" + Elgin.getMonthlyPrice( fromStation, toStation));
        return new AlertDialog.Builder(context)
                .setTitle(appName)
                .setCancelable(true)
                .setInverseBackgroundForced(true)
                .setPositiveButton(context.getString(android.R.string.ok), null)
                .setView(aboutPanelText)
                .create();
    }
}
