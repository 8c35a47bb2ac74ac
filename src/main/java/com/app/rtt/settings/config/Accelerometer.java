/*
 * Keeps the accelerometer trigger settings: mode, sensitivity, retrigger delay, actions on shake
 * and on rest, and whether the screen-on state counts. The constructor chooses a SharedPreferences
 * store and fills every field through loadPrefItems. Setters update one field and persist its key
 * at once, and saveParams writes all six keys from the current fields in one edit. Five of the
 * values are kept as strings in preferences and parsed on load; only checkScreenOn is stored as a
 * real boolean.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

public class Accelerometer {

    /**
     * mode, shakeAction and sleepAction each take codes 0..2, whose meanings are listed in their
     * descriptions; their setters enforce that range.
     */
    @Config(fieldType = "int", prefName = "pref_acc_mode",
            description = "Режим акселерометра: 0 - Всегда выключен; 1 - Всегда включен; 2 - Включен по кнопке Старт",
            defaultValue = "0", serializedName = "acc_mode")
    @ResName("pref_acc_mode_text")
    private int mode;

    @Config(fieldType = "float", prefName = "pref_acc_sense",
            description = "Чувствительность датчика акселерометра для срабатывания события",
            defaultValue = "1.0", serializedName = "sense")
    @ResName("pref_acc_sense_text")
    private float sense;

    @Config(fieldType = "int", prefName = "pref_acc_time_sense",
            description = "Интервал задержки до повторного срабатывания события по датчику",
            defaultValue = "60", serializedName = "time")
    @ResName("pref_acc_time_sense")
    private int senseTime;

    @Config(fieldType = "int", prefName = "pref_acc_shake",
            description = "Действия при срабатывании датчика: 0 - Ничего не делать; 1 - Перейти в постоянный режим; 2 - Одиночная отправка",
            defaultValue = "0", serializedName = "acc_shake")
    @ResName("pref_acc_shake_text")
    private int shakeAction;

    @Config(fieldType = "int", prefName = "pref_acc_sleep",
            description = "Действия при переходе в покой: 0 - Ничего не делать; 1 - Перейти в экономичный режим; 2 - Стоп",
            defaultValue = "0", serializedName = "acc_sleep")
    @ResName("pref_acc_sleep_text")
    private int sleepAction;

    @Config(fieldType = "boolean", prefName = "pref_acc_screen",
            description = "Учитывать включение экрана",
            defaultValue = "false", serializedName = "screen_on_state")
    @ResName(value = "pref_acc_screen", summary = "pref_acc_screen_hint")
    private boolean checkScreenOn;

    @Expose
    private Context context;

    @Expose
    private SharedPreferences preferences;

    public Accelerometer(@NonNull Context context, @Nullable SharedPreferences pr) {
        this.context = context;
        // A null pr means the default preferences of the context are used.
        preferences = pr == null ? PreferenceManager.getDefaultSharedPreferences(context) : pr;
        loadPrefItems();
    }

    public Accelerometer(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Each string key is read with an empty default and then mapped to its fallback, so a missing
     * key, an empty value and unparseable text all give the same number. For example,
     * pref_acc_time_sense "" or "1m" gives 60, and "30" gives 30.
     */
    public void loadPrefItems() {
        // Sensitivity is parsed as a float, so "2.5" gives 2.5f; the fallback of 1.0f matches the
        // annotation default.
        String text = preferences.getString("pref_acc_sense", "");
        if (!text.isEmpty()) {
            try {
                sense = Float.parseFloat(text);
            } catch (NumberFormatException exception) {
                sense = 1.0f;
            }
        } else {
            sense = 1.0f;
        }

        text = preferences.getString("pref_acc_time_sense", "");
        if (!text.isEmpty()) {
            try {
                senseTime = Integer.parseInt(text);
            } catch (NumberFormatException exception) {
                senseTime = 60;
            }
        } else {
            senseTime = 60;
        }

        // No range check is made here, so a stored value outside 0..2 is loaded as is; only the
        // setters reject such values.
        text = preferences.getString("pref_acc_mode", "");
        if (!text.isEmpty()) {
            try {
                mode = Integer.parseInt(text);
            } catch (NumberFormatException exception) {
                mode = 0;
            }
        } else {
            mode = 0;
        }

        text = preferences.getString("pref_acc_shake", "");
        if (!text.isEmpty()) {
            try {
                shakeAction = Integer.parseInt(text);
            } catch (NumberFormatException exception) {
                shakeAction = 0;
            }
        } else {
            shakeAction = 0;
        }

        text = preferences.getString("pref_acc_sleep", "");
        if (!text.isEmpty()) {
            try {
                sleepAction = Integer.parseInt(text);
            } catch (NumberFormatException exception) {
                sleepAction = 0;
            }
        } else {
            sleepAction = 0;
        }
        // checkScreenOn is read with getBoolean, so this key must keep being written with
        // putBoolean, or the read throws ClassCastException.
        checkScreenOn = preferences.getBoolean("pref_acc_screen", false);
    }

    public void setSense(float sense) {
        this.sense = sense;
        // Stored as text rather than as a float, to match the getString read in loadPrefItems;
        // 1.0f is written as "1.0".
        preferences.edit().putString("pref_acc_sense", String.valueOf(sense)).apply();
    }

    public void setSenseTime(int senseTime) {
        this.senseTime = senseTime;
        preferences.edit().putString("pref_acc_time_sense", String.valueOf(senseTime)).apply();
    }

    public void setMode(int mode) {
        // Rejects values outside 0..2 before touching the field or the preferences, so a failed
        // call leaves both unchanged.
        if ((mode < 0) || (mode > 2))
            throw new IllegalArgumentException("Value of parameter must be 0..2");
        this.mode = mode;
        preferences.edit().putString("pref_acc_mode", String.valueOf(mode)).apply();
    }

    public void setShakeAction(int shakeAction) {
        if ((shakeAction < 0) || (shakeAction > 2))
            throw new IllegalArgumentException("Value of parameter must be 0..2");
        this.shakeAction = shakeAction;
        preferences.edit().putString("pref_acc_shake", String.valueOf(shakeAction)).apply();
    }

    public void setSleepAction(int sleepAction) {
        if ((sleepAction < 0) || (sleepAction > 2))
            throw new IllegalArgumentException("Value of parameter must be 0..2");
        this.sleepAction = sleepAction;
        preferences.edit().putString("pref_acc_sleep", String.valueOf(sleepAction)).apply();
    }

    public void setCheckScreenOn(boolean checkScreenOn) {
        this.checkScreenOn = checkScreenOn;
        preferences.edit().putBoolean("pref_acc_screen", checkScreenOn).apply();
    }

    /**
     * Writes every field in one editor and one apply; values that came in through loadPrefItems,
     * including any out-of-range code, are written back as they are.
     */
    public void saveParams() {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString("pref_acc_sense", String.valueOf(sense));
        edit.putString("pref_acc_time_sense", String.valueOf(senseTime));
        edit.putString("pref_acc_mode", String.valueOf(mode));
        edit.putString("pref_acc_shake", String.valueOf(shakeAction));
        edit.putString("pref_acc_sleep", String.valueOf(sleepAction));
        edit.putBoolean("pref_acc_screen", checkScreenOn);
        edit.apply();
    }

    public int getMode() {
        return mode;
    }

    public float getSense() {
        return sense;
    }

    public int getSenseTime() {
        return senseTime;
    }

    public int getShakeAction() {
        return shakeAction;
    }

    public int getSleepAction() {
        return sleepAction;
    }

    public boolean isCheckScreenOn() {
        return checkScreenOn;
    }
}
