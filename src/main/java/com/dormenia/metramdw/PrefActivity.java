package com.dormenia.metramdw;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The Settings screen: display_style, train_line and show_hint, read by MainActivity from the
 * default shared preferences.
 */
public class PrefActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keys in this resource must match the ones MainActivity reads from the default shared
        // preferences.
        addPreferencesFromResource(R.xml.preferences);
    }
}
