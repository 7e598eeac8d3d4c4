/*
 * Checks MainActivity on start: the three tabs with the default page as title, and the state
 * without an access token. In that state no tabs are built, and refresh and search only repeat the
 * re-login toast without opening a dialog. The settings screen opens with its three checkboxes
 * unchecked.
 */
package com.galvinor.fbvideofeeds;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import com.facebook.AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppRun {

    @Test
    public void startsWithThreeTabsAndTheDefaultPage() {
        MainActivity activity = startApp().get();
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("Videos", activity.tabLayout.getTabAt(0).getText());
        assertEquals("Favorite pages", activity.tabLayout.getTabAt(1).getText());
        assertEquals("Liked pages", activity.tabLayout.getTabAt(2).getText());
        assertEquals("JukinVideo", activity.getTitle().toString());
    }

    @Test
    public void withoutAccessTokenAsksToLogInAgainShowsNoTabsAndRefreshOrSearchOnlyAskAgain() {
        // Cleared before the activity is built, so setup itself already shows the re-login toast.
        AccessToken.setCurrentAccessToken(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.please_re_login), ShadowToast.getTextOfLatestToast());
        assertNull(activity.tabLayout);
        for (int item : new int[] {R.id.action_refresh, R.id.action_search}) {
            // Each item must add exactly one toast, the re-login message.
            int toasts = ShadowToast.shownToastCount();
            activity.onOptionsItemSelected(new RoboMenuItem(item));
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(activity.getString(R.string.please_re_login), ShadowToast.getTextOfLatestToast());
        }
        assertNull(latestDialog());
    }

    @Test
    public void settingsItemOpensTheThreeSettings() {
        MainActivity activity = startApp().get();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is fed to a new SettingsActivity so its preferences can be read.
        PreferenceActivity settings = (PreferenceActivity) Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        for (String key : new String[] {"HDThumbnails", "AutoFitScreen", "PlayInHD"})
            assertEquals(false, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
    }
}
