/*
 * Feeds a RecyclerView with video posts held in one static list and binds each row's thumbnail,
 * title, like count, description, posting age and comment link. Taps on a row open the video
 * player with the post's source and ids, the comment link opens the comments screen, and the row
 * menu either shares a link built from the post ids or asks for a file name and calls
 * DownloadVideo. DownloadVideo checks free space and API level, asks the Graph API for a
 * high-quality source through RequestHandler, and hands the chosen URL to the system
 * DownloadManager. clearData, removeItem and addItem change the list without notifying the
 * RecyclerView, so that is left to the caller.
 */
package com.galvinor.lib;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.galvinor.fbvideofeeds.CommentsActivity;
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

/**
 * Uses the raw Adapter type, so onBindViewHolder receives the base holder class and has to cast it
 * to the inner ViewHolder.
 */
public class FeedsAdapter extends RecyclerView.Adapter{
    /**
     * Static, so every adapter instance and every holder shares this one list, and creating a new
     * adapter discards whatever the previous one held.
     */
    public static ArrayList<Feed> mData;

    /**
     * Copies the given items into a fresh list, so later adds or removes on the caller's list do
     * not reach the adapter.
     */
    public FeedsAdapter(ArrayList<Feed> data) {
        mData = new ArrayList<Feed>();
        mData.addAll(data);
    }

    public void clearData() {
        mData.clear();
    } // clear the data

    /**
     * A position outside the list throws IndexOutOfBoundsException, and the items after the
     * position shift down by one.
     */
    public void removeItem(int position) {
        mData.remove(position);
    } // delete the item at position

    /**
     * Appends after the current items, so positions already shown stay valid.
     */
    public void addItem(ArrayList<Feed> data) {
        mData.addAll(data);
    } // add items

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Inflated with attachToRoot false because RecyclerView attaches the row itself; parent is
        // handed to the holder so it can reach resources and a context for starting activities.
        View FeedsView = LayoutInflater.from(context)
                .inflate(R.layout.videos_row, parent, false);
        return new ViewHolder(FeedsView, parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Feed item = mData.get(position);
        // Only holders made by onCreateViewHolder are bound; a holder of any other type is left as
        // it is.
        if(holder instanceof ViewHolder) {
            TextView view_comments = ((ViewHolder) holder).view_comments;

            // Joins the view string, the comment count and the comments string with spaces.
            String total_comments = ((ViewHolder) holder).parent.getResources().getString(R.string.view) + " " +
                    mData.get(position).getComments_count() + " " +
                    ((ViewHolder) holder).parent.getResources().getString(R.string.comments);

            view_comments.setText(total_comments);
            // The count is compared as text, so only the exact string "0" counts as no comments;
            // clickability is set in both branches because a recycled row would otherwise keep the
            // state of the post it showed before.
            if (mData.get(position).getComments_count().equals("0")) { //if there are no comments then set
                view_comments.setClickable(false);                     //TextView to non clickable and display
                view_comments.setText(((ViewHolder) holder).parent     //"No comments"
                        .getResources().getString(R.string.no_comments));
            } else {
                view_comments.setClickable(true); //there are comments
                view_comments.setText(total_comments);
            }

            // Picasso loads the image in the background and replaces any earlier request for the
            // same ImageView, so a recycled row does not end up with the old post's picture.
            Picasso.with(((ViewHolder) holder).parent.getContext()) //loading thumbnail from picture url
                    .load(item.getPicture())
                    .into(((ViewHolder) holder).thumbnail_picture);

            // An empty title hides the whole title band instead of showing an empty bar; both
            // branches set visibility because rows are reused.
            if(!item.getTitle().equals("")) {
                ((ViewHolder) holder).title.setText(item.getTitle());
                ((ViewHolder) holder).title_background.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).title_background.setVisibility(View.GONE);
            }
            // For "1234" this gives 1.234, then "1.2 k". It is computed for every row but used
            // only when the count reaches 1000, so "999" is shown as it is.
            String likes_count = roundOffTo1DecPlaces(Float.parseFloat(item.getLike_count()))  + " k";

            if (Integer.parseInt(item.getLike_count()) >= 1000) {
                ((ViewHolder) holder).likes_count.setText(likes_count);
            } else
                ((ViewHolder) holder).likes_count.setText(item.getLike_count());

            ((ViewHolder) holder).description.setText(item.getDescription());
            ((ViewHolder) holder).posted_time.setText(timeAgoInWords(GetLocalDateFromUTCString(item.getCreated_time()), ((ViewHolder) holder).parent.getContext()));
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Inner class, so its listeners read the adapter's list and call DownloadVideo and sendLink
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail_picture;
        TextView title;
        TextView likes_count;
        TextView posted_time;
        RelativeLayout title_background;
        ExpandableTextView description;
        TextView view_comments;
        /**
         * The RecyclerView the row was created in; its context starts every activity, popup and
         * dialog that the row opens.
         */
        ViewGroup parent;
        ImageButton menu_button;
        public ViewHolder(View itemView, final ViewGroup parent) {
            super(itemView);

            this.parent = parent;

            thumbnail_picture = (ImageView) itemView.findViewById(R.id.thumbnail);
            title = (TextView) itemView.findViewById(R.id.title);
            title_background = (RelativeLayout) itemView.findViewById(R.id.title_background);
            likes_count = (TextView) itemView.findViewById(R.id.like_count_for_videos);
            description = (ExpandableTextView) itemView.findViewById(R.id.description);
            posted_time = (TextView) itemView.findViewById(R.id.posted_time);
            view_comments = (TextView) itemView.findViewById(R.id.view_comment_button);
            menu_button = (ImageButton) itemView.findViewById(R.id.dots_button);

            // Listeners are set once per holder and look up the post through getAdapterPosition at
            // click time, so they keep following the row after it is rebound to another post.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row that is being removed or moved has no position, and is not opened.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // Fades the row from 30% to full opacity over one second as tap feedback; the
                    // activity is started right away, without waiting for the fade.
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(1000);
                    view.startAnimation(animation1);

                    String url =  mData.get(getAdapterPosition()).getSource();
                    String parent_id = mData.get(getAdapterPosition()).getParent_id();
                    String child_id = mData.get(getAdapterPosition()).getId();
                    String pic = mData.get(getAdapterPosition()).getPicture();
                    String width = mData.get(getAdapterPosition()).getWidth();
                    String height = mData.get(getAdapterPosition()).getHeight();

                    // Width and height travel as the strings stored on the post, not as numbers.
                    Intent videoPlaybackActivity = new Intent(parent.getContext(), VideoPlayer.class);
                    videoPlaybackActivity.putExtra("url", url);
                    videoPlaybackActivity.putExtra("parent_id", parent_id);
                    videoPlaybackActivity.putExtra("child_id", child_id);
                    videoPlaybackActivity.putExtra("width", width);
                    videoPlaybackActivity.putExtra("height", height);
                    videoPlaybackActivity.putExtra("pic", pic);
                    parent.getContext().startActivity(videoPlaybackActivity);
                }
            });

            menu_button.setOnClickListener(new View.OnClickListener() { //menu
                @Override
                public void onClick(View v) {
                    // Same guard as the row tap: a row without a position has no post to act on.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(300);
                    v.startAnimation(animation1);
                    // A new popup is built on every tap and anchored to the dots button.
                    PopupMenu popup = new PopupMenu(parent.getContext(), menu_button);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.item_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Items are matched by their shown title against the string resources.
                            // A title that matches neither string does nothing, but the click is
                            // still reported as handled.
                            if(item.getTitle().equals(parent.getResources()
                                    .getString(R.string.share))) {
                                //obtain the id of child feed
                                String temp[] = mData.get(getAdapterPosition())
                                        .getId().split("_");
                                //obtain the id of parent feed
                                String temp2[] = mData.get(getAdapterPosition())
                                        .getParent_id().split("_");
                                // Ids have the form owner_video, so "123_456" splits into "123"
                                // and "456" for the owner's video link. An empty parent id splits
                                // into a single empty string, and the child's id is shared
                                // instead.
                                if(temp2[0].equals("")) {
                                    sendLink("https://www.facebook.com/" + temp[0]
                                            + "/videos/" + temp[1], parent.getContext());
                                    //in case the parent feed is null (i.e. there is only a
                                    //child feed so we share the link of the child feed.
                                } else {
                                    //normally we'll share the parent feed
                                    sendLink("https://www.facebook.com/" + temp2[0]
                                            + "/videos/" + temp2[1], parent.getContext());
                                }

                            } else if(item.getTitle().equals(parent.getResources()
                                    .getString(R.string.download))) {
                                // The dialog lets the user name the file before the download
                                // starts.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(parent.getContext());

                                // Inflate and set the layout for the dialog
                                // Pass null as the parent view because its going in the dialog layout
                                View convertView = LayoutInflater.from(parent.getContext())
                                        .inflate(R.layout.download_layout, null);
                                alertDialog.setView(convertView);

                                alertDialog.setTitle(parent.getResources()
                                        .getString(R.string.download));

                                alertDialog.setIcon(R.drawable.ic_file_download_black_48dp);

                                alertDialog.setCancelable(true);

                                // The post id is shown as the hint because it is also the name
                                // used when the field is left empty.
                                final EditText input = (EditText) convertView.findViewById(R.id.input_name_edittext);
                                input.setHint(mData.get(getAdapterPosition()).getId());
                                input.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Shows the soft keyboard for the tapped field; flag 0
                                        // asks for no special handling.
                                        InputMethodManager imm = (InputMethodManager) parent.getContext()
                                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(v, 0);
                                    }
                                });

                                alertDialog.setPositiveButton(parent.getResources()
                                                .getString(R.string.download),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // An empty field falls back to the post id, which is
                                                // also written back into the field.
                                                String filename = mData.get(getAdapterPosition())
                                                        .getId();
                                                if(!input.getText().toString().equals("")){
                                                    filename = input.getText().toString();
                                                } else {
                                                    input.setText(filename);
                                                }

                                                // The position is read again when the button is
                                                // pressed, not when the menu was opened.
                                                DownloadVideo(parent.getContext()
                                                        , mData.get(getAdapterPosition())
                                                        , filename);
                                            }
                                        });

                                alertDialog.show();
                            }
                            // Returns true for every item, so the popup treats each click as
                            // consumed.
                            return true;
                        }
                    });
                    popup.show();
                }
            });

            view_comments.setOnClickListener(new View.OnClickListener() { //view_comments
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                    animation1.setDuration(300);
                    v.startAnimation(animation1);

                    // CommentsActivity receives only the post id, under "vid".
                    Intent viewComment = new Intent(parent.getContext(), CommentsActivity.class);
                    viewComment.putExtra("vid", mData.get(getAdapterPosition()).getId());
                    parent.getContext().startActivity(viewComment);
                }
            });

        }
    }

    /**
     * The free-space and API-level check runs first, and only when both pass is the lookup sent.
     * The download is queued later from the response callback, so this method returns before
     * anything is downloaded.
     */
    public void DownloadVideo(Context context, Feed item, final String filename) {
        // 1024*1024*50 is 52,428,800 bytes, computed in int and then widened to long.
        final long least_memory_size_needed = 1024*1024*50; //50mb in bytes
        // FreeMemory is called again in the check below, so the logged value and the tested value
        // come from two separate reads.
        Log.i("free_memory", String.valueOf(bytesToHuman(FreeMemory())));
        if(FreeMemory() >= least_memory_size_needed && isDownloadManagerAvailable()) { //the available
            // memory is >= least_memory_size_needed and the download manager api is available.
            try {
                // An id without an underscore leaves temp with one element, so temp[1] throws and
                // the outer catch only logs it.
                String temp[] = item.getId().split("_");
                String owner_id = temp[0];
                String vid = temp[1];

                // With the percent-encoding, id "123_456" gives the query SELECT src_hq FROM video
                // WHERE owner=123 and vid="456", where %20 is a space and %22 a double quote.
                owner_id = "%20WHERE%20owner=" + owner_id;
                vid = "%20and%20vid=%22" + vid + "%22";

                String graph_path = "https://graph.facebook.com/fql?q=SELECT%20src_hq%20FROM%20video";

                graph_path = graph_path + owner_id + vid;

                // params stays empty because the whole query travels in the URL.
                RequestHandler requestHandler = RequestHandler.getInstance();
                RequestParams params = new RequestParams();

                requestHandler.makeRequest(context, graph_path, params, new RequestListener() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Starts empty, so a missing or unreadable field falls back to the
                        // standard source.
                        String hd_src = "";

                        String sd_src = item.getSource();

                        try {
                            hd_src = response.getJSONArray("data").getJSONObject(0)
                                    .getString("src_hq");

                            // org.json returns a JSON null read with getString as the text "null",
                            // so that text is treated as no HQ source.
                            if(hd_src.equals("null")) {
                                hd_src="";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String download_src;
                        if(!hd_src.equals("")) {
                            download_src = hd_src;
                        } else
                            download_src = sd_src;

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(download_src));
                        request.setDescription("Download in progress");
                        // Keeps only letters, digits, underscore, dot and hyphen, so "my clip!"
                        // becomes "myclip". A name made only of other characters becomes empty and
                        // the path is then "V Feeds/.mp4".
                        String filename_final = filename.replaceAll("[^\\w.-]","");
                        request.setTitle(filename_final);
                        // The file is saved in a "V Feeds" folder under the public Download folder
                        // (from Android 10 on only the standard folders are accepted), and ".mp4"
                        // is always appended.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "V Feeds/" + filename_final + ".mp4");
                        request.setMimeType("video/mp4");

                        // Below Honeycomb these two calls are skipped, and the download shows the
                        // platform's default notification.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            request.allowScanningByMediaScanner();
                            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        }

                        // The id returned by enqueue is not kept, so this adapter cannot track or
                        // cancel the download afterwards.
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);

                        // The toast confirms that the download was queued, not that it finished.
                        Toast toast = Toast.makeText(context,
                                context.getResources().getString(R.string.downloading),
                                Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {
                        // The ping runs on whichever thread delivers this callback and blocks it
                        // for up to about two seconds before the toast appears. If ping cannot be
                        // started, the IOException is caught and no toast is shown.
                        try {
                            // The failure message is shown when a single ping to
                            // graph.facebook.com also fails; a server error while the network is
                            // up says that an error occurred.
                            Toast toast = Toast.makeText(context,
                                    context.getResources().getString(isConnected() ? R.string.error_occurred : R.string.failed_download),
                                    Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } catch (InterruptedException | IOException e) {
                            e.printStackTrace();
                        }
                    }

                    public boolean isConnected() throws InterruptedException, IOException {
                        String command = "ping -c 1 -w 2 graph.facebook.com";
                        // This runs the system ping and blocks the calling thread until it exits,
                        // within its two-second deadline. Exit code 0 means one reply was
                        // received. Ending the process closes its streams.
                        Process ping = Runtime.getRuntime().exec(command);
                        try {
                            return ping.waitFor() == 0;
                        } finally {
                            ping.destroy();
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception raised while building or sending the request, including one from a
                // malformed id, is logged, and no toast is shown.
                if(e.getMessage()!=null)
                    Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
        } else { //not enough free memory or the download manager api is unavailable
            // Shown when less than 50 MB is free or the API level is below Gingerbread.
            Toast toast = Toast.makeText(context,
                    context.getResources().getString(R.string.cannot_download),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Free bytes on the primary external storage volume, as File.getFreeSpace reports them; it is
     * 0 when the path does not name a partition.
     */
    public long FreeMemory() {
        File external = Environment.getExternalStorageDirectory();
        return external.getFreeSpace();
    }

    /**
     * At most two decimals with trailing zeros dropped: 1.5 stays "1.5" and 2.0 becomes "2".
     * Rounding is half-even, and the separator follows the default locale.
     */
    public String floatForm(double d) {
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Uses binary units: 1536 falls in the Kb range and 1536/1024 = 1.5 gives "1.5 Kb", while
     * 52,428,800 gives "50 Mb". A negative size is below Kb and takes the byte branch.
     */
    public String bytesToHuman (long size) {
        long Kb = 1  * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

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
     * Static gate on the API level, because the DownloadManager API first appeared in Gingerbread.
     */
    public static boolean isDownloadManagerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Divides by 1000 and keeps one decimal in the default locale, so 2500 gives "2.5" and 1234
     * gives "1.2".
     */
    public String roundOffTo1DecPlaces(float val) {
        return String.format("%.1f", (val/1000));
    }

    /**
     * Opens the system chooser titled with the share string; the fixed subject "subject" is sent
     * along for apps that use one.
     */
    void sendLink(String url, Context context) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);

        sharingIntent.setType("text/plain");

        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");

        sharingIntent.putExtra(Intent.EXTRA_TEXT, url);

        context.startActivity(Intent.createChooser(sharingIntent, context.getResources()
                .getString(R.string.share)));
    }

    /**
     * The server time is read as UTC but parsed in the default zone. The zone's offset at that
     * time, DST included, is then added, so the result is the instant the server gave. On a
     * ParseException the time is 0 (the epoch) plus the offset.
     */
    public Date GetLocalDateFromUTCString(String utcLongDateTime) {

        // The pattern has no zone field, and parse ignores any text after the seconds, such as a
        // zone suffix. A new formatter is made on each call, so no SimpleDateFormat state is
        // shared between threads.
        SimpleDateFormat fb_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());// all parsed dates are in UTC (datetime given
        // from server - GMT)
        long when = 0;
        try {
            when = fb_dateFormat.parse(utcLongDateTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // In a zone at UTC+2, "12:00:00" parses as 12:00 local, which is 10:00 UTC; adding the
        // two-hour offset gives back 12:00 UTC.
        Date finaldate = new Date(when + TimeZone.getDefault().getOffset(when));
        return finaldate;
    }

    /**
     * Times in the future, as a clock running behind gives, count as just now. Hours and days are
     * rounded, so 2530 minutes, past the one-day bucket, is "about 2 days ago".
     */
    public static String timeAgoInWords(final Date _date, Context context) {
        final Date now = new Date();
        // Division truncates toward zero, so 119 seconds counts as 1 minute and a negative gap
        // stays below 1.
        long distanceInMin = ((now.getTime() - _date.getTime()) / (1000 * 60));

        final String result;


        // The lower bounds repeated in each branch are already implied by the order, which alone
        // decides the bucket.
        if (distanceInMin < 1) {
            result = context.getResources().getString( R.string.just_now);
        } else if (1 <= distanceInMin && distanceInMin < 60) {
            result = context.getResources().getString( R.string.about) + " " + distanceInMin + " "
                    +context.getResources().getString(R.string.minutes_ago);
        } else if (60 <= distanceInMin && distanceInMin < 115) {
            result = context.getResources().getString( R.string.about_1_hour);
        } else if (115 <= distanceInMin && distanceInMin < 1440) {
            // 130 minutes gives 130/60f ≈ 2.17, rounded to "about 2 hours". 115 minutes also
            // rounds to 2, which is why the one-hour text ends there.
            result = context.getResources().getString( R.string.about) + " " + Math.round(distanceInMin / 60f) + " "
                    + context.getResources().getString( R.string.hours_ago);
        } else if (1440 <= distanceInMin && distanceInMin < 2530) {
            result = context.getResources().getString(R.string.one_day);
        } else if (2530 <= distanceInMin && distanceInMin < 43200) {
            // 40000 minutes gives 40000/1440f ≈ 27.8, rounded to 28 days.
            result = ""+ context.getResources().getString( R.string.about) + " " + Math.round(distanceInMin / 1440f) + " "
                    + context.getResources().getString(R.string.days_ago);
        } else if (43200 <= distanceInMin && distanceInMin < 86400) {
            result = context.getResources().getString( R.string.about_1_month);
        } else if (86400 <= distanceInMin && distanceInMin < 525600) {
            // Months use integer division by 43200, i.e. 30 days. Both 86400 and 100000 minutes
            // give 2.
            result = ""+ context.getResources().getString( R.string.about) + " " + (distanceInMin / 43200) + " "
                    + context.getResources().getString(R.string.months_ago);
        } else {
            // 525600 minutes is 365 days; 600000 minutes truncates to 1 year.
            final long distanceInYears = (distanceInMin / 525600);
            result = ""+ context.getResources().getString( R.string.about) + " " + distanceInYears + " "
                    + context.getResources().getString(R.string.years_ago);
        }

        return result;
    }

}
