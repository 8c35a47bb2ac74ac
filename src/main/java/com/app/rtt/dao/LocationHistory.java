package com.app.rtt.dao;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One stored point of the odometer history (Room table LocationHistory in "lochistory").
 * speed in m/s, date in ms, azimtuh is the bearing in degrees.
 */
@Entity(indices = {@Index("date")})
public class LocationHistory {
    // Ids grow with each insert, so getLastLocation's ORDER BY id DESC returns the point written
    // last.
    @PrimaryKey(autoGenerate = true)
    public long id;

    public double latitude;
    public double longitude;
    public double altitude;
    public double azimtuh;
    public double speed;
    // Indexed for the date >= :from queries of the history.
    public long date;
    /** First point after a LocationHelper was created */
    public boolean isStart;
    /** Point was sent to the server */
    public boolean isValid;
}
