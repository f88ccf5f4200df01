package com.milelia.musicplayer.streamplayer.backup;

import android.os.AsyncTask;

import com.milelia.musicplayer.streamplayer.database.playlist.ResultCallback;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/// <summary>
/// Callback class fire after the database export
/// Write file to the cache dir and upload it
/// @err error from query
/// @result list holding the exported JSON
/// </summary>
final class UploadCallback implements ResultCallback {

    final BackupManager manager;
    final BackupCallback callback;
    final String fileName;
    final String uploadUrl;

    UploadCallback(BackupManager manager , BackupCallback callback, String fileName, String uploadUrl) {
        this.manager = manager;
        this.callback = callback;
        this.fileName = fileName;
        this.uploadUrl = uploadUrl;
    }

    /**
     * Callback
     * @param err error in export
     * @param result list holding the exported JSON
     */
    @Override
    public void onResult(Error err, final ArrayList<Object> result) {

        if (err != null) {
            callback.onResult(err, null);
        } else if (result == null || result.size() <= 0 ){
            callback.onResult(new Error("empty") , null);
        } else {

            new AsyncTask<Void, Void, String>() {

                private String uploadFile() {
                    String resultStr = null;
                    try {
                        // Only the first element is used, and it must be a JSONObject.
                        final JSONObject exportJson = (JSONObject)result.get(0);
                        // The file is named after the backup key. FileWriter replaces any earlier
                        // file of that name in the cache dir.
                        File file = new File(manager.context.getCacheDir().getPath() + "/" + fileName);

                        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
                        bufferedWriter.write(exportJson.toString());
                        bufferedWriter.close();

                        Request request = new Request.Builder()
                                .url(uploadUrl)
                                .method("PUT", RequestBody.create(MediaType.parse("application/sql"), file))
                                .addHeader("content-type", "application/sql")
                                .build();

                        Response response = manager.client.newCall(request).execute();
                        resultStr = response.body().string();

                    } catch (Exception e) {
                        // A failed write or upload is reported as an error, not as success.
                        resultStr = "Upload failed: " + e.getMessage();
                    }

                    return resultStr;

                }

                @Override
                protected String doInBackground(final Void... params) {
                    return uploadFile();
                }

                @Override
                protected void onPostExecute(String data) {
                    // Unlike the other tasks, a non-empty body means failure and is used as the
                    // error message. A blank body means success.
                    if (data != null && data.trim().length() > 0) {
                        callback.onResult(new Error(data) , "");
                    } else {
                        callback.onResult(null, "");
                    }
                }

            }.execute();

        }
    }
}
