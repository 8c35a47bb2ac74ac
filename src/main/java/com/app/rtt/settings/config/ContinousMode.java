/*
 * Holds the continuous-mode settings: the location providers, the collection mode, the time
 * interval, and the split between collecting and sending with its interval. These are mirrored to
 * SharedPreferences, along with a list of adaptive modes kept in a database. The constructor reads
 * the preferences at once but only starts a background load of the list, which is filled later on
 * the main thread, so getAdaptiveModes can be empty right after construction. Callers edit that
 * same list and persist it with writeAdaptiveModes, which replaces the stored rows from a snapshot
 * on a worker thread. Callbacks from both list operations arrive on the main looper.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.rtt.settings.adaptive.AdaptiveDao;
import com.app.rtt.settings.adaptive.AdaptiveDatabase;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Класс реализует настройки конфигурации постоянного режима (тип сбора данных, типы адаптивных пеерходов и т.д)
 */
public class ContinousMode {

    /**
     * Values are 0 for GPS and 1 for GPS + LBS; a missing or unparsable stored value falls back to
     * 1.
     */
    @Config(
            fieldType = "int",
            description = "Источники сбора координат (провайдеры). 0 - GPS; 1- GPS + LBS",
            defaultValue = "1",
            prefName = "custom_sbor_type",
            serializedName = "sbor_type"
    )
    @ResName(
            value = "pref_item_sbor_type"
    )
    private int providerType;

    /**
     * loadPrefItems falls back to 0 here when the key is missing or unparsable.
     */
    @Config(
            fieldType = "int",
            description = "Режим сбора координат: 0 - Адаптивный трек; 1 - По времени",
            defaultValue = "1",
            prefName = "pref_sbor_type",
            serializedName = "sbor_type_mode"
    )
    @ResName(
            value = "pref_sbor_type_title"
    )
    private int sborType;

    /**
     * Stored in seconds; setSendIntervalTime refuses zero or negative values.
     */
    @Config(
            fieldType = "int",
            description = "Время сбора координат при выставленном режиме сбора 1 - по времени. Значение хранится в секундах",
            defaultValue = "10",
            prefName = "send_interval_custom",
            serializedName = "sbor_time"
    )
    @ResName(
            value = "pref_item_update_time"
    )
    private int sendIntervalTime;

    @Config(
            fieldType = "boolean",
            description = "Разделение сбора данных и их отправка.",
            defaultValue = "false",
            prefName = "custom_send_all",
            serializedName = "sbor_and_send"
    )
    @ResName(
            value = "pref_item_custom_send",
            summary = "pref_custom_send_hint"
    )
    private boolean splitSending;

    /**
     * Falls back to 10 on load; setSplitTimeInterval applies no range check.
     */
    @Config(
            fieldType = "int",
            description = "Время между отправками координат при разделении сбора данных и их отправке.",
            defaultValue = "10",
            prefName = "custom_send_time_all",
            serializedName = "sbor_and_send_time"
    )
    @ResName(
            value = "pref_item_send_time"
    )
    private int splitTimeInterval;

    /**
     * The list object is never replaced, only cleared and refilled. A reference taken from
     * getAdaptiveModes therefore sees later loads, and edits made through it are what
     * writeAdaptiveModes saves.
     */
    @Config(
            fieldType = "ArrayList",
            description = "Список предустановленных адаптивных режимов. Используется при выставленном режиме сбора 0 - адаптивный трек.",
            serializedName = "adaptive_track"
    )
    @ResName(
            value = "pref_adaptive_modes_title",
            summary = "pref_adaptive_modes_summary"
    )
    private final ArrayList<AdaptiveMode> adaptiveModes; // из БД

    @Expose
    /** Настройки */
    private SharedPreferences preferences;

    @Expose
    /** Контекст */
    private Context context;

    public ContinousMode(Context context) {
        this(context, null);
    }

    /**
     * The list must be created before loadAdaptiveModes, because the background result is added
     * into it.
     */
    public ContinousMode(Context context, SharedPreferences preferences) {
        this.preferences = (preferences == null) ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        this.context = context;
        adaptiveModes = new ArrayList<>();
        loadPrefItems();
        // With a null callback, nothing is told when the list finishes filling.
        loadAdaptiveModes(null);

    }

    /** Загружаем настройки */
    public void loadPrefItems() {
        // Stored as a string: a missing key, an empty value or text such as "x" all give 0, and
        // "1" gives 1.
        String val = preferences.getString("pref_sbor_type", "");
        if (!val.isEmpty())
            try {
                sborType = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                sborType = 0;
            }
        else
            sborType = 0;

        // The same parse-or-fallback steps, with 10 seconds as the fallback.
        val = preferences.getString("send_interval_custom", "");
        if (!val.isEmpty())
            try {
                sendIntervalTime = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                sendIntervalTime = 10;
            }
        else
            sendIntervalTime = 10;

        // The same steps, falling back to 1 (GPS + LBS).
        val = preferences.getString("custom_sbor_type", "");
        if (!val.isEmpty())
            try {
                providerType = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                providerType = 1;
            }
        else
            providerType = 1;

        // Read as a real boolean, unlike the numeric settings, which are strings.
        splitSending = preferences.getBoolean("custom_send_all", false);

        // The same steps, falling back to 10.
        val = preferences.getString("custom_send_time_all", "");
        if (!val.isEmpty())
            try {
                splitTimeInterval = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                splitTimeInterval = 10;
            }
        else
            splitTimeInterval = 10;

    }

    /**
     * Установить: режим сбора точек 0 - адаптивный трек, 1 - по времени
     * @param sborType 0 - адаптивный трек, 1 - по времени
     */
    public void setSborType(int sborType) {
        this.sborType = sborType;

        /** Проверка значений */
        if (sborType != 0 && sborType != 1) throw new IllegalArgumentException("Value of parameter must be 0 or 1");

        preferences.edit().putString("pref_sbor_type", String.valueOf(sborType)).apply();
    }

    /**
     * Установить: время интервала для типа сбора точек по времени
     * @param sendIntervalTime значение в секундах
     */
    public void setSendIntervalTime(int sendIntervalTime) {
        // For example, 15 is stored as "15", while 0 or -5 throws before anything is written.
        this.sendIntervalTime = sendIntervalTime;

        /** Проверка значений */
        if (sendIntervalTime <= 0) throw new IllegalArgumentException("Value of parameter must be more than 0");

        preferences.edit().putString("send_interval_custom", String.valueOf(this.sendIntervalTime)).apply();
    }

    /**
     * Установить: типы провайдеров для сбора точек
     * @param providerType 0 - GPS, 1 - GPS + LBS
     */
    public void setProviderType(int providerType) {
        this.providerType = providerType;

        /** Проверка значений */
        if (providerType != 0 && providerType != 1) throw new IllegalArgumentException("Value of parameter must be 0 or 1");

        preferences.edit().putString("custom_sbor_type", String.valueOf(this.providerType)).apply();
    }

    /**
     * Written through at once under "custom_send_all".
     */
    public void setSplitSending(boolean splitSending) {
        this.splitSending = splitSending;
        preferences.edit().putBoolean("custom_send_all", splitSending).apply();
    }

    /**
     * Any int is accepted and stored as its decimal string.
     */
    public void setSplitTimeInterval(int splitTimeInterval) {
        this.splitTimeInterval = splitTimeInterval;
        preferences.edit().putString("custom_send_time_all", String.valueOf(this.splitTimeInterval)).apply();
    }

    /**
     * Загрузить список адаптивных режимов
     */
    public void loadAdaptiveModes(OnAdaptiveModesLoaded callback) {
        // If the database or its DAO is null, no thread starts and the callback is never called.
        App_Application applicationInstance = App_Application.instance;
        AdaptiveDatabase adb = applicationInstance.getAdaptiveDatabase();
        AdaptiveDao adao = null;

        if (adb != null) {
            adao = adb.adaptiveDao();
        }

        if (adao != null) {
            final AdaptiveDao mao = adao;
            // getAll runs off the main thread; the list itself is updated on the main thread,
            // where the UI reads and edits it.
            Thread tr = new Thread(() -> {
                List<AdaptiveMode> l = mao.getAll();

                // The result is moved to the main looper before the shared list is touched.
                new Handler(Looper.getMainLooper()).post(() -> {
                    // A null result leaves the current list unchanged, but the callback still
                    // fires.
                    if (l != null) {
                        adaptiveModes.clear();
                        adaptiveModes.addAll(l);
                    }

                    // The callback runs on the main looper, so UI code can run inside
                    // onLoaded directly.
                    if (callback != null) {
                        callback.onLoaded();
                    }
                });
            });

            tr.start();
        }
    }

    /**
     * Записать список адаптивных режимов в БД
     */
    public void writeAdaptiveModes(OnAdaptiveModesLoaded callback) {

        // The copy is taken on the calling thread, so the worker iterates a fixed snapshot even if
        // the live list changes while it runs.
        final ArrayList<AdaptiveMode> modes = new ArrayList<>(adaptiveModes);
        Thread tr = new Thread(() -> {
            App_Application applicationInstance = App_Application.instance;
            AdaptiveDatabase adb = applicationInstance.getAdaptiveDatabase();
            AdaptiveDao adao = null;

            if (adb != null) {
                adao = adb.adaptiveDao();
            }

            if (adao != null) {
                // An empty list skips the delete, so the stored rows stay as they were.
                if (modes.size() != 0) {
                    // Clears every row first, then inserts each mode in list order, so the table
                    // ends up matching the snapshot.
                    adao.deleteAll();

                    for (AdaptiveMode adm : modes) {
                        adao.insert(adm);
                    }
                }
            }

            // Fires after the database work, and also when no DAO was available.
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    callback.onLoaded();
                });
            }
        });

        tr.start();
    }

    /** Сохраняем настройки */
    public void saveParams() {
        // Covers only the five preference values; the adaptive list is persisted only through
        // writeAdaptiveModes.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("pref_sbor_type", String.valueOf(sborType));
        editor.putString("send_interval_custom", String.valueOf(sendIntervalTime));

        editor.putString("custom_sbor_type", String.valueOf(providerType));
        editor.putBoolean("custom_send_all", splitSending);
        editor.putString("custom_send_time_all", String.valueOf(splitTimeInterval));

        editor.apply();
    }

    /** Получить: список адаптивных режимов */
    public ArrayList<AdaptiveMode> getAdaptiveModes() {
        // Returns the live list rather than a copy.
        return adaptiveModes;
    }

    /** Получить: 0 - GPS; 1- GPS + LBS */
    public int getProviderType() {
        return providerType;
    }

    /** Получить: режим сбора 0 - Адаптивный трек; 1 - По времени */
    public int getSborType() {
        return sborType;
    }

    /** Получить: время для интервала сбора точек в режиме по времени (секунды) */
    public int getSendIntervalTime() {
        return sendIntervalTime;
    }

    /** Получить: время между отправками координат при разделении сбора данных и их отправке */
    public int getSplitTimeInterval() {
        return splitTimeInterval;
    }

    /** Получить: разделение сбора данных и отправка */
    public boolean isSplitSending() {
        return splitSending;
    }

    /**
     * Колбэк завершения загрузки или записи адаптивных режимов
     */
    public interface OnAdaptiveModesLoaded {
        /**
         * Вызывается в главном потоке после завершения операции
         */
        void onLoaded();
    }
}
