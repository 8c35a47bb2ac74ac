package com.app.sqlwrapper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

/**
 * Static helpers over SQL_DataBaseManager. The methods without a database argument open and close
 * it themselves; for GetValues/GetRawValues the caller owns the database and closes the cursor.
 */
public class SQL_DataBaseWrapper {

    /**
     * Every open here is paired with a close in finally, so the counter stays balanced when the
     * SQL throws.
     */
    public static void ExecuteQuery(String sql) {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            db.execSQL(sql);
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    public static long GetCount(String table) {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, table);
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    public static void AddNewValue(String value, String column, String table) {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(column, value);
            // Only one column is set; the other columns take their defaults.
            db.insert(table, null, values);
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    /** SELECT columns FROM table WHERE whereTail (the tail may carry ORDER BY / LIMIT). */
    public static Cursor GetValues(SQLiteDatabase db, String[] columns, String whereTail, String table) {
        // A null whereTail selects every row.
        return db.query(table, columns, whereTail, null, null, null, null);
    }

    /**
     * The caller must keep the database open until the cursor is read and closed.
     */
    public static Cursor GetRawValues(SQLiteDatabase db, String sql) {
        return db.rawQuery(sql, null);
    }
}
