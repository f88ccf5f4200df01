package com.milelia.musicplayer.streamplayer.newplayer.equalizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListFormatException;
import com.dd.plist.PropertyListParser;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.milelia.musicplayer.streamplayer.common.HDApplication;
import com.milelia.musicplayer.streamplayer.common.PreferenceStore;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * \brief class for writing and loading the equalizer data to / from SharedPreferences
 */
public final class EqualizerController {

    // used to track the cached presets available to the user
    private static ArrayList<Preset> presetCache;
    /**
     * These strings are the broadcast actions, and receivers must filter on the same values.
     */
    public static String onOffAction = "EQ_onEqualizerOnOffDidChanged";
    public static String equalizerAction = "EQ_onEqualizerConfigDidChanged";
    public static String bassBoostAction = "EQ_onBassBoostConfigDidChanged";
    public static String reverbAction = "EQ_onRevertConfigDidChanged";

    /**
     * \brief loads the previous equalizer model object stored in preferences,
     * if no model is found then it loads default model
     * @return The previously stored equalizer model in the prefs, or a default
     * model
     */
    public static EqualizerModel loadModel() {
        EqualizerModel model;
        PreferenceStore prefsManager = PreferenceStore.getInstance();
        Gson gson = new Gson();
        // With no stored value the default model is returned. A stored JSON null deserializes to
        // null, so callers can still receive null.
        String json = prefsManager.prefs.getString("EQUALIZERMODEL", null);
        if (json == null) {
            model = new EqualizerModel();
        } else {
            model = gson.fromJson(json, EqualizerModel.class);
        }
        return model;
    }

    /**
     * \brief writes the equalizer data model to preferences
     * @param model The equalizer data model that will be written to prefs
     */
    public static void saveModel(EqualizerModel model) {
        PreferenceStore pStore = PreferenceStore.getInstance();
        SharedPreferences.Editor editor = pStore.prefs.edit();
        Gson gson = new Gson();
        String json;
        // A null model is stored as the text "null" rather than removing the key, so loadModel no
        // longer falls back to the default.
        if (model == null) {
            StringWriter writer = new StringWriter();
            gson.toJson(JsonNull.INSTANCE, writer);
            json = writer.toString();
        } else {
            StringWriter writer = new StringWriter();
            gson.toJson(model, model.getClass(), writer);
            json = writer.toString();
        }
        editor.putString("EQUALIZERMODEL", json);
        // apply updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * broadcasts that the equalizer was switched on or off
     * @param eq the current equalizer model
     */
    public static void broadcastOnOffChanged(EqualizerModel eq) {
        Intent intent = new Intent(onOffAction);
        // The model travels as a Parcelable extra, and LocalBroadcastManager delivers it only
        // inside this process.
        intent.putExtra("eq", eq);
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastEqualizerChanged(EqualizerModel eq) {
        Intent intent = new Intent(equalizerAction);
        intent.putExtra("eq", eq);
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastBassBoostChanged(EqualizerModel eq) {
        Intent intent = new Intent(bassBoostAction);
        intent.putExtra("eq", eq);
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static void broadcastReverbChanged(EqualizerModel eq) {
        Intent intent = new Intent(reverbAction);
        intent.putExtra("eq", eq);
        LocalBroadcastManager.getInstance(HDApplication.getInstance().getApplicationContext()).sendBroadcast(intent);
    }


    /**
     * \brief Loads the presets from the plist file in assets, uses caching to
     * avoid parsing overhead
     * @return Returns presets object added to the cache from the file
     */
    public static ArrayList<Preset> loadPresets() {
        // load the presets if necessary
        if (presetCache == null) {
            // The cache is set before parsing, so a failed parse leaves an empty list cached and
            // the file is not read again.
            presetCache = new ArrayList<>();// create new array
            NSArray list;
            try {
                // get inputstream for the plist file
                InputStream stream = new ByteArrayInputStream(readAssetText(HDApplication.getInstance().getApplicationContext(), "EQPresetList.plist").getBytes());
                // parse according to the detected plist format; a blank file gives a null root,
                // which leaves the cache empty. A root of any other type makes this cast throw,
                // and that exception is not caught here.
                list = (NSArray) PropertyListParser.parse(stream);
            } catch (IOException e) {
                e.printStackTrace();
                list = null;
            } catch (PropertyListFormatException e) {
                e.printStackTrace();
                list = null;
            } catch (ParseException e) {
                e.printStackTrace();
                list = null;
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
                list = null;
            } catch (SAXException e) {
                e.printStackTrace();
                list = null;
            }
            if (list != null) {
                // extract the presets from the array
                for (int i = 0; i < list.getArray().length; ++i) {
                    NSDictionary dict = (NSDictionary) list.getArray()[i];
                    // A preset without a "name" key gets an empty name.
                    String name = "";
                    if (dict.containsKey("name")) {
                        name = dict.objectForKey("name").toString();
                    }
                    presetCache.add(toPreset(dict, name));
                }
            }
        }// if cache is null
        return presetCache;
    }

    /**
     * \brief converts dict to preset object
     * @param dict The dictionary object with name and "values" fields
     * @param name The name of the preset
     * @return The Preset object
     */
    private static Preset toPreset(NSDictionary dict, String name) {
        // Up to ten values are read, and missing ones stay 0. Each pair is averaged and mapped (v
        // + 6.5) / 13: 3 and 5 average to 4, giving 10.5 / 13 ≈ 0.81. -6.5 maps to 0 and 6.5 maps
        // to 1, and averages outside ±6.5 fall outside 0..1.
        float vals[] = new float[10];
        // get the values for the 10 bands
        NSArray array = (NSArray) dict.objectForKey("values");

        for (int i = 0; i < array.getArray().length; ++i) {
            // A non-numeric entry throws NumberFormatException.
            vals[i] = Float.valueOf(array.getArray()[i].toString());
        }

        // average each pair of bands and map them from -6.5 .. 6.5 to the 0 - 1 scale
        return new Preset(name, ((vals[0] + vals[1]) / 2.0f - -6.5f) / 13.0f,
                ((vals[2] + vals[3]) / 2.0f - -6.5f) / 13.0f,
                ((vals[4] + vals[5]) / 2.0f - -6.5f) / 13.0f,
                ((vals[6] + vals[7]) / 2.0f - -6.5f) / 13.0f,
                ((vals[8] + vals[9]) / 2.0f - -6.5f) / 13.0f);
    }


    /**
     * Returns the file's lines joined without line breaks. On any failure it returns whatever was
     * read so far, possibly nothing.
     */
    private static String readAssetText(Context context, String fileName) {
        InputStream input = null;
        InputStreamReader isReader = null;
        BufferedReader br = null;
        StringBuilder builder = new StringBuilder();
        String line;

        try {
            input = context.getResources().getAssets().open(fileName, android.content.res.AssetManager.ACCESS_RANDOM);
            isReader = new InputStreamReader(input);
            br = new BufferedReader(isReader);

            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {
            e.getMessage();

        } finally {
            try {
                if (isReader != null) isReader.close();

            } catch (Exception e) {
                e.getMessage();
            }
            try {
                if (input != null) input.close();
                if (br != null) br.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }
}
