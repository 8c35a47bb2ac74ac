/*
 * Keeps two remote-control settings in memory and mirrors them in SharedPreferences: an on/off
 * flag and a command check interval in seconds, which is stored as a string. The constructor uses
 * the given preferences, or the default ones when null, and loads both values at once. Each setter
 * writes through to preferences right away, while saveParams writes both current fields in one
 * edit. The field annotations carry the preference keys, defaults and types that the load and save
 * code repeats by hand.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

public class RemoteServerSettings {
    @ResName(value = "pref_server_control_title", summary = "pref_server_control_summary")
    @Config(serializedName = "remote_control", prefName = "pref_server_control", description = "Включает удаленное " +
            "управление с сервера", defaultValue = "false", fieldType = "boolean")
    private boolean remoteControlEnabled;

    @ResName("pref_server_updates")
    @Config(serializedName = "update_time", prefName = "pref_server_updates", description = "Интервал проверки " +
            "команд на сервере. Значения: 900 (15 мин); 1800 (30 мин); 3600 (1 час); 43200 (12 часов); 86400 (24 часа)", defaultValue = "86400",
            fieldType = "int")
    private int checkTime;

    @Expose private SharedPreferences preferences;
    @Expose private Context context;

    public RemoteServerSettings(Context context) {
        this(context, null);
    }

    public RemoteServerSettings(Context context, SharedPreferences preferences) {
        // Preferences must be set before loadPrefItems runs, since loading reads from this field.
        this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        this.context = context;
        loadPrefItems();
    }

    /**
     * Re-reads both values from preferences, overwriting anything set in memory but not yet saved.
     */
    public void loadPrefItems() {
        remoteControlEnabled = preferences.getBoolean("pref_server_control", false);

        // The interval is kept as a string, so it is parsed here, e.g. "1800" gives 1800, while
        // "abc" or "" falls back to 86400. Any parsable integer is accepted, e.g. "7", unlike in
        // setCheckTime.
        String time = preferences.getString("pref_server_updates", "86400");
        if (!time.isEmpty()) {
            try {
                checkTime = Integer.parseInt(time);
            }
            catch (NumberFormatException nfe) {
                checkTime = 86400;
            }
        }
        else
            checkTime = 86400;
    }

    public void setRemoteControlEnabled(boolean enabled) {
        this.remoteControlEnabled = enabled;
        preferences.edit().putBoolean("pref_server_control", enabled).apply();
    }

    /**
     * Only 900, 1800, 3600, 43200 or 86400 pass; e.g. 600 throws before anything changes, so the
     * field and preferences keep their old values.
     */
    public void setCheckTime(int checkTime) {
        if (checkTime != 900 && checkTime != 1800 && checkTime != 3600 && checkTime != 43200 && checkTime != 86400)
            throw new IllegalArgumentException("Invalid time value " + checkTime);
        this.checkTime = checkTime;
        // Written as a string so that loadPrefItems can read it back with getString.
        preferences.edit().putString("pref_server_updates", String.valueOf(checkTime)).apply();
    }

    /**
     * Both keys go into a single editor, and apply commits them together; the disk write is
     * asynchronous, but later reads of the same preferences already see the new values.
     */
    public void saveParams() {
        //Сохранение параметров в SharedPreferences
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean("pref_server_control", this.remoteControlEnabled);
        preferencesEditor.putString("pref_server_updates", String.valueOf(this.checkTime));
        preferencesEditor.apply();
    }

    public int getCheckTime() {
        return checkTime;
    }

    public boolean isRemoteControlEnabled() {
        return remoteControlEnabled;
    }
}
