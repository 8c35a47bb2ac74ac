package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

/**
 Класс, содержащий настройки экономичного режима */
public class EcoMode {

    @Expose
    private SharedPreferences preferences;

    @Expose
    private Context context;

    /**
     Тип источника сбора координат
     0 - GPS; 1 - GPS + LBS */
    @ResName("pref_item_sbor_type")
    @Config(prefName = "econom_sbor_type",
            defaultValue = "1",
            fieldType = "int",
            description = "Источники сбора координат (провайдеры) для экономичного режима. "
                    + "0 - GPS; 1- GPS + LBS",
            serializedName = "sbor_type")
    private int providerType;

    /**
     Время сбора координат в эконочном режиме, с*/
    @ResName("pref_item_update_time")
    @Config(prefName = "send_interval_econom",
            defaultValue = "310",
            fieldType = "int",
            description = "Время сбора координат для экономичного режима. "
                    + "Значение хранится в секундах",
            serializedName = "sbor_time")
    private int sendIntervalTime;


    /**
     Время ожидания сигнала при запуске сервиса в экономичном режиме, с*/
    @ResName("pref_item_wait_time")
    @Config(prefName = "wait_interval_econom",
            defaultValue = "180",
            fieldType = "int",
            description = "Время ожидания сигнала при запуске сервиса в экономичном режиме. "
                    + "Значение хранится в секундах",
            serializedName = "wait_time")
    private int waitSignalTime;


    /**
     Точность определения координат. 1 - по умолчанию */
    @ResName("pref_item_accuracy_econom")
    @Config(prefName = "accuracy_econom",
            defaultValue = "1",
            fieldType = "int",
            description = "Точность определения координат для записи верного значения.",
            serializedName = "accuracy")
    private int accuracy;


    /**
     Конструктор класса настроек экономичного режима.
     Предпочтения берутся из <b>PreferenceManager</b>
     @param context контекст */
    public EcoMode(Context context) {
        this(context, null);
    }


    /**
     Конструктор класса настроек экономичного режима.
     Предпочтения берутся из аргумента <b>preferences</b>.
     Если <b>null</b>, то берутся из <b>PreferenceManager</b>.
     @param preferences набор настроек
     @param context контекст */
    public EcoMode(Context context, SharedPreferences preferences) {
        // A null preferences argument falls back to the context's default shared preferences, so
        // context must be non-null in that case. The resolved instance is the one every setter,
        // load and save uses.
        this.preferences = preferences == null ?
                PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        this.context = context;

        // Loading happens in the constructor, so the getters return stored values (or defaults)
        // right after construction, with no extra call.
        this.loadPrefItems();
    }


    /**
     Устаналивает тип источника сбора координат.
     @param providerType 0 - GPS; 1 - GPS + LBS
     @throws IllegalArgumentException если тип источника координат не 0 или 1 */
    public void setProviderType(int providerType) {
        this.providerType = providerType;

        if(providerType != 0 && providerType != 1)
            throw new IllegalArgumentException("Value of parameter must be 0 or 1");

        // apply() writes asynchronously. The string form must stay consistent with loadPrefItems,
        // which parses it back with Integer.parseInt.
        preferences.edit().putString("econom_sbor_type", String.valueOf(providerType)).apply();
    }


    /**
     Устанавливает время сбора координат в экономичном режиме, с
     @param sendIntervalTime время, с
     @throws IllegalArgumentException если <b>sendIntervalTime</b> <= 0 */
    public void setSendIntervalTime(int sendIntervalTime) {
        this.sendIntervalTime = sendIntervalTime;

        if(sendIntervalTime <= 0)
            throw new IllegalArgumentException("Value of parameter must be more than 0");

        preferences.edit().putString("send_interval_econom", String.valueOf(sendIntervalTime)).apply();
    }


    /**
     Устанавливает время ожидания сигнала при запуске сервиса в экономичном режиме, с.
     @param waitSignalTime время, с
     @throws IllegalArgumentException если <b>waitSignalTime</b> <= 0 */
    public void setWaitSignalTime(int waitSignalTime) {
        this.waitSignalTime = waitSignalTime;

        if(waitSignalTime <= 0)
            throw new IllegalArgumentException("Value of parameter must be more than 0");

        preferences.edit().putString("wait_interval_econom", String.valueOf(waitSignalTime)).apply();
    }


    /**
     Устанавливает точность определения координат
     @param accuracy точность
     @throws IllegalArgumentException если <b>accuracy</b> <= 0 */
    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;

        if(accuracy <= 0)
            throw new IllegalArgumentException("Value of parameter must be more than 0");

        preferences.edit().putString("accuracy_econom", String.valueOf(accuracy)).apply();
    }


    /**
     Загрузка настроек из набора предпочтений*/
    public void loadPrefItems() {
        // Values are stored as strings (every setter and saveParams use putString), so they are
        // read as strings and parsed. A missing, empty or non-numeric value falls back to the same
        // defaults as the @Config annotations: 1, 310, 180 and 1. The range is not checked here,
        // so a stored 0 or negative number is loaded as is.
        String tmpStr = preferences.getString("econom_sbor_type", "");

        if(!tmpStr.isEmpty()) {
            try {
                providerType = Integer.parseInt(tmpStr);
            } catch (NumberFormatException e) {
                providerType = 1;
            }
        }
        else {
            providerType = 1;
        }

        tmpStr = preferences.getString("send_interval_econom", "");

        if(!tmpStr.isEmpty()) {
            try {
                sendIntervalTime = Integer.parseInt(tmpStr);
            } catch (NumberFormatException e) {
                sendIntervalTime = 310;
            }
        }
        else {
            sendIntervalTime = 310;
        }

        tmpStr = preferences.getString("wait_interval_econom", "");

        if(!tmpStr.isEmpty()) {
            try {
                waitSignalTime = Integer.parseInt(tmpStr);
            } catch (NumberFormatException e) {
                waitSignalTime = 180;
            }
        }
        else {
            waitSignalTime = 180;
        }

        tmpStr = preferences.getString("accuracy_econom", "");

        if(!tmpStr.isEmpty()) {
            try {
                accuracy = Integer.parseInt(tmpStr);
            } catch (NumberFormatException e) {
                accuracy = 1;
            }
        }
        else {
            accuracy = 1;
        }
    }


    /**
     Сохранение текущих настроек в набор предпочтений */
    public void saveParams() {
        // All four values go out through one editor and a single apply(), so they are committed
        // together. Unlike the setters, this step validates nothing.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("econom_sbor_type", String.valueOf(providerType));
        editor.putString("send_interval_econom", String.valueOf(sendIntervalTime));
        editor.putString("wait_interval_econom", String.valueOf(waitSignalTime));
        editor.putString("accuracy_econom", String.valueOf(accuracy));
        editor.apply();
    }


    /**
     Получение значения точности определения координат <b>accuracy</b>
     @return accuracy*/
    public int getAccuracy() {
        // Returns the in-memory value. It changes only through the setters or loadPrefItems, not
        // when the preferences are edited elsewhere.
        return accuracy;
    }


    /**
     Получение значения типа провайдера <b>providerType</b>
     @return providerType */
    public int getProviderType() {
        return providerType;
    }


    /**
     Получение значения времени сбора координат <b>sendIntervalTime</b>
     @return sendIntervalTime */
    public int getSendIntervalTime() {
        return sendIntervalTime;
    }


    /**
     Получение значения времени ожидания сигнала <b>waitSignalTime</b>
     @return waitSignalTime*/
    public int getWaitSignalTime() {
        return waitSignalTime;
    }
}
