/*
 * Runs one JSON request off the main thread and passes the result back by storing it and
 * signalling a Handler. The first map given to execute must hold "requestURL", and the whole map
 * goes to JSONUtil.getJSONFromURL. When the task finishes, getResponse returns the parsed object,
 * or null if the request failed. The handler then receives an empty message with what 0, so its
 * owner can call getResponse.
 */
package com.bradenor.apertain.util.json;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class JSONAsyncFetcher extends AsyncTask<Map<String, String>, Void, JSONObject> {

    private static final String TAG = "JSONAsyncFetcher";
    private JSONObject returnObject = null;
    private Handler responseCallback = null;

    /**
     * Without a handler, the result can only be fetched by calling getResponse.
     */
    public JSONAsyncFetcher() {

    }

    public JSONAsyncFetcher(Handler fetchResponseCallback) {
        this.responseCallback = fetchResponseCallback;
    }

    @Override
    protected JSONObject doInBackground(Map<String, String>... params) {
        // Only the first map is used; any further maps passed to execute are ignored.
        return loadJSON(params[0]);
    }

    @Override
    protected void onPostExecute(JSONObject jsonData) {
        try {
            // Stored before the message is sent, so a receiver that calls getResponse sees the
            // result.
            returnObject = jsonData;

            if (responseCallback != null) {
                responseCallback.sendEmptyMessage(0);
            }
        } catch (Exception ee) {
            Log.e(TAG, "Error while processing json data :: " + ee.getMessage(), ee);
        }
    }

    public JSONObject loadJSON(Map<String, String> requestParams) {

        String url = requestParams.get("requestURL");

        JSONObject toRet = null;
        try {

            // A thrown exception is logged and null is returned, which the owner treats as a
            // failed request.
            toRet = JSONUtil.getJSONFromURL(url, requestParams);

        } catch (Exception ee) {

            Log.e(TAG, "Exception while processing JSON Object :: " + ee.getMessage(), ee);
        }

        return toRet;
    }

    /**
     * Null until onPostExecute has run, or when the request failed.
     */
    public JSONObject getResponse() {
        return returnObject;
    }

    public void destroy() {

    }
}
