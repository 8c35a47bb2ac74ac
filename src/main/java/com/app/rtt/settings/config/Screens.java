/*
 * Gathers the screen list together with two related settings, the widget states and the
 * notification indicator. Construction reads both settings from SharedPreferences and copies the
 * screen list from Commons, adding a monitoring screen when a short list lacks one. Each setter
 * writes its setting straight through, while saveParams writes both settings in one edit and then
 * hands the list to Commons.updateScreens. Edits to the list returned by getItems reach storage
 * only through writeItems or saveParams.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * <p>Класс-обертка списка экранов приложения и состояний виджетов</p>
 */

public class Screens {

    /**
     * Three characters, one per widget in the order given, each '1' or '0'; reads as "111" when
     * unset.
     */
    @Config(description = "Виджеты приложения: XXX - [0] - Управление трекером; [1] - Кнопка " +
            "СОС; [2] - Текстовое сообщение. Значения: 1 - Установлен; 0 - Выключен",
            prefName = "widgets_states", serializedName = "widgets", fieldType = "string", defaultValue = "111")
    @ResName("pref_widgets_title")
    private String widgets;

    @Config(description = "Индикатор в строке уведомлений", prefName = "pref_notification",
            serializedName = "indicator", fieldType = "boolean", defaultValue = "false")
    @ResName("pref_notification_title")
    private boolean notification;

    @Config(description = "Список экранов",
            serializedName = "screens_array", fieldType = "arraylist", minLength = 7)
    @ResName("pref_screens_title")
    private final ArrayList<Screen> items;


    /**
     * Every read and write goes through this object; it is chosen once in the constructor.
     */
    @Expose
    private SharedPreferences preferences;
    @Expose
    private Context context;


    /**
     * Конструктор
     *
     * @param context контекст
     */
    public Screens(Context context) {
        this(context, null);
    }


    /**
     * Конструктор
     *
     * @param context     контекст
     * @param preferences параметры
     */
    public Screens(Context context, SharedPreferences preferences) {
        // A null argument falls back to the context's default shared preferences.
        if (preferences == null) this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
        else this.preferences = preferences;

        this.context = context;
        // The list has to exist before loadPrefItems, which clears and refills it.
        this.items = new ArrayList<>();
        loadPrefItems();
    }


    /**
     * Инициализация. Получение из БД списка экранов приложения.
     * Если в неполном списке нет экрана мониторинга, он добавляется и список перезаписывается в БД.
     */
    public void loadPrefItems() {
        // Defaults here match the annotation defaults: "111" and false.
        widgets = preferences.getString("widgets_states", "111");
        notification = preferences.getBoolean("pref_notification", false);

        // Clearing first keeps repeated calls from duplicating entries.
        items.clear();
        items.addAll(Commons.getScreens());

        // b ends true when the list has 7 or more entries, in which case no scan is made, or when
        // a screen's class equals "MonitoringFragment" ignoring case.
        boolean b = false;
        if (items.size() < 7) {
            for (Screen s : items) {
                if (s.getScreenClass().equalsIgnoreCase("MonitoringFragment")) {
                    b = true;
                    break;
                }
            }
        } else b = true;

        if (!b) {
            // The added screen is off (available 0), not first, and titled by the localized
            // monitor string.
            Screen screen = new Screen(context.getString(R.string.screen_monitor), 0, 0,
                    "MonitoringFragment");
            // Inserted at index 3: with 6 stored screens, those at indexes 3 to 5 move to 4 to 6
            // and the list reaches 7. The list must already hold at least 3 entries, or add throws
            // IndexOutOfBoundsException.
            items.add(3, screen);
            // Stored screens are replaced on a new thread, delete first and then insert, so the
            // constructor returns before the write ends. The thread reads the same items list this
            // object keeps.
            Thread thread = new Thread(() -> {
                Commons.deleteAllScreens();
                Commons.insertScreens(items);
            });
            thread.start();
        }
    }


    /**
     * Задает значение свойства состояний виджетов
     *
     * @param widgets значение
     */
    public void setWidgets(String widgets) {
        this.widgets = widgets;
        preferences.edit().putString("widgets_states", widgets).apply();
    }


    /**
     * Запись в БД списка экранов приложения
     */
    public void writeItems() {
        Commons.updateScreens(items);
    }


    /**
     * Задает значение свойства индикатора в строке уведомлений
     *
     * @param notification значение
     */
    public void setNotification(boolean notification) {
        this.notification = notification;
        preferences.edit().putBoolean("pref_notification", notification).apply();
    }


    /**
     * Сохраняет параметры в настройках
     */
    public void saveParams() {
        // Both keys go through one editor and one apply, and only then is the list written by
        // writeItems.
        SharedPreferences.Editor ed = preferences.edit();
        ed.putBoolean("pref_notification", notification);
        ed.putString("widgets_states", widgets);
        ed.apply();
        writeItems();
    }


    public ArrayList<Screen> getItems() {
        return items;
    }

    public String getWidgets() {
        return widgets;
    }

    public boolean isNotification() {
        return notification;
    }
}
