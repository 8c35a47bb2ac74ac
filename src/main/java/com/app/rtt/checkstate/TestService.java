package com.app.rtt.checkstate;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

/**
 * Self-diagnostics service of CheckAppActivity: started directly or by an alarm, it answers with
 * the broadcast named by the extra "name" (test_rtt_service / test_rtt_alarm) and stops.
 */
public class TestService extends Service {
    private static final String Tag = "RTT_TestService";

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService on O+, so it must go foreground at once
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O+ the service is started with startForegroundService, so startForeground must
            // run here, before any command is handled.
            String channelId = getString(R.string.notification_state_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.notification_state_channel), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            // Id 3390 differs from WifiService's 3391, so one service's notification never
            // replaces the other's.
            startForeground(3390, new Notification.Builder(getApplicationContext(), channelId)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_check_title))
                    .setContentText(getString(R.string.app_check_progress_service))
                    .setOngoing(true)
                    .build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null; then nothing is answered and only the log line is written.
        String name = intent != null ? intent.getStringExtra("name") : null;
        Logger.i(Tag, "Test service started: " + name, true);
        // With an empty or missing name no broadcast goes out, and the checker sees no answer.
        if (name != null && !name.isEmpty()) {
            Intent answer = new Intent(name);
            answer.setPackage(getPackageName());
            sendBroadcast(answer);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
        // stopSelf(startId) stops only if no later start came in, so an overlapping direct and
        // alarm test each still get their answer.
        stopSelf(startId);
        // A killed test service is not restarted, so no answer goes out without a request.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
