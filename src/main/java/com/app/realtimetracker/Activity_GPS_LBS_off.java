package com.app.realtimetracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

/**
 * Alert shown by the tracker services when the GPS provider is off (pref notgps_alert): offers the
 * location settings. Extra "who" tells the caller (0 = tracker service).
 */
public class Activity_GPS_LBS_off extends AppCompatActivity {
    private static final String Tag = "RTT_GPS_LBS_off";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        // This runs after super, so the activity can reach resources of installed feature modules.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity sets no content view; the dialog is all it shows, so every way out of the
        // dialog finishes it.
        Commons.initLocale(this);

        Logger.i(Tag, "GPS off alert, who = " + getIntent().getIntExtra("who", 0), true);

        new AlertDialog.Builder(this)
                .setMessage(R.string.location_off_message)
                .setPositiveButton(R.string.notification_go_settings, (dialog, id) -> {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Needed because the settings screen is started from an activity that finishes
                    // right after.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Some devices have no location settings screen. The exception is only logged
                    // and the alert still closes.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.e(Tag, "", e, false);
                    }
                    finish();
                })
                .setNegativeButton(R.string.close, (dialog, id) -> finish())
                .setOnCancelListener(dialog -> finish())
                .show();
    }
}
