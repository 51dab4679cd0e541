/*
 * Sends locally stored offline rating data to the session upload URL and marks it uploaded once
 * the server answers with errorCode 0. uploadOfflineRateData reads the pending data from
 * ApertainDB, Blowfish-encrypts its JSON text and starts a JSONAsyncFetcher. An UploaderHandler
 * routes the fetcher's completion back to uploaderResponse. uploaderResponse reads the result from
 * the same fetcher field, so it depends on uploadOfflineRateData having set it first.
 */
package com.bradenor.apertain.util;

import android.content.Context;
import android.util.Log;

import com.bradenor.apertain.analytics.UploaderCallback;
import com.bradenor.apertain.analytics.UploaderHandler;
import com.bradenor.apertain.db.ApertainDB;
import com.bradenor.apertain.util.json.JSONAsyncFetcher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineRatingUploader implements UploaderCallback {

    private Context context = null;

    /**
     * Kept as a field so uploaderResponse can read the response of the most recently started
     * fetch.
     */
    private JSONAsyncFetcher jsonFetcher = null;
    private JSONObject jsonObject = null;
    private static final String TAG = "OfflineRatingUploader";

    private static final String secretKeyForEncrypt = "ENCRYPTION_KEY_PLACEHOLDER";

    private String appUniqueID = "";
    private String deviceUniqueID = "";

    public OfflineRatingUploader(Context context) {
        this.context = context;
    }

    public void uploadOfflineRateData() {

        // When offline it returns before touching the database, so nothing is read or marked.
        if (!ApertainUtil.isOnline(context)) {
            return;
        }

        ApertainDB apertainDB = new ApertainDB(context);

        jsonObject = apertainDB.getOfflineRatingDataToBeUploaded();

        String dataToUpload = jsonObject.toString();

        try {
            BlowfishEncryption bfishEncrypt = new BlowfishEncryption();
            String encryptedData = bfishEncrypt.encrypt(dataToUpload, secretKeyForEncrypt);

            appUniqueID = apertainDB.getValueFromDB("appUniqueID");
            deviceUniqueID = apertainDB.getValueFromDB("deviceUniqueID");

            // The database is closed before the network request starts; both IDs have already been
            // read.
            apertainDB.close();

            Map<String, String> params = new HashMap<String, String>();

            // JSONAsyncFetcher reads "requestURL" as the target, and the whole map, URL entry
            // included, is passed to JSONUtil as parameters.
            params.put("requestURL", ApertainUtil.SESSION_UPLOAD_URL);
            params.put("appUniqueID", appUniqueID);
            params.put("deviceUniqueID", deviceUniqueID);
            params.put("offlineRatingData", encryptedData);

            UploaderHandler handler = new UploaderHandler(this);

            jsonFetcher = new JSONAsyncFetcher(handler);

            jsonFetcher.execute(params);

        } catch (Exception e) {

            // Any failure in encryption or setup is only logged; no upload starts and the data
            // stays pending.
            Log.e(TAG, "Exception while uploading offline rating data : " + e.getMessage(), e);

        }

    }

    @Override
    public void uploaderResponse() {

        JSONObject jsonObject = jsonFetcher.getResponse();
        // A null response means the fetch failed, so the data is left unmarked for a later
        // attempt.
        if (jsonObject == null) {
            return;
        }

        try {

            int errorCode = jsonObject.getInt("errorCode");
            // getString throws if "errorMessage" is absent, so a reply without it is treated as a
            // parse failure and nothing is marked.
            jsonObject.getString("errorMessage");

            // Only errorCode 0 marks the data as uploaded; any other code leaves it pending.
            if (errorCode == 0) {

                // update the OfflineRatingDataUploaded status to 1;

                ApertainDB apertainDB = new ApertainDB(context);

                apertainDB.updateOfflineRatingUploadedStatus();
                apertainDB.close();
            }

        } catch (JSONException e) {

            Log.e(TAG, "Exception while parsing JSON Object of offline rating uploaderResponse:: " + e.getMessage(), e);

        }

    }

}
