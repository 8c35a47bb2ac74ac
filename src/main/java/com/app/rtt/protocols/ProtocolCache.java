/*
 * Keeps text records for each protocol in per-server SQLite tables named "server_<id>_<table>", so
 * server 3 with TK102_TABLE uses server_3_tk_102. Each table has an autoincrement _id and a
 * non-null text column, and Cache holds one such row. Callers create a table, insert rows, read
 * them all back as Cache objects, and then delete the handled rows by id, empty the table or drop
 * it. Reading, counting, inserting and deleting each open the shared database manager before their
 * work and close it afterwards.
 */
package com.app.rtt.protocols;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class ProtocolCache
{
    private static final String Tag = "ProtocolCache";
    /**
     * The text column's name, used by both the CREATE statement and insertCaheItem.
     */
    private static final String DATA_FIELD = "data";

    /**
     * Table suffixes, one per protocol, which are always combined with a server id to form the
     * real table name.
     */
    public static final String GL200_TABLE = "gl_200";
    public static final String TK102_TABLE = "tk_102";
    public static final String WIALON_TABLE = "wialon";
    public static final String MT60_TABLE = "mt_60";

    /**
     * One row of a cache table: id is the _id column and data is the text column. The no-argument
     * constructor gives id 0 and empty data.
     */
    public static class Cache
    {
        public String data;
        public int id;

        public Cache(int id, String data)
        {
            this.id = id;
            this.data = data;
        }

        public Cache()
        {
            this.id = 0;
            this.data = "";
        }

        public String getData()
        {
            return data;
        }

        public int getId()
        {
            return id;
        }

        public void setData(String data)
        {
            this.data = data;
        }

        public void setId(int id)
        {
            this.id = id;
        }
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. The statement runs through the wrapper rather
     * than the manager used by the other methods.
     */
    public static void createCacheTable(int serverId, String tableName)
    {
        String query = "CREATE TABLE IF NOT EXISTS server_" + serverId + "_" + tableName + "( _id integer primary key autoincrement, " +
                DATA_FIELD + " text not null);";

        SQL_DataBaseWrapper.ExecuteQuery(query);

        Logger.i(Tag, "Table was created: " + "server_" + serverId + "_" + tableName, false);
    }

    public static void dropCacheTable(int serverId, String tableName)
    {
        // IF EXISTS lets this run for a table that was never created.
        String query = "DROP TABLE IF EXISTS server_" + serverId + "_" + tableName;

        SQL_DataBaseWrapper.ExecuteQuery(query);

        Logger.i(Tag, "Table was dropped: " + "server_" + serverId + "_" + tableName, false);
    }

    /**
     * The query passes null columns, so column 0 is _id and column 1 is data, in the order the
     * CREATE statement gives them. If the database is null or the table is empty, the list comes
     * back empty. The cursor and the database are closed in finally blocks, even when reading
     * fails.
     */
    public static ArrayList<Cache> getAllCacheItems(int serverId, String tableName)
    {
        ArrayList<Cache> items= new ArrayList<Cache>();

        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        try
        {
            if (db != null)
            {
                Cursor c = db.query("server_" + serverId + "_" + tableName, null, null, null, null, null, null);

                try
                {
                    if (c != null && c.moveToFirst())
                    {
                        do
                        {
                            int tmp_id = c.getInt(0);
                            String data = c.getString(1);

                            items.add(new Cache(tmp_id, data));
                        } while (c.moveToNext());
                    }
                }
                finally
                {
                    if (c != null)
                    {
                        c.close();
                    }
                }
            }
        }
        finally
        {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }

        return items;
    }

    public static boolean isTableExists(String tableName)
    {
        // The public form always checks the table under server id 2.
        return isTableExists(2, tableName);
    }

    private static boolean isTableExists(int serverId, String tableName)
    {
        SQLiteDatabase mDatabase = SQL_DataBaseManager.getInstance().openDatabase();	// Open Database Connection
        // A row in sqlite_master with this name means the table exists, so any count above zero
        // returns true.
        Cursor cursor = mDatabase.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + "server_" + serverId + "_" + tableName + "'", null);
        if(cursor != null)
        {
            try
            {
                if(cursor.getCount() > 0)
                {
                    return true;
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return false;
    }

    public static int getCacheCount(int serverId, String tableName)
    {
        int count = 0;

        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        // Checking for the table first makes a missing table give a count of 0 instead of a failed
        // query. The count comes from fetching every row and reading the cursor size.
        if (db != null && isTableExists(serverId, tableName))
        {
            Cursor c = db.query("server_" + serverId + "_" + tableName, null, null, null, null, null, null);

            if (c != null)
            {
                count = c.getCount();
                c.close();
            }
        }

        SQL_DataBaseManager.getInstance().closeDatabase();

        Logger.i(Tag, "Get data count: " + count, false);

        return count;
    }

    public static void insertCaheItem(int serverId, String tableName, String data)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        ContentValues cv = new ContentValues();

        cv.put(DATA_FIELD, data);

        // SQLiteDatabase.insert returns -1 on failure, and that value is logged as the id.
        long res_id = db.insert("server_" + serverId + "_" + tableName, null, cv);

        Logger.i(Tag, "Data was added to cache. id = " + res_id, true);

        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    public static void deleteAllCacheItems(int serverId, String tableName)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        // A null where clause deletes every row. With AUTOINCREMENT, later inserts still do not
        // reuse the deleted ids.
        db.delete("server_" + serverId + "_" + tableName, null, null);

        Logger.i(Tag, "Data was deleted from cache.", true);

        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    /**
     * Deletes only the rows whose ids appear in the list. Ids 4, 7 and 9 become "4,7,9", which
     * gives DELETE FROM ... WHERE _id IN (4,7,9). The ids are ints, so they need no quoting.
     */
    public static void deleteCacheItems(int serverId, String tableName, List<Cache> list)
    {
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        {
            String conditions = "";

            for (int i = 0; i < list.size(); i++)
            {
                // A comma goes before every id except the first.
                if (i > 0)
                {
                    conditions += ",";
                }

                conditions += String.valueOf(list.get(i).id);
            }

            db.execSQL("DELETE FROM server_" + serverId + "_" + tableName + " WHERE _id IN (" + conditions + ");");

            Logger.i(Tag, "Data was deleted from cache.", true);
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
    }
}
