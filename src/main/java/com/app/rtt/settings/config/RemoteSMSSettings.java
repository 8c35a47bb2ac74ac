/*
 * Holds the SMS remote control settings: an on/off flag and three control phone numbers, each
 * stored in SharedPreferences. The constructor picks a store and loads the values; the setters
 * write a single key at once, while saveParams writes all four in one batch.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.annotations.Expose;

public class RemoteSMSSettings {

    /**
     * Включает удаленное управление с помощью СМС (default = False)
     */
    @Config(defaultValue = "false", description = "Включает удаленное управление с помощью СМС", fieldType = "boolean", serializedName = "state",
            prefName = "pref_enable_sms")
    @ResName("pref_smscontrol_enable")
    private boolean remoteSMSEnabled;

    @ResName("pref_smscontrol_master1")
    @Config(description = "Управляющий номер телефона 1", fieldType = "string",
            serializedName = "number1", prefName = "master_num1")
    private String phone1;

    @ResName("pref_smscontrol_master1")
    @Config(description = "Управляющий номер телефона 2", fieldType = "string",
            serializedName = "number2", prefName = "master_num2")
    private String phone2;

    @ResName("pref_smscontrol_master1")
    @Config(description = "Управляющий номер телефона 3", fieldType = "string",
            serializedName = "number3", prefName = "master_num3")
    private String phone3;

    @Expose
    private SharedPreferences preferences;
    @Expose
    private Context context;

    public RemoteSMSSettings(Context context) {
        this(context, null);
    }

    /**
     * A null preferences argument falls back to the context's default shared preferences. The
     * store is set before loadPrefItems runs, because that method reads from it.
     */
    public RemoteSMSSettings(Context context, SharedPreferences preferences) {
        this.preferences = preferences == null
                ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        this.context = context;
        loadPrefItems();
    }

    /**
     * Missing keys give a disabled flag and an empty string for each number, so right after
     * loading an unset number is an empty string, not null.
     */
    public void loadPrefItems() {
        remoteSMSEnabled = preferences.getBoolean("pref_enable_sms", false);
        phone1 = preferences.getString("master_num1", "");
        phone2 = preferences.getString("master_num2", "");
        phone3 = preferences.getString("master_num3", "");
    }

    public void setRemoteSMSEnabled(boolean remoteSMSEnabled) {
        this.remoteSMSEnabled = remoteSMSEnabled;
        preferences.edit().putBoolean("pref_enable_sms", remoteSMSEnabled).apply();
    }

    /**
     * Each setter updates its field and writes only its own key with apply(); the three number
     * setters differ only in the key they use.
     */
    public void setPhone1(String phone1) {
        this.phone1 = phone1;
        preferences.edit().putString("master_num1", phone1).apply();
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
        preferences.edit().putString("master_num2", phone2).apply();
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
        preferences.edit().putString("master_num3", phone3).apply();
    }

    /**
     * Writes the flag and all three numbers through one editor and a single apply(), so the four
     * values reach the store together.
     */
    public void saveParams() {
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("pref_enable_sms", remoteSMSEnabled);
        prefEditor.putString("master_num1", phone1);
        prefEditor.putString("master_num2", phone2);
        prefEditor.putString("master_num3", phone3);
        prefEditor.apply();
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public boolean isRemoteSMSEnabled() {
        return remoteSMSEnabled;
    }
}
