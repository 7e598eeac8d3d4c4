/*
 * Hands the local Graph server's URL and first token to the app before the activity is built, then
 * advances the main looper and real time 100 ms per round until the feed has had items for ten
 * rounds, at most 100 rounds.
 */
package com.galvinor.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.galvinor.fbvideofeeds.MainActivity;
import com.galvinor.fbvideofeeds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (host stand-in): runs MainActivity in Robolectric against the Graph API stand-in
 * server, prints what the screen shows and saves it as target/start.png.
 * Run with: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        GraphServer server = GraphServer.start();
        System.setProperty("graph.url", server.url());
        AccessToken.setCurrentAccessToken(new AccessToken(server.token()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = (RecyclerView) activity.findViewById(R.id.FeedsRecyclerView);
        // Waits for the feed, then a little for its pictures (Picasso's delays run on the shadow clock)
        for (int i = 0, more = 10; i < 100 && more > 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            if (feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0)
                more--;
        }
        System.out.println("Title: " + activity.getTitle());
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++)
            System.out.println("Tab: " + activity.tabLayout.getTabAt(i).getText());
        print(activity.getWindow().getDecorView());
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved in target/start.png");
        server.stop();
    }

    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
