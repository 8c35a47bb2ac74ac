package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

/**
 * Класс реализует настройки конфигурации событий, когда к смартфону подключается или отключается зарядное устройство
 */
public class Charge {

    @Config(
            fieldType = "int",
            description = "Действия, которые выполняются при начале зарядки смартфона: " +
                    "0 - Ничего не делать; 1 - Перейти в постоянный режим; 2 - Старт и постоянный режим",
            defaultValue = "0",
            prefName = "power_connected",
            serializedName = "chargeon"
    )
    @ResName(
            value = "pref_item_power_connected"
    )
    private int chargeOn;

    @Config(
            fieldType = "int",
            description = "Действия, которые выполняются при выключении зарядки смартфона: " +
                    "0 - Ничего не делать; 1 - Перейти в экономичный режим; 2 - Стоп",
            defaultValue = "0",
            prefName = "power_disconnected",
            serializedName = "chargeoff"
    )
    @ResName(
            value = "pref_item_power_disconnected"
    )
    private int chargeOff;

    @Expose
    /** Контекст */
    private Context context;

    @Expose
    /** Настройки */
    private SharedPreferences preferences;

    public Charge(Context context) {
        this(context, null);
    }

    public Charge(Context context, SharedPreferences preferences) {
        this.context = context;
        // A null preferences argument selects the app's default shared preferences, so the
        // one-argument constructor and this one with null read and write the same store.
        this.preferences = (preferences == null) ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        // Fields are filled from preferences on construction, so getters reflect stored values
        // before any setter runs.
        loadPrefItems();
    }

    /** Загружаем настройки */
    public void loadPrefItems() {
        // Values are stored as strings, so a missing key, an empty string or non-numeric text all
        // fall back to 0 ("do nothing"). The range 0..2 is not checked here, so a stored
        // out-of-range number is kept as is.
        String val = preferences.getString("power_connected", "");
        if (!val.isEmpty())
            try {
                chargeOn = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                chargeOn = 0;
            }
        else
            chargeOn = 0;

        val = preferences.getString("power_disconnected", "");
        if (!val.isEmpty())
            try {
                chargeOff = Integer.parseInt(val);
            } catch (NumberFormatException nfe) {
                chargeOff = 0;
            }
        else
            chargeOff = 0;
    }

    /**
     * Установить: Действия, которые выполняются при начале зарядки смартфона
     * @param chargeOn значение: 0 - Ничего не делать; 1 - Перейти в постоянный режим;
     *                           2 - Старт и постоянный режим
     */
    public void setChargeOn(int chargeOn) {
        /** Проверка значений */
        if (chargeOn < 0 || chargeOn > 2) throw new IllegalArgumentException("Value of parameter must be 0..2");

        this.chargeOn = chargeOn;
        // The field is updated before the write, and apply() writes asynchronously, so the getter
        // sees the new value immediately even if the disk write has not finished.
        preferences.edit().putString("power_connected", String.valueOf(chargeOn)).apply();
    }

    /**
     * Установить: Действия, которые выполняются при выключении зарядки смартфона
     * @param chargeOff значение: 0 - Ничего не делать; 1 - Перейти в экономичный режим; 2 - Стоп
     */
    public void setChargeOff(int chargeOff) {
        /** Проверка значений */
        if (chargeOff < 0 || chargeOff > 2) throw new IllegalArgumentException("Value of parameter must be 0..2");

        this.chargeOff = chargeOff;
        preferences.edit().putString("power_disconnected", String.valueOf(chargeOff)).apply();
    }

    /** Сохраняем настройки */
    public void saveParams() {
        // Writes both fields in one editor, so they land together; values are written as strings
        // to match how loadPrefItems reads them.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("power_connected", String.valueOf(chargeOn));
        editor.putString("power_disconnected", String.valueOf(chargeOff));

        editor.apply();
    }



    /**
     * Получить: Действия, которые выполняются при выключении зарядки смартфона
     * @return 0 - Ничего не делать; 1 - Перейти в экономичный режим; 2 - Стоп
     */
    public int getChargeOff() {
        return chargeOff;
    }

    /**
     * Получить: Действия, которые выполняются при начале зарядки смартфона
     * 0 - Ничего не делать; 1 - Перейти в постоянный режим; 2 - Старт и постоянный режим
     */
    public int getChargeOn() {
        return chargeOn;
    }
}
