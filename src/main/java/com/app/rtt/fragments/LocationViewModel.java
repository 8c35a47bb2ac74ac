package com.app.rtt.fragments;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.rtt.dao.LocationDao;
import com.app.rtt.dao.LocationDatabase;
import com.app.rtt.dao.LocationHistory;
import com.app.rtt.settings.adaptive.AdaptiveDatabase;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.github.mikephil.charting.data.Entry;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Odometer data from the location history (today's points since local midnight) and the adaptive
 * modes. The data is reloaded on every changelocation broadcast (sent after each history write) and
 * changemap broadcast (sent after a point is uploaded).
 */
public class LocationViewModel extends AndroidViewModel {
    private static final String Tag = "RTT_LocationViewModel";
    private static final String ACTION_CHANGE_LOCATION = "com.com.app.realtimetracker.changelocation";
    private static final String ACTION_CHANGE_MAP = "com.com.app.realtimetracker.changemap";

    /** One odometer snapshot; distances in metres, speeds in m/s, times in ms. */
    public static class LocationData {
        /** Last stored point (null when there is none) */
        public LocationHistory location;
        /** Today's points, the last one holding the day's maximums */
        public List<LocationDao.LocationFull> list;
        /** Time from the first to the last point of today */
        public long timeAll;
        /** Maximum speed and altitude since the tracker start (pref start_time) */
        public double speed;
        public double alt;
        /** Distance of today and since the tracker start */
        public double distAll;
        public double dist;
        /** Last changelocation broadcast (extras "sat", "gps") */
        public Intent intent;
        /** Chart points: x = index in list, y = km/h and metres */
        public ArrayList<Entry> entriesSpeed;
        public ArrayList<Entry> entriesAlt;
    }

    private final MutableLiveData<LocationData> data = new MutableLiveData<>();
    private final MutableLiveData<List<AdaptiveMode>> adaptiveModes = new MutableLiveData<>();
    private volatile Intent lastIntent;

    /**
     * Runs on the main thread; loadData hands the database work to the executor.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only changelocation carries the "sat" and "gps" extras; a changemap broadcast keeps
            // the last changelocation intent.
            if (ACTION_CHANGE_LOCATION.equals(intent.getAction())) lastIntent = intent;
            loadData();
        }
    };

    public LocationViewModel(@NonNull Application application) {
        super(application);
        IntentFilter filter = new IntentFilter(ACTION_CHANGE_LOCATION);
        filter.addAction(ACTION_CHANGE_MAP);
        // Registered on the application context so it lasts exactly as long as this ViewModel and
        // is removed in onCleared. Not exported, so broadcasts from other apps never reach it.
        ContextCompat.registerReceiver(application, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The first load is made at once, so observers get data without waiting for a broadcast.
        loadData();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        try {
            // The catch guards against an IllegalArgumentException if the receiver was already
            // gone.
            getApplication().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.v(Tag, "Receiver was not registered", false);
        }
    }

    public LiveData<LocationData> getData() {
        return data;
    }

    public LiveData<List<AdaptiveMode>> getAdaptiveModes() {
        return adaptiveModes;
    }

    public void loadAdaptiveModes() {
        AdaptiveDatabase database = App_Application.getInstance().getAdaptiveDatabase();
        ExecutorService executor = App_Application.getExecutorService();
        // Without a database or executor no value is posted and the modes stay unset, unlike
        // loadData, which posts null.
        if (database == null || executor == null) return;
        executor.execute(() -> adaptiveModes.postValue(database.adaptiveDao().getAll()));
    }

    private void loadData() {
        LocationDatabase database = App_Application.getInstance().getDatabase();
        ExecutorService executor = App_Application.getExecutorService();
        if (database == null || executor == null) {
            // null tells observers to stop the progress and show "no data".
            data.postValue(null);
            return;
        }
        executor.execute(() -> {
            try {
                // Several loads can be in flight at once; LiveData keeps the last posted value and
                // may drop earlier ones.
                data.postValue(build(database.locationDao()));
            } catch (RuntimeException e) {
                Logger.e(Tag, "", e, false);
                data.postValue(null);
            }
        });
    }

    private LocationData build(LocationDao dao) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // start_time 0 lets every point of today count for the session; stop_time 0 means the
        // session is still running.
        long startTime = preferences.getLong("start_time", 0);
        long stopTime = preferences.getLong("stop_time", 0);

        // Local midnight in the default time zone: at 14:30 the list covers 00:00 to now.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);

        LocationData result = new LocationData();
        result.location = dao.getLastLocation();
        result.list = dao.getLocationsFull(midnight.getTimeInMillis());
        result.intent = lastIntent;
        result.entriesSpeed = new ArrayList<>();
        result.entriesAlt = new ArrayList<>();

        float[] distance = new float[1];
        LocationDao.LocationFull previous = null;
        for (int i = 0; i < result.list.size(); i++) {
            LocationDao.LocationFull point = result.list.get(i);
            // m/s times 3.6 gives km/h, so 10 m/s is charted as 36 km/h.
            result.entriesSpeed.add(new Entry(i, (float) (point.speed * 3.6)));
            result.entriesAlt.add(new Entry(i, (float) point.altitude));

            // The session window is [start_time, stop_time], open-ended while stop_time is 0. Only
            // today's points are read, so a session that began yesterday counts from midnight.
            boolean inSession = point.date >= startTime && (stopTime == 0 || point.date <= stopTime);
            if (inSession) {
                // Both maximums start at 0, so an all-negative altitude leaves alt at 0.
                result.speed = Math.max(result.speed, point.speed);
                result.alt = Math.max(result.alt, point.altitude);
            }
            if (previous != null) {
                // distanceBetween writes metres into distance[0]; the array is reused for every
                // segment.
                Location.distanceBetween(previous.latitude, previous.longitude, point.latitude, point.longitude, distance);
                result.distAll += distance[0];
                // A segment counts for the session only when both of its ends are in it; the list
                // is ordered by date, so previous also lies before stopTime. With points at 9:00,
                // 9:05 and 9:10 and a start at 9:05, dist has only 9:05 to 9:10, while distAll has
                // both segments.
                if (inSession && previous.date >= startTime) result.dist += distance[0];
            }
            previous = point;
        }
        // With one point or none, timeAll stays 0.
        if (result.list.size() > 1) {
            result.timeAll = result.list.get(result.list.size() - 1).date - result.list.get(0).date;
        }
        return result;
    }
}
