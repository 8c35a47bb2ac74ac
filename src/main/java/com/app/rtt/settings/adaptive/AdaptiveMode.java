/*
 * Room entity for one adaptive recording mode: turn angle, acceleration, speed in km/h, interval
 * in seconds and distance in meters, plus a nameId choosing one of four presets. The preset
 * numbers appear in getInstance, setDefault and equalDefault, and all three must agree, or
 * equalDefault misreports whether a value is the default. initFirstDbModes seeds the database with
 * all four presets. nameId also indexes the localized name array and picks an icon. The string
 * helpers pair a localized label with a value for display.
 */
package com.app.rtt.settings.adaptive;

import android.content.Context;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.R;
import com.app.rtt.settings.config.Config;
import com.app.rtt.settings.config.ResName;

/**
 * Room maps each instance to a row, and AdaptiveHandler reads the rows through the DAO.
 */
@androidx.room.Entity
public class AdaptiveMode {
    // Константы с названиями режимов (ид соответствует индексу массива adaptive_premodes_names из локализации)
    public static final int MODE_PEDESTRIAN = 0;
    public static final int MODE_BIKE = 1;
    public static final int MODE_CAR = 2;
    public static final int MODE_AIRPLANE = 3;

    // Константы соответствуют полям
    public static final int FIELD_ANGLE = 0;
    public static final int FIELD_SPEED = 1;
    public static final int FIELD_ACCELERATION = 2;
    public static final int FIELD_TIME = 3;
    public static final int FIELD_DISTANCE = 4;

    /**
     * getInstance leaves this at 0, so Room assigns a new key on insert; AdaptiveHandler compares
     * modes by this id to detect a real switch.
     */
    @androidx.room.PrimaryKey(autoGenerate = true)
    protected int id;

    /**
     * Used both as the index into the localized name array and as the key for presets and icons;
     * only 0..3 have presets.
     */
    @Config(description = "Название режима: 0 - Пешеход; 1 - Велосипед; 2 - Автомобиль; 3 - Самолет",fieldType = "int",serializedName = "nameid")
    protected int nameId;

    /**
     * Each threshold field carries the key of its display label (the same one its get...String
     * method reads) and a Config entry with description, type and serialized name.
     */
    @ResName("pref_item_adaptive_angle")
    @Config(description = "Угол поворота",fieldType = "int",serializedName = "angle")
    protected int angle;

    /**
     * AdaptiveHandler requires the externally supplied acceleration to exceed this before a turn
     * counts.
     */
    @ResName("pref_item_adaptive_acceleration")
    @Config(description = "Ускорение",fieldType = "int",serializedName = "acceleration")
    protected int acceleration;

    /**
     * In km/h: AdaptiveHandler uses it both as a save threshold and when choosing a mode from the
     * average speed.
     */
    @ResName("pref_item_adaptive_speed")
    @Config(description = "Скорость",fieldType = "int",serializedName = "speed")
    protected int speed;

    /**
     * Seconds; AdaptiveHandler.getMaxTime converts the largest of these to milliseconds.
     */
    @ResName("pref_item_adaptive_time")
    @Config(description = "Интервал времени в секундах",fieldType = "int",serializedName = "time")
    protected int time;

    /**
     * AdaptiveHandler saves a point once the distance from the last saved one exceeds this value.
     */
    @ResName("pref_item_adaptive_distance")
    @Config(description = "Расстояние в метрах",fieldType = "int",serializedName = "distance")
    protected int distance;

    /**
     * Получает новый экземпляр класса с параметрами заданного режима
     */
    public static AdaptiveMode getInstance(int modeID) {
        // Создаем экземпляр и заполняем общие поля
        AdaptiveMode mode = new AdaptiveMode();
        // nameId is set before the switch; for an id outside the four presets, angle,
        // acceleration, speed, time and distance all stay 0.
        mode.setNameId(modeID);
        // Теперь выставляем значения для полей из имени
        switch (modeID) {
            case MODE_PEDESTRIAN:
                mode.setAngle(3); // Поворот: 3 градуса
                mode.setAcceleration(1); // Ускорение: 1
                mode.setSpeed(3); // Скорость: 3 км/ч
                mode.setTime(10);// С периодом 10 сек
                mode.setDistance(50); // На расстоянии 50 метров
                break;

            case MODE_BIKE:
                mode.setAngle(3); // Поворот: 3 градуса
                mode.setAcceleration(1); // Ускорение: 1
                mode.setSpeed(5); // Скорость: 5 км/ч
                mode.setTime(20);// С периодом 20 сек
                mode.setDistance(500); // На расстоянии 500 метров
                break;

            case MODE_CAR:
                mode.setAngle(5); // Поворот: 5 градусов
                mode.setAcceleration(1); // Ускорение: 1
                mode.setSpeed(15); // Скорость: 15 км/ч
                mode.setTime(40);// С периодом 40 сек
                mode.setDistance(1000); // На расстоянии 1000 метров
                break;

            case MODE_AIRPLANE:
                mode.setAngle(3); // Поворот: 3 градуса
                mode.setAcceleration(1); // Ускорение: 1
                mode.setSpeed(200); // Скорость: 200 км/ч
                mode.setTime(120);// С периодом 120 сек
                mode.setDistance(50000); // На расстоянии 50000 метров
                break;
        }
        return mode;
    }

    /**
     * Устанавливает значения по умолчанию для всех параметров текущего режима
     */
    public void setDefault() {
        // Restores the same numbers getInstance assigns for this nameId; an unknown nameId leaves
        // every field untouched.
        switch (nameId) {
            case MODE_PEDESTRIAN:
                setAngle(3); // Поворот: 3 градуса
                setAcceleration(1); // Ускорение: 1
                setSpeed(3); // Скорость: 3 км/ч
                setTime(10);// С периодом 10 сек
                setDistance(50); // На расстоянии 50 метров
                break;

            case MODE_BIKE:
                setAngle(3); // Поворот: 3 градуса
                setAcceleration(1); // Ускорение: 1
                setSpeed(5); // Скорость: 5 км/ч
                setTime(20);// С периодом 20 сек
                setDistance(500); // На расстоянии 500 метров
                break;

            case MODE_CAR:
                setAngle(5); // Поворот: 5 градусов
                setAcceleration(1); // Ускорение: 1
                setSpeed(15); // Скорость: 15 км/ч
                setTime(40);// С периодом 40 сек
                setDistance(1000); // На расстоянии 1000 метров
                break;

            case MODE_AIRPLANE:
                setAngle(3); // Поворот: 3 градуса
                setAcceleration(1); // Ускорение: 1
                setSpeed(200); // Скорость: 200 км/ч
                setTime(120);// С периодом 120 сек
                setDistance(50000); // На расстоянии 50000 метров
                break;
        }
    }

    /**
     * Inserts one row per preset through the DAO on the calling thread. Returns true once inserts
     * ran, and false when the database or DAO is null. Each call adds four new rows, because every
     * new instance has id 0 and so gets a generated key.
     */
    public static boolean initFirstDbModes() {
        boolean result = false;
        AdaptiveDatabase adaptiveDatabase = App_Application.getInstance().getAdaptiveDatabase();
        if (adaptiveDatabase != null) {
            AdaptiveDao adaptiveDao = adaptiveDatabase.adaptiveDao();
            if (adaptiveDao != null) {
                // The bound 4 covers MODE_PEDESTRIAN (0) through MODE_AIRPLANE (3).
                for (int i = 0; i < 4; i++) {
                    adaptiveDao.insert(AdaptiveMode.getInstance(i));
                    result = true;
                }
            }
        }
        return result;
    }

    public String getName(Context context) {
        String result = "";
        String[] names = context.getResources().getStringArray(R.array.adaptive_premodes_names);
        // nameId is used directly as the array index, so the order of the resource array must
        // follow the MODE_ constants.
        if (names != null) result = names[nameId];
        return result;
    }

    /**
     * Produces "label: value"; for a car preset this is the angle label followed by ": 5". The
     * other four helpers below follow the same pattern.
     */
    public String getAngleString(Context context) {
        return context.getString(R.string.pref_item_adaptive_angle) + ": " + angle;
    }

    public String getSpeedString(Context context) {
        return context.getString(R.string.pref_item_adaptive_speed) + ": " + speed;
    }

    public String getAccelerationString(Context context) {
        return context.getString(R.string.pref_item_adaptive_acceleration) + ": " + acceleration;
    }

    public String getTimeString(Context context) {
        return context.getString(R.string.pref_item_adaptive_time) + ": " + time;
    }

    public String getDistanceString(Context context) {
        return context.getString(R.string.pref_item_adaptive_distance) + ": " + distance;
    }

    /**
     * Возвращает значение, показывающее, совпадает ли значение заданного параметра текущего режима
     * со значением этого параметра у режима по умолчанию
     */
    public boolean equalDefault(int field) {
        // field takes a FIELD_ constant. For a bike mode, FIELD_DISTANCE returns true at 500 and
        // false at 600.
        switch (nameId) {
            case MODE_PEDESTRIAN:
                switch (field) {
                    case FIELD_ANGLE:
                        return angle == 3;

                    case FIELD_ACCELERATION:
                        return acceleration == 1;

                    case FIELD_SPEED:
                        return speed == 3;

                    case FIELD_TIME:
                        return time == 10;

                    case FIELD_DISTANCE:
                        return distance == 50;
                }
                break;

            case MODE_BIKE:
                switch (field) {
                    case FIELD_ANGLE:
                        return angle == 3;

                    case FIELD_ACCELERATION:
                        return acceleration == 1;

                    case FIELD_SPEED:
                        return speed == 5;

                    case FIELD_TIME:
                        return time == 20;

                    case FIELD_DISTANCE:
                        return distance == 500;
                }
                break;

            case MODE_CAR:
                switch (field) {
                    case FIELD_ANGLE:
                        return angle == 5;

                    case FIELD_ACCELERATION:
                        return acceleration == 1;

                    case FIELD_SPEED:
                        return speed == 15;

                    case FIELD_TIME:
                        return time == 40;

                    case FIELD_DISTANCE:
                        return distance == 1000;
                }
                break;

            case MODE_AIRPLANE:
                switch (field) {
                    case FIELD_ANGLE:
                        return angle == 3;

                    case FIELD_ACCELERATION:
                        return acceleration == 1;

                    case FIELD_SPEED:
                        return speed == 200;

                    case FIELD_TIME:
                        return time == 120;

                    case FIELD_DISTANCE:
                        return distance == 50000;
                }
                break;
        }
        // Reached for an unknown nameId or for a field value outside the FIELD_ constants.
        return false;
    }

    public int getAcceleration() {
        return acceleration;
    }

    public int getAngle() {
        return angle;
    }

    public int getDistance() {
        return distance;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns 0 when nameId matches no preset.
     */
    public int getImageResource() {
        int imgResource = 0;
        switch (nameId) {
            case AdaptiveMode.MODE_PEDESTRIAN:
                imgResource = R.drawable.ic_man;
                break;
            case AdaptiveMode.MODE_BIKE:
                imgResource = R.drawable.ic_bike;
                break;
            case AdaptiveMode.MODE_CAR:
                imgResource = R.drawable.ic_car;
                break;
            case AdaptiveMode.MODE_AIRPLANE:
                imgResource = R.drawable.ic_air;
                break;
        }
        return imgResource;
    }

    public int getNameId() {
        return nameId;
    }

    public int getSpeed() {
        return speed;
    }

    public int getTime() {
        return time;
    }

    public void setAcceleration(int acceleration) {
        this.acceleration = acceleration;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * This key is what AdaptiveHandler compares when deciding whether the nearest mode differs
     * from the current one.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
