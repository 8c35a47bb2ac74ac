/*
 * Holds the app's stability switches (admin, foreground notification, alarm, timer, job
 * scheduling, debug log and log retention) as fields mirrored in SharedPreferences, plus a nested
 * A6Settings group built on the same store. The constructor picks the store and calls
 * loadPrefItems at once, so the getters show stored values from construction on. Each setter
 * updates its field and writes its key right away, while saveParams writes every field in one
 * batch and then hands off to the nested group. The alarm, job and timer flags are coupled:
 * setJobMode and setAlarmMode leave alarm and job opposite and clear the timer whenever alarm goes
 * off, and setTimerMode only takes effect while alarm mode is on. getSubClassParams packs the
 * nested group under one JSON key, either as a description template or as current values.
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

public class StableSettings {

  /**
   * Each annotated field's prefName and defaultValue must match the key and fallback used in
   * loadPrefItems, saveParams and the setter, so a key or default change has to be made in all of
   * these places together.
   */
  @Config(
      prefName = "pref_devadmin",
      serializedName = "admin_mode",
      fieldType = "boolean",
      description = "Включает режим администратора",
      defaultValue = "false")
  @ResName(
      value = "pref_app_check_title",
      summary = "pref_app_check_hint")
  private boolean adminMode;

  /**
   * The only flag here that defaults to true, so a fresh store starts in alarm mode with job mode
   * and timer off.
   */
  @Config(
      prefName = "pref_alarm",
      serializedName = "alarm_mode",
      fieldType = "boolean",
      description = "Включает режим работы сервисов через Alarm",
      defaultValue = "true")
  @ResName(
      value = "pref_alarm_title",
      summary = "alarm_hint")
  private boolean alarmMode;

  @Config(
      prefName = "is_foreground",
      serializedName = "foreground_mode",
      fieldType = "boolean",
      description = "Включает отражение уведомлений для сервиса сбора." +
          " Устанавливается для стабильной работы на старых версиях" +
          " Android < 6. На версиях 6+ не используется.",
      defaultValue = "false")
  @ResName(
      value = "pref_item_is_foreground",
      summary = "pref_is_foreground_hint"
  )
  private boolean foregroundMode;

  @Config(
      prefName = "pref_timer_mode",
      serializedName = "timer_mode",
      fieldType = "boolean",
      description = "Включает режим работы сервисов через Alarm c использованием таймера",
      defaultValue = "false")
  @ResName(
      value = "timer_title",
      summary = "timer_hint")
  private boolean timerMode;

  @Config(
      prefName = "pref_job",
      serializedName = "job_schedule",
      fieldType = "boolean",
      description = "Включает режим работы сервисов через JobScheduler",
      defaultValue = "false")
  @ResName(
      value = "pref_job_title",
      summary = "pref_job_hint")
  private boolean jobMode;

  @Config(
      prefName = "pref_log_mode",
      serializedName = "log",
      fieldType = "boolean",
      description = "Включает режим записи лог файла",
      defaultValue = "false")
  @ResName(
      value = "pref_log_mode_title",
      summary = "pref_log_mode_hint")
  private boolean logMode;

  /**
   * Retention period in days (see setLogSavePeriod), falling back to 7 when the key is absent.
   */
  @Config(
      prefName = "pref_log_period",
      serializedName = "log_period",
      defaultValue = "7",
      fieldType = "int",
      description = "Период хранения логов, после" +
          " все файлы старше периода удаляются")
  @ResName(value = "pref_period_log_title",
      summary = "pref_period_lig_summary")
  private int logSavePeriod;

  /**
   * Created once in the constructor and never replaced; it shares this object's preference store,
   * so both groups read and write the same file.
   */
  @Config(
      serializedName = "a6settings",
      fieldType = "menu",
      description = "Настройки стабильности для Android 6")
  @ResName(value = "pref_item_api23_title")
  private final A6Settings a6Settings;

  @Expose
  private SharedPreferences preferences;
  @Expose
  private Context context;

  public StableSettings(final Context context) {
    this(context, null);
  }

  public StableSettings(final Context context, final SharedPreferences preferences) {
    // A null store falls back to the context's default shared preferences, so passing a store is
    // only needed to use a different file.
    this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
    this.context = context;
    // Must come before loadPrefItems, because loadPrefItems calls a6Settings.loadPrefItems first
    // and would hit a null field if the order were swapped.
    a6Settings = new A6Settings(context, this.preferences);
    loadPrefItems();
  }

  /**
   * Подгружаем настройки из настроечного файла для переменных
   * класса
   */
  public void loadPrefItems() {
    // Reloading overwrites any field changes not yet written by a setter or saveParams, starting
    // with the nested group.
    a6Settings.loadPrefItems();
    foregroundMode = preferences.getBoolean("is_foreground", false);
    adminMode = preferences.getBoolean("pref_devadmin", false);
    alarmMode = preferences.getBoolean("pref_alarm", true);
    timerMode = preferences.getBoolean("pref_timer_mode", false);
    jobMode = preferences.getBoolean("pref_job", false);
    logMode = preferences.getBoolean("pref_log_mode", false);
    logSavePeriod = preferences.getInt("pref_log_period", 7);
  }

  /**
   * Включение отображения уведомлений для сервиса сбора.
   *
   * @param foregroundMode - true\false
   */
  public void setForegroundMode(boolean foregroundMode) {
    this.foregroundMode = foregroundMode;
    // The field is set first so getters see the new value at once, since apply() only writes to
    // disk asynchronously.
    preferences.edit().putBoolean("is_foreground", foregroundMode).apply();
  }

  /**
   * Устанавливает режим для админ доступа.
   *
   * @param adminMode - true\false
   */
  public void setAdminMode(boolean adminMode) {
    this.adminMode = adminMode;
    preferences.edit().putBoolean("pref_devadmin", adminMode).apply();
  }

  /**
   * Включает режим работы сервиса через JobScheduler
   *
   * @param mode - true\false
   */
  public void setJobMode(boolean mode) {
    // One editor commits the job, alarm and timer keys together. Example: setJobMode(true) stores
    // job=true, alarm=false, timer=false, while setJobMode(false) stores job=false, alarm=true and
    // leaves the timer as it was.
    SharedPreferences.Editor editor = preferences.edit();
    jobMode = mode;
    editor.putBoolean("pref_job", mode);
    if (mode) {
      alarmMode = false;
      timerMode = false;
      editor.putBoolean("pref_timer_mode", false);
    } else {
      alarmMode = true;
    }
    editor.putBoolean("pref_alarm", alarmMode);
    editor.apply();
  }

  /**
   * устанавливаем режим таймера при работе Alarm
   *
   * @param mode - true\false
   */
  public boolean setTimerMode(boolean mode) {
    // Returns false and changes nothing while alarm mode is off (for example after
    // setJobMode(true)), so callers must check the result to know whether the timer was set.
    if (alarmMode) {
      timerMode = mode;
      preferences.edit().putBoolean("pref_timer_mode", mode).apply();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Включаем режим Alarm работы, возможность отдельно использовать
   * JobScheduler отключится
   *
   * @param mode - true\false
   */
  public void setAlarmMode(boolean mode) {
    // Mirror image of setJobMode. Example: setAlarmMode(false) stores alarm=false, job=true,
    // timer=false, while setAlarmMode(true) stores job=false and keeps the current timer value.
    SharedPreferences.Editor editor = preferences.edit();
    alarmMode = mode;
    editor.putBoolean("pref_alarm", mode);
    if (!mode) {
      timerMode = false;
      jobMode = true;
      editor.putBoolean("pref_timer_mode", false);
    } else {
      jobMode = false;
    }
    editor.putBoolean("pref_job", jobMode);
    editor.apply();
  }

  /**
   * Включение записи отладочного лог файла
   *
   * @param logMode - true\false
   */
  public void setLogMode(boolean logMode) {
    this.logMode = logMode;
    preferences.edit().putBoolean("pref_log_mode", logMode).apply();
  }

  /**
   * период хранения отладочных логов, все что старше удаляем
   *
   * @param logSavePeriod - период в днях
   */
  public void setLogSavePeriod(int logSavePeriod) {
    this.logSavePeriod = logSavePeriod;
    // Stored exactly as given, with no range check, so zero or negative periods are accepted.
    preferences.edit().putInt("pref_log_period", logSavePeriod).apply();
  }

  /**
   * Geter возвращает параметры в виде хеш-мап для
   * дочерних классов и atomic полей
   *
   * @param context      - контекст
   * @param templateShow - true если название возвращаем, false - список значений
   * @return HashMap - хеш-мап полей
   * @throws JSONException - искл.
   */
  public HashMap<String, ?> getSubClassParams(final Context context, boolean templateShow) throws JSONException {
    // The result always holds exactly one key, "a6settings", whose JSONObject is filled by one of
    // the two branches below.
    HashMap<String, Object> result = new HashMap<>();
    // Taken from the application singleton but only read in the values branch, to filter fields by
    // the configured export items.
    RttConfig config = App_Application.getInstance().getRttConfig();
    JSONObject jsonParamsField = new JSONObject();
    if (templateShow) {
      jsonParamsField.put("params", RttConfig.getMenuParams(
          context, this, "a6Settings"));
      // Field descriptions are added after "params", so a description keyed "params" would replace
      // the menu entry.
      for (Map.Entry<String, JSONObject> entry : RttConfig.getFieldsDesc(context, a6Settings).entrySet()) {
        jsonParamsField.put(entry.getKey(), entry.getValue());
      }
    } else {
      for (Map.Entry<?, ?> entry : RttConfig.getFieldsValues(a6Settings, config.getExportItems(), "a6settings")
          .entrySet()) {
        // Keys are cast to String, so a non-String key from getFieldsValues would throw
        // ClassCastException.
        jsonParamsField.put((String) entry.getKey(), entry.getValue());
      }
    }
    result.put("a6settings", jsonParamsField);
    return result;
  }

  /**
   * Сохранение в общий конфиг файл введеных параметров
   * Для классов - вызов параметра внутри дочернего класса для
   * сохранения, в примитивных полях API сохранение параметров
   */
  public void saveParams() {
    // Writes the fields as they are, without the alarm/job/timer coupling the setters enforce; the
    // nested group is saved afterwards in its own batch.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean("is_foreground", foregroundMode);
    editor.putBoolean("pref_devadmin", adminMode);
    editor.putBoolean("pref_timer_mode", timerMode);
    editor.putBoolean("pref_alarm", alarmMode);
    editor.putBoolean("pref_job", jobMode);
    editor.putBoolean("pref_log_mode", logMode);
    editor.putInt("pref_log_period", logSavePeriod);
    editor.apply();
    a6Settings.saveParams();
  }

  /**
   * **************************************************************************
   * Getters
   * **************************************************************************
   */

  public A6Settings getA6Settings() {
    return a6Settings;
  }

  public int getLogSavePeriod() {
    return logSavePeriod;
  }

  public boolean isAdminMode() {
    return adminMode;
  }

  public boolean isAlarmMode() {
    return alarmMode;
  }

  public boolean isForegroundMode() {
    return foregroundMode;
  }

  public boolean isJobMode() {
    return jobMode;
  }

  public boolean isLogMode() {
    return logMode;
  }

  public boolean isTimerMode() {
    return timerMode;
  }

}
