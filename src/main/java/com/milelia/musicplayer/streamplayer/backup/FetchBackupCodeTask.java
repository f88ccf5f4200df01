/*
 * Fetches a new backup key from the server. doInBackground sends a GET to the manager's
 * getBackupIdUrl with the manager's client and returns the raw body. onPostExecute then parses it
 * on the main thread and passes its keyName field to the callback. A network failure, an empty
 * body, invalid JSON or a missing keyName each end in the same Error with a null result.
 */
package com.milelia.musicplayer.streamplayer.backup;

import android.os.AsyncTask;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/// <summary>
/// async background task to fetch backup code.
/// @callback callback when download finish
/// </summary>
public final class FetchBackupCodeTask extends AsyncTask<Void, Void, String> {
    final BackupManager manager;
    final BackupCallback callback;
    /**
     * Constructor
     * @param manager : manager ...
     * @param callback : callback
     */
    public FetchBackupCodeTask(BackupManager manager, BackupCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    /// <summary>
    /// fetch a new backup id from server
    /// </summary>
    private String fetchBackupId() {

        String responseBody = null;
        try {

            Request request = new Request.Builder()
                  .url(HttpUrl.parse(manager.getBackupIdUrl))
                  .build();
            // No auth values are sent with this request. Any exception is caught below and leaves
            // responseBody null.
            Response response = manager.client.newCall(request).execute();
            responseBody =  response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseBody;
    }

    /// <summary>
    /// get backup id from server
    /// </summary>
    @Override
    protected String doInBackground(final Void... params) {

        return fetchBackupId();
    }

    @Override
    protected void onPostExecute(String responseBody) {
        // The body is parsed here on the main thread rather than in the background, so both JSON
        // failure points report to the callback directly.
        if (responseBody != null && responseBody.length() > 0) {
            try {
                JSONObject object = new JSONObject(responseBody);
                try {
                    String keyName = object.getString("keyName");
                    callback.onResult(null, keyName);

                } catch (JSONException je) {
                    callback.onResult(new Error("Error in get backupid") , null);
                }

            } catch (JSONException e) {
                callback.onResult(new Error("Error in get backupid") , null);
            }
        } else {
            callback.onResult(new Error("Error in get backupid") , null);
        }
    }
}
