package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.rtt.settings.extrimchannels.Channel;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * SOS mode settings: SOS SMS numbers, SOS SMS form and alert channels (kept as a JSON list in pref
 * alert_channels).
 */
public class SosSettings {

    @ResName("sos_number_title")
    @Config(fieldType = "string", description = "SOS номер телефона 1", prefName = "sos_number1", serializedName = "number1")
    private String number1;

    @ResName("sos_number_title")
    @Config(fieldType = "string", description = "SOS номер телефона 2", prefName = "sos_number2", serializedName = "number2")
    private String number2;

    @ResName("sos_number_title")
    @Config(fieldType = "string", description = "SOS номер телефона 3", prefName = "sos_number3", serializedName = "number3")
    private String number3;

    @ResName("sos_sms_save_outbox")
    @Config(fieldType = "boolean", description = "Сохранять SMS в отправленных", defaultValue = "false",
            prefName = "pref_smsedit_saveoutbox", serializedName = "save_outcome")
    private boolean saveOutbox;

    @ResName("sos_sms_coordinates")
    @Config(fieldType = "boolean", description = "Координаты в SMS", defaultValue = "false",
            prefName = "pref_smsedit_coordinates", serializedName = "coordinate")
    private boolean coordinates;

    @ResName("sos_sms_map_link")
    @Config(fieldType = "boolean", description = "Ссылка на карту в SMS", defaultValue = "true",
            prefName = "pref_smsedit_maplink", serializedName = "map_link")
    private boolean mapLink;

    @ResName("sos_sms_map_type")
    @Config(fieldType = "int", description = "Карта: 0 - Яндекс; 1 - Google; 2 - OSM", defaultValue = "2",
            minValue = "0", maxValue = "2", prefName = "pref_smsedit_mapslist", serializedName = "map")
    private int mapType;

    @ResName("sos_sms_custom_text")
    @Config(fieldType = "boolean", description = "Свой текст в SMS", defaultValue = "false",
            prefName = "pref_smsedit_text", serializedName = "custom_text_state")
    private boolean customText;

    @ResName("sos_sms_text")
    @Config(fieldType = "string", description = "Свой текст SMS", prefName = "pref_editsmstext",
            serializedName = "custom_text_text")
    private String text;

    @ResName("sos_sms_text_place")
    @Config(fieldType = "int", description = "Положение текста: 0 - в начале; 1 - в конце", defaultValue = "0",
            minValue = "0", maxValue = "1", prefName = "pref_smsedit_textplace", serializedName = "custom_text_possition")
    private int textPlace;

    /**
     * The list is final and refilled in place, so the list returned by getChannels stays current.
     */
    @ResName("channel_title")
    @Config(fieldType = "list", description = "Каналы оповещения", serializedName = "channels")
    private final List<Channel> channels = new ArrayList<>();

    @Expose
    private SharedPreferences preferences;

    public SosSettings(Context context, SharedPreferences preferences) {
        // A null preferences argument falls back to the default shared preferences.
        this.preferences = (preferences == null) ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        loadPrefItems();
    }

    /** Loads the values from the preferences */
    public void loadPrefItems() {
        number1 = preferences.getString("sos_number1", "");
        number2 = preferences.getString("sos_number2", "");
        number3 = preferences.getString("sos_number3", "");
        saveOutbox = preferences.getBoolean("pref_smsedit_saveoutbox", false);
        coordinates = preferences.getBoolean("pref_smsedit_coordinates", false);
        mapLink = preferences.getBoolean("pref_smsedit_maplink", true);
        // List values are stored as strings. Text that isn't a number falls back to the default,
        // so "x" gives 2. The 0 to 2 range is not checked here.
        mapType = parseInt(preferences.getString("pref_smsedit_mapslist", "2"), 2);
        customText = preferences.getBoolean("pref_smsedit_text", false);
        text = preferences.getString("pref_editsmstext", "");
        textPlace = parseInt(preferences.getString("pref_smsedit_textplace", "0"), 0);

        // The list is cleared first, so calling this again does not duplicate channels.
        channels.clear();
        String json = preferences.getString("alert_channels", "");
        if (!json.isEmpty()) {
            // Malformed JSON makes Gson throw a JsonSyntaxException out of this method.
            List<Channel> list = new Gson().fromJson(json, new TypeToken<ArrayList<Channel>>() {
            }.getType());
            if (list != null) channels.addAll(list);
        }
    }

    /** Stores the values (list values as strings, as loadPrefItems reads them) */
    public void saveParams() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sos_number1", number1);
        editor.putString("sos_number2", number2);
        editor.putString("sos_number3", number3);
        editor.putBoolean("pref_smsedit_saveoutbox", saveOutbox);
        editor.putBoolean("pref_smsedit_coordinates", coordinates);
        editor.putBoolean("pref_smsedit_maplink", mapLink);
        // Written back as strings so that parseInt in loadPrefItems reads them.
        editor.putString("pref_smsedit_mapslist", String.valueOf(mapType));
        editor.putBoolean("pref_smsedit_text", customText);
        editor.putString("pref_editsmstext", text);
        editor.putString("pref_smsedit_textplace", String.valueOf(textPlace));
        // apply writes asynchronously. The channels are written by a separate commit.
        editor.apply();
        // An empty channel list leaves alert_channels as it was.
        if (!channels.isEmpty()) writeChannels();
    }

    /** Stores the alert channels */
    public void writeChannels() {
        // commit writes synchronously, unlike apply in saveParams.
        preferences.edit().putString("alert_channels", new Gson().toJson(channels)).commit();
    }

    /**
     * Returns the live list. Changes reach the preferences only through writeChannels or
     * saveParams.
     */
    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * Returns def for null or non-numeric text, since Integer.parseInt throws
     * NumberFormatException for both.
     */
    private static int parseInt(String value, int def) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
