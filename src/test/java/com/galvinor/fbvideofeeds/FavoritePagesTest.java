/*
 * Checks the favorite pages tab and the search dialog through MainActivity: the built-in list,
 * taps, long presses, the list saved in data.txt, searching while typing, overlapping searches and
 * adding to favorites. The checks read the app's static state directly:
 * FavoritePagesAdapter.mData, ThreeFragment.pages_id, OneFragment.default_page_id and
 * FeedsAdapter.mData. Rows are found by page name, waiting until they are shown.
 */
package com.galvinor.fbvideofeeds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.galvinor.lib.FavoritePagesAdapter;
import com.galvinor.lib.FeedsAdapter;
import com.galvinor.lib.Pages;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FavoritePagesTest extends AppRun {

    @Test
    public void favoritesTabShowsTheBuiltInPagesInOrderWithNameAboutAndPicture() {
        MainActivity activity = startApp().get();
        ListView favorites = favorites(activity);
        // With no list written to data.txt, the tab shows these nine pages in this fixed order.
        assertEquals(Arrays.asList("JukinVideo", "Daily Bloopers", "Paws & Claws", "Speedway Live", "Kitchen Hacks",
                "Trail Riders", "Tiny Gardens", "Wave Chasers", "Street Beats"), favoriteNames());
        View row = row(favorites, "JukinVideo");
        assertEquals("Videos from JukinVideo.", text(row, R.id.page_description));
        ImageView picture = (ImageView) row.findViewById(R.id.page_pic);
        // The picture arrives asynchronously, so each round moves the main looper 250 ms on until
        // a drawable is set.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return picture.getDrawable() != null;
        });
    }

    @Test
    public void tappingAFavoriteOpensItInTheFeedOnTheFirstTab() {
        MainActivity activity = startApp().get();
        // A plain tap opens the page in the feed: the title becomes its name, the pager moves to
        // tab 0 and the feed fills with that page's videos.
        row(favorites(activity), "Daily Bloopers").performClick();
        assertEquals("Daily Bloopers", activity.getTitle().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        waitFor(() -> !FeedsAdapter.mData.isEmpty() && FeedsAdapter.mData.get(0).getTitle().equals("Oops on stage"));
    }

    @Test
    public void heldAndReleasedPressOnAFavoriteShowsItsDialogAndDoesNotOpenIt() {
        MainActivity activity = startApp().get();
        holdAndRelease(activity, favorites(activity), "Daily Bloopers");
    }

    @Test
    public void savedListLoadsInItsOrderAndLongPressRemovesOrSetsDefaultBothKeptOnPause() throws Exception {
        // Ids are saved comma-separated, each followed by a comma; the order here is the order
        // shown.
        write("data.txt", "200100200300,1614251518827491,102308909857388,794496627281435,");
        ActivityController<MainActivity> app = startApp();
        ListView favorites = favorites(app.get());
        // Four ids give three rows: 1614251518827491 shows no row, yet it stays in pages_id below.
        assertEquals(Arrays.asList("Jukebox Junction", "JukinVideo", "Wave Chasers"), favoriteNames());

        row(favorites, "JukinVideo").performLongClick();
        // The positive button of the long-press dialog removes the page, both from the shown list
        // and from pages_id.
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> find(favorites, "JukinVideo") == null);
        assertEquals(Arrays.asList("Jukebox Junction", "Wave Chasers"), favoriteNames());
        assertEquals(Arrays.asList("200100200300", "1614251518827491", "794496627281435"), ThreeFragment.pages_id);

        row(favorites, "Wave Chasers").performLongClick();
        // The negative button makes the page the default instead, which a toast confirms.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("794496627281435", OneFragment.default_page_id);
        assertEquals("Wave Chasers is now the default page", ShadowToast.getTextOfLatestToast());

        // Ending the activity writes the three remaining ids back, and the next start opens the
        // default page, so its title is Wave Chasers.
        app.pause().stop().destroy();
        assertEquals("200100200300,1614251518827491,794496627281435,", read("data.txt"));
        MainActivity next = startApp().get();
        assertEquals("Wave Chasers", next.getTitle().toString());
        favorites(next);
        assertEquals(Arrays.asList("Jukebox Junction", "Wave Chasers"), favoriteNames());
    }

    @Test
    public void searchListsPagesOnEachEditAndWatchVideosOpensTheResult() {
        MainActivity activity = startApp().get();
        activity.tabLayout.getTabAt(2).select();
        AlertDialog search = openSearch(activity);
        EditText field = (EditText) search.findViewById(R.id.searchView);
        ListView results = (ListView) search.findViewById(R.id.searched_pages_listview);
        // Each edit of the field starts its own search: "juk" finds two pages, "jukeb" one, and
        // the empty text leaves the last result as it was.
        field.setText("juk");
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
        assertEquals("Videos from JukinVideo.", text(row(results, "JukinVideo"), R.id.page_description));
        assertEquals("Videos from Jukebox Junction.", text(row(results, "Jukebox Junction"), R.id.page_description));
        field.setText("jukeb");
        waitFor(() -> results.getAdapter().getCount() == 1);
        field.setText("");
        settle();
        assertEquals(1, results.getAdapter().getCount());

        click(results, "Jukebox Junction");
        // In a result's dialog the positive button closes the search and opens the page in the
        // feed on tab 0.
        button(DialogInterface.BUTTON_POSITIVE);
        assertFalse(search.isShowing());
        assertEquals("Jukebox Junction", activity.getTitle().toString());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void searchesAnsweredTogetherShowTheRowsOfOneAnswerOnly() throws Exception {
        AlertDialog search = openSearch(startApp().get());
        ListView results = (ListView) search.findViewById(R.id.searched_pages_listview);
        EditText field = (EditText) search.findViewById(R.id.searchView);
        int searches = server.hits("search");
        // Two edits in a row start two searches; either answer may be shown, "ee" giving Speedway
        // Live and Street Beats, "pe" giving Daily Bloopers and Speedway Live, but never a mix of
        // both.
        field.setText("ee");
        field.setText("pe");
        // Both searches are answered before either answer is handled, so both page requests go
        // out before any of their answers comes.
        for (int i = 0; i < 100 && server.hits("search") < searches + 2; i++)
            Thread.sleep(50);
        // The extra second lets both answers arrive before the main looper runs their handlers.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> results.getAdapter() != null);
        settle();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++)
            shown.add(((Pages) results.getAdapter().getItem(i)).getName());
        assertTrue(shown.toString(), shown.equals(Arrays.asList("Speedway Live", "Street Beats"))
                || shown.equals(Arrays.asList("Daily Bloopers", "Speedway Live")));
        // Tapping the first shown row must open that same page's dialog, so rows and adapter items
        // agree.
        click(results, shown.get(0));
        assertEquals(shown.get(0), shadowOf((AlertDialog) latestDialog()).getTitle().toString());
    }

    @Test
    public void addToFavoritesFromSearchPutsANewPageFirstAndNeverTwice() {
        MainActivity activity = startApp().get();
        favorites(activity);
        addFromSearch(activity, "Jukebox Junction");
        // A page new to the favorites goes first, with its id at the head of pages_id.
        waitFor(() -> favoriteNames().get(0).equals("Jukebox Junction"));
        assertEquals("200100200300", ThreeFragment.pages_id.get(0));
        addFromSearch(activity, "JukinVideo");
        settle();
        // Adding JukinVideo, already a favorite, changes neither the id count nor its single row.
        assertEquals(12, ThreeFragment.pages_id.size());
        assertEquals(1, Collections.frequency(favoriteNames(), "JukinVideo"));
    }

    private void addFromSearch(MainActivity activity, String name) {
        AlertDialog search = openSearch(activity);
        ((EditText) search.findViewById(R.id.searchView)).setText("juk");
        click((ListView) search.findViewById(R.id.searched_pages_listview), name);
        // The negative button of a result's dialog adds the page to the favorites and closes the
        // search.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(search.isShowing());
    }

    private static AlertDialog openSearch(MainActivity activity) {
        // The menu item goes straight to onOptionsItemSelected, so the access token check runs and
        // the search dialog becomes the latest one.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_search));
        return (AlertDialog) latestDialog();
    }

    private static ListView favorites(MainActivity activity) {
        // Selecting tab 1 shows the favorites list; its adapter is set once the pages load.
        activity.tabLayout.getTabAt(1).select();
        ListView favorites = list(activity, R.id.favoritePagesRecyclerView);
        waitFor(() -> favorites.getAdapter() != null);
        return favorites;
    }

    private static List<String> favoriteNames() {
        List<String> names = new ArrayList<>();
        // Reads the adapter's static list, so off-screen pages are included.
        for (Pages page : FavoritePagesAdapter.mData)
            names.add(page.getName());
        return names;
    }

    private static void click(ListView list, String name) {
        View row = row(list, name);
        // performItemClick goes through the list's item click listener, as a tap on a result
        // would.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static void write(String name, String text) throws Exception {
        Files.write(file(name).toPath(), text.getBytes());
    }

    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()));
    }
}
