package com.galvinor.fbvideofeeds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galvinor.host.GraphServer;
import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the Graph API stand-in, signed in with the token of its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    /**
     * Started once and shared by every test in the run.
     */
    static GraphServer server;
    /**
     * Deleted before and after each test, so a test is offline unless it calls online().
     */
    static final File ONLINE = new File("target/online");

    @Before
    public void signIn() throws Exception {
        if (server == null) {
            server = GraphServer.start();
            // Under Robolectric the HTTP client now and then finds a pooled connection shut down
            // under it; such a request is tried again, as a dropped connection would be.
            AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
        }
        // Reset for every test, since some tests point the base elsewhere.
        System.setProperty("graph.url", server.url());
        AccessToken.setCurrentAccessToken(new AccessToken(server.token()));
        ONLINE.delete();
    }

    @After
    public void offline() {
        ONLINE.delete();
    }

    /** Starts MainActivity and waits for the feed's first page. */
    ActivityController<MainActivity> startApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> feed(controller.get()).getAdapter() != null);
        return controller;
    }

    static RecyclerView feed(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.FeedsRecyclerView);
    }

    static ListView list(Activity activity, int id) {
        return (ListView) activity.findViewById(id);
    }

    /** Runs the main looper, where the answers arrive, until done holds or five seconds pass. */
    static void waitFor(BooleanSupplier done) {
        // At most 100 rounds of 50 ms, about five seconds; the closing assert fails the test if
        // done still does not hold.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The answers come on the HTTP client's threads, so real time must pass between
                // idles.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets pending answers arrive, for checks that nothing more happens. */
    static void settle() {
        // Half a second from the call, with the looper run throughout.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; its listener runs on the main looper. */
    static void button(int which) {
        ((AlertDialog) latestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the tests' ping succeed, as when the device is online. */
    static void online() throws IOException {
        ONLINE.getParentFile().mkdirs();
        ONLINE.createNewFile();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The shown row of a pages list whose page name is name, once there is one. */
    static View row(ListView list, String name) {
        waitFor(() -> find(list, name) != null);
        return find(list, name);
    }

    static View find(ListView list, String name) {
        // Only laid-out children are searched, so a row out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.equals(text(list.getChildAt(i), R.id.page_name)))
                return list.getChildAt(i);
        return null;
    }

    /**
     * Holds a finger on the list's row of the page name past the long-press timeout, then lifts
     * it: the page's dialog shows, and the tab and the feed's page stay as they were.
     */
    static void holdAndRelease(MainActivity activity, ListView list, String name) {
        View row = row(list, name);
        // Each picture that arrives lays the list out again, which unpresses a held row of the
        // stand-in RecyclerView, so the shown rows' pictures come first.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            for (int i = 0; i < list.getChildCount(); i++) {
                ImageView picture = (ImageView) list.getChildAt(i).findViewById(R.id.page_pic);
                if (picture != null && picture.getDrawable() == null)
                    return false;
            }
            return true;
        });
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        int tab = pager.getCurrentItem();
        // The row's centre in list coordinates, where the touch must land.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Twice the long-press timeout, so the long press is due before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2 * ViewConfiguration.getLongPressTimeout()));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
        settle();
        assertEquals(name, shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        assertEquals(tab, pager.getCurrentItem());
        // The title still shows the page from the start, so the release did not open the held
        // page.
        assertEquals("JukinVideo", activity.getTitle().toString());
    }

    /** How many snackbars on screen say text. */
    static int snackbars(Activity activity, String text) {
        // Only direct children of the content view are searched; each matching bar counts once.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int n = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            TextView bar = (TextView) content.getChildAt(i).findViewById(R.id.snackbar_text);
            if (bar != null && bar.getText().toString().equals(text))
                n++;
        }
        return n;
    }
}
