/*
 * Holds the shared HTTP client and the backup server addresses, and runs the two read requests
 * against that server: checking whether a backup key exists and downloading a backup's JSON. Each
 * request runs in an AsyncTask. The network call happens in doInBackground, and onPostExecute
 * reports to the BackupCallback either a non-empty string with a null error or an Error with a
 * null result. A restore is two calls in sequence: the first returns a JSON object whose fileUrl
 * is then fetched as the backup body. The instance also exposes the track, playlist and detail
 * lists taken from JsonSyncStore, which the other backup classes read and rewrite through it.
 */
package com.milelia.musicplayer.streamplayer.backup;

import android.content.Context;
import android.os.AsyncTask;

import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistDetailItem;
import com.milelia.musicplayer.streamplayer.database.model.HDPlaylistModel;
import com.milelia.musicplayer.streamplayer.database.model.HDTrackModel;
import com.milelia.musicplayer.streamplayer.database.playlist.JsonSyncStore;
import com.milelia.musicplayer.streamplayer.utilities.AuthHeaders;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Backs up the database to the server and restores it from there.
 */
public final class BackupManager {
    /**
     * One OkHttp client used by every request here and by the other backup tasks, which reach it
     * through the manager.
     */
    OkHttpClient client;
    /**
     * Server url
     */
    public static String host = "cloudstore.example";
    /**
     * Computed once from host when the class loads, so assigning host later leaves this value
     * unchanged. The HttpUrl builders below read host directly, while the auth values and the two
     * URL fields use this string.
     */
    public static String baseUrl = "https://" + host;
    /**
     * Action
     */
    private String restoreAction = "restoreData";

    /**
     * Action
     */
    private String checkExistAction = "checkExist";

    /**
     * Built from baseUrl when the manager is constructed. RestoreBackupTask posts to backupUrl,
     * and FetchBackupCodeTask sends a GET to getBackupIdUrl.
     */
    String backupUrl = baseUrl + "/" + "backupData";
    String getBackupIdUrl = baseUrl + "/" + "getBackupId";

    //backup database
    ArrayList<HDPlaylistDetailItem> playlistDetailItems;
    /**
     * These fields refer to the list objects JsonSyncStore held when the manager was built, so the
     * in-place id rewrites done by ImportCallback and OffsetCallback act on those same lists.
     */
    ArrayList<HDPlaylistModel> playlists;
    ArrayList<HDTrackModel> tracks;

    /**
     * Set only when the instance is first created; UploadCallback uses it to find the cache
     * directory.
     */
    Context context;
    private static BackupManager instance = null;

    /**
     * Get the shared instance of the backup manager
     * @param context context
     * @return instance
     */
    public static BackupManager getInstance(Context context) {
        // The context passed on the first call is kept, and contexts passed on later calls are
        // ignored.
        if (instance == null) {
            instance = new BackupManager();
            instance.context = context;
        }
        return instance;
    }

    /**
     * Constructor
     */
    private BackupManager() {
        // The three lists are read once here, so the manager keeps pointing at whatever lists the
        // store held at that moment.
        this.playlistDetailItems = JsonSyncStore.getInstance().playlistDetails;
        this.playlists = JsonSyncStore.getInstance().playlists;
        this.tracks = JsonSyncStore.getInstance().tracks;

        client = new OkHttpClient.Builder().build();
    }

    /**
     * check whether a backup exists on the server
     * @param backupId backupId
     * @param callback callback with the server's answer
     */
    public void checkExists(String backupId, final BackupCallback callback) {
        new AsyncTask<Void, Void, String>() {
            private String checkExistFile() {
                String isExist = null;
                try {

                    // The auth values are computed for the full action URL and then sent as query
                    // parameters, together with the key to look up.
                    HashMap<String, String> headers = AuthHeaders.buildAuthHeaders(baseUrl + "/" + checkExistAction);
                    HttpUrl url = new HttpUrl.Builder()
                        .scheme("https")
                        .host(host)
                        .addPathSegment(checkExistAction)
                        .addQueryParameter("Authtoken", headers.get("Authtoken"))
                        .addQueryParameter("Timestamp", headers.get("Timestamp"))
                            .addQueryParameter("keyName", backupId)
                        .build();
                    Request request = new Request.Builder()
                        .url(url)
                        .build();

                    Response response = client.newCall(request).execute();
                    // The whole body must parse as a JSON object; a non-JSON body throws and ends
                    // in the catch below.
                    JSONObject object = new JSONObject(response.body().string());
                    // getString throws when isExist is absent. Like a network or JSON failure,
                    // this leaves isExist null.
                    isExist =  object.getString("isExist");

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return isExist;

            }

            @Override
            protected String doInBackground(final Void... params) {
                return checkExistFile();
            }

            @Override
            protected void onPostExecute(String data) {
                // An empty answer counts the same as null, so the callback gets an Error and a
                // null result.
                if (data != null && data.length() > 0) {
                    callback.onResult(null, data);
                } else {
                    callback.onResult(new Error("Error in check") , null);
                }
            }

        }.execute();
    }

    /**
     * read file from server
     * @param backupCode backupCode
     * @param callback callback when download finish
     */
    public void restore(String backupCode, final BackupCallback callback) {
        new AsyncTask<Void, Void, String>() {
            private String fetchBackupFile() {
                try {
                    HashMap<String, String> headers = AuthHeaders.buildAuthHeaders(baseUrl + "/" + restoreAction);
                    HttpUrl url = new HttpUrl.Builder()
                            .scheme("https")
                            .host(host)
                            .addPathSegment(restoreAction)
                            .addQueryParameter("Authtoken", headers.get("Authtoken"))
                            .addQueryParameter("Timestamp", headers.get("Timestamp"))
                            .addQueryParameter("keyName", backupCode)
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();

                    Response response = client.newCall(request).execute();
                    JSONObject object = new JSONObject(response.body().string());
                    // getString throws when fileUrl is absent, and the catch then makes the task
                    // report an error.
                    String fileUrl =  object.getString("fileUrl");

                    String backupJson = null;
                    // An empty fileUrl skips the second request and leaves backupJson null, which
                    // onPostExecute reports as an error.
                    if (fileUrl != null && fileUrl.length() > 0) {

                        // The second request is a plain GET to the URL the server returned,
                        // carrying only the content-type header and no auth values.
                        request = new Request.Builder()
                                .url(fileUrl)
                                .addHeader("content-type", "application/sql")
                                .build();
                        Response fileResponse = client.newCall(request).execute();
                        // The downloaded body is returned as raw text; parsing it is left to the
                        // caller of restore.
                        backupJson = fileResponse.body().string();

                    }
                    return backupJson;

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;

            }

            @Override
            protected String doInBackground(final Void... params) {
                return fetchBackupFile();
            }

            @Override
            protected void onPostExecute(String data) {
                if (data != null && data.length() > 0) {
                    callback.onResult(null, data);

                } else {
                    callback.onResult(new Error("Error in restore") , null);
                }
            }

        }.execute();
    }


}
