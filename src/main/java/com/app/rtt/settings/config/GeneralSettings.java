/*
 * Holds the general settings group: an account sub-group, a settings password, the reboot
 * autostart mode, the stop-button-in-notification flag and two app folder strings, each plain
 * field mirrored in SharedPreferences under the prefName in its Config annotation. The constructor
 * picks a preferences store, builds AccountSettings on that same store and loads every field from
 * it, so the object is usable as soon as it is built. Each setter updates its field and writes
 * that one key at once, while saveParams writes all keys in one batch and then has AccountSettings
 * save its own. getSubClassParams exposes the account sub-group through RttConfig, either as a
 * field description template or as exported values.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.google.gson.annotations.Expose;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralSettings {
    /**
     * Данные авторизации
     */
    @ResName("pref_auth_info_title")
    @Config(description = "Данные авторизации", fieldType = "menu", serializedName = "authorization")
    private final AccountSettings accountSettings;

    /**
     * Пароль для настроек, поле в разделе settings_password
     */
    @ResName("pref_item_passwd")
    @Config(description = "Пароль для настроек, поле в разделе settings_password", fieldType = "string", serializedName = "password", prefName = "pref_passwd")
    private String settingsPassword;

    /**
     * Запуск сервиса после перезагрузки. Значения: 0 - Не стартовать; 1 - Стартовать, если был запущен; 2 - Стартовать всегда
     * <ul>
     * <li><b>0</b> - Не стартовать;</li>
     * <li><b>1</b> - Стартовать, если был запущен;</li>
     * <li><b>2</b> - Стартовать всегда</li>
     * </ul>
     */
    @ResName("pref_item_autostart")
    @Config(defaultValue = "1", description = "Запуск сервиса после перезагрузки. Значения: 0 - Не стартовать; 1 - Стартовать, если был запущен; 2 - Стартовать всегда",
            fieldType = "int", serializedName = "start_after_reboot", prefName = "pref_autostart_new")
    private int startAfterReboot;


    /**
     * (Boolean) Флаг отражения кнопки стоп в уведомлении сервиса (default = True)
     */
    @Config(defaultValue = "true", description = "Флаг отражения кнопки стоп в уведомлении сервиса", fieldType = "boolean",
            serializedName = "stop_btn_notification", prefName = "stop_btn_notification")
    @ResName("pref_stop_notification_title")
    private boolean showStopButtonInNotification;

    /**
     * Папка приложения (default = "")
     *
     */
    @Config(description = "Папка приложения", fieldType = "String", serializedName = "app_folder", prefName = "app_folder", exported = false)
    @ResName("pref_app_folder_title")
    private String appFolder;

    /**
     * Папка приложения для Android 11+
     */
    @Config(description = "Папка приложения для Android 11+", fieldType = "String", serializedName = "app_folder_tree", prefName = "app_folder_tree",
            exported = false)
    @ResName("pref_app_folder_title")
    private String appFolderTree;

    /**
     * Shared store for this object and its AccountSettings; fixed in the constructor and read by
     * loadPrefItems, the setters and saveParams.
     */
    @Expose
    private SharedPreferences preferences;
    @Expose
    private Context context;

    public GeneralSettings(Context context) {
        this(context, null);
    }

    /**
     * A null preferences argument falls back to the context's default shared preferences. The
     * store must be set before AccountSettings is built and before loadPrefItems runs, since both
     * read from it, and accountSettings must exist before loadPrefItems, which reloads it first.
     */
    public GeneralSettings(Context context, SharedPreferences preferences) {
        this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context)
        : preferences;
        this.context = context;
        accountSettings = new AccountSettings(context, this.preferences);
        loadPrefItems();
    }

    /**
     * Rereads every value from the store, replacing any in-memory values; it can be called again
     * to pick up keys written elsewhere. Missing keys give an empty password, a shown stop button
     * and empty folder strings.
     */
    public void loadPrefItems() {
        accountSettings.loadPrefItems();
        settingsPassword = preferences.getString("pref_passwd", "");
        // The autostart mode is kept as a string. An absent key reads as an empty string and a
        // non-numeric one fails parsing, and both end at 1, matching the Config default: "2" gives
        // 2, "" gives 1 and "x" gives 1.
        String autoRebootPref=preferences.getString("pref_autostart_new", "");
        if(!autoRebootPref.isEmpty()) try {
            startAfterReboot = Integer.parseInt(autoRebootPref);
        }catch (NumberFormatException e){
            startAfterReboot = 1;
        }else startAfterReboot = 1;

        showStopButtonInNotification = preferences.getBoolean("stop_btn_notification", true);

        appFolder = preferences.getString("app_folder","");
        appFolderTree = preferences.getString("app_folder_tree","");
    }

    /**
     * An empty password, which is also what loadPrefItems reads when none is stored, counts as no
     * password set.
     */
    public boolean isSettingsPasswordInstalled(){
        return !settingsPassword.isEmpty();
    }

    /**
     * Like the other setters below, updates the field and writes just this key with apply(), which
     * changes the in-memory preferences at once and writes to disk in the background.
     */
    public void setSettingsPassword(String password){
        this.settingsPassword = password;
        preferences.edit().putString("pref_passwd", password).apply();
    }

    public void setStartAfterReboot(int value)throws IllegalArgumentException{
        if(0>value && value>2)throw new IllegalArgumentException("Value of parameter must be 0..2");

        startAfterReboot = value;
        // Stored as a string, matching how loadPrefItems parses it back.
        preferences.edit().putString("pref_autostart_new", String.valueOf(value)).apply();
    }

    public void setShowStopButtonInNotification(boolean showStopButtonInNotification){
        this.showStopButtonInNotification = showStopButtonInNotification;
        preferences.edit().putBoolean("stop_btn_notification", showStopButtonInNotification).apply();
    }

    public void setAppFolder(String folder){
        appFolder = folder;
        preferences.edit().putString("app_folder", appFolder).apply();
    }

    public void setAppFolderTree(String tree){
        appFolderTree = tree;
        preferences.edit().putString("app_folder_tree",appFolderTree).apply();
    }

    /**
     * Builds a map whose only possible key is "authorization", holding a JSONObject for the
     * account sub-group. The context argument is the one passed on to RttConfig, not the stored
     * field.
     */
    public HashMap<String,?> getSubClassParams(Context context,boolean
            templateShow) throws JSONException {
        // Only the value branch uses this config, but it is fetched from the application instance
        // in both modes.
        RttConfig rttConfigNew = App_Application.getInstance().getRttConfig();
        HashMap<String, Object> hashMap = new HashMap<>();

        JSONObject param = new JSONObject();
        // Template mode: the menu parameters for the accountSettings field go under "params",
        // followed by one description object per AccountSettings field, keyed by the names
        // RttConfig returns.
        if (templateShow) {
            //MAIN ITEM
            param.put("params", RttConfig.getMenuParams(context, this,
                    "accountSettings"));
            for (Map.Entry<String, JSONObject> entry : RttConfig.getFieldsDesc(context,
                    accountSettings).entrySet()) {
                param.put(entry.getKey(), entry.getValue());
            }
            hashMap.put("authorization", param);
        } else {
            // Value mode: only the AccountSettings values that RttConfig selects using the app
            // config's export items are copied in.
            HashMap<String, ?> map = RttConfig.getFieldsValues(accountSettings,
                    rttConfigNew.getExportItems(), "authorization");
            // With no exported values the "authorization" key is left out, so callers get an empty
            // map rather than an empty object.
            if (map.size() != 0) {
                for (HashMap.Entry<String, ?> entry : map.entrySet()) {
                    param.put(entry.getKey(), entry.getValue());
                }
                hashMap.put("authorization", param);
            }
        }
        return hashMap;
    }

    /**
     * Writes all five keys through one editor and a single apply(), then delegates to
     * AccountSettings, which saves its own keys separately.
     */
    public void saveParams() {
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("pref_passwd", settingsPassword);
        prefEditor.putString("pref_autostart_new", String.valueOf(startAfterReboot));
        prefEditor.putString("app_folder_tree", appFolderTree);
        prefEditor.putString("app_folder", appFolder);
        prefEditor.putBoolean("stop_btn_notification", showStopButtonInNotification);
        prefEditor.apply();

        accountSettings.saveParams();
    }

    public AccountSettings getAccountSettings() {
        return accountSettings;
    }

    public String getAppFolder() {
        return appFolder;
    }

    public String getAppFolderTree() {
        return appFolderTree;
    }

    public String getSettingsPassword() {
        return settingsPassword;
    }

    public int getStartAfterReboot() {
        return startAfterReboot;
    }

    public boolean isShowStopButtonInNotification() {
        return showStopButtonInNotification;
    }
}
