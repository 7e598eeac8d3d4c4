/*
 * Shows the signed-in user's liked Facebook pages in a list that loads one Graph API page of
 * results at a time. onViewCreated resets the paging state and calls LoadLikedPages, and each
 * scroll to the list's end calls it again through an EndlessScrollListener. Successful responses
 * become Pages objects that seed or extend a PagesAdapter. Failures lead to a ping check, a single
 * retry or an error dialog. The paging fields are shared by the loader, its callbacks and
 * resetConfig. Tapping a row hands the page to the LikedPageListener, and a long press can add it
 * to ThreeFragment's favorites or make it OneFragment's default page.
 */
package com.galvinor.fbvideofeeds;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.loopj.android.http.RequestParams;
import com.galvinor.lib.EndlessScrollListener;
import com.galvinor.lib.Pages;
import com.galvinor.lib.PagesAdapter;
import com.galvinor.lib.RequestHandler;
import com.galvinor.lib.RequestListener;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TwoFragment extends Fragment {

    private ListView listView;
    private LikedPageListener myListener;
    /**
     * Static, so every instance shares it; set through setRefreshListener and refreshed after each
     * "add to favorite" choice in the long-press dialog.
     */
    public static ThreeFragment addFavorite_Listener_fragment;
    PagesAdapter pagesAdapter;
    private View footerView;

    /**
     * True until the first successful response has been shown; it picks both the request path
     * (me/likes or nextPage) and whether the adapter is created or appended to.
     */
    private boolean first_page_flag = true;
    /**
     * Returned by onLoadMore to the scroll listener; set false by a parse error, a request failure
     * or the no-more-pages branch.
     */
    private boolean isLoadSuccess = true;
    private boolean isRetriedYet = false; // whether the last request failed and was tried again
    /**
     * Set true at the start of every LoadLikedPages call and false again when a callback runs or
     * when no request is made.
     */
    public static boolean isLoading = false;
    /**
     * Not cleared by resetConfig, so the "no more pages" snackbar appears at most once per
     * fragment instance.
     */
    private boolean isMessageShowed = false;
    /**
     * The full URL taken from paging.next of the last response; empty until a first page has
     * arrived.
     */
    private String nextPage = "";
    /**
     * Cleared when a response has no paging.next; LoadLikedPages then sends no further request.
     */
    private boolean isMorePages = true;

    public TwoFragment() {
    }

    /**
     * The arguments bundle is empty; the fragment takes no parameters.
     */
    public static TwoFragment newInstance() {
        TwoFragment fragment = new TwoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // listener for when a page is clicked
    public interface LikedPageListener {
        /**
         * Receives the Graph id and the name of the tapped page.
         */
        public abstract void sendPageId(String pid, String pname);
    }

    /**
     * Until a listener is set, row taps fall back to MainActivity.checkAccessToken.
     */
    public void setListener(LikedPageListener listener) {
        myListener = listener; // just for setting the listener
    }

    public void removeFragment(){
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    /**
     * Requests the next batch of liked pages and updates the list from the callbacks. Trace: the
     * first call asks for me/likes and stores paging.next in nextPage; a later response without
     * paging.next appends its items and clears isMorePages; the call after that sends nothing,
     * shows the snackbar, removes the footer and sets isLoadSuccess false.
     */
    void LoadLikedPages() {

        final RequestParams params = new RequestParams();
        final String graph_path;

        isLoading = true;

        Log.i("Two Fragment","LoadLikedPages");

        // Only the first request carries fields and access_token; later requests use the nextPage
        // URL as given, with empty params.
        if (first_page_flag) {
            Log.i("Two Fragment","first_page_flag = true");
            graph_path = "https://graph.facebook.com/me/likes";
            params.put("fields", "id,name,about,category,picture.type(large)");
            params.put("access_token", AccessToken.getCurrentAccessToken().getToken());
        } else {
            graph_path = nextPage;
            Log.i("Two Fragment","first_page_flag = false");
        }

        if(isMorePages) {

            RequestHandler requestHandler = RequestHandler.getInstance();
            requestHandler.makeRequest(getContext(), graph_path, params, new RequestListener() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {


                        // Both flags are cleared before parsing, so a JSONException below still
                        // leaves loading finished and the retry allowance restored.
                        isLoading = false;
                        isRetriedYet = false;

                        try {
                            JSONArray pagesData = response.getJSONArray("data");
                            ArrayList<Pages> myPages = new ArrayList<Pages>();


                            // A response without "paging", as for a user with no likes, is the last
                            // page.
                            JSONObject next = response.has("paging") ? response.getJSONObject("paging") : new JSONObject();
                            // For example, a paging object with only "previous" and no "next"
                            // marks this as the final batch.
                            if (next.has("next")) {
                                nextPage = next.getString("next");
                            } else {
                                isMorePages = false;
                            }

                            String id, name, category, picture, about;

                            // Any missing top-level field is replaced by the "undefined" string
                            // resource, so each entry in data yields one Pages item.
                            for (int i = 0; i < pagesData.length(); i++) {

                                JSONObject obj = pagesData.getJSONObject(i);

                                if (obj.has("id")) {
                                    id = obj.getString("id");

                                } else {
                                    id = getResources().getString(R.string.undefined);
                                }

                                if (obj.has("name")) {
                                    name = obj.getString("name");
                                } else {
                                    name = getResources().getString(R.string.undefined);
                                }

                                if (obj.has("about")) {
                                    about = obj.getString("about");
                                } else {
                                    about = getResources().getString(R.string.undefined);
                                }

                                if (obj.has("category")) {
                                    category = obj.getString("category");
                                } else {
                                    category = getResources().getString(R.string.undefined);
                                }

                                // The URL sits two levels down, picture.data.url; if either level
                                // is missing, the JSONException discards the whole batch through
                                // the catch below.
                                if (obj.has("picture")) {

                                    picture = obj.getJSONObject("picture").getJSONObject("data").getString("url");

                                } else {
                                    picture = getResources().getString(R.string.undefined);
                                }

                                myPages.add(new Pages(id, name, about, category, picture));
                            }

                            isLoadSuccess = true;

                            // The first batch creates the adapter; every later batch is appended
                            // to it.
                            if (first_page_flag) {

                                pagesAdapter = new PagesAdapter(myPages);

                                // if the list doesn't have a footer view and has items, add it
                                if(listView.getFooterViewsCount()==0 && myPages.size()>0) {
                                    // isSelectable false keeps the footer from being clicked or
                                    // selected, so taps on it never reach the item click listener.
                                    listView.addFooterView(footerView, null, false);
                                }

                                listView.setAdapter(pagesAdapter);

                                // When the first response is already the only one, the footer is
                                // removed at once. On later batches it stays until the next call
                                // takes the no-more-pages branch.
                                if(!isMorePages){
                                    if(listView.getFooterViewsCount()>0)
                                        listView.removeFooterView(footerView);
                                }

                                first_page_flag = false;

                            } else {
                                // addItem does not refresh the list by itself, hence the explicit
                                // notifyDataSetChanged.
                                pagesAdapter.addItem(myPages);
                                pagesAdapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            isLoadSuccess = false;
                        }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {

                    // Clearing isLoadSuccess makes onLoadMore report failure, so the scroll
                    // listener does not treat this batch as loaded.
                    isLoadSuccess = false;
                    isLoading = false;

                    try {

                        // isConnected runs ping synchronously on the callback thread and blocks
                        // until ping exits, within its deadline.
                        if (isConnected()) {

                            try {
                                    // A body without an error object (an empty one when the
                                    // failure had no JSON body) throws inside this try, so
                                    // nothing is retried and no dialog is shown.
                                    JSONObject errorObject = res.getJSONObject("error");
                                    // org.json's getString coerces a numeric code to text, so a
                                    // numeric 190 still matches "190".
                                    String error_code = errorObject.getString("code");

                                    // Code 190 goes to the re-login dialog. Any other error code
                                    // retries at once, once in a row, so a persistent error stops
                                    // after the retry.
                                    if (!error_code.equals("190")) {
                                        if (!isRetriedYet) {
                                            // Worked case: with code 4 twice, the first failure
                                            // sets the flag and reloads the same path, and the
                                            // second finds it set and stops. onSuccess clears it
                                            // again.
                                            isRetriedYet = true;
                                            LoadLikedPages();
                                        }
                                    } else {
                                        // The dialog only informs the user; it starts no reload.
                                        show_re_login_dialog();
                                    }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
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

            // No more pages: nothing is requested, and the state is settled synchronously here.
            isLoading = false;

            if(!isMessageShowed) {

               final Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.main_view), getResources().getString(R.string.no_more_pages),  Snackbar.LENGTH_LONG);

                // snackbar_text is the design library's text view inside the Snackbar; centering
                // it changes only the message layout.
                TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);

                snackbar.show();

                isMessageShowed = true;
            }

            if(listView.getFooterViewsCount()>0)
                listView.removeFooterView(footerView);

            // Because this is set before LoadLikedPages returns, onLoadMore returns false for this
            // call.
            isLoadSuccess = false;
        }

    }



    /**
     * Static setter; the reference it stores is shared by every TwoFragment instance.
     */
    public static void setRefreshListener(ThreeFragment threeFragment) {
        addFavorite_Listener_fragment = threeFragment;
    }


    /**
     * Non-cancelable, so only the OK button closes it. That button's handler is empty and the
     * button's own dismissal closes the dialog.
     */
    public void show_re_login_dialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.please_re_login));
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();

    }

    /**
     * Non-cancelable error dialog whose only button retries the load.
     */
    public void show_internet_error_dialog() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(getResources().getString(R.string.error));
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setCancelable(false);
        dialog.setMessage(getResources().getString(R.string.check_your_internet));
        dialog.setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Retries with the paging state unchanged, so it requests the same page that
                // failed: me/likes or the stored nextPage.
                LoadLikedPages();
            }
        });
        dialog.show();

    }

    /**
     * True only when one ping to graph.facebook.com exits with status 0 within its two-second
     * deadline, so networks that block ICMP count as offline. Ending the process closes its
     * streams.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_two, container, false);

    }

    /**
     * Puts the paging fields back to first-page values. isMessageShowed, isRetriedYet and
     * isLoading are left as they are.
     */
    void resetConfig(){
        first_page_flag = true;
        isLoadSuccess = true;
        nextPage = "";
        isMorePages = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The list is found through the activity's view hierarchy, not through the view argument,
        // so it must exist in the activity's current layout.
        listView = (ListView) getActivity().findViewById(R.id.LikedPagesView);
        // The footer is inflated without a parent and later attached by addFooterView.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footerbar, null);

        // The state is reset before the first load so a recreated view starts again from me/likes.
        resetConfig();
        LoadLikedPages();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position maps straight into the adapter, since the footer is the only extra row
                // and it is not clickable.
                final String page_id = pagesAdapter.getItemFromPosition(position).getId();
                final String name = pagesAdapter.getItemFromPosition(position).getName();
                final MainActivity activity = (MainActivity) getActivity();

                try {
                    // With a listener, the page is sent on and the first tab is selected to show
                    // it; without one, the access token is checked instead.
                    if (myListener != null) {
                        myListener.sendPageId(page_id, name);
                        activity.tabLayout.getTabAt(0).select();
                    } else {
                        activity.checkAccessToken();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    // Any NullPointerException in the block above also falls back to the token
                    // check.
                    activity.checkAccessToken();
                }

            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder onClickDiaglog = new AlertDialog.Builder(getContext());
                onClickDiaglog.setTitle(pagesAdapter.getItemFromPosition(position).getName());
                onClickDiaglog.setMessage(getActivity().getResources().getString(R.string.would_you_like_to));

                onClickDiaglog.setPositiveButton(getActivity().getResources().getString(R.string.add_to_favorite), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Duplicates are skipped, and new favorites go to index 0 so the most
                        // recent comes first. The refresh below runs whether or not anything was
                        // added.
                        if (ThreeFragment.pages_id.contains(pagesAdapter.getItemFromPosition(position).getId()) == false) {

                            ThreeFragment.pages_id.add(0, pagesAdapter.getItemFromPosition(position).getId());

                            Toast.makeText(getContext(), getActivity().getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                        }

                        // refresh the list view of the page news feeds
                        addFavorite_Listener_fragment.refresh();

                    }
                });

                onClickDiaglog.setNegativeButton(getActivity().getResources().getString(R.string.set_default), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Sets the static default-page fields on OneFragment, so every user of
                        // those fields sees the change.
                        OneFragment.default_page_name = pagesAdapter.getItemFromPosition(position).getName();
                        OneFragment.default_page_id = pagesAdapter.getItemFromPosition(position).getId();

                        Toast.makeText(getContext(), pagesAdapter.getItemFromPosition(position).getName() + " " + getActivity().getResources().getString(R.string.successful2), Toast.LENGTH_SHORT).show();
                    }
                });

                onClickDiaglog.show();


                // Returning true consumes the long press, so lifting the finger does not also
                // click the row.
                return true;
            }

        });

        listView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public boolean onLoadMore(int page, int totalItemsCount) {

                // The return value is read right after LoadLikedPages is called, so it reflects
                // what isLoadSuccess holds at that moment.
                LoadLikedPages();
                // Returns "true" when the listener is allowed to send new request upon last reached item
                return isLoadSuccess;

            }
        });

    }


}
