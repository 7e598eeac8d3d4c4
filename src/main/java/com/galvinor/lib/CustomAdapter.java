/*
 * Backs a list of video feed rows with one static list of Feed items, which the constructor copies
 * in, addItem extends and ClearData empties, so the static getItemFromPosition can read rows
 * without an adapter instance. getView fills each recycled row from its Feed: a comments button
 * that opens CommentsActivity with the item's id, a Picasso thumbnail, an optional title, a like
 * count shortened from 1000 up, the description, and a relative posting time built by
 * GetLocalDateFromUTCString and then timeAgoInWords. DownloadVideo checks free external space and
 * platform level, asks a remote query for a high-quality source through RequestHandler, and
 * enqueues the chosen URL with the system DownloadManager. The remaining helpers format sizes and
 * numbers and share a link.
 */
package com.galvinor.lib;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.galvinor.fbvideofeeds.CommentsActivity;
import com.galvinor.fbvideofeeds.OneFragment;
import com.galvinor.fbvideofeeds.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomAdapter extends BaseAdapter {
    /**
     * Static, so every CustomAdapter shares one list and each new adapter replaces the rows that
     * the static getItemFromPosition reads; it is null until the first constructor call.
     */
    public static ArrayList<Feed> mData = null;
    OneFragment oneFragment;

    public CustomAdapter(ArrayList<Feed> data, OneFragment oneFragment) {
        // A fresh list is made instead of keeping the caller's, so later changes to data do not
        // reach the adapter.
        mData = new ArrayList<>();
        mData.addAll(data);
        this.oneFragment = oneFragment;
    }

    /**
     * Nothing is notified here, so the list view redraws only once notifyDataSetChanged is called.
     */
    public void ClearData() {
        mData.clear();
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException, and any call before an adapter
     * is built throws NullPointerException.
     */
    public static Feed getItemFromPosition(int position) {
        return mData.get(position);
    }
    /**
     * Appends after the existing rows; as with ClearData, the view redraws only after
     * notifyDataSetChanged.
     */
    public void addItem(ArrayList<Feed> data){
        mData.addAll(data);
    }
    @Override
    public int getCount() {
        return mData.size();
    }
    @Override
    public Feed getItem(int position) {
        return mData.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart only by position.
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final Feed item = mData.get(position);

        // A recycled row keeps the text, visibility and listeners set for its previous item until
        // they are overwritten below.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.videos_row, parent, false);
        }

        //comment count
        TextView view_comments = (TextView)convertView.findViewById(R.id.view_comment_button);
        String total_comments = parent.getContext().getResources().getString(R.string.view) + " " + item.getComments_count() + " " + parent.getContext().getResources().getString(R.string.comments);
        view_comments.setText(total_comments);
        // The count is a string compared as text, so only exactly "0" counts as none; that row
        // shows a fixed message instead of the count.
        if(item.getComments_count().equals("0")){
            view_comments.setClickable(false);
            view_comments.setText(parent.getContext().getResources().getString(R.string.no_comments));
        }
        else{
            view_comments.setText(total_comments);
            view_comments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fades the pressed label from 30% to full opacity over 300 ms as tap feedback
                    // while the comments screen starts at once.
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(300);
                    v.startAnimation(animation1);

                    Intent viewComment = new Intent(parent.getContext(),CommentsActivity.class);
                    // CommentsActivity receives the feed item's id under the key "vid".
                    viewComment.putExtra("vid",item.getId());
                    parent.getContext().startActivity(viewComment);
                }
            });
        }
        //thumbnail
        ImageView thumbnail = (ImageView)convertView.findViewById(R.id.thumbnail);
        // Picasso fetches the image in the background and sets it on the ImageView when it
        // arrives.
        Picasso.with(convertView.getContext()).load(item.getPicture()).into(thumbnail);
        //title
        if(!item.getTitle().equals("")){
            // The title view is looked up by the support design library's id, not by an id from
            // the app's own R.
            TextView title = (TextView)convertView.findViewById(android.support.design.R.id.title);
            title.setText(item.getTitle());
            // An empty title hides the whole background strip rather than showing an empty bar.
            convertView.findViewById(R.id.title_background).setVisibility(View.VISIBLE);
        }else{
            convertView.findViewById(R.id.title_background).setVisibility(View.GONE);
        }
        //like count
        if(Integer.parseInt(item.getLike_count())>=1000){
            TextView like_count =(TextView) convertView.findViewById(R.id.like_count_for_videos);
            like_count.setText(roundOffTo1DecPlaces(Float.parseFloat(item.getLike_count())) + " k");
        }else{
            TextView like_count =(TextView) convertView.findViewById(R.id.like_count_for_videos);
            like_count.setText(item.getLike_count());
        }
        //description
        ExpandableTextView description = (ExpandableTextView) convertView.findViewById(R.id.description);
        description.setText(item.getDescription());
        //time count
        TextView posted_time = (TextView)convertView.findViewById(R.id.posted_time);
        // The creation time text is read as UTC, turned into a Date, and then bucketed against the
        // current clock.
        posted_time.setText(timeAgoInWords(GetLocalDateFromUTCString(item.getCreated_time()),parent.getContext()));
        return convertView;
    }
    /**
     * Runs only when at least 50 MB is free on external storage and isDownloadManagerAvailable
     * holds; otherwise only the cannot-download toast appears. The request is asynchronous, so the
     * enqueue and its toasts happen later in the listener callbacks.
     */
    public void DownloadVideo(final Context context, final Feed item, final String filename){

        long least_memory_size_needed = 50*1024*1024;//50mb
        Log.i("free_memory",String.valueOf(bytesToHuman(FreeMemory())));
        if( FreeMemory() >= least_memory_size_needed && isDownloadManagerAvailable()){
            try {

                /* get Download URLs : hd_url, sd_url */
                String[] temp = item.getId().split("_");
                String owner_id = temp[0];
                String vid = temp[1];
                // The pieces are appended as URL-encoded query text, %20 for a space and %22 for a
                // quote, giving WHERE owner=<owner> and vid="<vid>".
                owner_id = "%20WHERE%20owner=" + owner_id;
                vid = "%20and%20vid=%22" + vid + "%22";
                String graph_path = "https://graph.facebook.com/fql?q=SELECT%20src_hq%20FROM%20video";
                graph_path = graph_path + owner_id + vid;


                RequestHandler requestHandler = RequestHandler.getInstance();
                RequestParams params = new RequestParams();
                // The params are empty because the whole query is carried in the URL.
                requestHandler.makeRequest(context, graph_path, params, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        String hd_src = "";
                        String sd_src = item.getSource();
                        try {
                            // Takes src_hq from the first element of data. A missing array or key
                            // throws JSONException, which is printed and leaves hd_src empty, and
                            // the literal text "null" is treated the same way, so both cases fall
                            // back to the item's own source.
                            hd_src = response.getJSONArray("data").getJSONObject(0).getString("src_hq");
                            if(hd_src.equals("null"))
                                hd_src = "";
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        /* download_src is the final download-able URL */
                        String download_src;
                        if(!hd_src.equals(""))
                            download_src = hd_src;
                        else
                            download_src = sd_src;

                        /*Start downloading*/
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(download_src));
                        request.setDescription("Download in progress");
                        // Keeps only letters, digits, underscores, dots and hyphens: "My clip
                        // (1)!" becomes "Myclip1", and a name made only of other characters leaves
                        // just ".mp4".
                        String filename_final = filename.replaceAll("[^\\w.-]","");//remove UNICODE characters from filename
                        request.setTitle(filename_final);
                        // The file is saved in a "V Feeds" folder at the top level of public
                        // external storage.
                        request.setDestinationInExternalPublicDir("V Feeds", filename_final + ".mp4");
                        request.setMimeType("video/mp4");
                        // Media scanning lets gallery apps index the finished file; both calls sit
                        // behind the Honeycomb level check.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        }
                        // get download service and enqueue file
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        // enqueue returns at once; DownloadManager does the transfer in the
                        // background.
                        manager.enqueue(request);
                        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.downloading), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {

                        try {
                            // When the ping fails the failure toast is shown; a reachable host with
                            // a failed request says that an error occurred.
                            Toast toast = Toast.makeText(context, context.getResources().getString(isConnected() ? R.string.error_occurred : R.string.failed_download), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (InterruptedException | IOException e) {
                            e.printStackTrace();
                        }

                    }

                    public boolean isConnected() throws InterruptedException, IOException
                    {
                        String command = "ping -c 1 -w 2 graph.facebook.com";
                        // Runs a blocking shell ping on the callback's thread and waits for it,
                        // within its two-second deadline; exit code 0 means a reply came back.
                        // Ending the process closes its streams.
                        Process ping = Runtime.getRuntime().exec (command);
                        try {
                            return ping.waitFor() == 0;
                        } finally {
                            ping.destroy();
                        }
                    }

                });

            } catch (Exception e) {
                // Exceptions thrown while the request is being built, such as an id with no
                // underscore, end here: they are logged and the user sees no toast.
                if (e.getMessage() != null) {
                    Log.e("Error", e.getMessage());
                }
                e.printStackTrace();
            }

        }else{
            Toast toast = Toast.makeText(context, context.getResources().getString(R.string.cannot_download), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
    /**
     * Measures space on the primary external storage volume, where the download is saved, not RAM.
     */
    public long FreeMemory() {
        //  calculates the free memory of device

        File path = Environment.getExternalStorageDirectory();
        return path.getFreeSpace();
    }
    /**
     * Keeps at most two decimals and drops trailing zeros, using the default locale's separator:
     * 1.5 gives "1.5", 2.0 gives "2", and 1.256 gives "1.26".
     */
    public String floatForm (double d)
    {
        return new DecimalFormat("#.##").format(d);
    }
    /**
     * Picks the largest 1024-based unit not above size: 52428800 is exactly 50 × 1024², so it
     * returns "50 Mb". Negative sizes fall into the first branch and print as bytes; the branches
     * cover every long value, so the final "???" is never reached.
     */
    public String bytesToHuman (long size)
    {
        final long Kb = 1 *  1024;
        final long Mb = Kb * 1024;
        final long Gb = Mb * 1024;
        final long Tb = Gb * 1024;
        final long Pb = Tb * 1024;
        final long Eb = Pb * 1024;


        if (size <  Kb)                 return floatForm(        size     ) + " byte";
        if (size >= Kb && size < Mb)    return floatForm((double)size / Kb) + " Kb";
        if (size >= Mb && size < Gb)    return floatForm((double)size / Mb) + " Mb";
        if (size >= Gb && size < Tb)    return floatForm((double)size / Gb) + " Gb";
        if (size >= Tb && size < Pb)    return floatForm((double)size / Tb) + " Tb";
        if (size >= Pb && size < Eb)    return floatForm((double)size / Pb) + " Pb";
        if (size >= Eb)                 return floatForm((double)size / Eb) + " Eb";

        return "???";
    }

    /**
     * True from Gingerbread up, the API level where DownloadManager was added.
     */
    public static boolean isDownloadManagerAvailable() {//checks if the phone has download manager installed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return true;
        }
        return false;
    }
    /**
     * Divides by 1000, not 1024, and formats one decimal in the default locale: 15400 gives
     * "15.4".
     */
    public String roundOffTo1DecPlaces(float val) {
        return String.format("%.1f", val/1000);
    }

    /**
     * Opens the system chooser so the user picks an app that receives path as plain text; the
     * subject extra is the fixed word "subject".
     */
    void sendLink(String path, Context context) {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, path);
        context.startActivity(Intent.createChooser(sharingIntent,context.getResources().getString(R.string.share)));
    }
    /**
     * The input is read as local time and then moved forward by the zone offset at that time,
     * daylight saving included, so the result is the instant of the UTC input. A string that
     * fails to parse leaves the time at 0, the epoch plus the offset.
     */
    public Date GetLocalDateFromUTCString(String utcLongDateTime) //Example of UTC long: 2012-07-16T10:30:02
    {
        SimpleDateFormat fb_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        long when = 0;
        try {
            when = fb_dateFormat.parse(utcLongDateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Example: for "2012-07-16T10:30:02" on a device at UTC+2, parsing gives 08:30:02 UTC, and
        // adding the two-hour offset gives 10:30:02 UTC, the true instant.
        long fudge =  TimeZone.getDefault().getOffset(when);
        when += fudge;
        return new Date(when);
    }
    /**
     * Buckets the gap in whole minutes, rounding hours and days; for example 2600 minutes falls
     * between 2530 and 43200 and shows "about 2 days ago". A future date, as a clock running
     * behind gives, counts as just now.
     */
    public static String timeAgoInWords(Date from, Context context) {

        Date now = new Date();
        String string_to_return;
        // Whole minutes, cut toward zero, so a gap of 119 seconds gives 1.
        long distanceInMin = (now.getTime()-from.getTime())/(1000*60);
        if(distanceInMin < 1){
            string_to_return = context.getResources().getString(R.string.just_now);
        }
        else if(1 <= distanceInMin && distanceInMin < 60){
            string_to_return = context.getResources().getString(R.string.about) + " " + distanceInMin + " "+ context.getResources().getString(R.string.minutes_ago);
        }
        else if(60 <= distanceInMin && distanceInMin < 115){
            string_to_return = context.getResources().getString(R.string.about_1_hour);
        }
        else if(115 <= distanceInMin && distanceInMin < 60*24){
            string_to_return = context.getResources().getString(R.string.about) + " " + Math.round(distanceInMin/60f) + " "+ context.getResources().getString(R.string.hours_ago);
        }
        else if(60*24 <= distanceInMin && distanceInMin < 2530){
            string_to_return = context.getResources().getString(R.string.one_day);
        }
        else if(2530 <= distanceInMin && distanceInMin < 60*24*30){
            string_to_return = context.getResources().getString(R.string.about) + " " + Math.round(distanceInMin/(60*24f)) + " "+ context.getResources().getString(R.string.days_ago);
        }
        else if(60*24*30 <= distanceInMin && distanceInMin < 60*24*30*2){
            string_to_return = context.getResources().getString(R.string.about_1_month);
        }
        else if(60*24*30*2 <= distanceInMin && distanceInMin < 60*24*365){
            // Months are 30-day blocks cut down, not rounded: 100000 minutes shows as 2 months,
            // and the range tops out at 12.
            string_to_return = context.getResources().getString(R.string.about) + " " + (distanceInMin/(60*24*30)) + " "+ context.getResources().getString(R.string.months_ago);
        }
        else {
            // Years are 365-day blocks cut down, so 1.9 years shows as 1.
            long years = distanceInMin/(60*24*365);
            string_to_return = context.getResources().getString(R.string.about) + " " + years + " "+ context.getResources().getString(R.string.years_ago);
        }
        return string_to_return;
    }
}
