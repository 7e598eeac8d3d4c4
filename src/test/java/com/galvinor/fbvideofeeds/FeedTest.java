/*
 * Robolectric tests for the video feed on the first tab. Each test starts the app and drives it
 * through the page adapter, scrolling, pull gestures, menu items or dialogs. It then reads the
 * static FeedsAdapter.mData list to check which items were kept and in what order. The helpers
 * flatten an item into one pipe-joined string, bring a row into view and build a pull gesture, so
 * one assertion can compare a whole row. The graph.url system property is pointed at other paths
 * on the server to force empty-body or error answers. online() is called first where the result
 * depends on the app being online.
 */
package com.galvinor.fbvideofeeds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galvinor.lib.Feed;
import com.galvinor.lib.FeedsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FeedTest extends AppRun {
    /**
     * Prefixes of feed item ids, which are the page id, an underscore, then the video id, as in
     * JUKIN + "7010000001".
     */
    static final String JUKIN = "102308909857388_", SKY = "200100200100_";

    /** id|title|description|comments|likes|width|height of feed item i. */
    static String item(int i) {
        // A field that comes back empty stays empty between the pipes. A trailing "||" therefore
        // means width and height are empty, as for the default page and for the Sky page when
        // HDThumbnails is off.
        Feed f = FeedsAdapter.mData.get(i);
        return String.join("|", f.getId(), f.getTitle(), f.getDescription(), f.getComments_count(),
                f.getLike_count(), f.getWidth(), f.getHeight());
    }

    static int size() {
        // The list is static and shared, so it reflects the most recent load, and it reads 0 while
        // a refresh has just cleared it.
        return FeedsAdapter.mData.size();
    }

    static int spinner(MainActivity a) {
        // VISIBLE while a refresh from the menu is loading, INVISIBLE once that load ends.
        return a.findViewById(R.id.progressBar1).getVisibility();
    }

    /**
     * Opens a page by id and title through the pager's adapter. The load runs asynchronously, so
     * callers wait on size() or on a toast afterwards.
     */
    static void openPage(MainActivity a, String id, String name) {
        ((MyPageAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).sendPageId(id, name);
    }

    static View row(RecyclerView feed, int position) {
        feed.scrollToPosition(position);
        // scrollToPosition only requests the scroll and layout happens later. The helper waits
        // until the requested position is the first visible one, so child 0 is that row.
        waitFor(() -> feed.getFirstVisiblePosition() == position && feed.getChildCount() > 0);
        return feed.getChildAt(0);
    }

    static void scrollToEnd(RecyclerView feed, int sizeAfter) {
        // Reaching the last item triggers the next page. sizeAfter is the total expected
        // afterwards, e.g. 16 from the first page plus 5 gives 21.
        feed.scrollToPosition(size() - 1);
        waitFor(() -> size() == sizeAfter);
    }

    static String message(AlertDialog dialog) {
        // Reads the dialog's framework message view, so any AlertDialog built with a message
        // works.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void pull(SwipeRefreshLayout layout) {
        // Each row is an action and a y coordinate, at x=50: down at 20, move to 120, up at 300.
        // That downward travel is enough for the layout to start refreshing, as the tests assert
        // right after.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_UP, 300}})
            layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 50, e[1], 0));
    }

    static AlertDialog refreshWithUnlistedToken(MainActivity a) {
        // The dialog that was latest before is kept, so the wait below only ends on a new dialog
        // and never on one left by an earlier step.
        Object before = latestDialog();
        // Any token other than server.token() makes the refresh fail.
        AccessToken.setCurrentAccessToken(new AccessToken("EAAUnlistedToken"));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        waitFor(() -> latestDialog() != before);
        return (AlertDialog) latestDialog();
    }

    @Test
    public void defaultPageFillsTheFeedFromItsPostsKeepingOnlyFbcdnSources() {
        assertEquals("JukinVideo", startApp().get().getTitle().toString());
        assertEquals(16, size());
        assertEquals(JUKIN + "7010000001|Dog surfs the big wave|Clip 1 of the week.|14|1340||", item(0));
        // Missing titles show as Untitled and missing descriptions as No description. Item 5 ends
        // in 07 and item 6 in 09, so the post ending in 08 was not kept.
        assertTrue(item(5).startsWith(JUKIN + "7010000007|Untitled|"));
        assertTrue(item(6).startsWith(JUKIN + "7010000009|Parrot sings opera|No description|"));
        for (Feed f : FeedsAdapter.mData)
            assertTrue(f.getSource().contains("fbcdn"));
    }

    @Test
    public void otherPageIsReadThroughVideosWithHdThumbnailsWhenSet() {
        MainActivity activity = startApp().get();
        // Committed before the page opens, so the load sees it. With HDThumbnails on, width and
        // height come back as 320 and 180 and the picture URL carries that size.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("HDThumbnails", true).commit();
        openPage(activity, "200100200100", "Sky Lab Films");
        waitFor(() -> size() == 13);
        assertEquals("Sky Lab Films", activity.getTitle().toString());
        assertEquals(SKY + "7120000001|Sky Lab #1|Weather balloon footage, part 1.|3|200|320|180", item(0));
        assertTrue(FeedsAdapter.mData.get(0).getPicture().endsWith("/pic/320x180/s01.png"));
    }

    @Test
    public void pageWithNoKeptItemShowsTheNoVideosToast() {
        MainActivity activity = startApp().get();
        openPage(activity, "200100200500", "Mountain Echo");
        waitFor(() -> activity.getString(R.string.no_videos).equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone does not prove the list is empty, so the adapter count is checked too.
        assertEquals(0, feed(activity).getAdapter().getCount());
    }

    @Test
    public void scrollingToTheEndAppendsTheNextPageThenSaysNoMoreVideosOnce() {
        MainActivity activity = startApp().get();
        RecyclerView feed = feed(activity);
        scrollToEnd(feed, 21);
        assertTrue(item(0).startsWith(JUKIN + "7010000001|"));
        // The second page is appended after the first 16 items: item 16 is the 21st id, and item 0
        // stays in place.
        assertTrue(item(16).startsWith(JUKIN + "7010000021|"));
        assertEquals(21, feed.getAdapter().getCount());
        // No end message yet, because the appended page still had items. The snackbar appears only
        // when a later scroll finds nothing more.
        assertEquals(0, snackbars(activity, "No more videos"));
        feed.scrollToPosition(20);
        waitFor(() -> snackbars(activity, "No more videos") == 1);
        assertEquals(activity.getString(R.string.no_more_videos), text(activity.getWindow().getDecorView(), R.id.snackbar_text));
        // Scrolling up and back to the end must not show the message again, so the count stays at
        // 1.
        row(feed, 0);
        feed.scrollToPosition(20);
        settle();
        assertEquals(1, snackbars(activity, "No more videos"));
    }

    @Test
    public void pullDownAndTheRefreshItemReloadTheFirstPage() {
        MainActivity activity = startApp().get();
        RecyclerView feed = feed(activity);
        SwipeRefreshLayout layout = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout);
        scrollToEnd(feed, 21);
        feed.scrollToPosition(20);
        settle();
        row(feed, 0);
        pull(layout);
        assertTrue(layout.isRefreshing());
        // A pull clears the list at once and refills it with only the first 16 items, dropping the
        // appended page.
        assertEquals(0, size());
        waitFor(() -> !layout.isRefreshing());
        assertEquals(16, size());
        assertTrue(item(0).startsWith(JUKIN + "7010000001|"));

        scrollToEnd(feed, 21);
        // The refresh item reloads the same way but shows the progress bar instead of the swipe
        // indicator.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(View.VISIBLE, spinner(activity));
        assertEquals(0, size());
        waitFor(() -> spinner(activity) == View.INVISIBLE);
        assertEquals(16, size());
        assertTrue(item(0).startsWith(JUKIN + "7010000001|"));
    }

    @Test
    public void rowsShowThousandsShortenedDescriptionTimeInWordsAndCommentsLink() {
        MainActivity activity = startApp().get();
        RecyclerView feed = feed(activity);
        View first = row(feed, 0);
        assertEquals("Dog surfs the big wave", text(first, R.id.title));
        // Counts of 1000 or more are shown in thousands with one decimal: 1340 gives 1.3 k, 1000
        // gives 1.0 k, and 999 stays 999.
        assertEquals("1.3 k", text(first, R.id.like_count_for_videos));
        // The wording depends on the current clock, so every phrasing the app can produce is
        // accepted.
        assertTrue(text(first, R.id.posted_time).matches("just now|1 day ago|about (1 hour|1 month|-?\\d+ (minutes|hours|days|months|years)) ago"));
        assertEquals("View 14 comments", text(first, R.id.view_comment_button));
        // The comments link starts CommentsActivity and passes the item id under the extra vid.
        first.findViewById(R.id.view_comment_button).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(JUKIN + "7010000001", comments.getStringExtra("vid"));

        View second = row(feed, 1);
        String full = FeedsAdapter.mData.get(1).getDescription(), shown = text(second, R.id.description);
        // The shown text is a shortened prefix of the full description, possibly ending in "...".
        // A tap expands it to the full text.
        assertTrue(shown.length() < full.length() && full.startsWith(shown.replace("...", "")));
        second.findViewById(R.id.description).performClick();
        assertEquals(full, text(second, R.id.description));
        // With zero comments the link reads No comments and cannot be clicked.
        assertEquals("No comments", text(second, R.id.view_comment_button));
        assertFalse(second.findViewById(R.id.view_comment_button).isClickable());
        assertEquals("999", text(row(feed, 2), R.id.like_count_for_videos));
        assertEquals("1.0 k", text(row(feed, 6), R.id.like_count_for_videos));
    }

    @Test
    public void defaultPageIsSavedOnPauseAndOpenedAtTheNextStart() {
        ActivityController<MainActivity> first = startApp();
        // The static default page fields are set directly, and pause saves them. The next start
        // then opens that page with 13 items, and without HDThumbnails its picture is the 160x90
        // one.
        OneFragment.default_page_id = "200100200100";
        OneFragment.default_page_name = "Sky Lab Films";
        first.pause().stop();
        assertEquals("Sky Lab Films", startApp().get().getTitle().toString());
        assertEquals(13, size());
        assertEquals(SKY + "7120000001|Sky Lab #1|Weather balloon footage, part 1.|3|200||", item(0));
        assertTrue(FeedsAdapter.mData.get(0).getPicture().endsWith("/pic/160x90/s01.png"));
    }

    @Test
    public void unlistedTokenShowsTheInternetDialogWhoseRetryLoadsAgainOfflineAndTheReLoginDialogOnline() throws Exception {
        MainActivity activity = startApp().get();
        AlertDialog dialog = refreshWithUnlistedToken(activity);
        // Offline, a rejected token is reported as a connection problem.
        assertEquals(activity.getString(R.string.check_your_internet), message(dialog));
        AccessToken.setCurrentAccessToken(new AccessToken(server.token()));
        // Retry after a valid token is set reloads the first page.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> size() == 16);
        assertTrue(item(0).startsWith(JUKIN + "7010000001|"));

        // Online, the same rejection asks the user to log in again instead.
        online();
        assertEquals(activity.getString(R.string.please_re_login), message(refreshWithUnlistedToken(activity)));
    }

    @Test
    public void anOnlineErrorOtherThan190IsTriedAgainOnceByTheFeedAndTheLikedPages() throws Exception {
        online();
        // Under down/ the stand-in knows no object and answers error 100.
        System.setProperty("graph.url", server.url() + "down/");
        String posts = "down/102308909857388/posts", likes = "down/me/likes";
        int postsBefore = server.hits(posts), likesBefore = server.hits(likes);
        Robolectric.buildActivity(MainActivity.class).setup();
        // After at least two hits per path, settle() and the exact checks below show that no third
        // try follows. So each request is sent once and retried once.
        waitFor(() -> server.hits(posts) - postsBefore >= 2 && server.hits(likes) - likesBefore >= 2);
        settle();
        assertEquals(2, server.hits(posts) - postsBefore);
        assertEquals(2, server.hits(likes) - likesBefore);
    }

    @Test
    public void onlineFailureWithoutABodyLeavesTheFeedEmptyWithNoDialogThenRefreshOrAPullLoadsTheFirstPage() throws Exception {
        online();
        // Runs once recovering through the refresh menu item and once through a pull.
        for (boolean refresh : new boolean[] {true, false}) {
            // The stand-in answers what lies under cdn/ with an empty body.
            System.setProperty("graph.url", server.url() + "cdn/");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Once the empty-body load has ended, the feed has no adapter and no dialog was shown.
            waitFor(() -> !OneFragment.isLoading);
            settle();
            assertNull(feed(activity).getAdapter());
            assertNull(latestDialog());

            // Pointing graph.url back at the server root lets the next load succeed.
            System.setProperty("graph.url", server.url());
            if (refresh)
                activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
            else
                pull((SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout));
            waitFor(() -> feed(activity).getAdapter() != null);
            assertEquals(16, feed(activity).getAdapter().getCount());
            assertTrue(item(0).startsWith(JUKIN + "7010000001|"));
        }
    }
}
