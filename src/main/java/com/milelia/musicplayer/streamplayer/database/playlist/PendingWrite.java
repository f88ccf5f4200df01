/*
 * Bundles rows for DatabaseConnection.insert: the ContentValues and the models they came from in
 * matching order, the target table name, and an attempt count starting at 1.
 */
package com.milelia.musicplayer.streamplayer.database.playlist;

import android.content.ContentValues;

import com.milelia.musicplayer.streamplayer.database.model.HDModel;

import java.util.ArrayList;

final class PendingWrite {

    public ArrayList<ContentValues> valuesList;
    public ArrayList<HDModel> models;
    public int attempts;
    public String tableName;

    public PendingWrite(ArrayList<ContentValues> values, ArrayList<HDModel> modelList, String name) {
        valuesList = values;
        models = modelList;
        attempts = 1;
        tableName = name;
    }
}
