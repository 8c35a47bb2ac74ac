package com.app.realtimetracker;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/**
 * Target of the "stop" action of the tracker notifications: stops the tracker as the main screen's
 * stop button does.
 */
public class StopService extends Service {
    private static final String Tag = "RTT_StopService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // While the buttons are blocked, the notification cannot stop the tracker either. The user
        // only gets a toast.
        if (!settings.getBoolean("is_buttons_blocked", false)) {
            Logger.i(Tag, "Stop tracker from notification", true);
            Commons.StopTracker(getApplicationContext(), true, Tag, "1");
            settings.edit().putLong("stop_time", System.currentTimeMillis()).commit();
        } else {
            // This sets the locale before getString so the toast uses the app's language.
            Commons.initLocale(this);
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.buttonsblocked));
        }
        // This stops the service only if no newer start request has arrived. START_NOT_STICKY
        // keeps the system from restarting it once it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
