/*
 * Holds the account settings (login, password, monitoring server, app language, country and
 * registration state) mirrored against SharedPreferences. The constructor selects the store and
 * loads every field with loadPrefItems. Setters write one key immediately, and saveParams writes
 * all six keys from the fields. isSignIn and getLangCode derive their answers from the loaded
 * fields, and getLangCode falls back to whatever Commons.getCurrentLocale returns.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.google.gson.annotations.Expose;
import com.lib.customtools.WebApi;

public class AccountSettings {

    @Config(fieldType = "string", prefName = "pref_lgt_login", serializedName = "login", minLength = 3,
            description = "Логин пользователя")
    @ResName("account_user_label")
    private String login;

    @Config(fieldType = "string", prefName = "pref_lgt_passwd", serializedName = "password", minLength = 4,
            description = "Пароль пользователя")
    @ResName("password")
    private String password;

    @Config(fieldType = "string", prefName = "m_platform", serializedName = "server",
            description = "Сервер системы мониторинга", defaultValue = "tracker-platform.example")
    @ResName("screen_monitor")
    private String server;

    /**
     * The language is kept as a number, 1..4 in getLangCode, and stored as its string form;
     * getLangCode maps it to a two-letter code.
     */
    @Config(fieldType = "", prefName = "pref_language", serializedName = "language",
            description = "Язык приложения: " +
                    "Значения: 1 - Английский; 2 - Русский; 3 - Испанский; 4 - Эстонский",
            defaultValue = "en")
    @ResName("pref_change_lang_title")
    private int language;

    @Config(fieldType = "string", prefName = "pref_country", serializedName = "country",
            description = "Страна местоположения пользователя (Код, например, ru)",
            defaultValue = "ru")
    @ResName("country_title")
    private String country;

    /**
     * registrationState is the only value here written with putInt and read with getInt; when the
     * key is absent it defaults to -1.
     */
    @Config(fieldType = "int", prefName = "reg_state", exported = false,
            defaultValue = "-1", description = "Состояние процесса регистрации")
    private int registrationState;

    @Expose
    private Context context;

    @Expose
    private SharedPreferences preferences;

    public AccountSettings(@NonNull Context context) {
        this(context, null);
    }

    public AccountSettings(@NonNull Context context, @Nullable SharedPreferences pref) {
        this.preferences = pref == null ? PreferenceManager.getDefaultSharedPreferences(context) : pref;
        this.context = context;
        loadPrefItems();
    }

    public boolean isSignIn() {
        // True only when both login and password are non-empty; login "abc" with password "" gives
        // false.
        return !login.isEmpty() && !password.isEmpty();
    }

    public void loadPrefItems() {
        login = preferences.getString("pref_lgt_login", "");
        password = preferences.getString("pref_lgt_passwd", "");
        // When m_platform has never been stored, the server defaults to whatever WebApi.getDomain
        // returns for this context.
        server = preferences.getString("m_platform", WebApi.getDomain(context));
        String value;
        // A missing, empty or non-numeric language value becomes 1, for which getLangCode returns
        // "en"; "x" gives 1.
        value = preferences.getString("pref_language", "");
        if (!value.isEmpty()) {
            try {
                language = Integer.parseInt(value);
            } catch (NumberFormatException exception) {
                language = 1;
            }
        } else {
            language = 1;
        }
        country = preferences.getString("pref_country", "ru");
        registrationState = preferences.getInt("reg_state", -1);
    }

    public void setLogin(String login) {
        this.login = login;
        preferences.edit().putString("pref_lgt_login", login).apply();
    }

    public void setPassword(String password) {
        this.password = password;
        preferences.edit().putString("pref_lgt_passwd", password).apply();
    }

    public void setServer(String server) {
        this.server = server;
        preferences.edit().putString("m_platform", server).apply();
    }

    public void setLanguage(int language) {
        this.language = language;
        preferences.edit().putString("pref_language", String.valueOf(language)).apply();
    }

    /**
     * Codes 1 to 4 map to en, ru, es and et. Any other stored number, such as 0 or 7 set through
     * setLanguage, falls through to Commons.getCurrentLocale.
     */
    public String getLangCode() {
        if (language == 1)
            return "en";
        else if (language == 2)
            return "ru";
        else if (language == 3)
            return "es";
        else if (language == 4) return "et";
        return Commons.getCurrentLocale(context);
    }

    public void setCountry(String country) {
        this.country = country;
        preferences.edit().putString("pref_country", country).apply();
    }

    /**
     * Rewrites all six keys in one apply, keeping each key's type the same as in loadPrefItems:
     * five strings, plus reg_state as an int.
     */
    public void saveParams() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("pref_lgt_login", login);
        editor.putString("pref_lgt_passwd", password);
        editor.putString("m_platform", server);
        editor.putString("pref_language", String.valueOf(language));
        editor.putString("pref_country", country);
        editor.putInt("reg_state", registrationState);
        editor.apply();
    }

    /**
     * Persisted with putInt to match the getInt read, so the stored type of reg_state must not
     * change to a string.
     */
    public void setRegistrationState(int registrationState) {
        this.registrationState = registrationState;
        preferences.edit().putInt("reg_state", registrationState).apply();
    }

    public String getCountry() {
        return country;
    }

    public int getLanguage() {
        return language;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public int getRegistrationState() {
        return registrationState;
    }

    public String getServer() {
        return server;
    }
}
