/*
 * Holds four screen wake-up settings in fields that mirror SharedPreferences. The constructor
 * picks the given preferences, or the default ones for the context, and fills every field at once
 * through loadPrefItems. Each setter updates its field and writes that one key right away, while
 * saveParams writes all four keys from the fields in a single editor. Getters return only the
 * in-memory copies, so changes other code makes to the preferences show up only after
 * loadPrefItems runs again.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

public class A6Settings {

    @Config(fieldType = "boolean", prefName = "pref_wakeup_device",
            description = "Выводить из режима сна",
            defaultValue = "false", serializedName = "wakeup")
    @ResName(value = "pref_wakeup_device_title", summary = "pref_wakeup_device_hint")
    private boolean wakeup;

    @Config(fieldType = "float", prefName = "pref_brightness",
            description = "Яркость экрана",
            defaultValue = "0.1", serializedName = "brightness")
    @ResName("pref_brightness_title")
    private float brightness;

    @Config(fieldType = "float", prefName = "pref_time_screenon",
            description = "Период включения экрана",
            defaultValue = "0.5", serializedName = "screen_on_time")
    @ResName("pref_time_screenon_title")
    private float timeScreenon;

    @Config(fieldType = "int", prefName = "pref_wakeup_mode",
            description = "В каких режимах использовать: 0 - постоянный; 1 - экономичный; 2 - во всех",
            defaultValue = "1", serializedName = "modes")
    @ResName("pref_wakeup_mode_title")
    private int wakeupMode;

    @Expose
    private SharedPreferences preferences;

    @Expose
    private Context context;

    public A6Settings(@NonNull Context context) {
        this(context, null);
    }

    public A6Settings(@NonNull Context context, @Nullable SharedPreferences pref) {
        // A null pref falls back to the default shared preferences of the context, so another
        // store can be passed in instead.
        this.preferences = pref == null ? PreferenceManager.getDefaultSharedPreferences(context) : pref;
        this.context = context;
        loadPrefItems();
    }

    public void loadPrefItems() {
        wakeup = preferences.getBoolean("pref_wakeup_device", false);
        // Brightness is stored as a real float, while the screen-on period and the mode below are
        // stored as strings. SharedPreferences throws ClassCastException when a key is read with a
        // different type than it was written with, so each key's put and get types must stay
        // paired.
        brightness = preferences.getFloat("pref_brightness", 0.1f);
        String millSecond = preferences.getString("pref_time_screenon", "0.5");
        // Empty or unparseable text falls back to 0.5: "0.75" gives 0.75f, while "" or "abc" give
        // 0.5f.
        if (!millSecond.isEmpty()) {
            try {
                timeScreenon = Float.parseFloat(millSecond);
            } catch (NumberFormatException exception) {
                timeScreenon = 0.5f;
            }
        } else {
            timeScreenon = 0.5f;
        }

        String text = preferences.getString("pref_wakeup_mode", "1");
        if (!text.isEmpty()) {
            try {
                wakeupMode = Integer.parseInt(text);
            } catch (NumberFormatException exception) {
                wakeupMode = 1;
            }
        } else {
            wakeupMode = 1;
        }
    }

    public void setWakeup(boolean wakeup) {
        this.wakeup = wakeup;
        preferences.edit().putBoolean("pref_wakeup_device", wakeup).apply();
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
        preferences.edit().putFloat("pref_brightness", brightness).apply();
    }

    public void setTimeScreenon(float timeScreenon) {
        this.timeScreenon = timeScreenon;
        // Written as text, so 0.5f becomes "0.5", which loadPrefItems parses back to the same
        // value.
        preferences.edit().putString("pref_time_screenon", String.valueOf(timeScreenon)).apply();
    }

    public void setWakeupMode(int wakeupMode) {
        this.wakeupMode = wakeupMode;
        preferences.edit().putString("pref_wakeup_mode", String.valueOf(wakeupMode)).apply();
    }

    /**
     * apply updates the in-memory store at once and writes to disk in the background, so a later
     * loadPrefItems already sees these values.
     */
    public void saveParams() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_wakeup_device", wakeup);
        editor.putFloat("pref_brightness", brightness);
        editor.putString("pref_time_screenon", String.valueOf(timeScreenon));
        editor.putString("pref_wakeup_mode", String.valueOf(wakeupMode));
        editor.apply();
    }

    public float getBrightness() {
        return brightness;

    }

    public float getTimeScreenon() {
        return timeScreenon;
    }

    public int getWakeupMode() {
        return wakeupMode;
    }

    public boolean isWakeup() {
        return wakeup;
    }
}
