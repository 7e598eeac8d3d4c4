package com.galvinor.lib;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends every Graph API request of the app through one AsyncHttpClient and hands the answer to a
 * RequestListener: every success, and every failure with its JSON body, or an empty JSONObject
 * when it has none.
 * When the system property graph.url is set, graph.facebook.com requests go to that base instead.
 */
public class RequestHandler {

    private static RequestHandler instance;
    /**
     * One client for every request; the synchronized getInstance keeps it to one instance.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    public static synchronized RequestHandler getInstance() {
        if (instance == null)
            instance = new RequestHandler();
        return instance;
    }

    public void makeRequest(Context context, String url, RequestParams params, final RequestListener listener) {
        String base = System.getProperty("graph.url");
        if (base != null)
            url = url.replaceFirst("^https?://graph\\.facebook\\.com/", base);
        client.get(context, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                listener.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject response) {
                listener.onFailure(statusCode, headers, t, response == null ? new JSONObject() : response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable t, JSONArray response) {
                // Array and text bodies both reach the listener as an empty JSONObject, so it
                // never gets null.
                listener.onFailure(statusCode, headers, t, new JSONObject());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response, Throwable t) {
                listener.onFailure(statusCode, headers, t, new JSONObject());
            }
        });
    }
}
