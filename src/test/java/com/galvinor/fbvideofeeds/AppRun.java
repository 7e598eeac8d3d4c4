package com.galvinor.fbvideofeeds;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.galvinor.host.GraphServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the Graph API stand-in, signed in with the token of its data file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    static GraphServer server;
    static final File ONLINE = new File("target/online");

    @Before
    public void signIn() throws Exception {
        if (server == null)
            server = GraphServer.start();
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
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    /** Lets pending answers arrive, for checks that nothing more happens. */
    static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }
}
