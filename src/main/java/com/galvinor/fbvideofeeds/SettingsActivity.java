package com.galvinor.fbvideofeeds;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen for the preferences the app reads: HDThumbnails, AutoFitScreen, PlayInHD.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every preference shown, and its default, comes from the preferences XML resource.
        addPreferencesFromResource(R.xml.preferences);
    }
}
