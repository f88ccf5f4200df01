package com.milelia.musicplayer.streamplayer.backup;

import com.milelia.musicplayer.streamplayer.database.playlist.JsonSyncStore;
import com.milelia.musicplayer.streamplayer.database.playlist.TrackDao;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback that uploads the database once the upload url is known
 */
public final class RestoreCallback implements BackupCallback {

    final BackupManager manager;
    final BackupCallback callback;
    final String keyName;
    /**
     * Constructor
     * @param manager manager
     * @param callback fire after export database
     * @param key name of the backup file
     */
    public RestoreCallback(BackupManager manager , BackupCallback callback, String key) {
        this.manager = manager;
        this.callback = callback;
        this.keyName = key;
    }
    /**
     * Call back
     * @param err null if success
     * @param result server answer holding the url for upload database
     */
    @Override
    public void onResult(Error err, String result) {
        // A failure from the previous step is forwarded with an empty string result.
        if (err != null) {
            callback.onResult(err, "");
        } else {
            try {
                JSONObject object = new JSONObject(result);
                String fileUrl =  object.getString("fileUrl");
                JsonSyncStore jsonSyncStore = JsonSyncStore.getInstance();
                // The upload outcome is reduced to either an error or success, always with an
                // empty string result.
                UploadCallback uploadCallback = new UploadCallback(manager, new BackupCallback() {
                    @Override
                    public void onResult(Error err, String result) {
                        if (err != null) {
                            callback.onResult(err, "");
                        } else {
                            callback.onResult(null, "");
                        }
                    }
                }, keyName, fileUrl);
                // export the database as JSON and upload it to fileUrl
                JSONArray tracksArray = new JSONArray();
                JSONArray playlistsArray = new JSONArray();
                JSONArray detailsArray = new JSONArray();
                // The query gets a weak reference to uploadCallback, together with three new,
                // empty JSON arrays; ExportCallback takes it strongly while uploadCallback is
                // still held here, so it lives until the export ends.
                WeakReference reference = new WeakReference<>(uploadCallback);
                TrackDao.queryAllByTitle(new JsonSyncStore.ExportCallback(jsonSyncStore, reference, tracksArray, playlistsArray, detailsArray));

            } catch (JSONException e) {
                // A result that is not JSON, or that lacks fileUrl, ends here with the JSON error
                // message.
                e.printStackTrace();
                callback.onResult(new Error(e.getMessage()), "");
            }
        }
    }
}
