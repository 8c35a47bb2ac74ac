package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 Класс, содержащий настройки режимов ЧС:
 проверка состояния и режимы СОС*/
public class EmergencyModes {

    /**Настройки проверки состояния*/
    @ResName("pref_item_checkstate")
    @Config(description = "Проверка состояния",
            fieldType = "menu",
            serializedName = "check_state")
    private final CheckState checkState;

    /**Настройки SOS-режима*/
    @ResName("pref_item_sos_title")
    @Config(description = "Режимы СОС",
            fieldType = "menu",
            serializedName = "sos_mode")
    @SerializedName("sos_mode")
    private final SosSettings sosSettings;

    @Expose
    private SharedPreferences preferences;

    @Expose
    private Context context;

    /**
     Конструктор класса настроек режимов ЧС.
     Предпочтения берутся из <b>PreferenceManager</b>
     @param context контекст*/
    public EmergencyModes(Context context) {
        this(context, null);
    }

    /**
     Конструктор класса настроек режимов ЧС.
     Предпочтения берутся из аргумента <b>preferences</b>.
     Если <b>null</b>, то берутся из <b>PreferenceManager</b>.
     @param preferences набор настроек
     @param context контекст*/
    public EmergencyModes(Context context, SharedPreferences preferences) {
        // Same fallback as in EcoMode. The resolved instance, not the possibly-null argument, is
        // passed to both sub-settings so that all three share one preference set.
        this.preferences = preferences == null ?
                PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        this.context = context;

        // The sub-settings are built after this.preferences is assigned, because the sub-settings
        // receive this field.
        checkState = new CheckState(context, this.preferences);
        sosSettings = new SosSettings(context, this.preferences);
    }

    /**
     Получение параметров подклассов в виде JSON-объектов
     @param context контекст
     @param templateShow флаг, указывающий на то, нужно ли отображать
     все поля в шаблоне независимо от отметок на экспорт
     @return JSON-объекты по сериализованным именам подклассов
     @throws JSONException при ошибках работы с JSON
     */
    public HashMap<String, JSONObject> getSubClassParams(Context context, boolean templateShow)
            throws JSONException
    {
        // The keys are the serialized names "check_state" and "sos_mode". A key is left out when
        // its branch yields no fields, or, outside template mode, when that branch is not checked
        // in the export items.
        HashMap<String, JSONObject> map = new HashMap<>();
        RttConfig config = App_Application.getInstance().getRttConfig();

        JSONObject jsonObj = new JSONObject();
        HashMap<String, ?> hmap;

        // In template mode, every field's description and the branch's menu params are emitted
        // regardless of export marks. Otherwise, only the values selected in the export items
        // under "check_state" are included.
        if(templateShow) {
            // "checkState" and "sosSettings" are the Java field names of this class, not their
            // serialized names.
            jsonObj.put("params", RttConfig.getMenuParams(context, this, "checkState"));

            hmap = RttConfig.getFieldsDesc(context, checkState);

            for (HashMap.Entry<String, ?> entry : hmap.entrySet())
                jsonObj.put(entry.getKey(), entry.getValue());
        }
        else {
            hmap = RttConfig.getFieldsValues(checkState,
                    config.getExportItems(), "check_state");

            for (HashMap.Entry<String, ?> entry : hmap.entrySet())
                jsonObj.put(entry.getKey(), entry.getValue());
        }

        // The hmap.size() check drops an empty branch even in template mode, where a non-empty
        // "params" entry may already have been put into jsonObj.
        if((templateShow || RttConfig.isChecked(config.getExportItems(),
                "check_state")) && hmap.size() != 0
        )
            map.put("check_state", jsonObj);

        // A fresh object is needed here because the previous one may already be stored in the map
        // under "check_state".
        jsonObj = new JSONObject();

        if(templateShow) {
            jsonObj.put("params", RttConfig.getMenuParams(context, this, "sosSettings"));

            hmap = RttConfig.getFieldsDesc(context, sosSettings);

            for (HashMap.Entry<String, ?> entry : hmap.entrySet())
                jsonObj.put(entry.getKey(), entry.getValue());
        }
        else {
            hmap = RttConfig.getFieldsValues(sosSettings, config.getExportItems(),
                    "sos_mode");

            for (HashMap.Entry<String, ?> entry : hmap.entrySet())
                jsonObj.put(entry.getKey(), entry.getValue());
        }

        // Same rule as for "check_state": templates ignore export marks, and empty branches are
        // skipped.
        if((templateShow || RttConfig.isChecked(config.getExportItems(), "sos_mode"))
                && hmap.size() != 0)
            map.put("sos_mode", jsonObj);

        return map;
    }


    /**
     Получение настроек проверки состояния
     @return объект класса CheckState*/
    public CheckState getCheckState() {
        return checkState;
    }


    /**
     Получение настроек SOS
     @return объект класса SosSettings*/
    public SosSettings getSosSettings() {
        return sosSettings;
    }
}
