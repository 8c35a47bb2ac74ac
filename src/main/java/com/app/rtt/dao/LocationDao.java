package com.app.rtt.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

/**
 * Room rejects these queries on the main thread by default; LocationViewModel runs them on the app
 * executor.
 */
@Dao
public interface LocationDao {

    /** Latest stored point, null on an empty table */
    @Query("SELECT * FROM LocationHistory ORDER BY id DESC LIMIT 1")
    LocationHistory getLastLocation();

    @Insert
    void insert(LocationHistory history);

    /**
     * Points since {@code from} (ms) in time order; maxSpeed/maxAlt are the maximums of the whole
     * period in every row (callers read them from the last element).
     */
    @Query("SELECT date, speed, altitude, latitude, longitude, "
            + "(SELECT MAX(speed) FROM LocationHistory WHERE date >= :from) AS maxSpeed, "
            + "(SELECT MAX(altitude) FROM LocationHistory WHERE date >= :from) AS maxAlt "
            + "FROM LocationHistory WHERE date >= :from ORDER BY date")
    List<LocationFull> getLocationsFull(long from);

    /** Chart/statistics row of {@link #getLocationsFull(long)} */
    class LocationFull {
        /**
         * Field names must match the column names and aliases of getLocationsFull, because Room
         * maps them by name.
         */
        public long date;
        public double speed;
        public double altitude;
        public double latitude;
        public double longitude;
        /**
         * The same value in every row. An empty period gives an empty list rather than one row.
         */
        public double maxSpeed;
        public double maxAlt;
    }
}
