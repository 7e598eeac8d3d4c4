/*
 * Plays one video whose address, id and preview details arrive as intent extras. onCreate reads
 * the fit and HD preferences and wires the error, touch, completion and prepared listeners. It
 * then asks the graph endpoint for an HD source, and the answer decides whether the view gets the
 * HD or the SD address and how the controller's HD flag is set. onStart preloads an interstitial
 * ad and finds the spinner and replay button, so onResume and onStop can use them; onStart always
 * runs before onResume. Completing the video and closing the ad both lead to the same replay
 * screen.
 */
package com.galvinor.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.devbrackets.android.exomedia.EMVideoView;
import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.galvinor.fbvideofeeds.R;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayer extends Activity {

    /**
     * sd_src comes from the "url" extra. hd_src is filled from the query answer, and an empty
     * string means no HD source.
     */
    public static String hd_src = "";
    public static String sd_src = "";
    /**
     * These defaults are overwritten in onCreate from preferences, where PlayInHD defaults to
     * false, not to the true set here.
     */
    public static Boolean auto_fit_screen = false;
    public static Boolean auto_play_hd = true;
    protected static EMVideoView myVideoView;
    public static ProgressBar spinner;
    /**
     * Static, so a loaded ad outlives this activity and can be shown by the next player instance
     * instead of being fetched again.
     */
    public static InterstitialAd intAd;
    public int mCurrentPosition = 0;
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    private MediaController mediaControls;
    private ImageButton replayButton;
    private ImageView touch_listener_view;
    /**
     * Receives the id split on "_" and is passed to the controller; it stays as two empty strings
     * when there are no extras.
     */
    private String[] owner_and_video = {"", ""};

    /**
     * Only loads, never shows. A new ad is built when none exists or the current one is neither
     * loaded nor loading, so an ad that is ready or in flight is kept, and intAd is non-null
     * afterwards in every branch.
     */
    private void show_InterstitialAd() {

        if (intAd != null) {
            if (!intAd.isLoaded() && !intAd.isLoading()) {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                AdRequest adRequest = adBuilder.build();
                InterstitialAd temp_ad = new InterstitialAd(this);
                temp_ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                temp_ad.loadAd(adRequest);
                intAd = temp_ad;
                Log.i("check_ad", "Ad was not loaded so loading new ad");

            } else {
                Log.i("check_ad", "Ad was already loaded or being loaded, do nothing");
            }
        } else {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest adRequest = adBuilder.build();
            InterstitialAd temp_ad = new InterstitialAd(this);
            temp_ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            temp_ad.loadAd(adRequest);
            intAd = temp_ad;
            Log.i("check_ad", "Ad was 'null' so, loading new ad");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myVideoView.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        myVideoView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
        spinner.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the callback manager so the share dialog's callbacks receive the
        // outcome.
        callbackManager.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Called first because it guarantees intAd is non-null before the listener is attached
        // below.
        show_InterstitialAd();

        // Closing the ad ends on the same replay screen as a completion without an ad: video
        // hidden and dimmed, overlay hidden, screen allowed to sleep.
        intAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                myVideoView.setVisibility(View.GONE);
                myVideoView.setBackgroundColor(Color.parseColor("#99000000"));
                touch_listener_view.setVisibility(View.GONE);
                replayButton.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
        // Looked up here rather than in onCreate; onResume, which uses spinner, always runs after
        // onStart.
        spinner = (ProgressBar) findViewById(R.id.progressBar2);
        spinner.setVisibility(View.VISIBLE);

        replayButton = (ImageButton) findViewById(R.id.replay_button);
        // Replay undoes the end screen: keeps the screen on, hides the button, clears the dim
        // background, shows the video and overlay, and restarts from position 0.
        replayButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                replayButton.setVisibility(View.GONE);
                myVideoView.setBackgroundColor(Color.TRANSPARENT);
                myVideoView.setVisibility(View.VISIBLE);
                touch_listener_view.setVisibility(View.VISIBLE);
                myVideoView.seekTo(0);
                myVideoView.start();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        spinner.setVisibility(View.INVISIBLE);
        // Playback starts here only while no position is stored, that is while mCurrentPosition is
        // 0 or less.
        if (mCurrentPosition <= 0) {
            myVideoView.start();
        }

    }

    /**
     * An empty width means the size is unknown; the bounds are then read in the background and the
     * method calls itself with them, so that second call takes the first branch. Non-numeric sizes
     * throw NumberFormatException, which the catch in onCreate turns into closing the activity.
     */
    private void setOrientation(final String img_url, String width, String height) {
        int imageHeight = 0;
        int imageWidth = 0;
        if (!width.equals("")) {
            imageHeight = Integer.parseInt(height);
            imageWidth = Integer.parseInt(width);
            Log.i("width_height", width + " " + height);
        } else {
            // No size given: read only the bounds of the preview image, on another thread, as the
            // main thread may not use the network; the orientation follows once they are known.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // Only the header is decoded, so outWidth and outHeight are filled without
                    // allocating pixels.
                    options.inJustDecodeBounds = true;
                    try {
                        BitmapFactory.decodeStream(new URL(img_url).openStream(), null, options);
                    } catch (IOException e) {
                        // Without the picture the orientation stays as it is.
                        e.printStackTrace();
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setOrientation(img_url, String.valueOf(options.outWidth), String.valueOf(options.outHeight));
                        }
                    });
                }
            }).start();
            return;
        }

        // Fullscreen and the orientation are only applied once both sizes are known.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Width must be strictly greater: 1280 by 720 gives landscape, while 720 by 720 gives
        // portrait.
        if (imageWidth > imageHeight) {
            // Wide video: force landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else {
            // Tall or square video: force portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    private void close_activity() {
        finish();
    }

    // Reachability check: a single ping to the graph host
    public boolean isConnected() throws InterruptedException, IOException {
        String command = "ping -c 1 -w 2 graph.facebook.com";
        // waitFor blocks until ping exits, within its two-second deadline, as this runs on the
        // main thread. Exit code 0 means a reply came back, and any other code counts as offline.
        // Ending the process closes its streams.
        Process ping = Runtime.getRuntime().exec(command);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);
        // Must exist before any result reaches onActivityResult, which forwards to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        auto_fit_screen = sharedPref.getBoolean("AutoFitScreen", false);
        auto_play_hd = sharedPref.getBoolean("PlayInHD", false);


        myVideoView = (EMVideoView) findViewById(R.id.video_play_activity_video_view);
        // Returning true marks the error as handled after the toast and close.
        myVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    // The toast tells a network problem apart from another playback error. The
                    // activity closes either way, also when the check itself throws.
                    if (!isConnected()) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_your_internet), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_occurred), Toast.LENGTH_SHORT).show();
                    }
                    close_activity();
                } catch (InterruptedException | IOException e) {
                    e.printStackTrace();
                    close_activity();
                }
                return true;
            }
        });
        touch_listener_view = (ImageView) findViewById(R.id.touch_listener_view);
        // A touch on the overlay toggles between pause and play. Returning false leaves the event
        // unconsumed.
        touch_listener_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (myVideoView.isPlaying()) {
                    myVideoView.pause();
                } else {
                    myVideoView.start();
                }

                return false;
            }
        });
        // Consumes nothing, so touches on the video go on to the view's own handling.
        myVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // An ad that is ready is shown, and its close listener from onStart then shows the
                // replay screen; without one the replay screen appears at once.
                if (intAd.isLoaded()) {
                    intAd.show();

                } else {
                    myVideoView.setVisibility(View.GONE);
                    myVideoView.setBackgroundColor(Color.parseColor("#99000000"));
                    touch_listener_view.setVisibility(View.GONE);
                    replayButton.setVisibility(View.VISIBLE);

                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                }
            }
        });


        try {
            String id = "";
            String owner_id = "";
            Bundle e = getIntent().getExtras();
            // A missing parent_id throws NullPointerException here, which the outer catch turns
            // into closing the activity.
            if (e != null) {
                sd_src = e.getString("url");
                // parent_id is used unless it is empty, in which case child_id is used.
                if (!((e.getString("parent_id")).equals(""))) {
                    id = e.getString("parent_id");
                } else {
                    id = e.getString("child_id");
                }
                if (auto_fit_screen) {
                    String pic_src = e.getString("pic");
                    String height = e.getString("height");
                    String width = e.getString("width");
                    setOrientation(pic_src, width, height);
                }
                // The id has the form "<owner>_<video>"
                String[] temp = id.split("_");
                owner_and_video = temp;
                owner_id = temp[0];
                id = temp[1];
                owner_id = "%20WHERE%20owner=" + owner_id;
                id = "%20and%20vid=%22" + id + "%22";

            }
            // With no extras both parts stay empty, so the query is sent without a WHERE clause.
            String graph_path = "https://graph.facebook.com/fql?q=SELECT%20src_hq%20FROM%20video";
            graph_path = graph_path + owner_id + id;

            RequestHandler requestHandler = RequestHandler.getInstance();
            RequestParams params = new RequestParams();
            // The source is set only inside these callbacks, so nothing plays until the request
            // answers.
            requestHandler.makeRequest(getApplicationContext(), graph_path, params, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // An answer with no row means no HD source.
                    hd_src = "";
                    try {
                        // Takes src_hq from the first row. A missing "data" field or an empty
                        // array throws JSONException, which leaves hd_src empty and falls back to
                        // SD.
                        hd_src = response.getJSONArray("data").getJSONObject(0).getString("src_hq");
                        // A JSON null read as a string comes back as the text "null", which also
                        // means no HD.
                        if (hd_src.equals("null")) {
                            hd_src = "";
                        }
                        Log.i("HD SOURCE ", hd_src);

                    } catch (JSONException e1) {
                        e1.printStackTrace();

                    }
                    // The controller's HD label needs to know whether there is an HD source.
                    myVideoView.setMediaController(new CustomMediaController(VideoPlayer.this, shareDialog, owner_and_video[0], owner_and_video[1]));
                    // HD is used only when a source exists and the PlayInHD preference is on;
                    // otherwise the SD address plays.
                    if (hd_src.equals("") || !auto_play_hd) {
                        CustomMediaController.hd_flag = false;
                        myVideoView.setVideoURI(Uri.parse(sd_src));
                    } else {
                        CustomMediaController.hd_flag = true;
                        myVideoView.setVideoURI(Uri.parse(hd_src));
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                    // Any failed request closes the player, as there is no source to play.
                    close_activity();
                }
            });

        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("Error", e.getMessage());
            }
            e.printStackTrace();
            // Without a source request there is nothing to play, so the player closes.
            close_activity();
        }
        myVideoView.requestFocus();

        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The spinner shown in onStart is hidden once the player is ready.
                spinner.setVisibility(View.INVISIBLE);
            }
        });

    }

}
