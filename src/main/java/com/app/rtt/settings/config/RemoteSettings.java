/*
 * Groups the SMS and server remote-control settings and builds them from the same context and
 * preferences, so both read and write one store. Load and save calls are passed on to each group.
 * getSubClassParams builds a map with up to two JSONObject sections, "remote_server" and
 * "remote_sms". In template mode each section holds menu parameters under "params" plus per-field
 * descriptions, and both sections are always included. Otherwise each section holds current field
 * values filtered by the app's export items, and it is added only when its export item is checked.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.realtimetracker.App_Application;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSettings {
    @ResName("pref_item_remote_sms")
    @Config(serializedName = "remote_sms", description = "Управление по СМС", fieldType = "menu")
    private final RemoteSMSSettings remoteSMSSettings;

    @ResName("pref_item_remote_server")
    @Config(serializedName = "remote_server", description = "Управление с сервера", fieldType = "menu")
    private final RemoteServerSettings remoteServerSettings;

    public RemoteSettings(Context context) {
        this(context, null);
    }

    public RemoteSettings(Context context, SharedPreferences preferences) {
        // Each child loads its values from preferences inside its own constructor, so this object
        // is fully loaded once construction returns.
        this.remoteServerSettings = new RemoteServerSettings(context, preferences);
        this.remoteSMSSettings = new RemoteSMSSettings(context, preferences);
    }

    public void loadPrefItems() {
        remoteSMSSettings.loadPrefItems();
        remoteServerSettings.loadPrefItems();
    }

    /**
     * The map is raw, so its values are the JSONObject sections; if no export item is checked and
     * isForTemplate is false, the map comes back empty.
     */
    public HashMap<String, ?> getSubClassParams(Context context, boolean isForTemplate) throws JSONException {
        // The app config is read only to get export items, which are used in non-template mode and
        // in the inclusion checks below.
        RttConfig app = App_Application.getInstance().getRttConfig();

        HashMap params = new HashMap();
        JSONObject remoteServerParams = new JSONObject();
        if (isForTemplate) {
            // The string passed matches the field name declared above. Field descriptions are put
            // after "params", so a description keyed "params" would replace it.
            remoteServerParams.put("params", RttConfig.getMenuParams(context, this, "remoteServerSettings"));
            for (Map.Entry<String, JSONObject> item : RttConfig.getFieldsDesc(context, remoteServerSettings).entrySet())
                remoteServerParams.put(item.getKey(), item.getValue());
        } else
            for (Map.Entry item : RttConfig.getFieldsValues(remoteServerSettings, app.getExportItems(), "remote_server").entrySet())
                remoteServerParams.put((String) item.getKey(), item.getValue());
        // Example: with isForTemplate false and "remote_server" not checked, the values are
        // gathered but the section is left out of the map.
        if (isForTemplate || RttConfig.isChecked(app.getExportItems(), "remote_server")) params.put("remote_server", remoteServerParams);

        JSONObject remoteSMSParams = new JSONObject();
        if (isForTemplate) {
            remoteSMSParams.put("params", RttConfig.getMenuParams(context, this, "remoteSMSSettings"));
            for (Map.Entry<String, JSONObject> item : RttConfig.getFieldsDesc(context, remoteSMSSettings).entrySet())
                remoteSMSParams.put(item.getKey(), item.getValue());
        } else
            for (Map.Entry item : RttConfig.getFieldsValues(remoteSMSSettings, app.getExportItems(), "remote_sms").entrySet())
                remoteSMSParams.put((String) item.getKey(), item.getValue());
        // The same inclusion rule as for the server section, checked against "remote_sms".
        if (isForTemplate || RttConfig.isChecked(app.getExportItems(), "remote_sms")) params.put("remote_sms", remoteSMSParams);

        return params;
    }

    public void saveParams() {
        remoteServerSettings.saveParams();
        remoteSMSSettings.saveParams();
    }

    public RemoteSMSSettings getRemoteSMSSettings() {
        return remoteSMSSettings;
    }

    public RemoteServerSettings getRemoteServerSettings() {
        return remoteServerSettings;
    }
}
