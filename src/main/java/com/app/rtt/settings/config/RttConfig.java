/*
 * Holds the app's whole configuration as ten settings groups, all built over one shared
 * SharedPreferences, plus the stored service start type, and moves it to and from JSON. Export has
 * two modes. In template mode each group is described from its @Config and @ResName annotations,
 * with titles in four locales. In values mode the current field values are written, filtered by
 * the exportItems list. parseConfigToJson then writes either result to a file. Import runs the
 * other way: setFieldsValues walks the nested JSON into preferences, reload re-reads every group
 * from them, and checkServicesOnImportComplete starts or stops services to match. The exportItems
 * list is shared by both directions and must be set through setExportItems before an import writes
 * anything.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.StartJobService;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.app.rtt.settings.extrimchannels.Channel;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс параметров приложения
 */
public class RttConfig {
    /**
     * Written as the top-level "version" key of every exported object; setFieldsValues skips that
     * key when it reads a file back.
     */
    private final int VERSION = 1;

    /**
     * Контекст
     */
    @Expose
    private Context context;

    /**
     * Настройки приложения
     */
    @Expose
    private SharedPreferences preferences;

    /**
     * Настройки сервера мониторинга
     */
    @Config(
            fieldType = "menu",
            description = "Настройки сервера мониторинга",
            serializedName = "monitoring_server"
    )
    @ResName(
            value = "server_title"
    )
    private final ServerMonitoring serverMonitoring;

    /**
     * Основные режимы
     */
    @Config(
            fieldType = "menu",
            description = "Основные режимы",
            serializedName = "base_modes"
    )
    @ResName(
            value = "nav_rec_main"
    )
    private final MainModes mainModes;

    /**
     * Дополнительные режимы
     */
    @Config(
            fieldType = "menu",
            description = "Дополнительные режимы",
            serializedName = "additional_modes"
    )
    @ResName(
            value = "nav_rec_ext"
    )
    private final ExtendedModes extendedModes;

    /***
     * Режимы чрезвычайной ситуации
     */
    @Config(
            fieldType = "menu",
            description = "Экстренные режимы",
            serializedName = "emergency_modes"
    )
    @ResName(
            value = "nav_rec_sos"
    )
    private final EmergencyModes emergencyModes;

    /**
     * GeneralSettings - Основные настройки
     */
    @Config(
            fieldType = "menu",
            description = "Основные настройки",
            serializedName = "general_settings"
    )
    @ResName(
            value = "nav_app_main"
    )
    private final GeneralSettings generalSettings;

    /**
     * Настройки стабильности
     */
    @Config(
            fieldType = "menu",
            description = "Стабильность и производительность",
            serializedName = "stable_settings"
    )
    @ResName(
            value = "nav_app_stable"
    )
    private final StableSettings stableSettings;

    /**
     * Настройки внешнего вида
     */
    @Config(
            fieldType = "menu",
            description = "Внешний вид",
            serializedName = "screens"
    )
    @ResName(
            value = "nav_app_view"
    )
    private final Screens screens;

    /**
     * Настройки удаленного управления
     */
    @Config(
            fieldType = "menu",
            description = "Удаленное управление",
            serializedName = "remote"
    )
    @ResName(
            value = "nav_app_remote"
    )
    private final RemoteSettings remoteSettings;

    /**
     * Настройки обновления ПО
     */
    @Config(
            fieldType = "menu",
            description = "Обновление ПО",
            serializedName = "update_po"
    )
    @ResName(
            value = "nav_info_update"
    )
    private final UpdateSettings updateSettings;


    /**
     * Настройки карты
     */
    @Config(
            fieldType = "menu",
            description = "Настройки карты",
            serializedName = "map_settings"
    )
    @ResName(
            value = "map_settings_button"
    )
    private final MapSettings mapSettings;

    /**
     * Запущен ли сервис
     */
    @Config(
            fieldType = "menu",
            description =
                    "Запущен ли сервис: " +
                    "TYPE_EMPTY = 0 - ни один из видов не включен; " +
                    "TYPE_ALLTIME_TRACKER = 4 - постоянный режим; " +
                    "TYPE_ONETIME_TRACKER = 2 - экономичный режим; " +
                    "TYPE_ONETIME_REQUEST = 1 - одиночный запрос на получение координат",
            prefName = "Service_start_type",
            serializedName = "start_type",
            defaultValue = "0",
            exported = false
    )
    @ResName(
            value = "mode_tracker_text"
    )
    private int startServiceType;

    /**
     * Массив элементов, исключенных из экспорта импорта в локальный файл. Если пустой, то выгружаем все
     */
    @Config(
            fieldType = "ArrayList",
            description = "Массив элементов, исключенных из экспорта импорта в локальный файл. Если пустой, то выгружаем все",
            exported = false
    )
    private ArrayList<ExportItem> exportItems;


    /**
     * Конструктор
     *
     * @param context     - контекст
     * @param preferences - настройки приложения
     */
    public RttConfig(Context context, SharedPreferences preferences) {
        // Used only to log how long it takes to build all ten groups, since each one reads its own
        // preference keys on construction.
        long startTime = System.currentTimeMillis();

        this.context = context;
        // A null preferences argument falls back to the default shared preferences of the context,
        // so every group below reads and writes the same store.
        this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;

        // Every group receives this.preferences and not the raw argument, so all of them share the
        // store chosen above; the fields are final, so a group object lives as long as this
        // RttConfig.
        this.serverMonitoring = new ServerMonitoring(context, this.preferences);
        this.mainModes = new MainModes(context, this.preferences);
        this.extendedModes = new ExtendedModes(context, this.preferences);
        this.emergencyModes = new EmergencyModes(context, this.preferences);
        this.generalSettings = new GeneralSettings(context, this.preferences);
        this.stableSettings = new StableSettings(context, this.preferences);
        this.screens = new Screens(context, this.preferences);
        this.remoteSettings = new RemoteSettings(context, this.preferences);
        this.updateSettings = new UpdateSettings(context, this.preferences);
        this.mapSettings = new MapSettings(context, this.preferences);

        // Uses the same key and default (0) as reload and saveAllParams; the annotation
        // description above lists the codes 0, 1, 2 and 4 that checkServicesOnImportComplete
        // switches on.
        this.startServiceType = this.preferences.getInt("Service_start_type", 0);
        Logger.d(RttConfig.class.getSimpleName(), "Time of init rttconfig is " + (System.currentTimeMillis() - startTime) + " ms.", false);
    }

    /**
     * Passes null so the two-argument constructor picks the default shared preferences.
     */
    public RttConfig(Context context) {
        this(context, null);
    }

    /**
     * Получение инстанса класса
     *
     * @param context - контекст
     * @return - инстанс класса
     */
    public static RttConfig getInstance(Context context) {
        // Builds a new instance on each call rather than caching one, so every call re-reads all
        // groups; a change made through one instance is not seen by another until that one calls
        // reload.
        return new RttConfig(context);
    }

    /**
     * Получение инстанса класса с заданными настройками
     *
     * @param context     - контекст
     * @param preferences - настройки
     * @return - инстанс класса
     */
    public static RttConfig getInstance(Context context, SharedPreferences preferences) {
        // Like the one-argument form, but the caller's preferences (or the default, if null) back
        // every group.
        return new RttConfig(context, preferences);
    }

    /**
     * Парсинг и сохранение параметров в файл
     *
     * @param showTemplate - показать шаблон
     */
    public void parseConfigToJson(boolean showTemplate)
            throws JSONException {
        // A null file name makes the two-argument form write "default_settings.conf" inside the
        // app folder.
        parseConfigToJson(showTemplate, null);
    }

    /**
     * Парсинг и сохранение параметров в файл
     *
     * @param showTemplate - показать шаблон
     * @param fileName     - имя файла для сохранения
     */
    public void parseConfigToJson(boolean showTemplate, String fileName)
            throws JSONException {
        // showTemplate picks between annotation descriptions (true) and current values filtered by
        // exportItems (false).
        JSONObject json = getConfigToJsonTemplate(showTemplate);

        // Nothing is written when the app folder setting is empty, even if the caller passed an
        // explicit fileName.
        String folder = getGeneralSettings().getAppFolder();

        if (!folder.isEmpty()) {
            FileOutputStream outputStream;

            // Example: with app folder "F" and no file name, the target becomes "F" + separator +
            // "default_settings.conf"; an explicit fileName is used as given and is not joined to
            // the folder.
            fileName = fileName == null ? folder + File.separator + "default_settings.conf" : fileName;

            outputStream = Commons.GetFile(fileName, true);
            // toString(1) indents each nesting level by one space, so the saved file stays
            // readable while every value is kept.
            Commons.WriteToFile(outputStream, json.toString(1));
            Commons.CloseFile(outputStream);
        }
    }


    /**
     * Проверка, является ли группа включенной в сохраняемые настройки
     *
     * @param exportItems - массив исключенных элементов
     * @param itemName    - название проверяемого элемента
     * @return - true - элемент включен в сохраняемые элементы, иначе - false
     */
    public static boolean isChecked(ArrayList<ExportItem> exportItems, String itemName) {
        // Passes an empty parent, so any export item with this name, in any group, can exclude it.
        return isChecked(exportItems, itemName, "");
    }

    /**
     * Проверка, включен ли элемент в сохраняемые элементы конфигурации
     *
     * @param exportItems - массив исключенных элементов
     * @param itemName    - название проверяемого элемента
     * @param parentName  - название класса-родителя
     * @return - true - элемент включен в сохраняемые элементы, иначе - false
     */
    public static boolean isChecked(ArrayList<ExportItem> exportItems, String itemName, String parentName) {

        // Returns true (included) when the list is null or itemName is empty; an item is excluded
        // only if a matching entry has checked state 0, and a match in any other state does not
        // count. Example: with the list [{name "password", parent "authorization", state 0}], the
        // call ("password", "general_settings") gives true, ("password", "authorization") gives
        // false, and ("password", "") also gives false, because an empty or null parent matches by
        // name alone.
        if (exportItems != null && !itemName.isEmpty()) {
            for (ExportItem expItem : exportItems) {

                if (parentName != null && !parentName.isEmpty()) {
                    if (expItem.getName().equals(itemName) && expItem.getParent().equals(parentName)) {
                        if (expItem.getCheckedState() == 0) {
                            return false;
                        }
                    }
                } else {
                    if (expItem.getName().equals(itemName)) {
                        if (expItem.getCheckedState() == 0) {
                            return false;
                        }
                    }
                }
            }
        }

        // Reached when no entry matched with state 0, including the case of an empty list, so
        // unknown names count as exported.
        return true;
    }

    /**
     * Парсер свойств для сохранения в json-файл в локальную директорию
     *
     * @return json-объект всех параметров
     */
    public JSONObject getConfigToJsonTemplate(boolean isTemplate) throws JSONException {
        // п.1 Парсинг параметров сервера мониторинга
        HashMap<String, ?> map;
        // Reused for the field map of each group, typed with a wildcard so it can hold either
        // annotation descriptions or raw values.
        HashMap<String, ?> values;
        HashMap<String, JSONObject> fields;
        JSONObject json;
        JSONObject param;
        JSONObject result;

        // The root object gets one key per group, under the serialized names from the RttConfig
        // field annotations, plus "version".
        json = new JSONObject();

        // Версия файла настроечной конфигурации
        json.put("version", VERSION);

        // Each group gets a fresh param object, so keys from one group never leak into the next.
        param = new JSONObject();

        // Template mode: the group's own field descriptors come from getFieldsDesc, and the
        // group's menu entry comes from the annotation on the matching RttConfig field, found by
        // its Java name.
        if (isTemplate) {
            fields = RttConfig.getFieldsDesc(context, getServerMonitoring());
            // getMenuParams returns null when no exported menu field has this name, and in that
            // case the "params" key is left out.
            result = RttConfig.getMenuParams(context, this, "serverMonitoring");

            if (result != null) {
                param.put("params", result);
            }

            for (Map.Entry<String, JSONObject> item : fields.entrySet()) {
                param.put(item.getKey(), item.getValue());
            }

            json.put("monitoring_server", param);
        } else {
            // In values mode the group is written only if exportItems does not exclude
            // "monitoring_server"; getFieldsValues then filters each field again, using that name
            // as the parent.
            if (isChecked(exportItems, "monitoring_server")) {

                map = RttConfig.getFieldsValues(getServerMonitoring(), getExportItems(), "monitoring_server");

                for (Map.Entry item : map.entrySet()) {
                    param.put((String) item.getKey(), item.getValue());
                }

                json.put("monitoring_server", param);
            }
        }

        // п.2 Парсинг основных режимов
        param = new JSONObject();

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "mainModes");

            if (result != null) {
                param.put("params", result);
            }
        }

        // Sub-group parameters are merged in both modes before the inclusion check, so they are
        // built even when the group ends up excluded; field values put later under the same key
        // replace them, because JSONObject.put overwrites.
        map = getMainModes().getSubClassParams(context, isTemplate);
        for (Map.Entry item : map.entrySet()) {
            param.put((String) item.getKey(), item.getValue());
        }

        if (isTemplate) {
            fields = RttConfig.getFieldsDesc(context, mainModes);

            for (Map.Entry<String, JSONObject> item : fields.entrySet()) {
                param.put(item.getKey(), item.getValue());
            }

            // Template output always includes base_modes; values output includes it only when the
            // group is checked.
            json.put("base_modes", param);
        } else {
            if (isChecked(exportItems, "base_modes")) {

                map = RttConfig.getFieldsValues(getMainModes(), getExportItems(), "base_modes");

                for (Map.Entry item : map.entrySet()) {
                    param.put((String) item.getKey(), item.getValue());
                }

                json.put("base_modes", param);
            }
        }

        // п.3 Парсинг дополнительных режимов
        param = new JSONObject();

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "extendedModes");

            if (result != null) {
                param.put("params", result);
            }

        }

        // Extended modes contribute only their sub-group parameters; no own field values are read
        // for this group in either mode.
        if (isTemplate || isChecked(exportItems, "additional_modes")) {

            map = getExtendedModes().getSubClassParams(context, isTemplate);

            for (Map.Entry item : map.entrySet()) {
                param.put((String) item.getKey(), item.getValue());
            }

            json.put("additional_modes", param);
        }

        // п.4 Экстренные режимы
        param = new JSONObject();

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "emergencyModes");

            if (result != null) {
                param.put("params", result);
            }

        }

        if (isTemplate || isChecked(exportItems, "emergency_modes")) {

            // This group's sub-group map is already typed with JSONObject values, so it goes into
            // the same fields variable that the descriptor maps use.
            fields = getEmergencyModes().getSubClassParams(context, isTemplate);

            for (Map.Entry<String, JSONObject> item : fields.entrySet()) {
                param.put(item.getKey(), item.getValue());
            }

            json.put("emergency_modes", param);
        }

        // п.5 Основные настройки
        map = getGeneralSettings().getSubClassParams(context, isTemplate);

        if (isTemplate) {
            values = RttConfig.getFieldsDesc(context, generalSettings);
        } else {

            // The parent name "general_settings" is also what setFieldsValues uses when it matches
            // this group's leaves on import, so one ExportItem list can drive both directions.
            values = RttConfig.getFieldsValues(getGeneralSettings(), getExportItems(), "general_settings");
        }

        param = new JSONObject();

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "generalSettings");

            if (result != null) {
                param.put("params", result);
            }

        }

        for (Map.Entry item : map.entrySet()) {
            param.put((String) item.getKey(), item.getValue());
        }

        // Field entries are put after the sub-group entries, so they win when the same key appears
        // in both.
        for (Map.Entry<String, ?> item : values.entrySet()) {

            param.put(item.getKey(), item.getValue());
        }

        // When the group is excluded, everything built above for it is simply dropped.
        if (isTemplate || isChecked(exportItems, "general_settings")) {
            json.put("general_settings", param);
        }

//		6. Стабильность и производительность
        map = getStableSettings().getSubClassParams(context, isTemplate);
        param = new JSONObject();

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "stableSettings");

            if (result != null) {
                param.put("params", result);
            }

        }

        for (Map.Entry item : map.entrySet()) {
            param.put((String) item.getKey(), item.getValue());
        }

        if (isTemplate) {
            fields = getFieldsDesc(context, getStableSettings());

            for (Map.Entry<String, JSONObject> item : fields.entrySet()) {
                param.put(item.getKey(), item.getValue());
            }

            json.put("stable_settings", param);
        } else {
            // Values for stable settings are fetched only here, after the group-level check, so an
            // excluded group costs no reflection pass.
            if (isChecked(exportItems, "stable_settings")) {

                map = RttConfig.getFieldsValues(getStableSettings(), getExportItems(), "stable_settings");

                for (Map.Entry item : map.entrySet()) {
                    param.put((String) item.getKey(), item.getValue());
                }

                json.put("stable_settings", param);
            }
        }

//		7. Внешний вид
        param = new JSONObject();

        if (isTemplate) {
            values = RttConfig.getFieldsDesc(context, getScreens());
        } else {

            // Screens have no sub-groups; the whole group is made only of its annotated fields.
            values = RttConfig.getFieldsValues(getScreens(), getExportItems(), "screens");
        }

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "screens");

            if (result != null) {
                param.put("params", result);
            }

        }

        for (Map.Entry<String, ?> item : values.entrySet()) {

            param.put(item.getKey(), item.getValue());
        }

        // Unlike the other groups, screens also need at least one field entry. If every field is
        // excluded, or there are no exportable fields, the "screens" key is left out even when the
        // group itself is checked.
        if ((isTemplate || isChecked(exportItems, "screens")) && (values.size() != 0)) {
            json.put("screens", param);
        }

//		8 Удаленное управление
        map = getRemoteSettings().getSubClassParams(context, isTemplate);

        if (isTemplate) {
            values = getFieldsDesc(context, getRemoteSettings());
        } else {
            // The parent name passed here, and the group check below, both use "remote_settings".
            // This string is also the output key, so ExportItem entries for this group must carry
            // that parent name.
            values = RttConfig.getFieldsValues(getRemoteSettings(), getExportItems(), "remote_settings");
        }

        param = new JSONObject();

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "remoteSettings");

            if (result != null) {
                param.put("params", result);
            }

        }

        for (Map.Entry item : map.entrySet()) {
            param.put((String) item.getKey(), item.getValue());
        }

        for (Map.Entry<String, ?> item : values.entrySet()) {

            param.put(item.getKey(), item.getValue());
        }

        if (isTemplate || isChecked(exportItems, "remote_settings")) {
            json.put("remote_settings", param);
        }

//		9. Обновление ПО
        param = new JSONObject();

        if (isTemplate) {
            values = getFieldsDesc(context, getUpdateSettings());
        } else {
            // The update group is keyed and filtered under "update_po", matching the serialized
            // name on its RttConfig field.
            values = RttConfig.getFieldsValues(getUpdateSettings(), getExportItems(), "update_po");
        }

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "updateSettings");

            if (result != null) {
                param.put("params", result);
            }

        }

        for (Map.Entry<String, ?> item : values.entrySet()) {
            param.put(item.getKey(), item.getValue());
        }

        if (isTemplate || (isChecked(exportItems, "update_po"))) {
            json.put("update_po", param);
        }

//		10. Настройки карты
        param = new JSONObject();

        if (isTemplate) {
            values = getFieldsDesc(context, getMapSettings());
        } else {
            // Map settings have no sub-groups, so only annotated field values (or descriptors) are
            // written.
            values = RttConfig.getFieldsValues(getMapSettings(), getExportItems(), "map_settings");
        }

        if (isTemplate) {
            result = RttConfig.getMenuParams(context, this, "mapSettings");

            if (result != null) {
                param.put("params", result);
            }

        }

        for (Map.Entry item : values.entrySet()) {
            param.put((String) item.getKey(), item.getValue());
        }

        if (isTemplate || (isChecked(exportItems, "map_settings"))) {
            json.put("map_settings", param);
        }

        // Only the number of top-level entries is logged, not the configuration values.
        Logger.w("parseConfigToJson", "Config entries: " + json.length(), false);
        // The returned object is the same one parseConfigToJson serializes; callers may also send
        // it elsewhere without writing a file.
        return json;
    }

    /**
     * Получение строкового ресурса по его имени в заданной локали
     *
     * @param context      - контекст
     * @param name         - имя строкового ресурса
     * @param deviceLocale - локаль
     * @return - значение строки или пустая строка, если ресурс не найден
     */
    public static String getStringResourceByName(Context context, String name, Locale deviceLocale) {
        // Stays empty when the lookup fails. getIdentifier returns 0 for an unknown name,
        // getString(0) then throws, and the catch below keeps the empty result.
        String result = "";
        // A context pinned to the requested locale lets one method fetch, for example, Russian
        // text while the device runs in English.
        Context localizedContext = getLocalizedResources(context, deviceLocale);
        String packageName = localizedContext.getPackageName();

        try {
            Resources resources = localizedContext.getResources();
            // The lookup is by resource name in the app's own package, so the names given in
            // @ResName must match string resources of that package.
            int resId = resources.getIdentifier(name, "string", packageName);
            result = localizedContext.getString(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Записать локаль в контекст
     *
     * @param context       - исходный контекст
     * @param desiredLocale - требуемая локаль
     * @return - контекст с заданной локалью
     */
    private static Context getLocalizedResources(Context context, Locale desiredLocale) {
        // createConfigurationContext returns a new context whose resources resolve against this
        // configuration, and that context is what the caller uses for its lookups.
        Configuration conf = context.getResources().getConfiguration();
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);

        return localizedContext;
    }

    /**
     * Перечитать все параметры
     */
    public void reload() {
        // Each group re-reads its values from preferences or its own storage. importSettings calls
        // this after the editor commit so that the in-memory objects match what was just written.
        getServerMonitoring().loadParams();
        getMainModes().loadPrefItems(preferences);
        getExtendedModes().getSchedule().loadSchedules(null);
        getExtendedModes().getCharge().loadPrefItems();
        getExtendedModes().getAccelerometer().loadPrefItems();
        getExtendedModes().getWiFi().loadWiFiActions();
        getExtendedModes().getSendEvents().loadPrefItems();
        getEmergencyModes().getCheckState().loadPrefItems();
        getEmergencyModes().getSosSettings().loadPrefItems();
        getGeneralSettings().loadPrefItems();
        getStableSettings().loadPrefItems();
        getScreens().loadPrefItems();
        getRemoteSettings().loadPrefItems();
        getUpdateSettings().loadPrefItems();
        getMapSettings().loadPrefItems();
        // Re-read with the same key and default as the constructor, so a start type set by an
        // import takes effect here.
        this.startServiceType = preferences.getInt("Service_start_type", 0);
    }

    /**
     * Сохранение всех параметров
     */
    public void saveAllParams() {
        // Each group writes its in-memory values back to its storage. Callers change values
        // through the getters first and then call this once.
        getMainModes().saveParams();
        getExtendedModes().getSchedule().saveParams();
        getExtendedModes().getCharge().saveParams();
        getExtendedModes().getAccelerometer().saveParams();
        getExtendedModes().getWiFi().saveParams();
        getExtendedModes().getSendEvents().saveParams();
        getEmergencyModes().getCheckState().saveParams();
        getEmergencyModes().getSosSettings().saveParams();
        getGeneralSettings().saveParams();
        getStableSettings().saveParams();
        getScreens().saveParams();
        getRemoteSettings().saveParams();
        getUpdateSettings().saveParams();
        getMapSettings().saveParams();

        // apply() writes asynchronously, unlike the commit() at the end of setFieldsValues, so a
        // read right after this may still see the old value in storage.
        preferences.edit().putInt("Service_start_type", this.startServiceType).apply();
    }

    /**
     * Парсинг аннотаций в JSON
     *
     * @param object - объект, в котором мы парсим аннотации
     * @return - хэш-мап с параметрами аннотации
     */
    public static HashMap<String, JSONObject> getFieldsDesc(Context context, Object object)
            throws JSONException {
        // Only fields declared on the runtime class are read, not inherited ones. A field is
        // described only when it is not @Deprecated, carries @Config, is exported and is not a
        // menu; menus are described by getMenuParams instead.
        Class<?> clazz = object.getClass();
        Field[] fields;
        HashMap<String, JSONObject> result = new HashMap<>();

        fields = clazz.getDeclaredFields();

        if (fields != null) {
            for (Field field : fields) {
                // Пропускаем поля с аннотацией @Deprecated
                if (!field.isAnnotationPresent(Deprecated.class)) {
                    // Проверяем, что бы аннотация была указана для поля
                    if (field.isAnnotationPresent(Config.class)) {
                        // Получаем аннотацию Config поля
                        Config annotation = field.getAnnotation(Config.class);

                        // проверяем, что аннотация присутствует в поле
                        if (annotation != null) {
                            // Если поле отмечено в аннотации как неэкспортируемое,
                            // то пропускаем его
                            if (!annotation.exported()) {
                                continue;
                            }

                            // Если поле является меню, то скипаем его
                            if (annotation.fieldType().equals("menu")) {
                                continue;
                            }

                            // One descriptor object per field, keyed in the result by its
                            // serialized name; two fields with the same serialized name leave only
                            // the one processed last.
                            JSONObject parameters = new JSONObject();
                            HashMap<String, String> titleParam = new HashMap<>(),
                                    summaryParam = new HashMap<>();

                            Logger.v(clazz.getName(),
                                    "Field name: " + field.getName() + "\n" +
                                    "Field class: " + field.getClass().getName() + "\n" +
                                    "Field type: " + annotation.fieldType() + "\n" +
                                    "Default value: " + annotation.defaultValue() + "\n" +
                                    "Serialized name: " + annotation.serializedName() + "\n" +
                                    "Description: " + annotation.description(), false);

                            // field type
                            parameters.put("field_type", annotation.fieldType().toString().toLowerCase());

                            // default value
                            if (!annotation.defaultValue().isEmpty()) {
                                parameters.put("default_value", annotation.defaultValue());
                            }

                            // pref name
                            if (!annotation.prefName().isEmpty()) {
                                parameters.put("pref_name", annotation.prefName());
                            }

                            // Описание поля
                            if (!annotation.description().isEmpty()) {
                                parameters.put("description", annotation.description());
                            }

                            // min value
                            if (!annotation.minValue().isEmpty()) {
                                parameters.put("min_value", annotation.minValue());
                            }

                            // max value
                            if (!annotation.maxValue().isEmpty()) {
                                parameters.put("max_value", annotation.maxValue());
                            }

                            // min and max lengths
                            if (annotation.minLength() != -1) {
                                parameters.put("min_length", annotation.minLength());
                            }

                            if (annotation.maxLength() != -1) {
                                parameters.put("max_length", annotation.maxLength());
                            }

                            // The title, and the summary when one is named, are resolved in four
                            // fixed locales: en, ru, es and et. Each lookup builds a localized
                            // context, so a field with both runs sixteen lookups counting the log
                            // line.
                            if (field.isAnnotationPresent(ResName.class)) {
                                ResName res = field.getAnnotation(ResName.class);

                                if (res != null && !res.value().isEmpty()) {
                                    Logger.w(clazz.getName(),
                                            "Field name: " + field.getName() + "\n" +
                                            "Field resource name: @string/" + res.value() + "\n" +
                                            "Value en: " + getStringResourceByName(context, res.value(), new Locale("en")) + "\n" +
                                            (res.summary().isEmpty() ? "\n" : "Summary en: " + getStringResourceByName(context, res.summary(), new Locale("en")) + "\n\n") +
                                            "Value ru: " + getStringResourceByName(context, res.value(), new Locale("ru")) + "\n" +
                                            (res.summary().isEmpty() ? "\n" : "Summary ru: " + getStringResourceByName(context, res.summary(), new Locale("ru")) + "\n\n") +
                                            "Value es: " + getStringResourceByName(context, res.value(), new Locale("es")) + "\n" +
                                            (res.summary().isEmpty() ? "\n" : "Summary es: " + getStringResourceByName(context, res.summary(), new Locale("es")) + "\n\n") +
                                            "Value et: " + getStringResourceByName(context, res.value(), new Locale("et")) + "\n" +
                                            (res.summary().isEmpty() ? "\n" : "Summary et: " + getStringResourceByName(context, res.summary(), new Locale("et"))),
                                            false
                                    );

                                    titleParam.put("en", getStringResourceByName(context, res.value(), new Locale("en")));
                                    titleParam.put("ru", getStringResourceByName(context, res.value(), new Locale("ru")));
                                    titleParam.put("es", getStringResourceByName(context, res.value(), new Locale("es")));
                                    titleParam.put("et", getStringResourceByName(context, res.value(), new Locale("et")));

                                    if (!res.summary().isEmpty()) {
                                        summaryParam.put("en", getStringResourceByName(context, res.summary(), new Locale("en")));
                                        summaryParam.put("ru", getStringResourceByName(context, res.summary(), new Locale("ru")));
                                        summaryParam.put("es", getStringResourceByName(context, res.summary(), new Locale("es")));
                                        summaryParam.put("et", getStringResourceByName(context, res.summary(), new Locale("et")));
                                    }
                                }

                            }

                            // The "title" object is left out when the field has no @ResName or its
                            // value is empty; a failed lookup still adds an empty string per
                            // locale.
                            if (titleParam.size() != 0) {
                                JSONObject paramTitle = new JSONObject();

                                for (Map.Entry item : titleParam.entrySet()) {
                                    paramTitle.put((String) item.getKey(), item.getValue());
                                }

                                parameters.put("title", paramTitle);
                            }

                            if (summaryParam.size() != 0) {
                                JSONObject param = new JSONObject();

                                for (Map.Entry item : summaryParam.entrySet()) {
                                    param.put((String) item.getKey(), item.getValue());
                                }

                                parameters.put("summary", param);
                            }

                            // List fields also get a "class" object that describes one element. It
                            // is built by calling this method on a throwaway instance of the
                            // element type, so nested annotations follow the same rules.
                            if (field.getName().equals("channels")) {
                                HashMap<String, JSONObject> objectMap;
                                JSONObject param;

                                objectMap = getFieldsDesc(context, new Channel(Channel.ChannelType.SMS));
                                param = new JSONObject();

                                for (Map.Entry<String, JSONObject> entry : objectMap.entrySet()) {
                                    param.put(entry.getKey(), entry.getValue());
                                }

                                parameters.put("class", param);
                            }

                            if (field.getName().equals("adaptiveModes")) {
                                HashMap<String, JSONObject> objectMap;
                                JSONObject param;

                                objectMap = getFieldsDesc(context, new AdaptiveMode());
                                param = new JSONObject();

                                for (Map.Entry<String, JSONObject> entry : objectMap.entrySet()) {
                                    param.put(entry.getKey(), entry.getValue());
                                }

                                parameters.put("class", param);
                            }

                            // Two different fields are named "items", so the serialized name
                            // decides whether the element type is Screen or a schedule item.
                            if (field.getName().equals("items") && annotation.serializedName().equals("screens_array")) {
                                HashMap<String, JSONObject> objectMap;
                                JSONObject param;

                                objectMap = getFieldsDesc(context, new Screen());
                                param = new JSONObject();

                                for (Map.Entry<String, JSONObject> entry : objectMap.entrySet()) {
                                    param.put(entry.getKey(), entry.getValue());
                                }

                                parameters.put("class", param);
                            }


                            if (field.getName().equals("wifiList")) {
                                HashMap<String, JSONObject> objectMap;
                                JSONObject param;

                                objectMap = getFieldsDesc(context, new Activity_WiFi.NetworkEvent("", "", 0, 0));
                                param = new JSONObject();

                                for (Map.Entry<String, JSONObject> entry : objectMap.entrySet()) {
                                    param.put(entry.getKey(), entry.getValue());
                                }

                                parameters.put("class", param);
                            }

                            if (field.getName().equals("items") && annotation.serializedName().equals("schedules")) {
                                HashMap<String, JSONObject> objectMap;
                                JSONObject param;
                                // A placeholder item exists only so that its class can be
                                // reflected; the constructor values are never exported.
                                Schedule.ScheduleItem scheduleItem = new Schedule.ScheduleItem(0, "", "", 0, 0);

                                objectMap = getFieldsDesc(context, scheduleItem);
                                param = new JSONObject();

                                for (Map.Entry<String, JSONObject> entry : objectMap.entrySet()) {
                                    param.put(entry.getKey(), entry.getValue());
                                }

                                parameters.put("class", param);

                            }
                            // Only fields that passed every filter above reach this point, so the
                            // result holds exactly the describable, exported, non-menu fields.
                            result.put(annotation.serializedName(), parameters);
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Получение параметров и их значений из экземпляра класса
     *
     * @param object - объект, в котором мы парсим аннотации
     * @return - хэш-мап с параметрами и значениями
     */
    public static HashMap<String, ?> getFieldsValues(Object object, ArrayList<ExportItem> exportItems, String parentName)
            throws JSONException {
        // Values are gathered into a LinkedHashMap, so the output keeps the order in which
        // getDeclaredFields returned the fields.
        Class<?> clazz = object.getClass();
        Field[] fields;
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();

        fields = clazz.getDeclaredFields();

        if (fields != null) {
            for (Field field : fields) {
                // Пропускаем поля с аннотацией @Deprecated
                if (!field.isAnnotationPresent(Deprecated.class)) {
                    // Проверяем, что бы аннотация была указана для поля
                    if (field.isAnnotationPresent(Config.class)) {
                        // Получаем аннотацию Config поля
                        Config annotation = field.getAnnotation(Config.class);

                        // проверяем, что аннотация присутствует в поле
                        if (annotation != null) {
                            // Если поле отмечено в аннотации как неэкспортируемое,
                            // то пропускаем его
                            if (!annotation.exported()) {
                                continue;
                            }

                            // Если поле является меню, то скипаем его
                            if (annotation.fieldType().equals("menu")) {
                                continue;
                            }

                            // Проверяем, включен ли элемент в сохранение в файл
                            if (!isChecked(exportItems, annotation.serializedName(), parentName)) {
                                continue;
                            }

                            // Needed because the config fields are private; without it, field.get
                            // would throw IllegalAccessException.
                            field.setAccessible(true);

                            try {
                                // List fields are stored as a Gson JSON string, not as a nested
                                // JSON array. setFieldsValues parses that string back with Gson.
                                // Empty lists serialize to "[]" and are left out.
                                if (annotation.fieldType().equalsIgnoreCase("list") || annotation.fieldType().equalsIgnoreCase("arraylist")) {
                                    String jsonData = new Gson().toJson(field.get(object));
                                    if (!jsonData.isEmpty() && !jsonData.equals("[]")) {
                                        result.put(annotation.serializedName(), jsonData);
                                    }
                                } else {

                                    // A non-empty password is encoded with CustomTools.Code, and
                                    // "coded" is set to true in the same group map. On import,
                                    // setFieldsValues reads that flag from the same JSON object to
                                    // decide whether to decode. An empty password is written
                                    // unchanged and adds no flag.
                                    if (annotation.prefName().equals("pref_lgt_passwd")) {
                                        String value = String.valueOf(field.get(object));
                                        if (!value.isEmpty()) {
                                            value = CustomTools.Code(value, "LGT_PASSWORD_KEY_PLACEHOLDER");
                                            result.put("coded", true);
                                        }
                                        result.put(annotation.serializedName(), value);
                                    } else {

                                        if (annotation.prefName().equals("pref_passwd")) {
                                            String value = String.valueOf(field.get(object));
                                            if (!value.equals("")) {
                                                value = CustomTools.Code(value, "PN_PASSWORD_KEY_PLACEHOLDER");
                                                result.put("coded", true);
                                            }
                                            result.put(annotation.serializedName(), value);
                                        } else {
                                            // Other values go out as the raw field objects;
                                            // JSONObject.put later decides how each is
                                            // represented.
                                            result.put(annotation.serializedName(), field.get(object));
                                        }
                                    }
                                }

                                // Пароли в лог не выводим
                                boolean isPassword = annotation.prefName().equals("pref_lgt_passwd")
                                        || annotation.prefName().equals("pref_passwd");

                                // Logs every exported field; the value is replaced by asterisks
                                // for the two password preference names.
                                Logger.v(clazz.getName(),
                                        "Field name: " + field.getName() + "\n" +
                                        "Field value: " + (isPassword ? "***" : field.get(object)), false);

                            } catch (IllegalAccessException e) {
                                // The setAccessible call above makes this unexpected, so it is
                                // rethrown unchecked, which aborts the whole export.
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Импорт настроек
     *
     * @param jsonObject - настройки в object-e
     */
    public void importSettings(JSONObject jsonObject) {

        // Записываем значения в поля
        try {
            // Parsing starts with parent "root". Top-level leaves match only ExportItems whose
            // parent is "root", and each nested group object is matched under its own key.
            setFieldsValues(jsonObject, "root");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Must follow setFieldsValues, whose commit has already written the preferences; otherwise
        // the groups would keep their old in-memory values.
        reload();

        // Runs last so that every service and alarm decision reads the freshly reloaded values.
        checkServicesOnImportComplete();
    }

    /**
     * Контроль работы разных сервисов после перезаписи настроек
     */
    private void checkServicesOnImportComplete() {
        int type;

        // The Wi-Fi service is restarted only when there is at least one network entry and the
        // feature is on: it is stopped if it is running, then started again so it picks up the
        // imported list.
        if (getExtendedModes().getWiFi().getWifiList().size() != 0 && getExtendedModes().getWiFi().isWifiEnabled()) {
            Intent wifiServiceIntent = new Intent(context, WifiService.class);

            if (Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.rtt.gcm.WifiService")) {
                context.stopService(wifiServiceIntent);
            }

            // From Android O on, a background start must be a foreground-service start, so that
            // path goes through the CustomTools helper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CustomTools.startForegroundService(context, wifiServiceIntent);
            } else {
                context.startService(wifiServiceIntent);
            }
        }

        // Secondary protocol codes 0 to 3 each map to one cache-table name in slot 2; any other
        // code creates no table.
        type = getServerMonitoring().getSecondaryProtocol();

        if (getServerMonitoring().isSecondaryServerEnable()) {
            if (type == 0) {
                ProtocolCache.createCacheTable(2, "wialon");
            }

            if (type == 1) {
                ProtocolCache.createCacheTable(2, "mt_60");
            }

            if (type == 2) {
                ProtocolCache.createCacheTable(2, "tk_102");
            }

            if (type == 3) {
                ProtocolCache.createCacheTable(2, "gl_200");
            }
        }

        getServerMonitoring().getSecondaryPort();

        // The secondary server is switched off when any of IMEI, server or port is empty, so an
        // import never leaves it enabled with a partial address.
        if (getServerMonitoring().getSecondaryImei().isEmpty()
                || getServerMonitoring().getSecondaryServer().isEmpty()
                || getServerMonitoring().getSecondaryPort().isEmpty()) {
            getServerMonitoring().setSecondaryServerEnable(false);
        }

        // On Android O and later the notification setting is forced on after every import,
        // whatever the file contained.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getScreens().setNotification(true);
        }

        // Each character of the widgets string sets the state of one widget: index 0 the buttons
        // widget, index 1 SOS, index 2 custom text. A '0' passes state 2 and a '1' passes state 1.
        // Example: "10" sets buttons to 1 and SOS to 2, and leaves custom text untouched. Any
        // other character, or a missing position, changes nothing.
        String widgetArray = getScreens().getWidgets();

        if (!widgetArray.isEmpty()) {
            if (widgetArray.length() > 0) {
                if (widgetArray.charAt(0) == '0') {
                    Commons.Widget_State(context, "com.app.rtt.widgets.Widget_Buttons", 2);
                } else if (widgetArray.charAt(0) == '1') {
                    Commons.Widget_State(context, "com.app.rtt.widgets.Widget_Buttons", 1);
                }
            }
            if (widgetArray.length() > 1) {
                if (widgetArray.charAt(1) == '0') {
                    Commons.Widget_State(context, "com.app.rtt.widgets.Widget_SOS", 2);
                } else if (widgetArray.charAt(1) == '1') {
                    Commons.Widget_State(context, "com.app.rtt.widgets.Widget_SOS", 1);
                }
            }
            if (widgetArray.length() > 2) {
                if (widgetArray.charAt(2) == '0') {
                    Commons.Widget_State(context, "com.app.rtt.widgets.Widget_CustomText", 2);
                } else if (widgetArray.charAt(2) == '1') {
                    Commons.Widget_State(context, "com.app.rtt.widgets.Widget_CustomText", 1);
                }
            }
        }

        // Удаленное управление
        if (getRemoteSettings().getRemoteServerSettings().isRemoteControlEnabled()) {
            // The remote-control alarm is started only when both login and password are non-empty;
            // remote control with missing credentials just leaves the alarm as it is.
            if (!(getGeneralSettings().getAccountSettings().getLogin().isEmpty() || getGeneralSettings().getAccountSettings().getPassword().isEmpty())) {
                Commons.startRemoteServerControlAlarm(context, 5, this.getClass().getSimpleName());
            }
        } else {
            try {
                // Stopping may throw when no alarm is scheduled, so a failure is only logged and
                // the rest of the checks still run.
                Commons.stopRemoteServerControlAlarm(context, this.getClass().getSimpleName());
            } catch (Exception e) {
                Logger.v(this.getClass().getSimpleName(), "Stop server control alaram failed. " + e.getMessage(), true);
            }
        }

        // A stored language below 1 is treated as unset and replaced with the device's default
        // locale code.
        if (getGeneralSettings().getAccountSettings().getLanguage() < 1) {
            getGeneralSettings().getAccountSettings().setLanguage(Commons.getDefaultLocale(context));
        }

        // When buttons are blocked, the stop button in the notification is turned off even if the
        // imported file turned it on.
        if (preferences.getBoolean("is_buttons_blocked", false)) {
            getGeneralSettings().setShowStopButtonInNotification(false);
        }

        // Every scheduled alarm is rebuilt, since imported schedules may differ from the ones
        // already registered.
        com.lorvito.sheduler.Commons.RestartAllAlarms(context, Commons.isCompanion(context));

        // Управление акселерометром
        if (getExtendedModes().getAccelerometer().getMode() == 0 && AccelerometerManager.isListening()) {
            context.stopService(new Intent(context, AccelerometerService.class));
        }

        if (getExtendedModes().getAccelerometer().getMode() == 1 && !AccelerometerManager.isListening()) {
            AccelerometerManager.configure_first_run(true);
            if (!getStableSettings().isJobMode()) {
                CustomTools.start_service(context, new Intent(context, AccelerometerService.class), 1);
            } else {
                CustomTools.start_service(context, "AccelerometerService", null, StartJobService.class, 1);
            }
        }

        // Mode 2 follows the service start type: 0 stops the accelerometer service, 2 and 4 start
        // it if it is idle, and 1 leaves it as it is.
        if (getExtendedModes().getAccelerometer().getMode() == 2) {
            switch (getStartServiceType()) {
                case 0:
                    if (AccelerometerManager.isListening()) {
                        context.stopService(new Intent(context, AccelerometerService.class));
                    }

                    break;
                case 4:
                case 2:
                    if (!AccelerometerManager.isListening()) {
                        if (!getStableSettings().isJobMode()) {
                            CustomTools.start_service(context, new Intent(context, AccelerometerService.class), 1);
                        } else {
                            CustomTools.start_service(context, "AccelerometerService", null, StartJobService.class, 1);
                        }
                    }

                    break;
            }
        }

        // Brightness is clamped into the range (0, 1]. Example: 0 or a negative value becomes
        // 0.01, and 1.5 becomes 1.0; values inside the range stay unchanged.
        if (getStableSettings().getA6Settings().getBrightness() <= 0.0f) {
            getStableSettings().getA6Settings().setBrightness(0.01f);
        }

        if (getStableSettings().getA6Settings().getBrightness() > 1.0f) {
            getStableSettings().getA6Settings().setBrightness(1.0f);
        }
    }

    /**
     * Запись полученных значений в поля
     *
     * @param jsonParams - json-параметры
     * @param parent     - родительский класс
     */
    private void setFieldsValues(JSONObject jsonParams, String parent) throws JSONException {
        // With no export items set, an import writes nothing, so setExportItems must run before
        // importSettings.
        if (exportItems == null || jsonParams == null) {
            return;
        }

        // names() gives null for an object with no keys; without the check below, the loop would
        // fail on it.
        JSONArray nameArray = jsonParams.names();

        // У пустого объекта нет имен полей
        if (nameArray == null) {
            return;
        }

        // One editor per nesting level, committed once at its end; nested groups commit their own
        // editors in the recursive call.
        SharedPreferences.Editor prefEditor = preferences.edit();

        for (int i = 0; i < nameArray.length(); i++) {
            // A nested object is treated as a group, and its key becomes the parent name for its
            // leaves. Example: leaves inside "general_settings" are matched against ExportItems
            // with that parent.
            if (jsonParams.get(nameArray.get(i).toString()) instanceof JSONObject) {
                setFieldsValues(jsonParams.getJSONObject(nameArray.get(i).toString()), nameArray.get(i).toString());
                continue;
            }
            // Checked after the object test, so only the top-level numeric "version" key is
            // skipped.
            if (nameArray.get(i).equals("version")) {
                continue;
            }
            Object value = jsonParams.get(nameArray.get(i).toString());

            if (value == null) {
                continue;
            }

            // Берем первый элемент экспорта с таким именем
            ExportItem item = null;

            // Looked up by name within its group: groups share leaf names (sbor_time, password,
            // number1, indicator...) that map to different preference keys.
            for (ExportItem exportItem : exportItems) {
                // The first item whose name and parent both match is used; the parent check keeps,
                // for example, "password" under "general_settings" apart from "password" under
                // "authorization".
                if (exportItem.getName().equals(nameArray.get(i).toString()) && exportItem.getParent().equals(parent)) {
                    item = exportItem;
                    break;
                }
            }

            // Keys without an ExportItem, and items unchecked in the list, are skipped, so an
            // import only touches entries known to the list and selected in it.
            if (item == null || item.getCheckedState() == 0) {
                continue;
            }

            String stringValue = String.valueOf(value);
            Logger.v("setFieldsValues", item.getName() + " field type: " + item.getFieldType() + " preference name: " + item.getPrefName(), false);

            // List fields hold the Gson strings that getFieldsValues wrote. Each known name
            // replaces the matching in-memory collection and then writes it to its own storage;
            // nothing goes into the preferences editor.
            if (item.getFieldType().equalsIgnoreCase("list") || item.getFieldType().equalsIgnoreCase("arraylist")) {
                if (item.getName().equalsIgnoreCase("screens_array") && !stringValue.isEmpty()) {
                    ArrayList<Screen> screenList = new Gson().fromJson(stringValue, new TypeToken<ArrayList<Screen>>() {
                    }.getType());

                    if (screenList != null) {
                        getScreens().getItems().clear();
                        getScreens().getItems().addAll(screenList);
                        getScreens().writeItems();

                        Logger.v("setFieldsValues", "Write screens data", false);
                    }
                }

                // For Wi-Fi, an empty value or "[]" clears the network list. The other lists keep
                // their current contents when the value is empty.
                if (item.getName().equalsIgnoreCase("wifi_schedule")) {
                    if (!stringValue.isEmpty() && !stringValue.equals("[]")) {
                        ArrayList<Activity_WiFi.NetworkEvent> networkList = new Gson().fromJson(stringValue, new TypeToken<ArrayList<Activity_WiFi.NetworkEvent>>() {
                        }.getType());

                        if (networkList != null) {
                            getExtendedModes().getWiFi().setWifiList(networkList);
                        }

                        Logger.v("setFieldsValues", "Write wifi data", false);
                    } else {
                        getExtendedModes().getWiFi().setWifiList(new ArrayList<>());
                    }
                }

                if (item.getName().equalsIgnoreCase("schedules") && !stringValue.isEmpty()) {
                    ArrayList<Schedule.ScheduleItem> scheduleList = new Gson().fromJson(stringValue, new TypeToken<ArrayList<Schedule.ScheduleItem>>() {
                    }.getType());

                    if (scheduleList != null) {
                        getExtendedModes().getSchedule().getItems().clear();
                        getExtendedModes().getSchedule().getItems().addAll(scheduleList);
                        getExtendedModes().getSchedule().rewriteAllToDatabase();

                        Logger.v("setFieldsValues", "Write schedules data", false);
                    }
                }

                // Parse errors in channels or adaptive modes are logged, and the existing list is
                // kept rather than cleared.
                if (item.getName().equalsIgnoreCase("channels")) {
                    ArrayList<Channel> channelList;

                    try {
                        channelList = new Gson().fromJson(stringValue, new TypeToken<ArrayList<Channel>>() {
                        }.getType());
                    } catch (Exception e) {
                        channelList = null;
                        Logger.w("setFieldsValues", "Error of json parsing of channels", false);
                    }

                    if (channelList != null) {
                        getEmergencyModes().getSosSettings().getChannels().clear();
                        getEmergencyModes().getSosSettings().getChannels().addAll(channelList);
                        getEmergencyModes().getSosSettings().writeChannels();

                        Logger.v("setFieldsValues", "Write channels data", false);
                    }
                }

                if (item.getName().equalsIgnoreCase("adaptive_track")) {
                    ArrayList<AdaptiveMode> adaptiveModes = null;

                    try {
                        adaptiveModes = new Gson().fromJson(stringValue, new TypeToken<ArrayList<AdaptiveMode>>() {
                        }.getType());
                    } catch (Exception e) {
                        Logger.w("setFieldsValues", "Error of json parsing of adaptive modes", false);
                    }

                    if (adaptiveModes != null) {
                        getMainModes().getContinousMode().getAdaptiveModes().clear();
                        getMainModes().getContinousMode().getAdaptiveModes().addAll(adaptiveModes);

                        // The adaptive-mode write takes a callback that only logs completion; the
                        // import loop does not wait for it.
                        getMainModes().getContinousMode().writeAdaptiveModes(() -> Logger.v("setFieldsValues", "Write adaptive modes data", false));

                    }
                }

                // Stops list values from reaching the typed preference writes below.
                continue;
            }

            // The "coded" flag is read from the same group object that export put it in. An empty
            // password leaves the stored one as it is.
            if (parent.equals("general_settings") && item.getName().equalsIgnoreCase("password")) {
                if (!stringValue.isEmpty()) {
                    if (!jsonParams.isNull("coded") && jsonParams.getBoolean("coded")) {
                        prefEditor.putString("pref_passwd", CustomTools.Decode(stringValue, "PN_PASSWORD_KEY_PLACEHOLDER"));
                    } else {
                        prefEditor.putString("pref_passwd", stringValue);
                    }
                }

                continue;
            }

            // The "authorization" group keeps its password under a different preference key and
            // decodes it with its own key.
            if (parent.equals("authorization") && item.getName().equalsIgnoreCase("password")) {
                if (!stringValue.isEmpty()) {
                    if (!jsonParams.isNull("coded") && jsonParams.getBoolean("coded")) {
                        prefEditor.putString("pref_lgt_passwd", CustomTools.Decode(stringValue, "LGT_PASSWORD_KEY_PLACEHOLDER"));
                    } else {
                        prefEditor.putString("pref_lgt_passwd", stringValue);
                    }
                }

                continue;
            }

            // Записываем данные как строки
            if (item.getPrefName().equals("pref_time_screenon")
                    || item.getPrefName().equals("pref_wakeup_mode")
                    || item.getPrefName().equals("pref_wakeup_mode")

                    || item.getPrefName().equals("pref_acc_sense")
                    || item.getPrefName().equals("pref_acc_time_sense")
                    || item.getPrefName().equals("pref_acc_mode")
                    || item.getPrefName().equals("pref_acc_shake")
                    || item.getPrefName().equals("pref_acc_sleep")

                    || item.getPrefName().equals("pref_language")

                    || item.getPrefName().equals("power_connected")
                    || item.getPrefName().equals("power_disconnected")

                    || item.getPrefName().equals("pref_checkstate_wait_time")
                    || item.getPrefName().equals("pref_checkstate_before_time")

                    || item.getPrefName().equals("pref_sbor_type")
                    || item.getPrefName().equals("send_interval_custom") //	Периодичность отправки в пользовательском режиме
                    || item.getPrefName().equals("custom_sbor_type")
                    || item.getPrefName().equals("custom_send_time_all")
                    || item.getPrefName().equals("econom_sbor_type")
                    || item.getPrefName().equals("send_interval_econom")
                    || item.getPrefName().equals("wait_interval_econom")
                    || item.getPrefName().equals("accuracy_econom")
                    || item.getPrefName().equals("pref_autostart_new")
                    || item.getPrefName().equals("pref_server_updates")
                    || item.getPrefName().equals("file_change_type")
                    || item.getPrefName().equals("file_format")
                    || item.getPrefName().equals("timezone_format")) {

                prefEditor.putString(item.getPrefName(), stringValue);


            } else { // Записываем данные в оригинальном формате
                // Items with no preference name have no place in the store, so their value is
                // dropped.
                if (item.getPrefName().isEmpty()) {
                    continue;
                }

                if (value instanceof Boolean) {
                    prefEditor.putBoolean(item.getPrefName(), Boolean.parseBoolean(stringValue));
                    Logger.v("setFieldsValues", "Write boolean data " + item.getName() + " value = " + value, false);
                } else if (value instanceof String) {
                    prefEditor.putString(item.getPrefName(), stringValue);
                } else if (value instanceof Integer) {
                    try {
                        // This probe checks the type already stored under the key. A key holding
                        // another type makes getInt throw, so the value is stored as a string
                        // instead. A missing key returns the default, and the int is written.
                        preferences.getInt(item.getPrefName(), 0);
                    } catch (Exception e) {
                        prefEditor.putString(item.getPrefName(), stringValue);
                        Logger.v("setFieldsValues", "Write int to string data " + item.getName() + " value = " + value, false);
                        continue;
                    }

                    try {
                        // Example: 15 with a key already stored as an int, or with a missing key,
                        // becomes putInt(15); with a key stored as a string it became "15" above.
                        prefEditor.putInt(item.getPrefName(), Integer.parseInt(stringValue));
                        Logger.v("setFieldsValues", "Write int data " + item.getName() + " value = " + value, false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else if (value instanceof Long) {
                    try {
                        // The same probe as for Integer: a key already stored with another type
                        // keeps a string form, so the stored type does not change.
                        preferences.getLong(item.getPrefName(), 0);
                    } catch (Exception e) {
                        prefEditor.putString(item.getPrefName(), stringValue);
                        Logger.v("setFieldsValues", "Write long to string data " + item.getName() + " value = " + value, false);
                        continue;
                    }

                    try {
                        prefEditor.putLong(item.getPrefName(), Long.parseLong(stringValue));
                        Logger.v("setFieldsValues", "Write long data " + item.getName() + " value = " + value, false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                } else if (value instanceof Float) {
                    try {
                        // Float values follow the same rule: an existing non-float key receives
                        // the string form.
                        preferences.getFloat(item.getPrefName(), 0.0f);
                    } catch (Exception e) {
                        prefEditor.putString(item.getPrefName(), stringValue);
                        Logger.v("setFieldsValues", "Write float to string data " + item.getName() + " value = " + value, false);
                        continue;
                    }

                    try {
                        prefEditor.putFloat(item.getPrefName(), Float.parseFloat(stringValue));
                        Logger.v("setFieldsValues", "Write float data " + item.getName() + " value = " + value, false);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

        // commit() writes synchronously, so the reload that importSettings runs right after this
        // sees every value written at this level.
        prefEditor.commit();
    }

    /**
     * Парсинг десериализованного объекта в json
     *
     * @param fieldName - название дочернего объекта
     * @return - json-объект с параметрами меню
     */
    public static JSONObject getMenuParams(Context context, Object rttConfig, String fieldName)
            throws JSONException {
        // Stays null unless a field with exactly this Java name is found, is not @Deprecated,
        // carries @Config, is exported and is a menu. The first such field ends the search.
        JSONObject menuParams = null;

        Class clazz = rttConfig.getClass();
        Field[] fields = clazz.getDeclaredFields();

        if (fields != null) {
            for (Field field : fields) {
                // Matching is by Java field name, such as "screens" or "mapSettings", not by the
                // serialized name used as the JSON key.
                if (field.isAnnotationPresent(Deprecated.class) || !field.getName().equals(fieldName)) {
                    continue;
                }

                // Проверяем, что бы аннотация была указана для поля
                if (field.isAnnotationPresent(Config.class)) {
                    // Получаем аннотацию Config поля
                    Config annotation = field.getAnnotation(Config.class);

                    // проверяем, что аннотация присутствует в поле
                    if (annotation != null) {
                        // Если поле отмечено в аннотации как неэкспортируемое,
                        // то прекращаем дальнейшую работу
                        if (!annotation.exported()) {
                            // A matching field that is not exported ends the search, and null is
                            // returned.
                            break;
                        }

                        // Если поле не является меню, то скипаем его
                        if (!annotation.fieldType().equals("menu")) {
                            break;
                        }

                        HashMap<String, String> titleParam = new HashMap<>(),
                                summaryParam = new HashMap<>();

                        Logger.v(clazz.getName(),
                                "Field name: " + field.getName() + "\n" +
                                "Field class: " + field.getClass().getName() + "\n" +
                                "Field type: " + annotation.fieldType() + "\n" +
                                "Default value: " + annotation.defaultValue() + "\n" +
                                "Serialized name: " + annotation.serializedName() + "\n" +
                                "Description: " + annotation.description(), false);

                        // Created only once every filter has passed, so a null result tells the
                        // caller to leave out the "params" key.
                        menuParams = new JSONObject();

                        // field type
                        menuParams.put("field_type", annotation.fieldType().toString().toLowerCase());

                        // default value
                        if (!annotation.defaultValue().isEmpty()) {
                            menuParams.put("default_value", annotation.defaultValue());
                        }

                        // pref name
                        if (!annotation.prefName().isEmpty()) {
                            menuParams.put("pref_name", annotation.prefName());
                        }

                        // Описание поля
                        if (!annotation.description().isEmpty()) {
                            menuParams.put("description", annotation.description());
                        }

                        // min value
                        if (!annotation.minValue().isEmpty()) {
                            menuParams.put("min_value", annotation.minValue());
                        }

                        // max value
                        if (!annotation.maxValue().isEmpty()) {
                            menuParams.put("max_value", annotation.maxValue());
                        }

                        // min and max lengths
                        if (annotation.minLength() != -1) {
                            menuParams.put("min_length", annotation.minLength());
                        }

                        if (annotation.maxLength() != -1) {
                            menuParams.put("max_length", annotation.maxLength());
                        }

                        // Titles and summaries are resolved in the same four locales, and with the
                        // same rules, as in getFieldsDesc.
                        if (field.isAnnotationPresent(ResName.class)) {
                            ResName res = field.getAnnotation(ResName.class);

                            if (res != null && !res.value().isEmpty()) {
                                Logger.w(clazz.getName(),
                                        "Field name: " + field.getName() + "\n" +
                                        "Field resource name: @string/" + res.value() + "\n" +
                                        "Value en: " + getStringResourceByName(context, res.value(), new Locale("en")) + "\n" +
                                        (res.summary().isEmpty() ? "\n" : "Summary en: " + getStringResourceByName(context, res.summary(), new Locale("en")) + "\n\n") +
                                        "Value ru: " + getStringResourceByName(context, res.value(), new Locale("ru")) + "\n" +
                                        (res.summary().isEmpty() ? "\n" : "Summary ru: " + getStringResourceByName(context, res.summary(), new Locale("ru")) + "\n\n") +
                                        "Value es: " + getStringResourceByName(context, res.value(), new Locale("es")) + "\n" +
                                        (res.summary().isEmpty() ? "\n" : "Summary es: " + getStringResourceByName(context, res.summary(), new Locale("es")) + "\n\n") +
                                        "Value et: " + getStringResourceByName(context, res.value(), new Locale("et")) + "\n" +
                                        (res.summary().isEmpty() ? "\n" : "Summary et: " + getStringResourceByName(context, res.summary(), new Locale("et"))),
                                        false
                                );

                                titleParam.put("en", getStringResourceByName(context, res.value(), new Locale("en")));
                                titleParam.put("ru", getStringResourceByName(context, res.value(), new Locale("ru")));
                                titleParam.put("es", getStringResourceByName(context, res.value(), new Locale("es")));
                                titleParam.put("et", getStringResourceByName(context, res.value(), new Locale("et")));

                                if (!res.summary().isEmpty()) {
                                    summaryParam.put("en", getStringResourceByName(context, res.summary(), new Locale("en")));
                                    summaryParam.put("ru", getStringResourceByName(context, res.summary(), new Locale("ru")));
                                    summaryParam.put("es", getStringResourceByName(context, res.summary(), new Locale("es")));
                                    summaryParam.put("et", getStringResourceByName(context, res.summary(), new Locale("et")));
                                }

                            }
                        }

                        if (titleParam.size() != 0) {
                            JSONObject paramTitle = new JSONObject();

                            for (Map.Entry item : titleParam.entrySet()) {
                                paramTitle.put((String) item.getKey(), item.getValue());
                            }

                            menuParams.put("title", paramTitle);
                        }

                        if (summaryParam.size() != 0) {
                            JSONObject paramTitle = new JSONObject();

                            for (Map.Entry item : summaryParam.entrySet()) {
                                paramTitle.put((String) item.getKey(), item.getValue());
                            }

                            menuParams.put("summary", paramTitle);
                        }

                        break;
                    }
                }
            }
        }

        return menuParams;
    }

    /**
     * @return the exportItems as ArrayList
     */
    public ArrayList<ExportItem> getExportItems() {
        // Null until setExportItems is called. Export then includes every group and field, while
        // import writes nothing.
        return exportItems;
    }

    public MainModes getMainModes() {
        return mainModes;
    }

    public ExtendedModes getExtendedModes() {
        return extendedModes;
    }

    public EmergencyModes getEmergencyModes() {
        return emergencyModes;
    }

    public GeneralSettings getGeneralSettings() {
        return generalSettings;
    }

    public StableSettings getStableSettings() {
        return stableSettings;
    }

    public Screens getScreens() {
        return screens;
    }

    public RemoteSettings getRemoteSettings() {
        return remoteSettings;
    }

    public UpdateSettings getUpdateSettings() {
        return updateSettings;
    }

    public MapSettings getMapSettings() {
        return mapSettings;
    }


    /**
     * Holds one of the codes 0, 1, 2 or 4 from the field annotation; checkServicesOnImportComplete
     * reads it to decide whether the accelerometer service runs.
     */
    public int getStartServiceType() {
        return startServiceType;
    }

    /**
     * Changes only the in-memory value; it reaches preferences through saveAllParams.
     */
    public void setStartServiceType(int serviceType) {
        this.startServiceType = serviceType;
    }

    public ServerMonitoring getServerMonitoring() {
        return serverMonitoring;
    }

    /**
     * @param exportItems the exportItems to set
     */
    public void setExportItems(ArrayList<ExportItem> exportItems) {
        // The list reference is stored as given. It drives export filtering through isChecked and
        // getFieldsValues, and matching on import in setFieldsValues.
        this.exportItems = exportItems;
    }

}
