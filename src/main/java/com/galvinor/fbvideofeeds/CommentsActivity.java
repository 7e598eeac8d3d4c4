/*
 * Shows the comments of one Graph API object in a paged list that grows as the user scrolls.
 * initView reads the "vid" extra, splits it into parent_id and child_id, sets up the list and
 * makes the first LoadComments call. LoadComments builds the first request from an id plus a field
 * selection, and each later request from the "next" URL saved from the previous reply. The parsed
 * comments go into a CommentsAdapter: it is created on the first page and appended to after that.
 * Shared flags (first_page_flag, nextPage, isMoreComments, isLoadSuccess, isLoading) carry state
 * from one call to the next. On failure the code retries with other ids, then shows a dialog that
 * either retries or closes the activity.
 */
package com.galvinor.fbvideofeeds;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.loopj.android.http.RequestParams;
import com.galvinor.lib.Comments;
import com.galvinor.lib.CommentsAdapter;
import com.galvinor.lib.EndlessScrollListener;
import com.galvinor.lib.RequestHandler;
import com.galvinor.lib.RequestListener;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsActivity extends AppCompatActivity{

    /**
     * parent_and_child holds the raw "vid" extra. For a top-level comment it is split at "_", e.g.
     * "123_456" gives parent_id "123" and child_id "456". For a nested comment child_id is the
     * whole extra and parent_id stays null.
     */
    String parent_and_child,child_id,parent_id;
    private View footerView;
    private ProgressBar loadingCircle;
    CommentsAdapter commentsAdapter; //comment list
    private ListView listView; //comments as list view
    /**
     * Stays true until a first reply is parsed, so failed first-page attempts and their retries
     * still build the request from the id passed in rather than from nextPage.
     */
    private boolean first_page_flag=true; //for first time call have a id to load
    /**
     * Set true after a page parses and false on a parse error, a request failure or the end of the
     * comments; onLoadMore returns whatever value it holds when LoadComments returns.
     */
    private boolean isLoadSuccess=true; //for listview OnloadMore activie or not
    /**
     * Keeps the "no more comments" snackbar to a single showing for the life of this activity.
     */
    private boolean isMessageShowed=false; //in order not to show btw "No More Comments.."
    /**
     * Holds the full paging URL of the next page. Later requests send an empty RequestParams, so
     * this URL must itself carry everything the request needs.
     */
    private String nextPage="";      //in order to get next page (by paging) if exist
    /**
     * Cleared when a reply's paging has no "next"; once false, LoadComments sends no request and
     * takes the end-of-list branch instead.
     */
    private boolean isMoreComments=true;  //for more comments exist Or not
    private Boolean isTriedParentPlusChildIdYet=false;  //whether parent_id + "_" + child_id has already been tried
    private Boolean isTriedChildIdYet=false;  //whether a failure without an error was already tried again
     /**
      * Static, so one value is shared by every instance of this activity; it goes true on entry
      * and false when a reply arrives or when there is nothing left to load.
      */
     public static boolean isLoading=false ;

    // load comments from FB graph API
    void LoadComments(final String id_to_show, Boolean isClickedFromButton) {
        // id_to_show matters only while first_page_flag is true; later calls ignore it and follow
        // nextPage. isClickedFromButton only decides whether the spinner is shown.
        RequestParams params = new RequestParams();
        String requst_path;
        isLoading = true;
        if(first_page_flag)  //first time to call LoadComments()
        {
            requst_path="https://graph.facebook.com/" + id_to_show;
            // Each comment is asked for its message, time, id, author with a large picture, like
            // and reply totals, and attachment. summary(true).limit(0) returns the totals without
            // any of the likes or replies themselves.
            params.put("fields","comments{message,created_time,id,from{id,name,picture.type(large)},likes.summary(true).limit(0),comments.summary(true).limit(0),attachment}");
            params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        }
        else
        {
            requst_path=nextPage;
        }

        // With no more pages there is no request at all; the else branch below shows the
        // end-of-list message instead.
        if(isMoreComments)
        {
            if(isClickedFromButton) //to enable and disable progress bar
                loadingCircle.setVisibility(View.VISIBLE);

            RequestHandler requestHandler = RequestHandler.getInstance();
            requestHandler.makeRequest(CommentsActivity.this, requst_path,params, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    isLoading = false;
                    isTriedChildIdYet = false;
                    try {
                        JSONArray commentsData;
                        JSONObject comments_object; ///commentsObject;

                        // A first-page reply nests the list under "comments" because the request
                        // named it as a field. A reply fetched through a paging URL is the
                        // comments edge itself, with "data" and "paging" at the top level.
                        if (response.has("comments"))   //to fix the comment(comments) for first time table structure
                            comments_object = response.getJSONObject("comments");
                        else
                            comments_object = response;

                        commentsData = comments_object.getJSONArray("data");

                        ArrayList<Comments> myComments = new ArrayList<>();
                        // getJSONObject throws if "paging" is absent, so such a reply ends in the
                        // catch below: isLoadSuccess becomes false and nothing is added to the
                        // list.
                        JSONObject paging_object = comments_object.getJSONObject("paging");  //getting  paging
                        if (paging_object.has("next")) {
                            nextPage = paging_object.getString("next");
                        } else {
                            isMoreComments = false;
                        }

                        for (int i = 0; i < commentsData.length(); i++)
                        {
                            String message;
                            String created_time;
                            String comment_id;
                            String commentator_name; //account
                            String commentator_id;
                            String commentator_profile_pic;
                            String total_likes_count;
                            String total_comments_count;
                            String attachment_picture;
                            JSONObject objects = commentsData.getJSONObject(i);

                            // Each missing field falls back to the R.string.undefined text, so
                            // Comments always receives nine strings.
                            if (objects.has("message"))
                                message = objects.getString("message");
                            else
                                message = getResources().getString(R.string.undefined);

                            if (objects.has("created_time"))
                                created_time = objects.getString("created_time");
                            else
                                created_time = getResources().getString(R.string.undefined);


                            if (objects.has("id"))
                                comment_id = objects.getString("id");
                            else
                                comment_id = getResources().getString(R.string.undefined);


                            if (objects.has("from")) {
                                JSONObject commentatorObj = objects.getJSONObject("from");

                                if (commentatorObj.has("name"))
                                    commentator_name = commentatorObj.getString("name");
                                else
                                    commentator_name = getResources().getString(R.string.undefined);

                                if (commentatorObj.has("id"))
                                    commentator_id = commentatorObj.getString("id");
                                else
                                    commentator_id = getResources().getString(R.string.undefined);

                                // The picture URL is read at picture.data.url; if any key on that
                                // path is missing, the exception aborts the whole page, not just
                                // this comment.
                                if (commentatorObj.has("picture"))
                                    commentator_profile_pic = commentatorObj.getJSONObject("picture").getJSONObject("data").getString("url");
                                else
                                    commentator_profile_pic = getResources().getString(R.string.undefined);
                            }
                            else
                            {
                                commentator_name = getResources().getString(R.string.undefined);
                                commentator_id = getResources().getString(R.string.undefined);
                                commentator_profile_pic = getResources().getString(R.string.undefined);
                            }

                            if (objects.has("likes")) {
                                JSONObject likeObj = objects.getJSONObject("likes");

                                JSONObject likes_summary_obj = likeObj.getJSONObject("summary");
                                // Android's JSONObject.getString turns the numeric total_count
                                // into text, so the count reaches Comments as a string.
                                total_likes_count = likes_summary_obj.getString("total_count");
                            } else
                                total_likes_count = getResources().getString(R.string.undefined);

                            if (objects.has("comments")) {
                                JSONObject commentsObj = objects.getJSONObject("comments");

                                JSONObject comments_summary_obj = commentsObj.getJSONObject("summary");
                                total_comments_count = comments_summary_obj.getString("total_count");
                            } else
                                total_comments_count = getResources().getString(R.string.undefined);


                            if (objects.has("attachment")) {
                                JSONObject attachmentObj = objects.getJSONObject("attachment");
                                // Only media.image.src is used; an attachment without "media"
                                // counts as having no picture.
                                if (attachmentObj.has("media"))
                                    attachment_picture = attachmentObj.getJSONObject("media").getJSONObject("image").getString("src");
                                else
                                    attachment_picture = getResources().getString(R.string.undefined);

                            } else
                                attachment_picture = getResources().getString(R.string.undefined);

                            myComments.add(new Comments(message, attachment_picture, comment_id, created_time, commentator_id, commentator_name, commentator_profile_pic, total_likes_count, total_comments_count));
                        }

                        isLoadSuccess = true;
                        if (first_page_flag) {
                            commentsAdapter = new CommentsAdapter(myComments);
                            // The footer is added only when the first page holds at least one
                            // comment, and it is added before setAdapter, which older ListView
                            // versions require.
                            if (listView.getFooterViewsCount() == 0 && myComments.size() > 0) //if it's the first time that contain one or more comment (first time add listview footer)
                                listView.addFooterView(footerView, null, false);
                            listView.setAdapter(commentsAdapter);
                            commentsAdapter.notifyDataSetChanged();
                            // If the first page is also the last one, the footer is removed right
                            // away so no loading row stays at the bottom.
                            if (!isMoreComments && listView.getFooterViewsCount() > 0)
                                listView.removeFooterView(footerView);
                            first_page_flag = false;

                        } else {
                            // Later pages go through addItem into the existing adapter, so the
                            // list keeps its scroll position instead of being rebuilt.
                            commentsAdapter.addItem(myComments);
                            commentsAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure leaves nextPage and first_page_flag as they were, so the
                        // next scroll request asks for the same page again.
                        isLoadSuccess = false;
                    }
                    //disable progress bar
                    setOutSpinner();

                } //END of OnSuccess

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject response) {
                    //disable progress bar
                    setOutSpinner();
                    isLoadSuccess=false ;
                    isLoading = false;

                    try {
                            // A failure with no JSON body comes as an empty object, taken as
                            // a reply without an error.
                            if (isConnected())
                            {
                                // Retry order on failure: an error reply first retries with
                                // parent_id + "_" + child_id once (nested comments have no
                                // parent_id); a second error ends in the cannot-read dialog. A
                                // reply without an error retries with child_id alone, once in a
                                // row, and a second one ends in the dialog too.
                                if (response.has("error"))
                                {
                                    // if the combined id also failed, or there is none, show the error
                                    if (isTriedParentPlusChildIdYet || parent_id == null) { //again done and have error
                                        cannot_read_comment();
                                    } else {
                                        isTriedParentPlusChildIdYet = true;
                                        // first_page_flag is still true at this point, so this
                                        // call builds a first-page request with the combined id
                                        // and the field selection.
                                        LoadComments(parent_id + "_" + child_id, false);
                                    }
                                } else if (isTriedChildIdYet)
                                {
                                    cannot_read_comment();
                                } else
                                {   //if there was no error try with just child id
                                    // isTriedChildIdYet is reset on every success, so a no-error
                                    // failure that comes after a successful page gets one child_id
                                    // retry again.
                                    isTriedChildIdYet = true;
                                    LoadComments(child_id, false);
                                }
                            }
                             else
                                 show_internet_error_dialog();

                    } catch (InterruptedException | IOException e1) {
                        // This path is reached when the ping process cannot be started or the wait
                        // for it is interrupted.
                        e1.printStackTrace();
                        // The connection could not be checked, so the user may retry.
                        show_internet_error_dialog();
                    }

                }
            });
        }  //END if(isMoreComments)
        else // no more comments
        {
            // Without this reset isLoading would stay true, because no reply will ever arrive to
            // clear it.
            isLoading = false;

            if(!isMessageShowed)
            {
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.main_comments_view),  getResources().getString(R.string.no_more_comments) , Snackbar.LENGTH_LONG);
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
                snackbar.show();
                isMessageShowed = true;
            }

            // Removing the footer takes the loading row off the bottom of the list once the last
            // page is known.
            if (listView.getFooterViewsCount() > 0)
                listView.removeFooterView(footerView);
            setOutSpinner();
            // onLoadMore therefore returns false from here on.
            isLoadSuccess=false ;
        }
    }


    /**
     * The dialog cannot be cancelled, so the user has to press Retry, which calls LoadComments
     * with child_id. While the first page is still unloaded this sends child_id, even if the
     * failed call used the combined id.
     */
    public void show_internet_error_dialog()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.check_your_internet));
        dialog.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                LoadComments(child_id,false);
            }
        });
        dialog.show();
    }


    /**
     * The dialog cannot be cancelled; its only button closes the activity, so a comment that
     * cannot be read never leaves an empty screen open.
     */
    public void cannot_read_comment()
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.cannot_read_comment));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                close_activity();
            }
        });
        dialog.show();
    }

    private void close_activity()
    {
        this.finish(); //For close  activity
    }


    /**
     * Runs a single ping and treats exit code 0 as connected; this blocks the calling thread until
     * ping ends, within its two-second deadline. Ending the process closes its streams.
     */
    public boolean isConnected() throws InterruptedException, IOException {
        String command = "ping -c 1 -w 2 graph.facebook.com";
        Process ping = Runtime.getRuntime().exec(command);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }

    public void setOutSpinner()
    {
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the views around
        // it do not shift.
        loadingCircle.setVisibility(View.INVISIBLE);
    }

    private void show_BannerAd()
    {
        AdRequest.Builder adBuilder = new AdRequest.Builder();
        AdRequest adRequest = adBuilder.build();
        // The ad loads into the view with the id adView2 from activity_comments, so initView must
        // have set the layout before this runs.
        AdView adView = (AdView) findViewById(R.id.adView2);
        adView.loadAd(adRequest);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it is in place when the views are inflated.
        setTheme(R.style.MyMaterialTheme);
        super.onCreate(savedInstanceState);
        // The slide-in pair used here is mirrored by the slide-out pair in onBackPressed.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        initView();
    }

    private void initView(){
        setContentView(R.layout.activity_comments);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        loadingCircle = (ProgressBar) findViewById(R.id.LoadingCircle);
        listView = (ListView) findViewById(R.id.commentsListView);
        // The footer is the loading row below the list. It is inflated without a parent and added
        // in LoadComments only when the first page has comments.
        footerView = getLayoutInflater().inflate(R.layout.footerbar, null);
        show_BannerAd();
        // Without extras there is no title and no scroll listener, and child_id stays null for the
        // first LoadComments call.
        Bundle e = getIntent().getExtras();
        if (e != null)
        {
            this.setTitle(getResources().getString(R.string.comment_title)); //set activity title
            parent_and_child = e.getString("vid");
            Boolean is_nested_comment=e .getBoolean("nested_comments_flag");

            // For nested comments "vid" is already the child id and parent_id stays null, so an
            // error reply is not retried with a combined id.
            if(is_nested_comment){ //so vid containts child_id
                child_id=parent_and_child;
            }
            else {
                // split("_") on a value with no underscore gives one element, so parent_id becomes
                // the whole value and child_id becomes "".
                String[] temp = parent_and_child.split("_");
                if(temp.length > 0 && temp[0]!=null)
                    parent_id = temp[0];
                else
                    parent_id = "";

                if(temp.length > 1 && temp[1]!=null)
                    child_id = temp[1];
                else
                    child_id = "";
            }

             //now we call LoadComments(child_id); and LoadComments(parent_id + "_" + child_id); if need
            listView.setOnScrollListener(new EndlessScrollListener() {
                @Override
                public boolean onLoadMore(int page, int totalItemsCount) {
                    // Triggered only when new data needs to be appended to the list

                    LoadComments(child_id, false);
                    // Whatever isLoadSuccess holds when LoadComments returns is passed back to
                    // EndlessScrollListener; child_id is ignored here once the first page has
                    // loaded.
                    return isLoadSuccess;
                }
            });

        }


        //set first time to run function

        LoadComments(child_id,true);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse transition is set after super.onBackPressed has finished the activity, so it
        // mirrors the slide-in used on entry.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }
}
