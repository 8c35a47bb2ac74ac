/*
 * Decides which incoming GPS fixes become track points by comparing turn angle, distance and speed
 * with the thresholds of a current AdaptiveMode. Every five minutes of fix time it switches to the
 * mode whose speed best fits the recent average speed. loadAdaptiveModes reads the modes from the
 * Room database on a background thread, and until that finishes setLocation only logs. Callers
 * feed each fix to setLocation and then ask isAccepted. An accepted fix becomes the reference from
 * which later angle and distance are measured. Mode switches go to an optional listener and out as
 * a package-scoped broadcast.
 */
package com.app.rtt.settings.adaptive;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.google.gson.Gson;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class AdaptiveHandler {
    private final String Tag = getClass().getName();
    private final List<AdaptiveMode> list;
    private final SharedPreferences preferences;
    private final Context context;
    /**
     * Starts null and is filled with the first loaded mode, by setCurrentMode, or by a speed-based
     * switch in checkAdaptiveMode.
     */
    private AdaptiveMode currentMode;
    /**
     * Fix time in ms that opens the current five-minute averaging window; 0 means no window has
     * started yet.
     */
    private long modeTime = 0;
    /**
     * oldLocation is the reference fix, the last accepted one, and stays fixed across calls until
     * isAccepted clears it.
     */
    private Location location, oldLocation;
    /**
     * Turn between the reference and current bearings, folded into 0..180 degrees.
     */
    private int fAngle = 0;
    /**
     * Set from outside through setAcceleration and compared as-is with the mode's integer
     * acceleration.
     */
    private float acceleration = 0;
    /**
     * Whole meters from the reference fix, rounded up.
     */
    private int localDistance = 0;
    private OnAdaptiveModeChanged onAdaptiveModeChanged;
    /**
     * True until the first fix is accepted, so a point is always saved at the start.
     */
    private boolean firststart;
    /**
     * Speed samples in km/h for the current averaging window.
     */
    private final ArrayList<Double> speedList;

    public AdaptiveHandler(Context context) {
        this.context = context;

        list = new ArrayList<>();
        speedList = new ArrayList<>();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        firststart = true;
    }

    public boolean isAdaptiveModeEnabled() {
        // The default "0" means adaptive collection is on when the preference was never set.
        return preferences.getString("pref_sbor_type", "0").equals("0");
    }

    public void setLocation(Location location) {
        // Once isAccepted clears oldLocation, the previous current fix (the accepted one) becomes
        // the new reference here; on the very first call both are null, so the first isAccepted
        // returns false.
        if (oldLocation == null) oldLocation = this.location;
        this.location = location;
        // Nothing is measured until modes have loaded, because every threshold comes from
        // currentMode.
        if (currentMode != null && list.size() != 0) {
            Logger.v(Tag, "Check current adaptive mode on conformity", true);
            checkAdaptiveMode();
        } else {
            Logger.v(Tag, "Check current adaptive mode on conformity was failure. Modes is null.", false);
        }
    }

    public boolean isAccepted() {
        if (oldLocation != null && location != null && currentMode != null) {
            if (fAngle > currentMode.getAngle() && acceleration > currentMode.getAcceleration() && location.getSpeed() * 3.6 > currentMode.getSpeed()) {
                Logger.i(Tag, "Save track point adaptive. Speed:" + Math.round(location.getSpeed() * 3.6) + "; acceleration:" + acceleration + "; angle:" + Math.round(location.getBearing()) + "; difference:" + fAngle + "; distance:" + localDistance + "; time:" + (location.getTime() - oldLocation.getTime()) / 1000, true);
            } else if (localDistance > currentMode.getDistance()) {
                Logger.i(Tag, "Save track point distance. Speed:" + Math.round(location.getSpeed() * 3.6) + "; acceleration:" + acceleration + "; angle:" + Math.round(location.getBearing()) + "; difference:" + fAngle + "; distance:" + localDistance + "; time:" + (location.getTime() - oldLocation.getTime()) / 1000, true);
            } else if (firststart)
                Logger.i(Tag, "Save track point first. Speed:" + Math.round(location.getSpeed() * 3.6) + "; acceleration:" + acceleration + "; angle:" + Math.round(location.getBearing()) + "; difference:" + fAngle, true);
            // A fix is accepted on a turn made above the angle, acceleration and speed thresholds
            // together, on exceeding the distance threshold, or when it is the first fix. With the
            // car preset (5, 1, 15 km/h, 1000 m), a 20-degree turn at 5 m/s (18 km/h) with
            // acceleration 2 is accepted, and so is a straight run of 1001 m.
            if (((fAngle > currentMode.getAngle() && acceleration > currentMode.getAcceleration() &&
                    location.getSpeed() * 3.6 > currentMode.getSpeed()) || localDistance > currentMode.getDistance()) || firststart) {
                localDistance = 0;
                // Clearing the reference makes the next setLocation adopt the accepted fix as the
                // new one.
                oldLocation = null;
                firststart = false;
                return true;
            }
        }
        return false;
    }

    private void checkAdaptiveMode() {
        if (location != null && oldLocation != null) {
            // The raw difference can exceed 180: bearings 350 and 10 give 340, which the fold
            // below turns into 20.
            fAngle = (int) Math.abs(location.getBearing() - oldLocation.getBearing());
            localDistance = new BigDecimal(location.distanceTo(oldLocation)).setScale(0, RoundingMode.UP).intValue();
        }
        if (fAngle > 180) fAngle = 360 - fAngle;
        Logger.v(Tag, new StringBuilder("Speed:").append(Math.round(location.getSpeed() * 3.6)).append("; acceleration:").append(currentMode.acceleration).append("; angle:").append(Math.round(location.getBearing())).append("; difference of angle:").append(fAngle).append(currentMode != null ? " Adaptive mode name is " + currentMode.getName(context) : "").toString(), true);
        if (modeTime == 0) modeTime = location.getTime();
        // The window is 300000 ms measured in fix time, not wall-clock time.
        if (location.getTime() - modeTime >= 1000 * 60 * 5) {
            if(speedList.size() != 0) {
                double averageSpeed = getAvgSpeed();
                AdaptiveMode modeBuffer = null;
                if (list != null) {
                    double diff, minDiff = 10000;
                    // Picks the mode with the highest speed threshold still below the average.
                    // With thresholds 3, 5, 15 and 200 and an average of 12 km/h, both 3 and 5
                    // qualify, and 5 is closest. An average above no threshold keeps the current
                    // mode.
                    for (AdaptiveMode item : list) {
                        if (averageSpeed > item.getSpeed()) {
                            if (minDiff > (diff = Math.abs(item.getSpeed() - averageSpeed))) {
                                minDiff = diff;
                                modeBuffer = item;
                            }
                        }
                    }
                    if (modeBuffer != null && modeBuffer.getId() != currentMode.getId()) {
                        currentMode = modeBuffer;
                        Logger.v(Tag, "Adaptive mode was changed. Average speed: " + averageSpeed + " Adaptive mode name is " + currentMode.getName(context) + "\n Angle: " + currentMode.getAngle() + "\n Acceleration: " + currentMode.getAcceleration() + "\n Speed: " + currentMode.getSpeed() + "\n Time: " + currentMode.getTime() + "\n Distance: " + currentMode.getDistance(), true);
                        if (onAdaptiveModeChanged != null) onAdaptiveModeChanged.onModeChanged(currentMode);
                        // The broadcast is limited to this app's package and carries "mode" 0 plus
                        // the new mode as JSON.
                        Intent intent = new Intent();
                        intent.setAction("com.app.rtt.changemode");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("mode", 0);
                        if (currentMode != null) intent.putExtra("adaptive_mode", new Gson().toJson(currentMode));
                        context.sendBroadcast(intent);
                    } else
                        Logger.v(Tag, "Adaptive mode not changed. Average speed: " + averageSpeed + "Adaptive mode name is " + currentMode.getName(context) + "\nAngle: " + currentMode.getAngle() + "\nAcceleration: " + currentMode.getAcceleration() + "\nSpeed: " + currentMode.getSpeed() + "\nTime: " + currentMode.getTime() + "\nDistance: " + currentMode.getDistance(), true);
                }
                // Samples are cleared only when the window had any, but modeTime below restarts
                // the window in both cases.
                speedList.clear();
            }
            modeTime = location.getTime();
        }
        // Added after the window check, so this fix counts toward the next window. Speeds up to 1
        // km/h count only while acceleration is positive, and zero never counts.
        if (location.getSpeed() * 3.6 > 1) speedList.add(location.getSpeed() * 3.6);
        else if (location.getSpeed() * 3.6 > 0 && location.getSpeed() * 3.6 <= 1 && acceleration > 0)
            speedList.add(location.getSpeed() * 3.6);
    }

    private double getAvgSpeed() {
        double result = 0;
        for(double data : speedList) {
            result += data;
        }
        // Called only when speedList is non-empty, so the division never has a zero size.
        return (result / (double) speedList.size());
    }

    public void loadAdaptiveModes() {
        AdaptiveDatabase adaptiveDatabase = App_Application.instance.getAdaptiveDatabase();
        AdaptiveDao adaptiveDao = null;
        if (adaptiveDatabase != null) adaptiveDao = adaptiveDatabase.adaptiveDao();
        AdaptiveDao finalAdaptiveDao = adaptiveDao;
        if (finalAdaptiveDao != null) {
            new Thread(() -> {
                Logger.v(Tag, "Start thread to load adaptive modes.", false);
                List<AdaptiveMode> listBuffer = finalAdaptiveDao.getAll();
                if (listBuffer != null) {
                    // Appends to the existing list and makes the first loaded mode current.
                    list.addAll(listBuffer);
                    Logger.v(Tag, "Loading completed. Count of modes: " + (list != null ? list.size() : "null"), false);
                    if (list.size() != 0) currentMode = list.get(0);
                }
            }).start();
        }
    }

    public int getMaxTime() {
        int max = 0;
        if (list != null) {
            for (AdaptiveMode m : list)
                max = Math.max(max, m.time);
        }
        // Mode times are in seconds and the result is in milliseconds, or 0 when no mode is
        // loaded.
        return max * 1000;
    }

    public AdaptiveMode getCurrentMode() {
        return currentMode;
    }

    public Location getLocation() {
        return location;
    }

    public void setAcceleration(float acceleration) {
        this.acceleration = acceleration;
    }

    public void setCurrentMode(AdaptiveMode currentMode) {
        this.currentMode = currentMode;
    }

    public void setOnAdaptiveModeChanged(OnAdaptiveModeChanged onAdaptiveModeChanged) {
        this.onAdaptiveModeChanged = onAdaptiveModeChanged;
    }
}
