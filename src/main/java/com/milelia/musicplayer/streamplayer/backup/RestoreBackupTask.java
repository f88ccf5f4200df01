package com.milelia.musicplayer.streamplayer.backup;

import android.os.AsyncTask;

import com.milelia.musicplayer.streamplayer.utilities.AuthHeaders;

import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/// <summary>
/// async background task that posts the backup key to the server.
/// notify to callback with the server's answer
/// @callback callback when request finish
/// uses /backupData api
/// </summary>
public final class RestoreBackupTask extends AsyncTask<Void, Void, String> {
    final BackupManager manager;
    final BackupCallback callback;
    final String keyName;
    /**
     * Constructor
     * @param manager : manager ...
     * @param callback : callback
     * @param keyName : key
     */
    public RestoreBackupTask(BackupManager manager, String keyName, BackupCallback callback) {
        this.manager = manager;
        this.callback = callback;
        this.keyName = keyName;
    }

    /// <summary>
    /// post backupCode and return url for save file
    /// </summary>
    @Override
    protected String doInBackground(final Void... params) {

        return postBackupData();
    }

    @Override
    protected void onPostExecute(String responseBody) {
        // Any non-empty body counts as success, and its content is not inspected here.
        if (responseBody != null && responseBody.length() > 0) {
            callback.onResult(null, responseBody);
        } else {
            callback.onResult(new Error("Error in get url") , null);
        }
    }

    /// <summary>
    /// post backupCode and return url for save file
    /// </summary>
    private String postBackupData() {
        String responseBody = null;
        try {
            // The auth values are computed for backupUrl itself and sent as form fields in the
            // POST body.
            HashMap<String, String> headers = AuthHeaders.buildAuthHeaders(manager.backupUrl);
            RequestBody body = new FormBody.Builder()
                    .add("Authtoken", headers.get("Authtoken"))
                    .add("Timestamp", headers.get("Timestamp"))
                    .add("keyName", keyName)
                    .build();
            Request request = new Request.Builder()
                    .url(manager.backupUrl)
                    .post(body)
                    .build();
            Response response = manager.client.newCall(request).execute();

            responseBody =  response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseBody;
    }
}
