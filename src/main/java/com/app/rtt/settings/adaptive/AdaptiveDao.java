package com.app.rtt.settings.adaptive;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AdaptiveDao {

    /** All modes in insertion order, so the pedestrian preset comes first */
    @Query("SELECT * FROM AdaptiveMode ORDER BY id")
    List<AdaptiveMode> getAll();

    /**
     * Room returns null when no row has this id.
     */
    @Query("SELECT * FROM AdaptiveMode WHERE id = :id")
    AdaptiveMode getById(int id);

    @Insert
    void insert(AdaptiveMode mode);

    @Update
    void update(AdaptiveMode mode);

    /**
     * Removes every mode, including the presets.
     */
    @Query("DELETE FROM AdaptiveMode")
    void deleteAll();
}
