/*
 * Shows the videos of one Facebook page in a RecyclerView, fetched from the Graph API one batch at
 * a time. onViewCreated wires up the swipe-to-refresh and endless-scroll listeners, reads the
 * saved default page from a private file and calls LoadSelectedPage. LoadSelectedPage resets the
 * paging state and calls LoadDataViaHttp. That method builds the first request from page_id or
 * reuses the stored next-page URL, parses the response into Feed objects, and then either creates
 * feedsAdapter or appends to it. first_page_flag, nextPage and isMoreVideos carry paging state
 * between calls, so every reset path sets all three before loading, and onPause writes the default
 * page back to the file.
 */
package com.galvinor.fbvideofeeds;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.galvinor.lib.EndlessRecyclerViewScrollListener;
import com.galvinor.lib.Feed;
import com.galvinor.lib.FeedsAdapter;
import com.galvinor.lib.RequestHandler;
import com.galvinor.lib.RequestListener;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OneFragment extends Fragment {

    public FeedsAdapter feedsAdapter;
    LinearLayoutManager linearLayoutManager;
    public RecyclerView recyclerView;
    private  ProgressBar spinner;
    public ListView listView;
    /**
     * Starts true but is overwritten from the HDThumbnails preference (default false) on every
     * first request for a videos page; it picks between the thumbnails and picture fields.
     */
    public static boolean isHDThumbnails = true;
    /**
     * Static, so shared by every instance; set true when a load starts and false when a response
     * arrives or when there is nothing more to load.
     */
    public static boolean isLoading = false;
    /**
     * Static and shared; LoadSelectedPage sets it, and the first request builds its Graph path
     * from it.
     */
    public static  String page_id;
    public static String page_name;
    /**
     * True until the first batch for the current page_id has been shown; while true,
     * LoadDataViaHttp builds a fresh Graph URL and creates a new adapter instead of appending.
     */
    private boolean first_page_flag = true;
    /**
     * Cleared when a response has no paging.next link; while false, further loads only show the
     * end-of-list snackbar. Static, so shared across instances.
     */
    private static boolean isMoreVideos = true;
    private boolean isLoadSuccess = true;
    private boolean isRetriedYet = false; // whether the last request failed and was tried again
    /**
     * Limits the no-more-videos snackbar to one showing per LoadSelectedPage call; the refresh
     * paths do not reset it.
     */
    private   boolean isShowedMessage = false;
    public static String default_page_id;
    public static String default_page_name;
    /**
     * Full next-page URL taken from the last response's paging.next; it is used unchanged as the
     * request path, with no extra params.
     */
    private String nextPage = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private View footerView;
    public  static InterstitialAd intAd;
    public static final String FILENAME = "default_page.txt";
    /**
     * Item id of the single Share entry added in onCreateContextMenu.
     */
    final int CONTEXT_MENU_SHARE = 1;
    // Pages loaded through their posts instead of their videos
    private String[] black_listed = {"221317851322226","784046145005746","172753116192710","603024626445710","457915230951438","1583464981906223","102308909857388","112905748806596","662605137102011","118526656660",
            "268804973206677","1318800798260799","1614251518827491","498505146890911","587019288101298","794496627281435","100344450058745"};

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds one Share entry, with group 0 and order 0, to the menu that the super call built.
        menu.add(0, CONTEXT_MENU_SHARE, 0, getResources().getString(R.string.share));
    }

    /**
     * Linear scan that stops at the first match; a null targetValue yields false, because
     * equals(null) is false.
     */
    public static boolean CheckIfBlacklisted(String[] arr, String targetValue) {
        boolean isBlackListed = false;
        for (String s: arr) {
            if (s.equals(targetValue)) {
                isBlackListed = true;
                break;
            }
        }
        return isBlackListed;
    }

    public void removeFragment(){
        // The transaction is committed asynchronously, so the fragment is still attached when this
        // returns.
        getActivity().getSupportFragmentManager().beginTransaction().remove(OneFragment.this).commit();
    }

    /**
     * isClickedFromPagesList only decides whether the spinner may be shown; the request itself is
     * the same either way.
     */
    public void LoadDataViaHttp(Boolean isClickedFromPagesList){
        RequestParams params = new RequestParams();
        isLoading = true;
        // Later pages reuse the stored paging URL and send an empty params object; for the first
        // page this path is overwritten below.
        String graph_path = nextPage;
        if(first_page_flag){
            graph_path = "https://graph.facebook.com/";
            // Listed pages are read from /posts, 20 per request, with post-style fields (name,
            // message, full_picture); all other pages are read from /videos, 15 per request.
            if(CheckIfBlacklisted(black_listed, page_id)){
                graph_path += (page_id + "/posts");
                params.put("fields", "name,source,message,full_picture,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                params.put("limit", "20");
            }else{
                graph_path += (page_id + "/videos");
                isHDThumbnails = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("HDThumbnails", false);
                // With HD on, the thumbnails list is requested and the parser later takes its
                // first entry's uri, width and height; otherwise only picture is requested and
                // width and height stay empty.
                if (isHDThumbnails)
                    params.put("fields", "title,source,description,thumbnails,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                else
                    params.put("fields", "title,source,description,picture,id,parent_id,created_time,comments.summary(true).limit(0),likes.summary(true).limit(0)");
                params.put("limit", "15");
            }

            // Only the first request adds the token; a logged-in session is required, since
            // getToken() is called on the current access token directly.
            params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        }
        if(isMoreVideos){
            // The spinner is skipped during a pull-to-refresh, whose own indicator is already
            // showing, and for scroll, retry and refresh loads, which all pass false.
            if (!swipeRefreshLayout.isRefreshing() && isClickedFromPagesList)
                spinner.setVisibility(View.VISIBLE);

            RequestHandler requestHandler = RequestHandler.getInstance();
            requestHandler.makeRequest(getContext(), graph_path, params , new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    isLoading = false;
                    // A success resets the retry allowance, so a later failure may again be
                    // retried once.
                    isRetriedYet = false;
                    try {
                        ArrayList<Feed> myData = new ArrayList<>();
                        JSONArray videosArray = response.getJSONArray("data");

                        JSONObject next;

                        // A missing paging object is treated like one without next, which ends
                        // paging through isMoreVideos.
                        if (response.has("paging")) next = response.getJSONObject("paging");
                        else next = new JSONObject();

                        if (next.has("next")) nextPage = next.getString("next");
                        else isMoreVideos = false;

                        for (int i = 0; i < videosArray.length(); i++) {
                            JSONObject item = videosArray.getJSONObject(i);
                            // Only items whose source contains fbcdn become feeds: 15 items with 3
                            // lacking source add 12 feeds, and a batch where none match still
                            // counts as a successful load.
                            if (item.has("source") && item.getString("source").contains("fbcdn")) {
                                String source = item.getString("source");
                                String created_time = item.getString("created_time");
                                String title;
                                // Posts carry name and videos carry title; R.string.untitled is
                                // the fallback.
                                if (item.has("name")) title = item.getString("name");
                                else if (item.has("title")) title = item.getString("title");
                                else title = getResources().getString(R.string.untitled);
                                String picture = "";
                                String pictureHeight = "";
                                String pictureWidth = "";
                                // full_picture (posts) wins over picture (non-HD videos); if
                                // neither is present, thumbnails must exist, or the JSONException
                                // drops the whole batch.
                                if (item.has("full_picture")) picture = item.getString("full_picture");
                                else if (item.has("picture")) picture = item.getString("picture");
                                else {
                                    picture = item.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("uri");
                                    pictureWidth = item.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("width");
                                    pictureHeight = item.getJSONObject("thumbnails").getJSONArray("data").getJSONObject(0).getString("height");
                                }
                                String description;
                                if (item.has("message")) description = item.getString("message");
                                else if (item.has("description")) description = item.getString("description");
                                else description = getResources().getString(R.string.no_description);
                                String parent_id = "";
                                if (item.has("parent_id")) parent_id = item.getString("parent_id");
                                String id = "";
                                // Ids without an underscore get page_id prefixed, so id 123 on
                                // page 456 becomes 456_123, the same form that post ids already
                                // have.
                                if (item.getString("id").contains("_")) id = item.getString("id");
                                else id = page_id + "_" + item.getString("id");
                                String comments_count;
                                // The comments and likes summaries are required, and a missing one
                                // throws and drops the whole batch with isLoadSuccess false.
                                // Counts stay strings and become "0" when total_count is absent.
                                JSONObject summary = item.getJSONObject("comments").getJSONObject("summary");
                                if(summary.has("total_count")) comments_count = summary.getString("total_count");
                                else comments_count = "0";
                                String likes_count;
                                JSONObject summary_like = item.getJSONObject("likes").getJSONObject("summary");
                                if(summary_like.has("total_count")) likes_count = summary_like.getString("total_count");
                                else likes_count = "0";
                                Feed feed = new Feed(title, source, picture, description, id, parent_id, created_time, comments_count, likes_count,pictureWidth, pictureHeight);
                                myData.add(feed);
                            }
                        }

                            isLoadSuccess = true;
                            if (first_page_flag) {
                                // The first batch replaces any earlier adapter and attaches the
                                // layout manager; an empty first batch shows the no-videos toast
                                // but still clears first_page_flag.
                                feedsAdapter = new FeedsAdapter(myData);
                                recyclerView.setAdapter(feedsAdapter);
                                recyclerView.setLayoutManager(linearLayoutManager);
                                first_page_flag = false;
                                if (myData.size() == 0) {
                                    Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.no_videos), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                                    toast.show();
                                }
                            } else {
                                // Appends after the existing rows: with 15 rows and 12 new feeds,
                                // positions 15 to 26 are announced as inserted.
                                int size_before = feedsAdapter.getItemCount();
                                feedsAdapter.addItem(myData);
                                feedsAdapter.notifyItemRangeInserted(size_before, myData.size());
                            }

                        }catch(JSONException e){
                            e.printStackTrace();
                            isLoadSuccess = false;
                        }
                    // Runs after both a successful parse and a failed one, so neither loading
                    // indicator stays visible.
                    setOutSpinner();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    setOutSpinner();
                    isLoading = false;
                    isLoadSuccess = false;
                    try {
                        if (isConnected()) {
                            try {
                                // Error code 190 means the access token is no longer valid. Another
                                // error is tried again once; a second one in a row stops there.
                                String error_code = errorResponse.getJSONObject("error").getString("code");
                                if(!error_code.equals("190")){
                                    if(!isRetriedYet){
                                        isRetriedYet = true;
                                        // The retry passes false, so no spinner is shown; it
                                        // repeats the same request, because a failure changes
                                        // neither nextPage nor first_page_flag.
                                        LoadDataViaHttp(false);
                                    }
                                }else{
                                    show_re_login_dialog();
                                }
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        } else {
                            // An offline device gets a dialog whose Retry button calls
                            // LoadDataViaHttp again.
                            show_internet_error_dialog();
                        }
                    } catch (InterruptedException | IOException e) {
                        e.printStackTrace();
                        // The connection could not be checked, so the user may retry.
                        show_internet_error_dialog();
                    }
                }
            });

        }else{
            // Reached once isMoreVideos is false: no request is made, and the snackbar appears
            // only the first time.
            isLoading = false;
            if (!isShowedMessage) {
                Snackbar snackbar = Snackbar
                        .make(getActivity().findViewById(R.id.main_view), getResources().getString(R.string.no_more_videos), Snackbar.LENGTH_SHORT);

                // Centres the snackbar's text, looked up through R.id.snackbar_text.
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                snackbar.show();
                isShowedMessage = true;
            }
            setOutSpinner();
            isLoadSuccess = false;
        }
    }



    /**
     * Runs one system ping and blocks the calling thread until it exits, within its two-second
     * deadline. Exit code 0 counts as connected. Ending the process closes its streams.
     */
    public boolean isConnected() throws InterruptedException, IOException
    {
        String command = "ping -c 1 -w 2 graph.facebook.com";
        Process ping = Runtime.getRuntime().exec(command);
        try {
            return ping.waitFor() == 0;
        } finally {
            ping.destroy();
        }
    }

    /**
     * Attaches an empty argument bundle; the page to show comes from the saved file, not from the
     * arguments.
     */
    public static OneFragment newInstance() {
        Bundle args = new Bundle();

        OneFragment fragment = new OneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets every paging field and empties the current list before the first request for id;
     * passing true lets that request show the spinner. name only sets the activity title, and
     * page_name is left unchanged.
     */
    public void LoadSelectedPage(String id , String name){
        getActivity().setTitle(name);
        isShowedMessage = false;
        first_page_flag = true;
        isMoreVideos = true;
        nextPage = "";
        page_id = id;
        if(feedsAdapter != null) {
            feedsAdapter.clearData();
            feedsAdapter.notifyDataSetChanged();
        }

        LoadDataViaHttp(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_one, container, false);
        // Registers this fragment through MainActivity's static setRefreshListener.
        MainActivity.setRefreshListener(this);
        return rootView;
    }

    /**
     * Same reset as the swipe handler, but it always shows the spinner. Before any first page has
     * loaded there is no feedsAdapter, and it only loads the first page.
     */
    public void refresh(){
        spinner.setVisibility(View.VISIBLE);
        first_page_flag = true;
        isMoreVideos = true;
        nextPage = "";
        if(feedsAdapter != null) {
            feedsAdapter.clearData();
            feedsAdapter.notifyDataSetChanged();
        }
        LoadDataViaHttp(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up on the activity rather than on the fragment's own view, so the
        // activity's layout must hold progressBar1, refresh_layout and FeedsRecyclerView.
        spinner = (ProgressBar)getActivity().findViewById(R.id.progressBar1);
        swipeRefreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the paging state before loading; without resetting nextPage and
                // first_page_flag, the request would continue from the old position.
                first_page_flag = true;
                isMoreVideos = true;
                nextPage = "";
                if(feedsAdapter != null) {
                    feedsAdapter.clearData();
                    feedsAdapter.notifyDataSetChanged();
                }
                LoadDataViaHttp(false);
            }
        });


        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.FeedsRecyclerView);
        footerView = getActivity().getLayoutInflater()
                .inflate(R.layout.footerbar, null);

        // Each scroll-triggered load continues from nextPage; once isMoreVideos is false, it only
        // shows the end-of-list snackbar.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                LoadDataViaHttp(false);
            }
        });

        // writeToFile stores "id,name,", and split(",") drops the trailing empty piece, giving two
        // entries. A missing file gives an empty array, and a name containing a comma gives more
        // than two entries; both cases fall back to the built-in page.
        String[] data = readFromFile(FILENAME);

        if(data.length == 2){
            page_id = data[0];
            page_name = data[1];
        }else{
            // The fallback id is also in black_listed, so it loads through /posts.
            page_id = "102308909857388";
            page_name = "JukinVideo";
        }
        // The page read at startup becomes the default that onPause writes back; LoadSelectedPage
        // changes page_id but not these two fields.
        default_page_id = page_id;
        default_page_name = page_name;

        // Must follow the spinner and swipeRefreshLayout lookups, because LoadDataViaHttp uses
        // both.
        LoadSelectedPage(page_id,page_name);
    }

    public void show_re_login_dialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        // Not cancelable, so only the OK button closes it; its handler does nothing beyond the
        // dialog's own dismissal.
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.please_re_login));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }

        });
        dialog.show();
    }

    public void show_internet_error_dialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.check_your_internet));
        // Retry resumes from the current paging state: a failed first page is requested fresh, and
        // a failed later page reuses nextPage.
        dialog.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LoadDataViaHttp(false);
            }

        });
        dialog.show();
    }

    public void setOutSpinner(){
        // INVISIBLE keeps the spinner's layout space; the swipe indicator is cleared only when it
        // is active.
        spinner.setVisibility(View.INVISIBLE);
        if(swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Each pause saves the default page, not the page currently shown.
        String default_page_data[] = {default_page_id, default_page_name};
        writeToFile(default_page_data);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Each entry is followed by a comma, giving "id,name,"; MODE_PRIVATE replaces the previous
     * file, and a write failure is only logged.
     */
    private void writeToFile(String[] data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE));
            for (String page_id : data){
                outputStreamWriter.write(page_id);
                outputStreamWriter.write(",");
            }

            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Returns an empty array when the file is absent or unreadable; lines are joined without
     * separators before the text is split on commas.
     */
    private String[] readFromFile(String filename) {
        String[] ret = {};
        try {
            InputStream inputStream = getActivity().openFileInput(filename);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString = "";
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                ret = stringBuilder.toString().split(",");
            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return ret;
    }
}
