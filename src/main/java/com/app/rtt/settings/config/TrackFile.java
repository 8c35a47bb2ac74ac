/*
 * Holds the track-file recording settings (write on/off, LBS data, new-file policy, file format,
 * timezone, offline mode, track folder) as fields mirrored in SharedPreferences. The constructor
 * picks the store and loads every field, each setter updates one field and writes its key at once,
 * and saveParams writes all of them in one batch. The three numeric choices are stored as strings,
 * so loadPrefItems parses them with fallbacks, and the setters and saveParams write them back
 * through String.valueOf.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

import java.io.File;

public class TrackFile {

  @Config(
      prefName = "pref_file_activate_write",
      serializedName = "state",
      fieldType = "boolean",
      description = "Активация режима записи в файл Вкл/выкл",
      defaultValue = "false")
  @ResName(
      value = "pref_activate_file_write",
      summary = "pref_activate_file_write_hint")
  private boolean writeToFile;

  @Config(
      prefName = "pref_file_write_lbs",
      serializedName = "lbs_data",
      fieldType = "boolean",
      description = "Запись данных LBS в файл трека",
      defaultValue = "false")
  @ResName(
      value = "pref_write_lbs")
  private boolean writeLbsData;


  /**
   * The annotation's defaultValue "1" matches the fallback used by loadPrefItems when the stored
   * string is missing or not a number.
   */
  @Config(
      prefName = "file_change_type",
      serializedName = "create_file",
      fieldType = "int",
      description = "Режим создания нового файла. Значения:" +
          " 1 - Каждые сутки; 2 - Каждый раз при старте; 3 - Не создавать",
      defaultValue = "1")
  @ResName(value = "pref_item_file_change")
  private int createNewFile;

  /**
   * Falls back to 0 in loadPrefItems when the stored string is missing or unparseable.
   */
  @Config(
      prefName = "file_format",
      serializedName = "file_format",
      fieldType = "int",
      description = "Формат файла для записи трека. Значения: 0 - gpx;" +
          " 1 - kml; 2 - расширенный kml; 3 - plt",
      defaultValue = "0")
  @ResName(value = "pref_item_file_format")
  private int fileFormat;

  /**
   * Falls back to 0 in loadPrefItems, the same way as fileFormat.
   */
  @Config(
      prefName = "timezone_format",
      serializedName = "file_timezone",
      fieldType = "int",
      description = "Часовой пояс для выгрузки трека. Значения: " +
          "0 - UTC 0; 1 - локальное время",
      defaultValue = "0")
  @ResName(value = "pref_item_hour_format")
  private int timezone;

  @Config(
      prefName = "pref_file_offline",
      serializedName = "offline_mode",
      fieldType = "boolean",
      description = "Запись данных в файл без отправки на сервер",
      defaultValue = "false")
  @ResName(value = "pref_file_offline",
      summary = "pref_file_offline_hint")
  private boolean offlineMode;

  /**
   * Marked exported=false. When no folder is stored, its value is built from the "app_folder"
   * preference in loadPrefItems.
   */
  @Config(
      prefName = "pref_track_folder",
      serializedName = "track_folder",
      fieldType = "string",
      description = "Папка для выгрузки треков",
      exported = false)
  @ResName(value = "pref_track_folder_title")
  private String trackFolder;

  @Expose
  private SharedPreferences preferences;
  @Expose
  private Context context;

  public TrackFile(final Context context) {
    this(context, null);
  }

  /**
   * A null store falls back to the context's default shared preferences, and all fields are loaded
   * before the constructor returns.
   */
  public TrackFile(final Context context, final SharedPreferences preferences) {
    this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
    this.context = context;
    loadPrefItems();
  }

  /**
   * Подгружаем настройки из настроечного файла для переменных
   * класса
   */
  public void loadPrefItems() {
    writeToFile = preferences.getBoolean("pref_file_activate_write", false);
    writeLbsData = preferences.getBoolean("pref_file_write_lbs", false);
    offlineMode = preferences.getBoolean("pref_file_offline", false);
    // When "track_folder" is missing, the folder is app_folder plus a separator plus "tracks". For
    // example, app_folder "/sdcard/rtt" gives "/sdcard/rtt/tracks", and with app_folder also
    // missing the empty string gives "/tracks" under Android's "/" separator.
    trackFolder = preferences.getString("track_folder",
        preferences.getString("app_folder", "") +
            File.separator + "tracks");
    // Read with getString because the value is kept as a string, and getString throws
    // ClassCastException if the key holds another type. Empty or non-numeric text gives 1: "2"
    // becomes 2 and "abc" becomes 1.
    String listItem = preferences.getString("file_change_type", "");
    // A parsed value is taken as is, with no range check, so a stored "7" yields 7.
    if (!listItem.isEmpty()) {
      try {
        createNewFile = Integer.parseInt(listItem);
      } catch (NumberFormatException ex) {
        createNewFile = 1;
      }
    } else {
      createNewFile = 1;
    }
    listItem = preferences.getString("file_format", "");
    if (!listItem.isEmpty()) {
      try {
        fileFormat = Integer.parseInt(listItem);
      } catch (NumberFormatException ex) {
        fileFormat = 0;
      }
    } else {
      fileFormat = 0;
    }
    // Same parse-with-fallback scheme as above, falling back to 0 for a missing or bad value.
    listItem = preferences.getString("timezone_format", "");
    if (!listItem.isEmpty()) {
      try {
        timezone = Integer.parseInt(listItem);
      } catch (NumberFormatException ex) {
        timezone = 0;
      }
    } else {
      timezone = 0;
    }
  }

  /**
   * Устанавливаем запись данных в файл включена/выключена
   *
   * @param writeToFile - true\false
   */
  public void setWriteToFile(boolean writeToFile) {
    this.writeToFile = writeToFile;
    preferences.edit().putBoolean("pref_file_activate_write", writeToFile).apply();
  }

  /**
   * Режим создания нового файла для записи
   *
   * @param createNewFile - 1-2-3
   */
  public void setCreateNewFile(int createNewFile) {
    this.createNewFile = createNewFile;
    // Written as a string so loadPrefItems can read it back with getString; putInt here would make
    // that read throw.
    preferences.edit().putString("file_change_type", String.valueOf(createNewFile)).apply();
  }

  /**
   * Формат файла для записи трека
   *
   * @param fileFormat - 0-1-2-3
   */
  public void setFileFormat(int fileFormat) {
    this.fileFormat = fileFormat;
    preferences.edit().putString("file_format", String.valueOf(fileFormat)).apply();
  }

  /**
   * Часовой пояс при записи
   *
   * @param timezone - 1-0
   */
  public void setTimezone(int timezone) {
    this.timezone = timezone;
    preferences.edit().putString("timezone_format", String.valueOf(timezone)).apply();
  }

  /**
   * Включает запись наличия Lbs данных у точки
   *
   * @param writeLbsData - true\false
   */
  public void setWriteLbsData(boolean writeLbsData) {
    this.writeLbsData = writeLbsData;
    preferences.edit().putBoolean("pref_file_write_lbs", writeLbsData).apply();
  }

  /**
   * Если true не отсылаем данные на сервер, а только
   * пишем локально
   *
   * @param offlineMode - true\false
   */
  public void setOfflineMode(boolean offlineMode) {
    this.offlineMode = offlineMode;
    preferences.edit().putBoolean("pref_file_offline", offlineMode).apply();
  }

  /**
   * Устанавливаем папку расположение файлов
   *
   * @param trackFolder - путь к папке
   */
  public void setTrackFolder(String trackFolder) {
    this.trackFolder = trackFolder;
    preferences.edit().putString("track_folder", trackFolder).apply();
  }

  /**
   * Сохранение в настроечный файла изменений настроек
   */
  public void saveParams() {
    // Numeric fields go through String.valueOf for the same reason as in the setters, and the
    // folder is written under "track_folder", the key loadPrefItems reads.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("pref_file_activate_write", writeToFile);
    editor.putString("file_change_type", String.valueOf(createNewFile));
    editor.putString("file_format", String.valueOf(fileFormat));
    editor.putString("timezone_format", String.valueOf(timezone));
    editor.putBoolean("pref_file_write_lbs", writeLbsData);
    editor.putBoolean("pref_file_offline", offlineMode);
    editor.putString("track_folder", trackFolder);
    editor.apply();
  }

  /**
   * **************************************************************************
   * Getters
   * **************************************************************************
   */

  public int getCreateNewFile() {
    return createNewFile;
  }

  public int getFileFormat() {
    return fileFormat;
  }

  public int getTimezone() {
    return timezone;
  }

  public String getTrackFolder() {
    return trackFolder;
  }

  public boolean isOfflineMode() {
    return offlineMode;
  }

  public boolean isWriteLbsData() {
    return writeLbsData;
  }

  public boolean isWriteToFile() {
    return writeToFile;
  }
}
