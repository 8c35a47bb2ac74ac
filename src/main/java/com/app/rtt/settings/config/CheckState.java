/*
 * Keeps the check-state settings (wait time, early-press time, sound file path and vibration flag)
 * in fields mirrored to SharedPreferences. The constructor reads every value at once, so the
 * getters are valid right after construction. Each setter changes one field and writes it straight
 * back under its own key, while saveParams rewrites all four together. The two minute values are
 * stored as strings and parsed on load, and each @Config annotation records a field's preference
 * key, JSON tag, default and bounds.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

public class CheckState {

    /**
     * Minutes to wait for the press, limited to 1..30 by setTimeWait; the load fallback matches
     * the annotation default of 10.
     */
    @Config(
            fieldType = "int",
            description = "Время ожидания нажатия (1-30 мин.)",
            defaultValue = "10",
            minValue = "1",
            maxValue = "30",
            prefName = "pref_checkstate_wait_time",
            serializedName = "time_wait"
    )
    @ResName(
            value = "pref_checkstate_wait_time_text"
    )
    private int timeWait;

    /**
     * Despite the field name, this value is kept under the "before_time" key and the JSON tag
     * "time_before", and setTimePress allows 0..30.
     */
    @Config(
            fieldType = "int",
            description = "Время досрочного нажатия (0-30 мин.)",
            defaultValue = "0",
            minValue = "0",
            maxValue = "30",
            prefName = "pref_checkstate_before_time",
            serializedName = "time_before"
    )
    @ResName(
            value = "pref_checkstate_before_time_text"
    )
    private int timePress;

    /**
     * The annotation gives no default; loadPrefItems yields an empty string when the key is
     * absent.
     */
    @Config(
            fieldType = "String",
            description = "Путь к аудио файлу звукового сигнала",
            prefName = "pref_checkstate_sound",
            serializedName = "sound"
    )
    @ResName(
            value = "pref_checkstate_sound_title"
    )
    private String mediaFile;

    @Config(
            fieldType = "boolean",
            description = "Вибросигнал на событие прооверки состояния",
            defaultValue = "false",
            prefName = "pref_checkstate_vibro",
            serializedName = "vibro"
    )
    @ResName(
            value = "pref_checkstate_vibro_title",
            summary = "pref_checkstate_vibro_hint"
    )
    private boolean vibroSignal;

    @Expose
    /** Контекст */
    private Context context;

    /**
     * The store that every load, setter and saveParams goes through; it is fixed once in the
     * constructor.
     */
    @Expose
    /** Настройки */
    private SharedPreferences preferences;

    public CheckState(Context context) {
        this(context, null);
    }

    /**
     * A null preferences argument selects the default SharedPreferences of the context;
     * loadPrefItems then runs so the fields hold stored values or fallbacks.
     */
    public CheckState(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = (preferences == null) ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        loadPrefItems();
    }

    /** Загружаем настройки */
    public void loadPrefItems() {
        // An absent key gives "10" and parses to 10; a stored empty string or a non-numeric one
        // such as "abc" also ends at 10. A parsed value is kept as stored, without the 1..30 check
        // that setTimeWait applies.
        String val = preferences.getString("pref_checkstate_wait_time", "10");
        if (!val.isEmpty())
            try {
                timeWait = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                timeWait = 10;
            }
        else
            timeWait = 10;

        // The same parse-or-fallback steps as for the wait time, with 0 in place of 10.
        val = preferences.getString("pref_checkstate_before_time", "0");
        if (!val.isEmpty())
            try {
                timePress = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                timePress = 0;
            }
        else
            timePress = 0;

        mediaFile = preferences.getString("pref_checkstate_sound", "");
        vibroSignal = preferences.getBoolean("pref_checkstate_vibro", false);
    }

    /**
     * Установить: время ожидания нажатия
     * @param timeWait время в минутах (1-30)
     */
    public void setTimeWait(int timeWait) {
        /** Проверка значений */
        if (timeWait < 1 || timeWait > 30) throw new IllegalArgumentException("Value of parameter must be 1..30");

        // The field changes at once, while apply writes to storage asynchronously.
        this.timeWait = timeWait;
        preferences.edit().putString("pref_checkstate_wait_time", String.valueOf(this.timeWait)).apply();
    }

    /**
     * Установить: время досрочного нажатия
     * @param timePress время в минутах (0-30)
     */
    public void setTimePress(int timePress) {
        /** Проверка значений */
        if (timePress < 0 || timePress > 30) throw new IllegalArgumentException("Value of parameter must be 0..30");

        this.timePress = timePress;
        preferences.edit().putString("pref_checkstate_before_time", String.valueOf(this.timePress)).apply();
    }

    /**
     * No check is made here; passing null to putString removes the key, so the next load reads it
     * back as an empty string.
     */
    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
        preferences.edit().putString("pref_checkstate_sound", mediaFile).apply();
    }

    public void setVibroSignal(boolean vibroSignal) {
        this.vibroSignal = vibroSignal;
        preferences.edit().putBoolean("pref_checkstate_vibro", vibroSignal).apply();
    }

    /** Сохраняем настройки */
    public void saveParams() {
        // Rewrites the four current field values in one editor, so they reach storage in a single
        // apply.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("pref_checkstate_wait_time", String.valueOf(timeWait));
        editor.putString("pref_checkstate_before_time", String.valueOf(timePress));
        editor.putString("pref_checkstate_sound", mediaFile);
        editor.putBoolean("pref_checkstate_vibro", vibroSignal);

        editor.apply();
    }

    /** Получить: путь к аудио файлу звукового сигнала */
    public String getMediaFile() {
        return mediaFile;
    }

    /** Получить: время досрочного нажатия */
    public int getTimePress() {
        return timePress;
    }

    /** Получить: время ожидания нажатия */
    public int getTimeWait() {
        return timeWait;
    }

    public boolean isVibroSignal() {
        return vibroSignal;
    }
}
