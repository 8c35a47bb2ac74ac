package com.app.sqlwrapper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * One SQLiteOpenHelper shared by the whole app. openDatabase/closeDatabase are counted, so the
 * connection is closed only when the last user closes it.
 */
public class SQL_DataBaseManager {
    private static SQL_DataBaseManager instance;

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCounter = 0;

    private SQL_DataBaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /** Sets up the database and makes sure every table of the map (name -> column definition) exists. */
    public static synchronized void initialize(Context context, String name, Map<String, String> tables, int version) {
        // A second initialize replaces the instance. Connections already opened through the old
        // helper are closed with it.
        if (instance != null) {
            instance.helper.close();
        }
        instance = new SQL_DataBaseManager(new Helper(context.getApplicationContext(), name, tables, version));
        // The connection is taken through the counter. Closing afterwards brings the counter back
        // and closes it if no one else holds it.
        SQLiteDatabase db = instance.openDatabase();
        try {
            createTables(db, tables);
        } finally {
            instance.closeDatabase();
        }
    }

    public static synchronized SQL_DataBaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(SQL_DataBaseManager.class.getSimpleName() + " is not initialized, call initialize(..) first.");
        }
        return instance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        // The connection is reopened if an earlier close brought the counter to zero.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
        return database;
    }

    public synchronized void closeDatabase() {
        // Extra closes at zero are ignored, so the counter never goes negative.
        if (openCounter > 0 && --openCounter == 0) {
            database.close();
        }
    }

    /**
     * Name and definition are joined as they are. For example, "log" -> "(id INTEGER PRIMARY KEY,
     * t TEXT)" gives CREATE TABLE IF NOT EXISTS log (id INTEGER PRIMARY KEY, t TEXT).
     */
    private static void createTables(SQLiteDatabase db, Map<String, String> tables) {
        for (Map.Entry<String, String> table : tables.entrySet()) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " " + table.getValue());
        }
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Map<String, String> tables;

        Helper(Context context, String name, Map<String, String> tables, int version) {
            super(context, name, null, version);
            this.tables = tables;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // On a new file, every table of the map is created here as well as after initialize.
            createTables(db, tables);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Column changes are migrated by the app itself; only missing tables are added here.
            createTables(db, tables);
        }
    }
}
