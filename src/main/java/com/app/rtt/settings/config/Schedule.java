/*
 * Keeps an in-memory list of schedules, each with its own run times, and mirrors it in two SQLite
 * tables, "shedulers" and "times", which are linked by the tm_sc_id column. The constructor loads
 * the list synchronously, while loadSchedules can also load on a background thread and notify a
 * callback. writeItem and writeTime insert a row when the object's id is 0, store the new row id
 * back on the object, and otherwise update the row with that id. rewriteAllToDatabase drops and
 * recreates both tables and then inserts every item again. Each database use pairs openDatabase
 * with closeDatabase on the shared manager inside the same runnable.
 */
package com.app.rtt.settings.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.gson.annotations.Expose;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class Schedule {
    @ResName("pref_item_schedule")
    @Config(serializedName = "schedules", description = "Расписание запусков приложения. Список ArrayList, хранится в БД", fieldType = "list")
    private ArrayList<ScheduleItem> items;

    @Expose private SharedPreferences preferences;
    @Expose private Context context;

    public Schedule(Context context) {
        this(context, null);
    }

    public Schedule(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences == null ? PreferenceManager.getDefaultSharedPreferences(context) : preferences;
        // The list must exist before loading, because the load clears it first.
        items = new ArrayList<ScheduleItem>();
        // A null callback makes the load synchronous, so items are filled when the constructor
        // returns.
        loadSchedules(null);
    }

    /**
     * With a callback, runs on a background thread and returns at once; items is cleared and
     * refilled off the main thread, and the callback is posted to the main looper after the
     * database is closed. Without one, items is loaded before this returns.
     */
    public void loadSchedules(OnScheduleItemsLoaded itemsLoaded) {
        Runnable load = () -> {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            Cursor schedulersCursor = db.rawQuery("SELECT * FROM shedulers", null);
            // The clear happens only after the schedule query has run, so an exception from
            // rawQuery leaves the old items in place.
            items.clear();
            if (schedulersCursor != null) {
                try {
                    while (schedulersCursor.moveToNext()) {
                        // Only _id uses getColumnIndexOrThrow, so a missing _id column throws
                        // IllegalArgumentException, which the SQLException catch below does not
                        // handle.
                        ScheduleItem scheduleItem = new ScheduleItem(schedulersCursor.getInt(schedulersCursor.getColumnIndexOrThrow("_id")),
                                schedulersCursor.getString(schedulersCursor.getColumnIndex("sc_name")), schedulersCursor.getString(schedulersCursor.getColumnIndex("sc_days")),
                                schedulersCursor.getInt(schedulersCursor.getColumnIndex("sc_state")), schedulersCursor.getInt(schedulersCursor.getColumnIndex("sc_empty")));
                        // One extra query runs for each schedule to collect the times that carry
                        // its id.
                        Cursor timesCursor = db.rawQuery("SELECT * FROM times WHERE tm_sc_id= '" + scheduleItem.getId() + "'", null);
                        ArrayList<Time> times = new ArrayList<Time>();
                        while (timesCursor.moveToNext())
                            times.add(new Time(timesCursor.getInt(timesCursor.getColumnIndex("_id")), timesCursor.getString(timesCursor.getColumnIndex("tm_time")),
                                    timesCursor.getInt(timesCursor.getColumnIndex("tm_action")), timesCursor.getInt(timesCursor.getColumnIndex("tm_state")),
                                    timesCursor.getInt(timesCursor.getColumnIndex("tm_empty"))));
                        timesCursor.close();
                        scheduleItem.setTimes(times);
                        items.add(scheduleItem);
                    }
                } catch (SQLException e) {
                    Logger.e("Schedules", "", e, true);
                }
                // Placed after the catch, so the cursor is also closed when an SQLException was
                // caught.
                schedulersCursor.close();
            }
            SQL_DataBaseManager.getInstance().closeDatabase();

            // The callback runs on the main thread only after the database has been closed.
            if (itemsLoaded != null) new Handler(Looper.getMainLooper()).post(itemsLoaded::onLoaded);
        };
        if (itemsLoaded == null) load.run();
        else new Thread(load).start();
    }

    /**
     * Drops times before shedulers and then recreates both empty, so every stored row and id is
     * lost. The statements go through SQL_DataBaseWrapper and not through any open database
     * handle.
     */
    public static void recreateTables() {
        //Удаление таблиц
        SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS times");
        SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS shedulers");

        //Создание таблиц
        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS times( _id integer primary key autoincrement, tm_sc_id integer not null," +
                    " tm_time text not null, tm_action integer not null, tm_state tinyint not null, tm_empty tinyint not null);");
        SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS shedulers( _id integer primary key autoincrement, sc_name text not null, " +
                "sc_days text not null, sc_state tinyint not null, sc_empty tinyint not null);");
    }

    /**
     * Setting ids to 0 makes writeItem and writeTime take the insert path, giving each row a fresh
     * id after the tables were recreated.
     */
    private static void clearIds(ScheduleItem scheduleItem) {
        scheduleItem.setId(0);
        for (Time time : scheduleItem.getTimes())
            time.setId(0);
    }

    /**
     * Rewrites everything from the in-memory list after wiping the tables; ids are reset to 0
     * first, so writeItem inserts each row and stores its new id.
     */
    public void rewriteAllToDatabase() {
        new Thread(() -> {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            // Runs after openDatabase, so the handle from the manager is already held while the
            // tables are rebuilt.
            recreateTables();
            for (ScheduleItem scheduleItem : items) {
                clearIds(scheduleItem);
                writeItem(db, scheduleItem);
            }
            SQL_DataBaseManager.getInstance().closeDatabase();
        }).start();
    }

    /**
     * Same as the overload above, except that the callback runs on this worker thread, not on the
     * main looper as in loadSchedules.
     */
    public void rewriteAllToDatabase(OnScheduleItemsLoaded scheduleItemsLoaded) {
        new Thread(() -> {
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            recreateTables();
            for (ScheduleItem scheduleItem : items) {
                clearIds(scheduleItem);
                writeItem(db, scheduleItem);
            }
            SQL_DataBaseManager.getInstance().closeDatabase();
            if (scheduleItemsLoaded != null) scheduleItemsLoaded.onLoaded();
        }).start();
    }


    /**
     * Writes the schedule row first and then each of its times, and returns the schedule id. If
     * insert fails it returns -1, and that value becomes the id.
     */
    public int writeItem(SQLiteDatabase db, final ScheduleItem scheduleItem) {
        ContentValues values = new ContentValues();
        values.put("sc_name", scheduleItem.getName());
        values.put("sc_days", scheduleItem.getDays());
        values.put("sc_state", scheduleItem.getStatus());
        values.put("sc_empty", scheduleItem.getEmpty());
        // Example: a new item with id 0 is inserted and gets, say, 5 from insert; a later call
        // with id 5 updates the row where _id = 5.
        if (scheduleItem.getId() == 0) scheduleItem.setId((int) db.insert("shedulers", null, values));
        else db.update("shedulers", values, "_id = " + scheduleItem.getId(), null);
        Logger.v("WriteToDatabase", "Write schedule: id = " + scheduleItem.getId() + " name = " + scheduleItem.getName(), false);
        // Times are written after the schedule row so that tm_sc_id receives the id assigned just
        // above.
        for (Time time : scheduleItem.getTimes())
            writeTime(db, time, scheduleItem.getId());
        return scheduleItem.getId();
    }

    public int writeTime(SQLiteDatabase db, final Time time, int sc_id) {
        ContentValues values = new ContentValues();
        values.put("tm_sc_id", sc_id);
        values.put("tm_time", time.getTime());
        values.put("tm_action", time.getEvent());
        values.put("tm_state", time.getStatus());
        values.put("tm_empty", time.getEmpty());
        // The same insert-or-update rule as writeItem, keyed on the time's own id.
        if (time.getId() == 0) time.setId((int) db.insert("times", null, values));
        else db.update("times", values, "_id = " + time.getId(), null);
        Logger.v("WriteToDatabase", "Write schedule times: id = " + time.getId() + " time = " + time.getTime(), false);
        return time.getId();
    }

    /**
     * Removes only the database row; the Time object and any list that holds it stay unchanged.
     */
    public void deleteTime(SQLiteDatabase db, final Time time) {
        db.delete("times", "_id = " + time.getId(), null);
        Logger.v("WriteToDatabase", "Delete schedule times: id = " + time.getId() + " time = " + time.getTime(), false);
    }

    /**
     * Deletes the child times by tm_sc_id first and then the schedule row, so no time is left
     * pointing at a removed schedule. The in-memory items list is not changed.
     */
    public void deleteItem(SQLiteDatabase db, final ScheduleItem scheduleItem) {
        db.delete("times", "tm_sc_id = " + scheduleItem.getId(), null);
        Logger.v("WriteToDatabase", "Delete schedule times for sc id = " + scheduleItem.getId(), false);
        db.delete("shedulers", "_id = " + scheduleItem.getId(), null);
    }


    /**
     * Returns at once; the rewrite finishes later on a background thread.
     */
    public void saveParams() {
        rewriteAllToDatabase();
    }

    /**
     * Counts a schedule as active when status equals 0.
     */
    public boolean isActivePresent() {
        // An empty list gives false.
        for (ScheduleItem item : items)
            if (item.getStatus() == 0)
                return true;
        return false;
    }


    /**
     * Returns the live list, so changes made by callers affect later saves and loads.
     */
    public ArrayList<ScheduleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ScheduleItem> items) {
        this.items = items;
    }

    /**
     * Callback fired after a load or a full rewrite; the thread it runs on depends on which method
     * calls it.
     */
    public interface OnScheduleItemsLoaded {
        void onLoaded();
    }

    /**
     * One schedule; an id of 0 means it has no database row yet. Days is a seven-character mask,
     * and status 0 means active.
     */
    public static class ScheduleItem {
        @Expose private int id;
        @Expose private int empty;
        @Config(description = "Название расписания", fieldType = "string", serializedName = "name", minLength = 1)
        private String name;
        @Config(description = "Дни недели, когда происходит запуск. Маска: 1011000. 1 - запуск; 0 - пропуск дня", fieldType = "string", serializedName = "days", minLength = 7)
        private String days;
        @Config(description = "Статус запуска: 0 - активен; 1 - пауза", fieldType = "int", serializedName = "status")
        private int status;
        private ArrayList<Time> times;

        public ScheduleItem(int id, String name, String days, int status, int empty) {
            this.id = id;
            this.name = name;
            this.days = days;
            this.status = status;
            this.empty = empty;
            // Times starts as an empty list, so getTimes is non-null unless setTimes is given
            // null.
            times = new ArrayList<Time>();
        }

        public String getDays() {
            return days;
        }

        public int getEmpty() {
            return empty;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public ArrayList<Time> getTimes() {
            return times;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public void setEmpty(int empty) {
            this.empty = empty;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTimes(ArrayList<Time> times) {
            this.times = times;
        }
    }

    public static class Time {
            @Expose private int id;
            @Expose private int empty;
        @Config(description = "Время запуска", fieldType = "string", serializedName = "time")
        private String time;
        @Config(description = "Код события: 3000 - старт в постоянном; 3001 - старт в экономичном; 3002 - стоп; 3003 - отправить даные; 3004 - однократная отправка на сайт; " +
                "3005 - однократная отправка смс; 3006 - проверка состояния", fieldType = "int", serializedName = "event")
        private int event;
        @Config(description = "Статус запуска: 0 - активен; 1 - пауза", fieldType = "int", serializedName = "status")
        private int status;

        public Time(int id, String time, int event, int status, int empty) {
            this.id = id;
            this.time = time;
            this.event = event;
            this.status = status;
            this.empty = empty;
        }

        public int getEmpty() {
            return empty;
        }

        public int getEvent() {
            return event;
        }

        public int getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public String getTime() {
            return time;
        }

        public void setEmpty(int empty) {
            this.empty = empty;
        }

        public void setEvent(int event) {
            this.event = event;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
