/*
 * Callback pair through which a JSON request reports either its parsed response or a failure with
 * its cause.
 */
package com.galvinor.lib;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public interface RequestListener {

    void onSuccess(int statusCode, Header[] headers, JSONObject response);

    void onFailure(int statusCode, Header[] headers, Throwable t, JSONObject res);

}
