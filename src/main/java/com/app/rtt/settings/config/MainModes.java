/*
 * Groups the tracking mode settings: three sub-groups for continuous tracking, eco mode and
 * writing the track to a file, plus a boolean for the eco mode button kept under the "econom_mode"
 * preference key. The constructor chooses one SharedPreferences store, builds all three sub-groups
 * on it and then loads them, so the whole tree shares one store. loadPrefItems and saveParams
 * handle the button flag here and then pass the call to each sub-group in the same order.
 * getSubClassParams turns each sub-group into a JSON entry via RttConfig, either as a template or
 * as exported values.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainModes {

    /**
     * Постоянный режим
     */
    @ResName("pref_item_alltime")
    @Config(description = "Постоянный режим", fieldType = "menu", serializedName = "full_time_mode")
    private ContinousMode continousMode;

    /**
     * Экономичный режим
     */
    @ResName("pref_item_onetime")
    @Config(description = "Экономичный режим", fieldType = "menu", serializedName = "eco_mode")
    @SerializedName("eco_mode")
    private EcoMode ecoMode;

    @ResName("pref_item_file_mode")
    @Config(description = "Запись трека в файл", fieldType = "menu", serializedName = "eco_mode")
    @SerializedName("write_file_mode")
    private TrackFile trackFile;

    /**
     * (Boolean) Кнопка включения экономичного режима (default = False)
     */
    @Config(defaultValue = "false", description = "Кнопка включения экономичного режима", fieldType = "boolean",
            serializedName = "eco_button_enabled", prefName = "econom_mode")
    @ResName("eco_button_desc")
    @SerializedName("eco_button_enabled")
    private boolean ecoButtonEnabled;

    /**
     * Store shared with all three sub-groups; set once in the constructor.
     */
    @Expose
    private SharedPreferences preferences;

    /**
     * A null store falls back to the context's default shared preferences. The sub-groups must be
     * created before loadPrefItems, which calls into each of them.
     */
    public MainModes(Context context, SharedPreferences sharedPrefs) {
        preferences = sharedPrefs != null ? sharedPrefs : PreferenceManager.getDefaultSharedPreferences(context);
        continousMode = new ContinousMode(context, this.preferences);
        ecoMode = new EcoMode(context, this.preferences);
        trackFile = new TrackFile(context, this.preferences);
        loadPrefItems(this.preferences);
    }

    public MainModes(Context context) {this(context,null);}


    /**
     * Only ecoButtonEnabled is read from the argument, with false when the key is missing; the
     * sub-groups reload from the store they were built with, so passing a different store here
     * makes the flag and the sub-groups come from different sources.
     */
    public void loadPrefItems(SharedPreferences sharedPreferences) {
        ecoButtonEnabled = sharedPreferences.getBoolean("econom_mode", false);
        continousMode.loadPrefItems();
        ecoMode.loadPrefItems();
        trackFile.loadPrefItems();
    }

    /**
     * Writes just this key at once with apply(); unlike saveParams it does not make the sub-groups
     * save.
     */
    public void setEcoButtonEnabled(boolean ecoButtonEnabled){
        this.ecoButtonEnabled = ecoButtonEnabled;
        preferences.edit().putBoolean("econom_mode", ecoButtonEnabled).apply();
    }

    /**
     * Applies the button flag first in its own commit, then each sub-group saves its keys in turn,
     * so these are separate writes rather than one batch.
     */
    public void saveParams() {
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("econom_mode", ecoButtonEnabled);
        prefEditor.apply();
        continousMode.saveParams();
        ecoMode.saveParams();
        trackFile.saveParams();
    }

    /**
     * Returns up to three entries, keyed "full_time_mode", "eco_mode" and "write_file_mode", one
     * per sub-group and each built with the same steps. In template mode each entry is a
     * JSONObject with menu parameters under "params" plus one description per field. In value mode
     * it holds the values selected by the app config's export items, and a sub-group with none
     * selected adds no key: if only eco mode has exported values, the map holds just "eco_mode".
     */
    public HashMap<String,?> getSubClassParams(Context context,boolean
            templateShow) throws JSONException {
        RttConfig rttConfigNew = App_Application.getInstance().getRttConfig();
        HashMap<String, Object> hashMap = new HashMap<>();

        JSONObject param = new JSONObject();
        if (templateShow) {
            //MAIN ITEM
            param.put("params", RttConfig.getMenuParams(context, this, "continousMode"));
            for (Map.Entry<String, JSONObject> entry : RttConfig.getFieldsDesc(context,
                    continousMode).entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
            hashMap.put("full_time_mode", param);
        } else {
            HashMap<String, ?> map = RttConfig.getFieldsValues(continousMode, rttConfigNew.getExportItems(),
                    "full_time_mode");
            if (map.size() != 0) {
                for (HashMap.Entry<String, ?> entry : map.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
                hashMap.put("full_time_mode", param);
            }
        }
        // A fresh object for each sub-group keeps one group's keys out of the next group's entry.
        param = new JSONObject();
        if (templateShow) {
            //MAIN ITEM
            param.put("params", RttConfig.getMenuParams(context, this, "ecoMode"));
            for (Map.Entry<String, JSONObject> entry : RttConfig.getFieldsDesc(context,
                    ecoMode).entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
            hashMap.put("eco_mode", param);
        } else {
            HashMap<String, ?> map = RttConfig.getFieldsValues(ecoMode, rttConfigNew.getExportItems(), "eco_mode");
            if (map.size() != 0) {
                for (HashMap.Entry<String, ?> entry : map.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
                hashMap.put("eco_mode", param);
            }
        }

        param = new JSONObject();
        if (templateShow) {
            //MAIN ITEM
            param.put("params", RttConfig.getMenuParams(context, this, "trackFile"));
            for (Map.Entry<String, JSONObject> entry : RttConfig.getFieldsDesc(context,
                    trackFile).entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
            hashMap.put("write_file_mode", param);
        } else {
            HashMap<String, ?> map = RttConfig.getFieldsValues(trackFile, rttConfigNew.getExportItems(), "write_file_mode");
            if (map.size() != 0) {
                for (HashMap.Entry<String, ?> entry : map.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
                hashMap.put("write_file_mode", param);
            }
        }
        return hashMap;
    }

    public ContinousMode getContinousMode() {
        return continousMode;
    }

    public EcoMode getEcoMode() {
        return ecoMode;
    }

    public TrackFile getTrackFile() {
        return trackFile;
    }

    public boolean isEcoButtonEnabled() {
        return ecoButtonEnabled;
    }
}
