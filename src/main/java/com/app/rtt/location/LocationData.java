/*
 * Plain holder for one location sample: the platform Location fix, a type string, a timestamp, a
 * satellite count, a GPS status code and an lbs_info record; the setters store values as given,
 * with no checks, and the getters return them unchanged.
 */
package com.app.rtt.location;

import android.location.Location;

import com.app.realtimetracker.Commons;

public class LocationData {
    private Location location;
    private String location_type;
    /**
     * Set only through setTime and returned by getTime; this class keeps it separate from any time
     * inside the Location.
     */
    private long location_time;
    private int satellites;
    private int gps_status;
    /**
     * Stays null until setLbsInfo is called.
     */
    private Commons.lbs_info info;

    public int getGPSStatus() {
        return gps_status;
    }

    public Commons.lbs_info getLbsInfo() {
        return info;
    }

    public Location getLocation() {
        return location;
    }

    public String getLocationType() {
        return location_type;
    }

    public int getSatellites() {
        return satellites;
    }

    public long getTime() {
        return location_time;
    }

    public void setGPSStatus(int stat_) {
        gps_status = stat_;
    }

    public void setLbsInfo(Commons.lbs_info info_) {
        info = info_;
    }

    public void setLocation(Location loc) {
        location = loc;
    }

    public void setLocationType(String type) {
        location_type = type;
    }

    public void setSatellites(int sat) {
        satellites = sat;
    }

    public void setTime(long time) {
        location_time = time;
    }
}
