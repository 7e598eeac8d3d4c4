/*
 * Robolectric tests for playing, sharing and downloading feed videos. play taps a feed row and
 * builds VideoPlayer from the intent MainActivity started. It waits until the video view has a URI
 * or the player is finishing, so tests see the outcome of the FQL request. hdLabel anchors the
 * custom controller and returns its last child, the HD label, whose colour and visibility show
 * whether HD is on or available. Preferences are committed before the activity that reads them
 * starts. CustomMediaController.hd_flag is static, so tests set it first.
 */
package com.galvinor.fbvideofeeds;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.VideoView;

import com.galvinor.lib.CustomMediaController;
import com.galvinor.lib.FeedsAdapter;
import com.galvinor.lib.VideoPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.file.Paths;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayerTest extends AppRun {
    /**
     * Shared prefix of the default page's item ids: J + "01" is the item ending in 7010000001.
     */
    static final String J = "102308909857388_70100000";

    static void setting(String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, true).commit();
    }

    static String src(String name) {
        // Sources sit under fbcdn/v/ on the server, and an HD source adds _hd to the name.
        return server.url() + "fbcdn/v/" + name + ".mp4";
    }

    static View row(MainActivity activity, String id) {
        // The id must be among the loaded items. Its position is found in the static list,
        // scrolled to, awaited until visible, and the child is taken by its offset from the first
        // visible position.
        int p = 0;
        while (!FeedsAdapter.mData.get(p).getId().equals(id)) p++;
        feed(activity).scrollToPosition(p);
        int pos = p;
        waitFor(() -> pos >= feed(activity).getFirstVisiblePosition() && pos <= feed(activity).getLastVisiblePosition());
        return feed(activity).getChildAt(pos - feed(activity).getFirstVisiblePosition());
    }

    /** Taps the row, starts the player from the intent the app sent and waits for the FQL answer. */
    static VideoPlayer play(MainActivity activity, String id) {
        row(activity, id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, intent).setup().get();
        // A failed request finishes the player without setting a URI, so finishing also ends the
        // wait.
        waitFor(() -> video(player).getVideoURIString() != null || player.isFinishing());
        return player;
    }

    static VideoView view(VideoPlayer player) {
        return (VideoView) player.findViewById(R.id.video_play_activity_video_view);
    }

    static ShadowVideoView video(VideoPlayer player) {
        return shadowOf(view(player));
    }

    /** Anchors the controller as the framework VideoView does once its MediaPlayer exists. */
    static TextView hdLabel(VideoPlayer player) {
        // Read from the VideoView's private field, and it must be the app's CustomMediaController
        // for the label to exist.
        MediaController controller = ReflectionHelpers.getField(view(player), "mMediaController");
        assertTrue(controller instanceof CustomMediaController);
        controller.setAnchorView((View) view(player).getParent());
        return (TextView) controller.getChildAt(controller.getChildCount() - 1);
    }

    static void menu(MainActivity activity, String id, int item) {
        row(activity, id).findViewById(R.id.dots_button).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu listener directly with the item at the given index; these tests use 0 to
        // share and 1 to download.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
    }

    @Test
    public void tappingARowPlaysItsSourceAndTheHdLabelSwitchesToHdAndBack() {
        // As a video played in HD before leaves it.
        CustomMediaController.hd_flag = true;
        VideoPlayer player = play(startApp().get(), J + "01");
        Bundle extras = player.getIntent().getExtras();
        assertEquals(src("7010000001"), extras.getString("url"));
        // For this item parent_id, width and height are empty, and child_id is the item id.
        assertEquals("|" + J + "01||", extras.getString("parent_id") + "|" + extras.getString("child_id")
                + "|" + extras.getString("width") + "|" + extras.getString("height"));
        assertEquals(server.url() + "pic/640x360/j01.png", extras.getString("pic"));
        assertEquals(src("7010000001"), video(player).getVideoURIString());
        // Called by reflection with request 1, result 0 and no data, after which the label is
        // shown.
        ReflectionHelpers.callInstanceMethod(player, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 0), ClassParameter.from(Intent.class, null));
        TextView hd = hdLabel(player);
        assertEquals("HD", hd.getText().toString());
        assertEquals(View.VISIBLE, hd.getVisibility());
        // Grey although hd_flag was left true: without PlayInHD the player starts on the SD
        // source.
        assertEquals(Color.GRAY, hd.getCurrentTextColor());
        // Each click switches between the _hd source and the plain one.
        hd.performClick();
        assertEquals(src("7010000001_hd"), video(player).getVideoPath());
        hd.performClick();
        assertEquals(src("7010000001"), video(player).getVideoPath());
    }

    @Test
    public void playInHdTakesTheHdSourceWhereTheFqlGivesOneForTheItemOrItsParentAndLightsTheLabel() {
        setting("PlayInHD");
        // As a video played in SD before leaves it.
        CustomMediaController.hd_flag = false;
        MainActivity activity = startApp().get();
        VideoPlayer hd = play(activity, J + "01");
        // Item 01 has an HD source, so it plays and the label turns white.
        assertEquals(src("7010000001_hd"), video(hd).getVideoURIString());
        assertEquals(Color.WHITE, hdLabel(hd).getCurrentTextColor());
        // Item 02 has none, so the SD source plays and the label is hidden.
        VideoPlayer noHd = play(activity, J + "02");
        assertEquals(src("7010000002"), video(noHd).getVideoURIString());
        assertEquals(View.INVISIBLE, hdLabel(noHd).getVisibility());
        // Item 06 takes its parent's HD source, 7130000002_hd.
        assertEquals(src("7130000002_hd"), video(play(activity, J + "06")).getVideoURIString());
        // A repost whose parent the FQL answer has no row for plays its own SD source.
        assertEquals(src("7010000010"), video(play(activity, J + "10")).getVideoURIString());
    }

    @Test
    public void endOfPlaybackShowsTheReplayButtonWhichStartsAgainFromTheStart() {
        VideoPlayer player = play(startApp().get(), J + "01");
        View replay = player.findViewById(R.id.replay_button);
        // Moving and pausing first lets the replay check show that position returns to 0 and the
        // state to START.
        view(player).seekTo(30000);
        view(player).pause();
        video(player).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, replay.getVisibility());
        assertEquals(View.GONE, view(player).getVisibility());
        replay.performClick();
        assertEquals(View.GONE, replay.getVisibility());
        assertEquals(View.VISIBLE, view(player).getVisibility());
        assertEquals(0, view(player).getCurrentPosition());
        assertEquals(ShadowVideoView.START, video(player).getCurrentVideoState());
    }

    @Test
    public void playbackErrorsAndAFailedFqlRequestCloseThePlayer() throws Exception {
        MainActivity activity = startApp().get();
        // The first error happens offline and shows check_your_internet. After online() the same
        // error shows error_occurred, and both close the player.
        for (int message : new int[] {R.string.check_your_internet, R.string.error_occurred}) {
            VideoPlayer player = play(activity, J + "01");
            video(player).getOnErrorListener().onError(null, 1, 0);
            assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
            assertTrue(player.isFinishing());
            online();
        }
        // Every path under down/ fails, so the FQL request fails and the player finishes.
        System.setProperty("graph.url", server.url() + "down/");
        assertTrue(play(activity, J + "01").isFinishing());
    }

    @Test
    public void autoFitScreenTurnsToTheShapeOfTheVideoThumbnail() {
        setting("AutoFitScreen");
        setting("HDThumbnails");
        MainActivity activity = startApp().get();
        activity.tabLayout.getTabAt(2).select();
        waitFor(() -> list(activity, R.id.LikedPagesView).getCount() > 9);
        // Position 9 opens the page whose ids start with 200100200100_. With HDThumbnails its
        // items carry width and height: item 1 is wide and plays landscape, item 2 is tall and
        // plays portrait.
        list(activity, R.id.LikedPagesView).performItemClick(null, 9, 9);
        waitFor(() -> !FeedsAdapter.mData.isEmpty() && FeedsAdapter.mData.get(0).getId().startsWith("200100200100_"));
        assertEquals(SCREEN_ORIENTATION_LANDSCAPE, play(activity, "200100200100_7120000001").getRequestedOrientation());
        assertEquals(SCREEN_ORIENTATION_PORTRAIT, play(activity, "200100200100_7120000002").getRequestedOrientation());
    }

    @Test
    public void autoFitScreenReadsThePostPictureSizeAndIsOffUnlessSet() {
        MainActivity activity = startApp().get();
        // Without AutoFitScreen the orientation is never set.
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, play(activity, J + "01").getRequestedOrientation());
        setting("AutoFitScreen");
        // With AutoFitScreen on but HDThumbnails off, the shape comes from reading the post
        // picture. That ends after play returns, so the test waits for both orientations.
        VideoPlayer wide = play(activity, J + "01"), tall = play(activity, J + "05");
        waitFor(() -> wide.getRequestedOrientation() == SCREEN_ORIENTATION_LANDSCAPE
                && tall.getRequestedOrientation() == SCREEN_ORIENTATION_PORTRAIT);
        // A picture that cannot be read leaves the orientation as it is, and the video plays.
        VideoPlayer gone = play(activity, J + "14");
        assertEquals(src("7010000014"), video(gone).getVideoURIString());
        // Lets any late picture read finish before checking that the orientation stayed unset.
        settle();
        assertEquals(SCREEN_ORIENTATION_UNSPECIFIED, gone.getRequestedOrientation());
    }

    @Test
    public void shareSendsTheParentVideoLinkElseTheItemsOwn() {
        MainActivity activity = startApp().get();
        for (String[] c : new String[][] {{"01", "102308909857388/videos/7010000001"},
                {"06", "200100200200/videos/7130000002"}}) {
            // Item 01 shares its own video link. Item 06 shares its parent's video under another
            // page id.
            menu(activity, J + c[0], 0);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("https://www.facebook.com/" + c[1], send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    /** Downloads under the typed name; returns the download manager once exactly one toast showed. */
    static ShadowDownloadManager download(MainActivity activity, String id, String name) {
        menu(activity, id, 1);
        AlertDialog dialog = (AlertDialog) latestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.input_name_edittext);
        // The hint is the item id, which is also the title used when the name is left empty.
        assertEquals(id, input.getHint().toString());
        input.setText(name);
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait, settle() and the exact count together check that one download shows exactly
        // one toast.
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        settle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    @Test
    public void downloadEnqueuesTheHdSourceUnderTheCleanedName() {
        MainActivity activity = startApp().get();
        // The space and question mark are dropped, so "My clip?" is enqueued as Myclip, from the
        // HD source.
        ShadowDownloadManager manager = download(activity, J + "01", "My clip?");
        assertEquals(1, manager.getRequestCount());
        assertEquals(src("7010000001_hd"), shadowOf(manager.getRequest(0)).getUri().toString());
        assertEquals("Myclip", shadowOf(manager.getRequest(0)).getTitle().toString());
        assertEquals(activity.getString(R.string.downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadTakesTheRowSourceWithoutHdAndRefusesWhenSpaceIsShort() {
        MainActivity activity = startApp().get();
        // Item 02 has no HD source, so its row source is used, and an empty name falls back to the
        // id.
        DownloadManager.Request request = download(activity, J + "02", "").getRequest(0);
        assertEquals(src("7010000002"), shadowOf(request).getUri().toString());
        assertEquals(J + "02", shadowOf(request).getTitle().toString());
        // A volume that does not exist has no free space (File.getFreeSpace gives 0).
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/no-such-volume"));
        // The count stays 1, so the second download is refused and only the cannot_download toast
        // shows.
        assertEquals(1, download(activity, J + "01", "").getRequestCount());
        assertEquals(activity.getString(R.string.cannot_download), ShadowToast.getTextOfLatestToast());
    }
}
