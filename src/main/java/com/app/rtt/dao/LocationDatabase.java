package com.app.rtt.dao;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** Odometer history, database file "lochistory" (built in App_Application). */
@Database(entities = {LocationHistory.class}, version = 1)
public abstract class LocationDatabase extends RoomDatabase {
    // Schema version 1: any change to the LocationHistory columns needs a higher version and a
    // migration.
    public abstract LocationDao locationDao();
}
