/*
 * Holds two update flags, automatic update checking and a status-bar indicator, mirrored in
 * SharedPreferences and both false by default. The constructor picks the store (the default shared
 * preferences when null is passed) and loads both flags. Each setter writes its key at once, while
 * saveParams writes both in one batch.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

public class UpdateSettings {

  @Config(
      prefName = "pref_auto_check_updates",
      serializedName = "check_updates",
      fieldType = "boolean",
      description = "Включает проверку обновлений",
      defaultValue = "false")
  @ResName(value = "pref_auto_check_updates_title")
  private boolean checkUpdate;

  @Config(
      prefName = "pref_update_notification",
      serializedName = "indicator",
      fieldType = "boolean",
      description = "Выводит индикатор в строке уведомлений",
      defaultValue = "false")
  @ResName(value = "pref_update_notification_title")
  private boolean notification;

  @Expose
  private SharedPreferences preferences;
  @Expose
  private Context context;

  public UpdateSettings(final Context context) {
    this(context, null);
  }

  public UpdateSettings(final Context context, final SharedPreferences preferences) {
    this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
    this.context = context;
    loadPrefItems();
  }

  /**
   * Подгружаем настройки из настроечного файла для переменных
   * класса
   */
  public void loadPrefItems() {
    // The fallbacks match each field's annotation defaultValue, so an empty store leaves both
    // flags off.
    checkUpdate = preferences.getBoolean("pref_auto_check_updates", false);
    notification = preferences.getBoolean("pref_update_notification", false);
  }

  /**
   * устанавливаем флаг проверки обновлений
   * @param checkUpdate - true\false
   */
  public void setCheckUpdate(boolean checkUpdate) {
    // The field is updated before the asynchronous apply(), so isCheckUpdate sees the new value at
    // once.
    this.checkUpdate = checkUpdate;
    preferences.edit().putBoolean("pref_auto_check_updates", checkUpdate).apply();
  }

  /**
   * Устанавливает флаг вывода уведомления
   * @param notification - true\false
   */
  public void setNotification(boolean notification) {
    this.notification = notification;
    preferences.edit().putBoolean("pref_update_notification", notification).apply();
  }

  /**
   * Сохраняем изменения настроек в настроечном файле
   */
  public void saveParams() {
    // Rewrites both keys from the current fields, including values changed without a setter since
    // the last load.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("pref_auto_check_updates", checkUpdate);
    editor.putBoolean("pref_update_notification", notification);
    editor.apply();
  }

  /**
   * **************************************************************************
   * Getters
   * **************************************************************************
   */

  public boolean isCheckUpdate() {
    return checkUpdate;
  }

  public boolean isNotification() {
    return notification;
  }

}
