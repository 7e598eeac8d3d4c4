/*
 * Drives CommentsActivity against the test Graph server: the first page and footer, paging to the
 * end, id errors, failures with and without a connection, replies, and the links each row opens.
 * AppRun points graph.url at the server before each test, and tests that need other answers change
 * that property themselves. open(Intent) waits until the comments list has an adapter, while
 * open(String) returns at once for tests where no adapter ever comes.
 */
package com.galvinor.fbvideofeeds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends AppRun {

    /** Starts the app, taps the comments link of feed row 0 (post 7010000001) and opens the screen it starts. */
    CommentsActivity openFromFeed() {
        // The feed starts the comments screen through an Intent, which is caught here instead of
        // run, then built by open.
        MainActivity main = startApp().get();
        feed(main).getChildAt(0).findViewById(R.id.view_comment_button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("102308909857388_7010000001", intent.getStringExtra("vid"));
        return open(intent);
    }

    static CommentsActivity open(Intent intent) {
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // The adapter is set once the first page is handled, so this waits up to five seconds for
        // it.
        waitFor(() -> comments(activity).getAdapter() != null);
        return activity;
    }

    static CommentsActivity open(String vid) {
        return Robolectric.buildActivity(CommentsActivity.class,
                new Intent().putExtra("vid", vid)).setup().get();
    }

    static ListView comments(CommentsActivity activity) {
        return list(activity, R.id.commentsListView);
    }

    static void scrollToEnd(ListView list) {
        // ListView.getCount includes footers, so with 10 comments and one footer this selects 11 -
        // 1 - 1 = 9, the last comment; settle then lets any load this starts arrive.
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        settle();
    }

    @Test
    public void openingCommentsOfAFeedItemShowsTheFirstPageWithFooter() {
        CommentsActivity activity = openFromFeed();
        ListView list = comments(activity);
        assertEquals("Comments", activity.getTitle().toString());
        // The first page holds ten comments, and the footer stays while more may follow.
        assertEquals(10, activity.commentsAdapter.getCount());
        assertEquals(1, list.getFooterViewsCount());
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Ha, great one!", text(first, R.id.commentator_message));
        assertEquals("Priya Nair", text(first, R.id.commentator_profile_name));
        assertEquals("0", text(first, R.id.like_count));
        assertEquals("0", text(first, R.id.comment_count));
        assertEquals("Watched it twice.", text(second, R.id.commentator_message));
        assertEquals("Tom Becker", text(second, R.id.commentator_profile_name));
        assertEquals("2", text(second, R.id.like_count));
        assertEquals("3", text(second, R.id.comment_count));
    }

    @Test
    public void scrollingToTheEndAppendsTheLastPageThenDropsFooterAndSaysNoMoreOnce() {
        CommentsActivity activity = openFromFeed();
        ListView list = comments(activity);
        scrollToEnd(list);
        // The second page adds four comments, 10 + 4 = 14, kept after the first page's rows.
        waitFor(() -> activity.commentsAdapter.getCount() == 14);
        assertEquals("Ha, great one!", text(list.getAdapter().getView(0, null, list), R.id.commentator_message));
        assertEquals("lol", text(list.getAdapter().getView(13, null, list), R.id.commentator_message));
        scrollToEnd(list);
        // A further scroll to the end finds no more comments, and the footer goes.
        waitFor(() -> list.getFooterViewsCount() == 0);
        // Scrolling back up and down again must not ask a second time: the count stays 14 and the
        // message shows once.
        list.setSelection(0);
        settle();
        scrollToEnd(list);
        assertEquals(14, activity.commentsAdapter.getCount());
        assertEquals(1, snackbars(activity, "No more comments"));
    }

    @Test
    public void idErrorRetriesAsParentChildThenAnUnknownIdCannotBeReadAndOkCloses() throws Exception {
        // With the ping succeeding, the activity sees the device as online.
        online();
        CommentsActivity postOnly = open("102308909857388_7010000004");
        waitFor(() -> postOnly.commentsAdapter != null);
        assertEquals(2, postOnly.commentsAdapter.getCount());
        assertEquals("Where was this filmed?", text(comments(postOnly).getChildAt(0), R.id.commentator_message));

        // An id the server does not know gives a dialog instead of a list, so the adapter stays
        // null and OK finishes the activity.
        CommentsActivity unknown = open("102308909857388_7999999999");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Cannot read these comments", shadowOf(dialog).getMessage().toString());
        assertNull(unknown.commentsAdapter);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void anOnlineFailureWithoutABodyIsTriedAgainOnceThenCannotBeRead() throws Exception {
        online();
        // The stand-in answers what lies under cdn/ with an empty body.
        System.setProperty("graph.url", server.url() + "cdn/");
        // The server is started once and shared by the tests, so its hit counts build up; only the
        // difference is checked.
        int before = server.hits("cdn/7010000001");
        CommentsActivity activity = open("102308909857388_7010000001");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("Cannot read these comments", shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        settle();
        // Two hits mean the first request plus exactly one retry.
        assertEquals(2, server.hits("cdn/7010000001") - before);
        assertNull(activity.commentsAdapter);
    }

    @Test
    public void offlineShowsTheInternetDialogWhoseRetryLoads() {
        // Nothing answers on port 1 of the local host and online() is not called, so the request
        // fails as if the device were offline.
        System.setProperty("graph.url", "http://127.0.0.1:1/");
        CommentsActivity activity = open("102308909857388_7010000001");
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("Please check your internet connection", shadowOf(dialog).getMessage().toString());
        // The property is put back before Retry so the second request reaches the server and loads
        // the ten-comment first page.
        System.setProperty("graph.url", server.url());
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.commentsAdapter != null && activity.commentsAdapter.getCount() == 10);
    }

    @Test
    public void commentWithRepliesOpensItsRepliesAndZeroRepliesIsNotClickable() {
        CommentsActivity activity = openFromFeed();
        ListView list = comments(activity);
        // Row 0 has no replies, so its likes and comments area takes no taps; row 1 has three.
        assertFalse(list.getChildAt(0).findViewById(R.id.likes_and_comments).isClickable());
        list.getChildAt(1).findViewById(R.id.likes_and_comments).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Replies open another CommentsActivity whose vid is the comment id, with
        // nested_comments_flag set.
        assertEquals("7010000001_10002", intent.getStringExtra("vid"));
        assertTrue(intent.getBooleanExtra("nested_comments_flag", false));
        CommentsActivity replies = open(intent);
        assertEquals(3, replies.commentsAdapter.getCount());
        assertEquals("Classic", text(comments(replies).getChildAt(0), R.id.commentator_message));
        assertEquals("Mia Chen", text(comments(replies).getChildAt(0), R.id.commentator_profile_name));
    }

    @Test
    public void commenterPictureAndNameOpenTheProfileAndAttachmentOpensItself() {
        CommentsActivity activity = openFromFeed();
        ListView list = comments(activity);
        list.getChildAt(0).findViewById(R.id.commentator_profile_pic).performClick();
        Intent picture = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, picture.getAction());
        // Picture and name both open the commenter's profile under facebook.com by commenter id.
        assertEquals("https://facebook.com/100000000000002", picture.getDataString());
        list.getChildAt(1).findViewById(R.id.commentator_profile_name).performClick();
        Intent name = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, name.getAction());
        assertEquals("https://facebook.com/100000000000003", name.getDataString());
        list.getChildAt(2).findViewById(R.id.commentator_attachment_pic).performClick();
        Intent attachment = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, attachment.getAction());
        // The attachment opens its own picture address, which the server serves under its base
        // url.
        assertEquals(server.url() + "pic/400x300/att1.png", attachment.getDataString());
    }
}
