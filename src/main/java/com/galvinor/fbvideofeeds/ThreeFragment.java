/*
 * Keeps a list of favourite page ids in the app-private file data.txt and shows those pages, with
 * details fetched from the Graph API, in a RecyclerView. onResume reads the file, falling back to
 * a built-in id list when reading gives no entries, and LoadSuggestedPages asks for all ids in one
 * request; onPause writes the ids back. search() opens a dialog whose text field runs a page
 * search on every change. The found ids go through the same LoadSuggestedPages in SEARCH mode into
 * the dialog's ListView. Picking a result either hands its id and name to the
 * SuggestedPageListener or puts it at the front of the favourites and reloads them.
 */
package com.galvinor.fbvideofeeds;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.loopj.android.http.RequestParams;
import com.galvinor.lib.FavoritePagesAdapter;
import com.galvinor.lib.Pages;
import com.galvinor.lib.RequestHandler;
import com.galvinor.lib.RequestListener;
import com.galvinor.lib.SearchedPagesAdapter;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeFragment extends Fragment {
    /**
     * Receives the chosen page id and name; setListener must be called before a result is opened
     * with the watch button, and NORMAL answers also hand it to FavoritePagesAdapter.
     */
    private SuggestedPageListener myListener;
    /**
     * Both lists are replaced at the start of every LoadSuggestedPages call and again inside its
     * answer, so they only hold the rows of the latest answer of each mode.
     */
    ArrayList<Pages> myPages;
    ArrayList<Pages> mySearchedPages;
    SearchedPagesAdapter searchedPagesAdapter;
    /**
     * Static and replaced on every NORMAL answer, so code outside this fragment reaches only the
     * most recent adapter.
     */
    public static FavoritePagesAdapter favoritePagesAdapter;
    RecyclerView recyclerView;
    public static FloatingActionButton fabBtn;
    /**
     * Static favourites list whose order is the display order; onResume rebuilds it, and before
     * the first onResume it is null, so refresh() and the add button depend on that call having
     * run.
     */
    public static ArrayList<String> pages_id;
    ListView listView;
    /**
     * Opened with openFileOutput/openFileInput, so it lives in the app's private storage.
     */
    public final String FILENAME = "data.txt";
    AlertDialog alertDialog;

    /**
     * Recreated for each search dialog and cleared and refilled by each search answer.
     */
    ArrayList<String> searched_pages_id;
    /**
     * Reloads the favourites from the current pages_id.
     */
    public void refresh() {
        LoadSuggestedPages(NORMAL, pages_id);
    }

    public void setListener(SuggestedPageListener myListener) {
        this.myListener = myListener;
    }

    /**
     * The Bundle is empty; the fragment reads no arguments.
     */
    public static ThreeFragment newInstance() {
        ThreeFragment fragment = new ThreeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public ThreeFragment() {
        // Required empty public constructor
    }

    /**
     * Default favourites, used by onResume when readFromFile returns an empty array.
     */
    String pages_id_backup[] = {"102308909857388", "112905748806596", "662605137102011", "118526656660", "268804973206677", "1318800798260799", "1614251518827491", "498505146890911", "587019288101298", "794496627281435", "100344450058745"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * The flags are compared with equals, so a caller must pass one of these two values; any other
     * string builds no rows and sets no adapter.
     */
    public static final String NORMAL = "NORMAL";
    public static final String SEARCH = "SEARCH";

    /**
     * Joins the ids into one comma-separated ids parameter so a single request returns an object
     * keyed by each id. The answer then fills either the favourites RecyclerView or the search
     * ListView, depending on callFrom_flags.
     */
    void LoadSuggestedPages(String callFrom_flags, ArrayList<String> pages_id_list) {
        RequestParams params = new RequestParams();
        myPages = new ArrayList<>();
        mySearchedPages = new ArrayList<>();
        String page_list = "";
        // A comma goes only between items, e.g. ["a","b","c"] gives "a,b,c"; an empty list gives
        // "".
        for(int i = 0; i < pages_id_list.size(); i++) {
            if (i < pages_id_list.size() - 1) {
                page_list = page_list + pages_id_list.get(i) + ",";
            } else {
                page_list = page_list + pages_id_list.get(i);
            }
        }

        if(callFrom_flags.equals(SEARCH)) {
            if (mySearchedPages != null) {
                mySearchedPages.clear();
            }
        }

        final String graph_path = "https://graph.facebook.com/";

        // fields limits the answer to what Pages needs; likes.summary(true).limit(0) asks for a
        // summary count without listing like entries.
        params.put("ids", page_list);
        params.put("fields", "id,name,about,category,picture.type(large),likes.summary(true).limit(0)");
        // Uses the token of the account that is logged in at the time of the call.
        params.put("access_token", AccessToken.getCurrentAccessToken().getToken());

        RequestHandler requestHandler = RequestHandler.getInstance();

        requestHandler.makeRequest(getContext(), graph_path, params, new RequestListener() {
            // These fields are shared by all rows of one answer and overwritten on each pass of
            // the loop.
            String id;
            String name;
            String about;
            String category;
            String picture;
            String likes;

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Each answer fills a new list, so an answer that comes after a later call has
                // started adds no rows to that call's list.
                if(callFrom_flags.equals(NORMAL)) {
                    myPages = new ArrayList<>();
                } else {
                    mySearchedPages = new ArrayList<>();
                }
                // Walks the requested ids rather than the response keys, so rows keep the order of
                // pages_id_list. An id missing from the response makes getJSONObject throw; the
                // exception is caught, that page is skipped, and the rest still load.
                for(int i = 0; i < pages_id_list.size(); i++) {
                    try {
                        JSONObject obj = response.getJSONObject(pages_id_list.get(i));
                        // Each absent field becomes the R.string.undefined text, so one missing
                        // value does not drop the whole page.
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
                        if (obj.has("picture")) {
                            // The image URL sits two levels down, under picture.data.url.
                            picture = obj.getJSONObject("picture").getJSONObject("data").getString("url");
                        } else {
                            picture = getResources().getString(R.string.undefined);
                        }
                        if (obj.has("likes")) {
                            likes = obj.getString("likes");
                            // Reformats the count with US grouping whatever the device locale,
                            // e.g. "1234567" parses to 1234567.0 and prints as "1,234,567".
                            likes = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(likes));
                        } else {
                            likes = getResources().getString(R.string.undefined);
                        }

                        if(callFrom_flags.equals(NORMAL)) {
                            myPages.add(new Pages(id, name, about, category, picture, likes));
                        } else if(callFrom_flags.equals(SEARCH)) {
                            mySearchedPages.add(new Pages(id, name, about, category, picture, likes));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // A new adapter is built for every answer rather than updating the old one. The
                // listener and activity are set on FavoritePagesAdapter's static fields, so they
                // are shared by every instance.
                if(callFrom_flags.equals(NORMAL)) {
                    favoritePagesAdapter = new FavoritePagesAdapter(myPages);
                    FavoritePagesAdapter.listener = myListener;
                    FavoritePagesAdapter.mainActivity = (MainActivity) getActivity();
                    recyclerView.setAdapter(favoritePagesAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                } else if(callFrom_flags.equals(SEARCH)) {
                    // listView is the list of the dialog most recently built by search(), so
                    // results always land in the current dialog.
                    searchedPagesAdapter = new SearchedPagesAdapter(mySearchedPages);
                    listView.setAdapter(searchedPagesAdapter);
                    searchedPagesAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Registers this fragment with MainActivity each time its view is created, so the
        // activity's search action reaches this instance.
        MainActivity.setSearchListener(this);
        return inflater.inflate(R.layout.fragment_three, container, false);
    }

    public void removeFragment() {
        // Commits a transaction that removes this fragment from the activity's support fragment
        // manager.
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    }

    @Override
    public void onViewCreated(View view, Bundle saveInstanceBundle) {
        super.onViewCreated(view, saveInstanceBundle);
        // Looked up through the activity rather than the view argument, so the id must be findable
        // in the activity's current view hierarchy.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.favoritePagesRecyclerView);
        recyclerView.setItemAnimator(new SlideInUpAnimator());
    }

    /**
     * Builds a fresh dialog on each call and points listView and searched_pages_id at that
     * dialog's objects, which the search answers and row clicks then use.
     */
    public void search() {
        alertDialog = new AlertDialog.Builder(getContext()).create();
        searched_pages_id = new ArrayList<>();
        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_searched_view, null);
        alertDialog.setView(convertView);
        alertDialog.setTitle(getResources().getString(R.string.search_pages));
        alertDialog.setIcon(R.drawable.ic_search_black_48dp);
        alertDialog.setCancelable(true);

        listView = (ListView) convertView.findViewById(R.id.searched_pages_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // LoadSuggestedPages swaps in an empty mySearchedPages at the start of every call,
                // NORMAL ones included, so a click made before the next SEARCH answer arrives does
                // nothing.
                if (!mySearchedPages.isEmpty()) {
                    AlertDialog.Builder onClickDiaglog = new AlertDialog.Builder(getContext());
                    onClickDiaglog.setTitle(mySearchedPages.get(position).getName());
                    onClickDiaglog.setMessage(R.string.would_you_like_to);
                    onClickDiaglog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            // search() forces the soft keyboard open, so it is hidden again
                            // whenever the choice dialog closes.
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
                        }
                    });
                    onClickDiaglog.setPositiveButton(getResources().getString(R.string.watch_videos), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Closes the search dialog, passes the page on to the listener, then
                            // switches to the first tab.
                            alertDialog.dismiss();
                            myListener.sendPageId(mySearchedPages.get(position).getId(), mySearchedPages.get(position).getName());
                            ((MainActivity) getActivity()).tabLayout.getTabAt(0).select();
                        }
                    });
                    onClickDiaglog.setNegativeButton(getResources().getString(R.string.add_to_favorite), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                            // New favourites go to the front and duplicates are skipped, e.g.
                            // [A,B] plus C gives [C,A,B] while adding A leaves it unchanged;
                            // either way the list is reloaded.
                            if(!pages_id.contains(mySearchedPages.get(position).getId())) {
                                pages_id.add(0, mySearchedPages.get(position).getId());
                            }
                            LoadSuggestedPages(NORMAL, pages_id);
                        }
                    });
                    onClickDiaglog.show();
                }
            }
        });


        EditText input = (EditText) convertView.findViewById(R.id.searchView);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every non-empty change sends its own request; emptying the field sends none and
                // leaves the last results in the list.
                if(charSequence.length() != 0) {
                    search_pages(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
            public void search_pages(String query) {
                RequestParams params = new RequestParams();
                Log.i("query", query);
                // Encode the query so it cannot add its own URL parameters
                String encodedQuery = query;
                try {
                    encodedQuery = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The encoded query is built into the URL itself, while the token goes in the
                // request parameters.
                final String graph_path = "https://graph.facebook.com/"+"search?q="+encodedQuery+"&type=page";

                params.put("access_token", AccessToken.getCurrentAccessToken().getToken());

                RequestHandler requestHandler = RequestHandler.getInstance();

                requestHandler.makeRequest(getContext(), graph_path, params, new RequestListener() {
                    String id;

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Stays 0 when the answer has no "data" array, so the id list is cleared
                        // and an empty search is loaded.
                        int page_count=0;
                        try {
                            page_count = response.getJSONArray("data").length();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        searched_pages_id.clear();

                        for(int i=0; i<page_count; i++) {
                            try {
                                JSONObject obj = response.getJSONArray("data").getJSONObject(i);
                                if (obj.has("id")) {
                                    id = obj.getString("id");
                                } else {
                                    // A result without an id still gets the undefined text as its
                                    // id, and that text is then requested with the others.
                                    id = getResources().getString(R.string.undefined);
                                }
                                searched_pages_id.add(id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A copy of the field goes with this search, as a later search clears and
                        // refills the field before this search's pages come.
                        ArrayList<String> searched_pages_id = new ArrayList<>(ThreeFragment.this.searched_pages_id);
                        load_searched_pages_by_id(searched_pages_id);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res) {

                    }
                });
            }
            public void load_searched_pages_by_id(ArrayList<String> id) {
                // Loads the full details of the found ids through the shared loader in SEARCH
                // mode.
                LoadSuggestedPages(SEARCH, id);
            }
        });
        alertDialog.show();
        // Focuses the text field and forces the keyboard open so typing can begin at once.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    /**
     * Writes each id followed by a comma, e.g. [A,B] becomes "A,B,"; MODE_PRIVATE replaces any
     * earlier content.
     */
    private void writeToFile(String[] data) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getContext().openFileOutput(FILENAME, Context.MODE_PRIVATE));
            for(String page_id: data) {
                outputStreamWriter.write(page_id);
                outputStreamWriter.write(",");
            }
            outputStreamWriter.close();
        }
        catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes an open search dialog before the fragment pauses.
        if( alertDialog != null && alertDialog.isShowing() ){
            alertDialog.dismiss();
        }
        // The ids are saved on each pause, so favourites added from the search dialog survive
        // until the next onResume reads them back.
        String[] pages_id_data = new String[pages_id.size()];
        writeToFile(pages_id.toArray(pages_id_data));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the static list with a new one read from storage, so it matches the file after
        // every resume.
        pages_id = new ArrayList<>();

        String[] data = readFromFile(FILENAME);
        // An empty file reads back as one empty entry rather than none, so the built-in ids are
        // used only when the file cannot be opened or read.
        if(data.length > 0) {
            for(String page_id: data) {
                pages_id.add(page_id);
            }
        } else {
            for(String page_id: pages_id_backup) {
                pages_id.add(page_id);
            }
        }

        LoadSuggestedPages(NORMAL, pages_id);
    }

    /**
     * Joins all lines with nothing between them and splits on commas; when the file is missing or
     * unreadable it logs the error and returns the empty array.
     */
    private String[] readFromFile(String filename) {
        String [] ret = {};

        try {
            InputStream inputStream = getActivity().openFileInput(filename);

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                // split drops trailing empty strings, so "A,B," written by writeToFile comes back
                // as [A,B].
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

    /**
     * Implemented by the receiver of a chosen page; the search dialog calls it, and NORMAL answers
     * hand it to FavoritePagesAdapter.
     */
    public interface SuggestedPageListener{
        public void sendPageId(String pageId, String pageName);
    }
}
