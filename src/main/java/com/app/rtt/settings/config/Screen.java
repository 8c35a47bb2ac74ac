/*
 * Holds one application screen entry: a display name, the pager class name in screenClass, an
 * on/off flag, a "place first" flag and a database id. Both data constructors derive exportName
 * from screenClass by a case-insensitive match against the FRAGMENT_* constants, so each known
 * class gets a fixed lowercase key. translateName later replaces fullName with a localized
 * resource string, chosen by the same kind of match. The no-argument constructor fills empty
 * defaults and leaves exportName null. Only setExportName changes exportName after construction,
 * so setScreenClass does not refresh it.
 */
package com.app.rtt.settings.config;

import android.content.Context;

import com.app.realtimetracker.R;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * <p> Класс-обертка для сохраннения информации о выбранных экранах приложения
 * в настройках. Поле id используется только при сохранении параметров в локальной БД.
 * Поле screenClass используется для имени класса соответствующего фрагмента (экрана).</p>
 */

public class Screen {
    /**
     * Class names matched against screenClass ignoring case; each one selects both the export key
     * and the localized title resource.
     */
    public static final String FRAGMENT_EMPTY = "FragmentEmptyScreen";
    public static final String FRAGMENT_SOS = "FragmentSos";
    public static final String FRAGMENT_STATE = "FragmentCheckState";
    public static final String FRAGMENT_ODOMETER = "FragmentOdometr";
    public static final String FRAGMENT_PARAMS = "ParamsFragment";
    public static final String FRAGMENT_MAP = "MapFragment";
    public static final String FRAGMENT_MONITOR = "MonitoringFragment";

    /**
     * Stored as int rather than boolean: 1 means on, 0 means off.
     */
    @Config(description = "Включен экран или нет: 1 - включен; 0 -выключен",
            serializedName = "available", fieldType = "int")
    private int available;

    /**
     * Stays 0 when the four-argument or empty constructor is used.
     */
    @Config(description = "ID экрана в БД", fieldType = "int", exported = false)
    @Expose
    private long id;

    /**
     * Replaced by a localized string when translateName runs on a recognized screenClass.
     */
    @Config(description = "Название экрана",
            serializedName = "name", fieldType = "string")
    @Expose
    private String fullName;

    @Config(description = "Название класса экрана для пейджера", fieldType = "string", exported = false)
    @Expose
    private String screenClass;

    /**
     * Int flag in the same 1/0 form as available.
     */
    @Config(description = "Ставить экран первым. Если 1 -да, 0 - нет",
            serializedName = "first", fieldType = "int")
    private int first;

    /**
     * Uses the same serialized key "name" that fullName's annotation names; its value comes only
     * from the data constructors' mapping or from setExportName.
     */
    @SerializedName("name")
    private String exportName;


    /**
     * Конструктор
     *
     * @param id          идентификтор
     * @param screenClass название класса экрана
     * @param fullName    название экрана
     * @param available   включен экран или нет
     * @param first       установить экран первым
     */
    public Screen(long id, String fullName, int available, int first, String screenClass) {
        this.id = id;
        this.fullName = fullName;
        this.available = available;
        this.first = first;
        this.screenClass = screenClass;

        // Branches test screenClass in the order of the constants, and screenClass must be
        // non-null or the first equalsIgnoreCase throws NullPointerException. For "mapfragment"
        // the sixth branch matches despite the case difference, and exportName becomes "map". A
        // class matching none, such as "OtherFragment", leaves exportName null.
        if (screenClass.equalsIgnoreCase(FRAGMENT_SOS)) this.exportName = "sos";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_STATE)) this.exportName = "check_state";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_ODOMETER)) this.exportName = "odometr";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_EMPTY)) this.exportName = "empty";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_PARAMS)) this.exportName = "parameters";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_MAP)) this.exportName = "map";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_MONITOR)) this.exportName = "monitoring";
    }


    /**
     * Конструктор
     *
     * @param screenClass название класса экрана
     * @param fullName    название экрана
     * @param available   включен экран или нет
     * @param first       установить экран первым
     */
    public Screen(String fullName, int available, int first, String screenClass) {
        // id is fixed at 0 for an entry that has not been stored yet; otherwise this constructor
        // matches the five-argument one.
        id = 0;
        this.fullName = fullName;
        this.available = available;
        this.first = first;
        this.screenClass = screenClass;

        // Same mapping as in the other constructor; both chains must change together when a screen
        // constant is added.
        if (screenClass.equalsIgnoreCase(FRAGMENT_SOS)) this.exportName = "sos";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_STATE)) this.exportName = "check_state";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_ODOMETER)) this.exportName = "odometr";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_EMPTY)) this.exportName = "empty";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_PARAMS)) this.exportName = "parameters";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_MAP)) this.exportName = "map";
        else if (screenClass.equalsIgnoreCase(FRAGMENT_MONITOR)) this.exportName = "monitoring";
    }


    /**
     * Пустой конструктор
     */
    public Screen() {
        // Empty strings rather than null let later equalsIgnoreCase calls on screenClass run
        // without NullPointerException; exportName is not assigned and stays null.
        this.id = 0;
        this.fullName = "";
        this.available = 0;
        this.first = 0;
        this.screenClass = "";
    }


    /**
     * Локализация названий экранов
     *
     * @param context контекст
     */
    public void translateName(Context context) {
        // Independent ifs: since the constants differ, at most one matches, and an unknown class
        // keeps its current fullName. The context must resolve the application's string resources.
        if (screenClass.equalsIgnoreCase(FRAGMENT_SOS)) {
            fullName = context.getString(R.string.screen_sos);
        }

        if (screenClass.equalsIgnoreCase(FRAGMENT_STATE)) {
            fullName = context.getString(R.string.screen_check);
        }

        if (screenClass.equalsIgnoreCase(FRAGMENT_ODOMETER)) {
            fullName = context.getString(R.string.screen_state);
        }

        if (screenClass.equalsIgnoreCase(FRAGMENT_EMPTY)) {
            fullName = context.getString(R.string.screen_empty);
        }

        if (screenClass.equalsIgnoreCase(FRAGMENT_PARAMS)) {
            fullName = context.getString(R.string.screen_parameters);
        }

        if (screenClass.equalsIgnoreCase(FRAGMENT_MAP)) {
            fullName = context.getString(R.string.screen_map);
        }

        if (screenClass.equalsIgnoreCase(FRAGMENT_MONITOR)) {
            fullName = context.getString(R.string.screen_monitor);
        }
    }


    public int getAvailable() {
        return available;
    }


    public void setAvailable(int available) {
        this.available = available;
    }


    public String getExportName() {
        return exportName;
    }


    public void setExportName(String exportName) {
        this.exportName = exportName;
    }


    public int getFirst() {
        return first;
    }


    public void setFirst(int first) {
        this.first = first;
    }


    public long getId() {
        return id;
    }


    public void setId(long id) {
        this.id = id;
    }


    public String getFullName() {
        return fullName;
    }


    public void setFullName(String fullName) {
        this.fullName = fullName;
    }


    public String getScreenClass() {
        return screenClass;
    }


    public void setScreenClass(String screenClass) {
        this.screenClass = screenClass;
    }
}
