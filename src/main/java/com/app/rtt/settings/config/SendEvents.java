/*
 * Mirrors fourteen on/off flags for event kinds (tracker start, stop and mode change, charger,
 * settings change, screen, internet and GPS changes) to SharedPreferences keys beginning with
 * "pref_event_". The constructor picks the preferences and calls loadPrefItems, which reads every
 * flag with its own default. Each setter updates its field and writes its key at once, while
 * saveParams writes all fourteen fields through a single editor. Getters return only the in-memory
 * fields, so a value written to one of these keys elsewhere shows up here only after loadPrefItems
 * runs again.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

/**
 * <p>Класс-обертка списка событий, отсылаемых на сервер.</p>
 */

public class SendEvents {
    /**
     * Reads as true when its key is absent, as do eventStop and eventChangeMode; the other eleven
     * flags read as false.
     */
    @Config(description = "Запуск трекера", prefName = "pref_event_start",
            serializedName = "event_start", fieldType = "boolean")
    @ResName(value = "pref_event_start", summary = "pref_event_start_hint")
    private boolean eventStart;

    @Config(description = "Остановка трекера", prefName = "pref_event_stop",
            serializedName = "event_stop", fieldType = "boolean")
    @ResName(value = "pref_event_stop", summary = "pref_event_stop_hint")
    private boolean eventStop;

    @Config(description = "Изменение режима работы трекера", prefName = "pref_event_change_mode",
            serializedName = "event_change_mode", fieldType = "boolean")
    @ResName(value = "pref_event_change_mode", summary = "pref_event_change_mode_hint")
    private boolean eventChangeMode;

    /**
     * Serialized as "event_charge_on" while its preference key is "pref_event_poweron"; a rename
     * has to follow both names.
     */
    @Config(description = "Подключено зарядное устройство", prefName = "pref_event_poweron",
            serializedName = "event_charge_on", fieldType = "boolean")
    @ResName(value = "pref_event_poweron", summary = "pref_event_poweron_hint")
    private boolean eventPowerOn;

    /**
     * Serialized as "event_charge_off" against the key "pref_event_poweroff".
     */
    @Config(description = "Отключено зарядное устройство", prefName = "pref_event_poweroff",
            serializedName = "event_charge_off", fieldType = "boolean")
    @ResName(value = "pref_event_poweroff", summary = "pref_event_poweroff_hint")
    private boolean eventPowerOff;

    @Config(description = "Изменение настроек трекера", prefName = "pref_event_settings_change",
            serializedName = "event_settings_change", fieldType = "boolean")
    @ResName(value = "pref_event_settings_change", summary = "pref_event_settings_change_hint")
    private boolean eventSettingsChange;

    @Config(description = "Включен экран", prefName = "pref_event_screenon",
            serializedName = "event_screen_on", fieldType = "boolean")
    @ResName(value = "pref_event_screenon", summary = "pref_event_screenon_hint")
    private boolean eventScreenOn;

    @Config(description = "Выключен экран", prefName = "pref_event_screenoff",
            serializedName = "event_screen_off", fieldType = "boolean")
    @ResName(value = "pref_event_screenoff", summary = "pref_event_screenoff_hint")
    private boolean eventScreenOff;

    @Config(description = "Включен интернет", prefName = "pref_event_interneton",
            serializedName = "event_internet_on", fieldType = "boolean")
    @ResName(value = "pref_event_interneton", summary = "pref_event_interneton_hint")
    private boolean eventInternetOn;

    @Config(description = "Выключен интернет", prefName = "pref_event_internetoff",
            serializedName = "event_internet_off", fieldType = "boolean")
    @ResName(value = "pref_event_internetoff", summary = "pref_event_internetoff_hint")
    private boolean eventInternetOff;

    @Config(description = "Отключен GPS модуль", prefName = "pref_event_gpsoff",
            serializedName = "event_gps_off", fieldType = "boolean")
    @ResName(value = "pref_event_gpsoff", summary = "pref_event_gpsoff_hint")
    private boolean eventGpsOff;

    @Config(description = "Включен GPS модуль", prefName = "pref_event_gpson",
            serializedName = "event_gps_on", fieldType = "boolean")
    @ResName(value = "pref_event_gpson", summary = "pref_event_gpson_hint")
    private boolean eventGpsOn;

    @Config(description = "Потерян сигнал GPS", prefName = "pref_event_gpslost",
            serializedName = "event_gps_lost", fieldType = "boolean")
    @ResName(value = "pref_event_gpslost", summary = "pref_event_gpslost_hint")
    private boolean eventGpsLost;

    /**
     * Serialized as "event_gps_accuire" while its preference key ends in "gpsfind", so the two
     * names cannot be derived from each other.
     */
    @Config(description = "Найден сигнал GPS", prefName = "pref_event_gpsfind",
            serializedName = "event_gps_accuire", fieldType = "boolean")
    @ResName(value = "pref_event_gpsfind", summary = "pref_event_gpsfind_hint")
    private boolean eventGpsFind;


    /**
     * Picked once in the constructor and used by loadPrefItems, every setter and saveParams.
     */
    @Expose
    private SharedPreferences preferences;
    @Expose
    private Context context;


    /**
     * Конструктор
     *
     * @param context     контекст
     * @param preferences параметры
     */
    public SendEvents(Context context, SharedPreferences preferences) {
        this.context = context;
        // A null argument falls back to the context's default shared preferences.
        if (preferences == null)
            this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        else this.preferences = preferences;
        // Loading here means the getters report stored values, or their defaults, as soon as the
        // object exists.
        loadPrefItems();
    }


    /**
     * Конструктор
     *
     * @param context контекст
     */
    public SendEvents(Context context) {
        this(context, null);
    }


    /**
     * Инициализация параметров.
     */
    public void loadPrefItems() {
        // On a fresh install with none of these keys stored, isEventStart, isEventStop and
        // isEventChangeMode return true, and every other getter returns false.
        eventStart = preferences.getBoolean("pref_event_start", true);
        eventStop = preferences.getBoolean("pref_event_stop", true);
        eventChangeMode = preferences.getBoolean("pref_event_change_mode", true);
        eventPowerOn = preferences.getBoolean("pref_event_poweron", false);
        eventPowerOff = preferences.getBoolean("pref_event_poweroff", false);
        eventSettingsChange = preferences.getBoolean("pref_event_settings_change", false);
        eventScreenOn = preferences.getBoolean("pref_event_screenon", false);
        eventScreenOff = preferences.getBoolean("pref_event_screenoff", false);
        eventInternetOn = preferences.getBoolean("pref_event_interneton", false);
        eventInternetOff = preferences.getBoolean("pref_event_internetoff", false);
        eventGpsOff = preferences.getBoolean("pref_event_gpsoff", false);
        eventGpsOn = preferences.getBoolean("pref_event_gpson", false);
        eventGpsLost = preferences.getBoolean("pref_event_gpslost", false);
        eventGpsFind = preferences.getBoolean("pref_event_gpsfind", false);
    }


    /**
     * Задает признак "Запуск трекера"
     *
     * @param eventStart признак
     */
    public void setEventStart(boolean eventStart) {
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a loadPrefItems right after this call on the same preferences object already sees the
        // new value.
        this.eventStart = eventStart;
        preferences.edit().putBoolean("pref_event_start", eventStart).apply();
    }


    /**
     * Задает признак "Остановка трекера"
     *
     * @param eventStop признак
     */
    public void setEventStop(boolean eventStop) {
        // The key has to equal the one read in loadPrefItems and written in saveParams; any
        // mismatch would make the flag fall back to its default on the next load.
        this.eventStop = eventStop;
        preferences.edit().putBoolean("pref_event_stop", eventStop).apply();
    }


    /**
     * Задает признак "Изменение режима работы трекера"
     *
     * @param eventChangeMode признак
     */
    public void setEventChangeMode(boolean eventChangeMode) {
        // Writes "pref_event_change_mode", the key whose absent default is true.
        this.eventChangeMode = eventChangeMode;
        preferences.edit().putBoolean("pref_event_change_mode", eventChangeMode).apply();
    }


    /**
     * Задает признак "Подключено зарядное устройство"
     *
     * @param eventPowerOn признак
     */
    public void setEventPowerOn(boolean eventPowerOn) {
        // Key "pref_event_poweron" differs from the serialized name "event_charge_on" that the
        // field's annotation gives.
        this.eventPowerOn = eventPowerOn;
        preferences.edit().putBoolean("pref_event_poweron", eventPowerOn).apply();
    }


    /**
     * Задает признак "Отключено зарядное устройство"
     *
     * @param eventPowerOff признак
     */
    public void setEventPowerOff(boolean eventPowerOff) {
        // Same pattern as setEventPowerOn, for key "pref_event_poweroff".
        this.eventPowerOff = eventPowerOff;
        preferences.edit().putBoolean("pref_event_poweroff", eventPowerOff).apply();
    }


    /**
     * Задает признак "Изменение настроек трекера"
     *
     * @param eventSettingsChange признак
     */
    public void setEventSettingsChange(boolean eventSettingsChange) {
        // Each setter opens its own editor, so changing several flags this way issues one apply
        // per flag.
        this.eventSettingsChange = eventSettingsChange;
        preferences.edit().putBoolean("pref_event_settings_change", eventSettingsChange).apply();
    }


    /**
     * Задает признак "Включен экран"
     *
     * @param eventScreenOn признак
     */
    public void setEventScreenOn(boolean eventScreenOn) {
        // Writes only "pref_event_screenon"; eventScreenOff is a separate flag and is not changed
        // here.
        this.eventScreenOn = eventScreenOn;
        preferences.edit().putBoolean("pref_event_screenon", eventScreenOn).apply();
    }


    /**
     * Задает признак "Выключен экран"
     *
     * @param eventScreenOff признак
     */
    public void setEventScreenOff(boolean eventScreenOff) {
        // Writes only "pref_event_screenoff", independent of eventScreenOn.
        this.eventScreenOff = eventScreenOff;
        preferences.edit().putBoolean("pref_event_screenoff", eventScreenOff).apply();
    }


    /**
     * Задает признак "Включен интернет"
     *
     * @param eventInternetOn признак
     */
    public void setEventInternetOn(boolean eventInternetOn) {
        // Writes "pref_event_interneton"; the on and off internet flags are kept apart and may
        // both be true.
        this.eventInternetOn = eventInternetOn;
        preferences.edit().putBoolean("pref_event_interneton", eventInternetOn).apply();
    }


    /**
     * Задает признак "Выключен интернет"
     *
     * @param eventInternetOff признак
     */
    public void setEventInternetOff(boolean eventInternetOff) {
        // Writes "pref_event_internetoff" without touching eventInternetOn.
        this.eventInternetOff = eventInternetOff;
        preferences.edit().putBoolean("pref_event_internetoff", eventInternetOff).apply();
    }


    /**
     * Задает признак "Выключен GPS"
     *
     * @param eventGpsOff признак
     */
    public void setEventGpsOff(boolean eventGpsOff) {
        // Writes "pref_event_gpsoff"; GPS module state and GPS signal state are four separate
        // flags.
        this.eventGpsOff = eventGpsOff;
        preferences.edit().putBoolean("pref_event_gpsoff", eventGpsOff).apply();
    }


    /**
     * Задает признак "Включен GPS"
     *
     * @param eventGpsOn признак
     */
    public void setEventGpsOn(boolean eventGpsOn) {
        // Writes "pref_event_gpson".
        this.eventGpsOn = eventGpsOn;
        preferences.edit().putBoolean("pref_event_gpson", eventGpsOn).apply();
    }


    /**
     * Задает признак "Потерян GPS сигнал"
     *
     * @param eventGpsLost признак
     */
    public void setEventGpsLost(boolean eventGpsLost) {
        // Writes "pref_event_gpslost", independent of eventGpsFind.
        this.eventGpsLost = eventGpsLost;
        preferences.edit().putBoolean("pref_event_gpslost", eventGpsLost).apply();
    }


    /**
     * Задает признак "Найден GPS сигнал"
     *
     * @param eventGpsFind признак
     */
    public void setEventGpsFind(boolean eventGpsFind) {
        // Writes "pref_event_gpsfind", whose serialized name is "event_gps_accuire".
        this.eventGpsFind = eventGpsFind;
        preferences.edit().putBoolean("pref_event_gpsfind", eventGpsFind).apply();
    }


    /**
     * Сохраняет все параметры соотаветвующих настроек
     */
    public void saveParams() {
        // One editor and one apply put all fourteen keys in place together. Because the setters
        // already persist their own changes, this mainly re-stores the current fields, and after a
        // fresh load it turns absent keys into stored defaults; pref_event_start, for example,
        // becomes an explicit true.
        SharedPreferences.Editor ed = preferences.edit();

        ed.putBoolean("pref_event_start", eventStart);
        ed.putBoolean("pref_event_stop", eventStop);
        ed.putBoolean("pref_event_change_mode", eventChangeMode);
        ed.putBoolean("pref_event_poweron", eventPowerOn);
        ed.putBoolean("pref_event_poweroff", eventPowerOff);
        ed.putBoolean("pref_event_settings_change", eventSettingsChange);
        ed.putBoolean("pref_event_screenon", eventScreenOn);
        ed.putBoolean("pref_event_screenoff", eventScreenOff);
        ed.putBoolean("pref_event_interneton", eventInternetOn);
        ed.putBoolean("pref_event_internetoff", eventInternetOff);
        ed.putBoolean("pref_event_gpsoff", eventGpsOff);
        ed.putBoolean("pref_event_gpson", eventGpsOn);
        ed.putBoolean("pref_event_gpslost", eventGpsLost);
        ed.putBoolean("pref_event_gpsfind", eventGpsFind);

        ed.apply();
    }


    /**
     * Returns the field from the last load or setter call, not a fresh read of the preferences;
     * the same holds for every getter below.
     */
    public boolean isEventChangeMode() {
        return eventChangeMode;
    }

    public boolean isEventGpsFind() {
        return eventGpsFind;
    }

    public boolean isEventGpsLost() {
        return eventGpsLost;
    }

    public boolean isEventGpsOff() {
        return eventGpsOff;
    }

    public boolean isEventGpsOn() {
        return eventGpsOn;
    }

    public boolean isEventInternetOff() {
        return eventInternetOff;
    }

    public boolean isEventInternetOn() {
        return eventInternetOn;
    }

    public boolean isEventPowerOff() {
        return eventPowerOff;
    }

    public boolean isEventPowerOn() {
        return eventPowerOn;
    }

    public boolean isEventScreenOff() {
        return eventScreenOff;
    }

    public boolean isEventScreenOn() {
        return eventScreenOn;
    }

    public boolean isEventSettingsChange() {
        return eventSettingsChange;
    }

    /**
     * true by default when the key has never been written.
     */
    public boolean isEventStart() {
        return eventStart;
    }

    /**
     * true by default when the key has never been written.
     */
    public boolean isEventStop() {
        return eventStop;
    }
}
