package com.app.rtt.settings.adaptive;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptive recording modes, database file "adaptive_modes" (built in App_Application).
 * The four presets are seeded once, when the database file is created.
 */
@Database(entities = {AdaptiveMode.class}, version = 1)
public abstract class AdaptiveDatabase extends RoomDatabase {

    public abstract AdaptiveDao adaptiveDao();

    @Override
    public void init(@NonNull DatabaseConfiguration configuration) {
        super.init(configuration);
        // App_Application builds the database without callbacks, so the seeding callback is added here
        List<Callback> callbacks = mCallbacks == null ? new ArrayList<>() : new ArrayList<>(mCallbacks);
        callbacks.add(new Callback() {
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                // The DAO can't be used while the database is being opened: seed from another thread
                new Thread(AdaptiveMode::initFirstDbModes).start();
            }
        });
        mCallbacks = callbacks;
    }
}
