package com.app.rtt.settings.adaptive;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * Adaptive recording modes, database file "adaptive_modes" (built in App_Application, which seeds
 * the four presets into a new database).
 */
@Database(entities = {AdaptiveMode.class}, version = 1)
public abstract class AdaptiveDatabase extends RoomDatabase {

    // Room generates the implementation. Changing the AdaptiveMode fields needs a new database
    // version.
    public abstract AdaptiveDao adaptiveDao();
}
