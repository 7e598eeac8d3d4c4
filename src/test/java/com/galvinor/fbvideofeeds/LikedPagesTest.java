/*
 * Robolectric tests for the liked pages list on the third tab, covering paging, taps, long presses
 * and failed loads. likedPages selects the tab and waits for the list's adapter. Tests then read
 * rows through the adapter or find them by name. A long press opens a dialog: its positive button
 * adds the page to favorites and its negative button makes it the default page. The results are
 * read from static state: ThreeFragment.pages_id, FavoritePagesAdapter.mData and
 * OneFragment.default_page_id.
 */
package com.galvinor.fbvideofeeds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.galvinor.lib.FavoritePagesAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LikedPagesTest extends AppRun {

    @Test
    public void likedPagesTabListsTheFirstPageWithNameAboutAndFooter() {
        ListView liked = likedPages(startApp().get());
        // 10 pages from the first request plus the loading footer make 11.
        assertEquals(11, liked.getCount());
        assertEquals(1, liked.getFooterViewsCount());
        View first = liked.getAdapter().getView(0, null, liked);
        assertEquals("JukinVideo", text(first, R.id.page_name));
        assertEquals("Videos from JukinVideo.", text(first, R.id.page_description));
        View noAbout = liked.getAdapter().getView(6, null, liked);
        assertEquals("Tiny Gardens", text(noAbout, R.id.page_name));
        // A page without about text shows the literal word undefined.
        assertEquals("undefined", text(noAbout, R.id.page_description));
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageThenDropsTheFooterAndSaysNoMorePagesOnce() {
        MainActivity activity = startApp().get();
        ListView liked = likedPages(activity);
        // Selecting near the end loads the next 4 pages, so 14 pages plus the footer make 15.
        liked.setSelection(9);
        waitFor(() -> liked.getCount() == 15);
        assertEquals("Mountain Echo", text(liked.getAdapter().getView(13, null, liked), R.id.page_name));
        assertEquals(0, snackbars(activity, "No more pages"));
        liked.setSelection(13);
        // Hitting the end again finds no more pages and removes the footer, leaving a count of 14.
        // Scrolling up and back shows the snackbar only once.
        waitFor(() -> liked.getFooterViewsCount() == 0);
        liked.setSelection(0);
        settle();
        liked.setSelection(13);
        settle();
        assertEquals(14, liked.getCount());
        assertEquals(1, snackbars(activity, "No more pages"));
    }

    @Test
    public void tappingALikedPageOpensItInTheFeedOnTheFirstTab() {
        MainActivity activity = startApp().get();
        ListView liked = likedPages(activity);
        View row = row(liked, "Daily Bloopers");
        liked.performItemClick(row, liked.getPositionForView(row), 0);
        assertEquals("Daily Bloopers", activity.getTitle().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void longPressAddsToFavoritesFirstOnceOrSetsTheDefaultPage() throws Exception {
        // data.txt holds favorite page ids separated by commas, so one favorite exists before
        // start. The new one is put in front of it.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "data.txt").toPath(),
                "102308909857388,".getBytes());
        MainActivity activity = startApp().get();
        ListView liked = likedPages(activity);
        row(liked, "Daily Bloopers").performLongClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("112905748806596", "102308909857388"), ThreeFragment.pages_id);
        waitFor(() -> FavoritePagesAdapter.mData.size() == 2
                && FavoritePagesAdapter.mData.get(0).getName().equals("Daily Bloopers"));

        // Adding the same page again shows no toast and leaves the id list as it was.
        int toasts = ShadowToast.shownToastCount();
        row(liked, "Daily Bloopers").performLongClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(Arrays.asList("112905748806596", "102308909857388"), ThreeFragment.pages_id);

        row(liked, "Paws & Claws").performLongClick();
        // The negative button sets the default page id and confirms it by name.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("662605137102011", OneFragment.default_page_id);
        assertEquals("Paws & Claws is now the default page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heldAndReleasedPressOnALikedPageShowsItsDialogAndDoesNotOpenIt() {
        MainActivity activity = startApp().get();
        holdAndRelease(activity, likedPages(activity), "Daily Bloopers");
    }

    @Test
    public void offlineFailureOffersRetryAndOnlineError190AsksToLogInAgain() throws Exception {
        // With a rejected token offline, both loads made at start fail with the internet dialog,
        // one from the feed and one from the liked pages.
        AccessToken.setCurrentAccessToken(new AccessToken("NotInTheData"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String offline = activity.getString(R.string.check_your_internet);
        String relogin = activity.getString(R.string.please_re_login);
        waitFor(() -> dialogsSaying(offline).size() == 2);
        online();
        // After online(), Retry on each dialog fails again, now as a login problem, so two
        // re-login dialogs follow and the liked list gets no adapter.
        for (AlertDialog dialog : dialogsSaying(offline)) {
            assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> dialogsSaying(relogin).size() == 2);
        assertNull(list(activity, R.id.LikedPagesView).getAdapter());
    }

    private static List<AlertDialog> dialogsSaying(String message) {
        List<AlertDialog> found = new ArrayList<>();
        // Every dialog shown so far is scanned, not only the latest, because two dialogs with the
        // same message are open at once.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                found.add((AlertDialog) dialog);
        return found;
    }

    private static ListView likedPages(MainActivity activity) {
        // Tab index 2 is Liked pages.
        activity.tabLayout.getTabAt(2).select();
        ListView liked = list(activity, R.id.LikedPagesView);
        waitFor(() -> liked.getAdapter() != null);
        return liked;
    }

}
