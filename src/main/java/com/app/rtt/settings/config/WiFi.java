/*
 * Holds the WiFi network-switching settings: a list of scheduled network events and an on/off
 * flag, both backed by SharedPreferences. The constructor loads both values, so the list is never
 * null afterwards. setWifiList and saveParams write the list as JSON under "wifi_actions". When
 * the list is not empty, they also record the current SSID and network id under "wifi" and
 * "wifi_id". setWifiList commits each key at once, while saveParams batches everything, including
 * the flag, in one editor and applies it asynchronously.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Receiver_NetworkChange;
import com.app.rtt.settings.Activity_WiFi;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class WiFi {

    /**
     * Persisted as a JSON array under "wifi_actions"; an empty list is stored as an empty string,
     * not "[]".
     */
    @Config(description = "Список запланированных действий при переключениях сетей WiFi",
            serializedName = "wifi_schedule", prefName = "wifi_actions",
            fieldType = "arraylist")
    @ResName("pref_wifi_mode")
    private ArrayList<Activity_WiFi.NetworkEvent> wifiList;

    /**
     * Mirrors "wifi_switch_enabled", which defaults to false when the key is absent.
     */
    @Config(description = "Включает или выключает режим переключения сетей WiFi",
            serializedName = "wifi_schedule_enabled", prefName = "wifi_switch_enabled",
            fieldType = "boolean")
    @ResName("wifi_enable")
    private boolean wifiEnabled;

    @Expose
    private Context context;
    @Expose
    private SharedPreferences preferences;

    public WiFi(Context context) {
        this(context, null);
    }

    public WiFi(Context context, SharedPreferences preferences) {
        this.context = context;
        // A null preferences argument falls back to the context's default shared preferences.
        this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        // Must run here, because setWifiList calls clear() on wifiList and would fail if it were
        // still null.
        loadWiFiActions();
    }

    public void loadWiFiActions() {
        String tmpString = preferences.getString("wifi_actions", "");
        // An empty string means nothing is stored, so parsing is skipped and the list stays null
        // until the next check.
        if (tmpString.length() !=0)
            wifiList = new Gson().fromJson(tmpString, new TypeToken<ArrayList<Activity_WiFi.NetworkEvent>>() {}.getType());
        // Also covers JSON that parses to null, so callers of getWifiList always get a list.
        if (wifiList == null) wifiList = new ArrayList<>();

        wifiEnabled = preferences.getBoolean("wifi_switch_enabled", false);
    }

    public void setWifiList(ArrayList<Activity_WiFi.NetworkEvent> wifiList) {
        if (wifiList != null) {
            // Copying first matters when the caller passes this same list, for example from
            // getWifiList: clearing it before addAll would otherwise leave it empty.
            ArrayList<Activity_WiFi.NetworkEvent> copy = new ArrayList<>(wifiList);
            this.wifiList.clear();
            this.wifiList.addAll(copy);
            // For an empty list only "wifi_actions" is reset; the stored "wifi" and "wifi_id" keep
            // their previous values.
            if (this.wifiList.size() != 0) {
                preferences.edit().putString("wifi_actions", new Gson().toJson(this.wifiList)).commit();

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                int connectivityStatus = Receiver_NetworkChange.NetworkUtil.getConnectivityStatusString(context);

                // The SSID is stored only when the manager exists, WiFi is enabled and the status
                // helper returns 1; otherwise an empty SSID and id -1 are written.
                if (wifiManager != null
                        && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                        && connectivityStatus == 1) {

                    WifiInfo info = wifiManager.getConnectionInfo();
                    // Each key goes through its own editor and synchronous commit, so the two
                    // values are written separately.
                    preferences.edit().putString("wifi", info.getSSID()).commit();
                    preferences.edit().putInt("wifi_id", info.getNetworkId()).commit();

                } else {
                    preferences.edit().putString("wifi", "").commit();
                    preferences.edit().putInt("wifi_id", -1).commit();
                }
            } else {
                preferences.edit().putString("wifi_actions", "").commit();
            }
        }
    }

    /**
     * Returns the live list: edits show here at once but reach preferences only through
     * setWifiList or saveParams.
     */
    public ArrayList<Activity_WiFi.NetworkEvent> getWifiList() {
        return wifiList;
    }

    public boolean isWifiEnabled() {
        return wifiEnabled;
    }

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
        // apply() writes asynchronously, unlike the commit() calls in setWifiList.
        preferences.edit().putBoolean("wifi_switch_enabled", wifiEnabled).apply();
    }

    public void saveParams() {
        SharedPreferences.Editor editor = preferences.edit();
        String key = "wifi_actions";
        // формируем строку данных
        if (wifiList.size()!= 0) {
            editor.putString(key, new Gson().toJson(wifiList)); // сохраняем строку
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            int connectivityStatus = Receiver_NetworkChange.NetworkUtil.getConnectivityStatusString(context);

            if (wifiManager != null && wifiManager.getWifiState()== WifiManager.WIFI_STATE_ENABLED
                    && connectivityStatus == 1) {

                WifiInfo info = wifiManager.getConnectionInfo();
                editor.putString("wifi", info.getSSID());
                editor.putInt("wifi_id", info.getNetworkId());
            } else {
                editor.putString("wifi", "");
                editor.putInt("wifi_id", -1);
            }
        } else {
            editor.putString(key, ""); // сохраняем строку
        }

        // The flag is written on every save, whatever the list size.
        editor.putBoolean("wifi_switch_enabled", wifiEnabled); // флаг режима переключения сетей WiFi
        // сохранение данных
        editor.apply();
    }
}
