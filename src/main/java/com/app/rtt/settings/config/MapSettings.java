/*
 * Holds the map folder settings: a MapsForge folder and an online map folder, each with a separate
 * tree value for Android 11+, all four stored as strings in SharedPreferences. The constructor
 * picks a store and loads the values, each setter writes its own key at once, and saveParams
 * writes all four together.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.google.gson.annotations.Expose;

public class MapSettings {

    /**
     * Папка для карт mapsforge
     */
    @Config(description = "Папка для карт MapsForge", fieldType = "string", serializedName = "mapsforge_folder", prefName = "pref_mapsforge_folder")
    @ResName("pref_mapsforge_folder_title")
    private String mapsforgeFodler;

    /**
     * Папка для карт mapsforge для Android 11+
     */
    @Config(description = "Папка для карт MapsForge для Android 11+", fieldType = "string", serializedName = "mapsforge_folder_tree",
            prefName = "mapsforge_folder_tree")
    @ResName("pref_mapsforge_folder_title")
    private String mapsforgeFolderTree;

    /**
     * Папка для онлайн карт
     */
    @Config(description = "Папка для онлайн карт", fieldType = "string", serializedName = "map_online_folder", prefName = "pref_map_folder")
    @ResName("pref_map_folder_title")
    @Deprecated
    private String onlineMapFolder;

    /**
     * Папка для онлайн карт для Android 11+
     */
    @Config(description = "Папка для онлайн карт для Android 11+", fieldType = "string", serializedName = "map_online_folder_tree",
            prefName = "map_folder_tree")
    @Deprecated
    private String onlineMapFolderTree;

    @Expose
    private SharedPreferences preferences;
    /**
     * Needed by loadPrefItems to compute the default folder paths, so the constructor assigns it
     * before calling loadPrefItems.
     */
    @Expose
    private Context context;

    public MapSettings(Context context) {
        this(context, null);
    }

    public MapSettings(Context context, SharedPreferences preferences) {
        this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context)
                : preferences;
        this.context = context;
        loadPrefItems();
    }

    /**
     * When a key is absent, the online map folder defaults to Commons.getMapPath(context) and the
     * MapsForge folder to Commons.getAppPath(context), both computed anew on each load; the two
     * tree values default to an empty string.
     */
    public void loadPrefItems() {

        onlineMapFolder = preferences.getString("pref_map_folder", Commons.getMapPath(context));
        onlineMapFolderTree = preferences.getString("map_folder_tree", "");

        mapsforgeFodler = preferences.getString("pref_mapsforge_folder", Commons.getAppPath(context));
        mapsforgeFolderTree = preferences.getString("mapsforge_folder_tree", "");
    }

    /**
     * Each setter updates its field and writes only its own key with apply(), so other keys keep
     * their stored values.
     */
    public void setOnlineMapFolder(String onlineMapFolder) {
        this.onlineMapFolder = onlineMapFolder;
        preferences.edit().putString("pref_map_folder", onlineMapFolder).apply();
    }

    public void setOnlineMapFolderTree(String onlineMapFolderTree) {
        this.onlineMapFolderTree = onlineMapFolderTree;
        preferences.edit().putString("map_folder_tree", onlineMapFolderTree).apply();
    }

    public void setMapsforgeFodler(String mapsforgeFodler) {
        this.mapsforgeFodler = mapsforgeFodler;
        preferences.edit().putString("pref_mapsforge_folder", mapsforgeFodler).apply();
    }

    public void setMapsforgeFolderTree(String mapsforgeFolderTree) {
        this.mapsforgeFolderTree = mapsforgeFolderTree;
        preferences.edit().putString("mapsforge_folder_tree", mapsforgeFolderTree).apply();
    }

    /**
     * Writes all four values in one apply(), including defaults computed at load time. Once saved,
     * those paths are stored keys, so later loads no longer fall back to the paths Commons
     * returns.
     */
    public void saveParams() {
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putString("pref_map_folder", onlineMapFolder);
        prefEditor.putString("map_folder_tree", onlineMapFolderTree);
        prefEditor.putString("pref_mapsforge_folder", mapsforgeFodler);
        prefEditor.putString("mapsforge_folder_tree", mapsforgeFolderTree);
        prefEditor.apply();
    }

    public String getMapsforgeFodler() {
        return mapsforgeFodler;
    }

    public String getMapsforgeFolderTree() {
        return mapsforgeFolderTree;
    }

    public String getOnlineMapFolder() {
        return onlineMapFolder;
    }

    public String getOnlineMapFolderTree() {
        return onlineMapFolderTree;
    }
}
