/*
 * Extends the platform MediaController so that, once it is anchored, it adds a centred "HD" label,
 * moved right by 150 dp, that switches VideoPlayer's video view between its HD and SD sources. The
 * label is shown and clickable only when VideoPlayer.hd_src is non-empty, and its colour follows
 * the static hd_flag, which VideoPlayer and this class share. The share dialog, owner id and video
 * id passed to the constructor are kept in fields.
 */
package com.galvinor.lib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;

public class CustomMediaController extends MediaController {
    Context context;
    /**
     * Whether HD plays: VideoPlayer sets it from the source it picks, the HD label is white while
     * it is set and grey otherwise, and a tap on the label toggles it.
     */
    public static boolean hd_flag=false;
    private ShareDialog shareDialog;
    private String owner_id,video_id;
    public CustomMediaController(final Context context, ShareDialog shareDialog,
                                 String owner_id, String video_id) {
        super(context);
        this.context=context;
        this.shareDialog = shareDialog;
        this.owner_id = owner_id;
        this.video_id = video_id;
    }

    @Override
    public void setAnchorView(View view){
        // The parent call builds the standard controls first, and the label is then added to this
        // frame over them.
        super.setAnchorView(view);

        final TextView HDtext = new TextView(context);
        HDtext.setText("HD");
        HDtext.setTextSize(22);

        final FrameLayout.LayoutParams HDtext_params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);
        FrameLayout.LayoutParams Sharetext_params = new FrameLayout.LayoutParams(
                48,
                48,
                Gravity.CENTER);
        // The margins pass through getMarginPx so they scale with screen density; a 150 dp left
        // margin pushes the centred label right, and a 15 dp bottom margin lifts it.
        HDtext_params.setMargins(getMarginPx(150), 0, 0, getMarginPx(15));
        Sharetext_params.setMargins(getMarginPx(-150), 0, 0, getMarginPx(15));

        addView(HDtext, HDtext_params);//add "HD" to video

        System.out.println("HD Flag : " + hd_flag);
        // The colour is set only here, so a tap on the label does not recolour it until
        // setAnchorView runs again.
        if(hd_flag)
            HDtext.setTextColor(Color.WHITE);
        else
            HDtext.setTextColor(Color.GRAY);
        /*Flag that tells whether it is HD or not*/

        if(VideoPlayer.hd_src.equals("")){
            System.out.println("This video doesn't have HD quality src.");
            HDtext.setVisibility(View.INVISIBLE);
            HDtext.setClickable(false);
        } else {
            System.out.println("This video has HD quality src.");
            HDtext.setVisibility(View.VISIBLE);
            HDtext.setClickable(true);
        }
        HDtext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows VideoPlayer's spinner before the switch, since setVideoPath starts loading
                // the new source.
                VideoPlayer.spinner.setVisibility(View.VISIBLE);

                // Flips the flag and loads the other source, so each tap alternates between HD and
                // SD.
                if(hd_flag){
                    hd_flag = false;
                    Log.i("Now playing in ","SD");
                    VideoPlayer.myVideoView.setVideoPath(VideoPlayer.sd_src);
                }
                else {
                    hd_flag=true;
                    Log.i("Now playing in ","HD");
                    VideoPlayer.myVideoView.setVideoPath(VideoPlayer.hd_src);
                }
            }
        });
    }
    /**
     * Converts dp to pixels with the display density and truncates: 150 dp on a density-2.0 screen
     * gives 300 px, and negative dp give negative px.
     */
    public int getMarginPx(int dp){

        Resources r = context.getResources();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,r.getDisplayMetrics());
        return px;
    }
}
