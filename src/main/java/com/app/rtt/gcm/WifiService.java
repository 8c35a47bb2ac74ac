package com.app.rtt.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Receiver_NetworkChange;
import com.app.realtimetracker.Receiver_PowerConnection;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.realtimetracker.StartSettings;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/**
 * Wi-Fi and charger rules service (pref wifi_actions / wifi_switch_enabled, power_connected /
 * power_disconnected). Network-change broadcasts reach only runtime-registered receivers, so it
 * registers Receiver_NetworkChange for them; that receiver matches the rules and sends
 * com.app.rtt.wifichangestate with the rule's action in the int extra "command", executed here:
 * 0 start continuous, 1 start economy, 2 stop, 3 send data, 4 one request.
 */
public class WifiService extends Service {
    private static final String Tag = "RTT_WifiService";
    private static final String ACTION_WIFI_CHANGE_STATE = "com.app.rtt.wifichangestate";

    /**
     * Created once per service instance; the registered flag keeps them from being registered
     * twice.
     */
    private final Receiver_NetworkChange networkReceiver = new Receiver_NetworkChange();
    private final Receiver_PowerConnection powerReceiver = new Receiver_PowerConnection();
    private boolean registered = false;

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as -1, which matches no case: the command is only logged.
            executeCommand(context, intent.getIntExtra("command", -1));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // On O+ the service must go foreground at once, as in TestService; id 3391 keeps its
        // notification apart from 3390.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.notification_state_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.notification_state_channel), NotificationManager.IMPORTANCE_MIN);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(3391, new Notification.Builder(getApplicationContext(), channelId)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.wifi_message))
                    .setOngoing(true)
                    .build());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start, including restarts from the power settings.
        // Registering again would deliver each broadcast twice.
        if (!registered) {
            Logger.i(Tag, "Start Wi-Fi rules monitoring", true);
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            // System broadcasts still reach this not-exported receiver; for commandReceiver,
            // not-exported means only this app can send it commands.
            ContextCompat.registerReceiver(this, networkReceiver, netFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.registerReceiver(this, commandReceiver, new IntentFilter(ACTION_WIFI_CHANGE_STATE), ContextCompat.RECEIVER_NOT_EXPORTED);
            // The charger rules are served here too (Activity_Settings_Power restarts this service):
            // charger broadcasts also reach only runtime-registered receivers.
            IntentFilter powerFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
            powerFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            ContextCompat.registerReceiver(this, powerReceiver, powerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
            registered = true;
        }
        // Sticky: after being killed, the service is restarted with a null intent. The intent is
        // never read, so the receivers are just registered again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // If the service is destroyed before onStartCommand, nothing was registered, and
        // unregistering would throw IllegalArgumentException.
        if (registered) {
            unregisterReceiver(networkReceiver);
            unregisterReceiver(commandReceiver);
            unregisterReceiver(powerReceiver);
            registered = false;
        }
        Logger.i(Tag, "Stop Wi-Fi rules monitoring", true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Runs a rule action the way the scheduler runs its 3000..3004 actions; start reason "13" = Wi-Fi */
    private void executeCommand(Context context, int command) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int servicetype = settings.getInt("Service_start_type", 0);
        Logger.i(Tag, "Wi-Fi command " + command, true);

        // The privacy policy is checked before any action, including stop and send.
        if (!Commons.isPolicy(context)) {
            Logger.v(Tag, "Wi-Fi command skipped. Privacy policy not allow", true);
            return;
        }
        switch (command) {
            case 0:
            case 1:
                // commit stores the economy flag before the start, so the tracker reads the new
                // mode.
                settings.edit().putBoolean("econom_mode", command == 1).commit();
                // When Service_start_type is not 0, the tracker is stopped first, then started
                // again with reason 13.
                if (servicetype != 0)
                    Commons.StopTracker(context, false, Tag, "0");
                Commons.startPostDelayd(context, Tag, 0, "13");
                break;
            case 2:
                Commons.StopTracker(context, true, Tag, "13");
                break;
            case 3:
                // When Service_Send is not running, it is started for one send and told to stop
                // itself; when it is running, it is asked by the send_by_alarm_intent broadcast.
                if (!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send")) {
                    Intent sendIntent = new Intent(context, Service_Send.class);
                    sendIntent.putExtra("stopself", true);
                    sendIntent.putExtra("tracker_type", 5);
                    CustomTools.startForegroundService(context, sendIntent);
                } else {
                    Intent sendIntent = new Intent("send_by_alarm_intent");
                    sendIntent.setPackage(context.getPackageName());
                    context.sendBroadcast(sendIntent);
                }
                break;
            case 4:
                StartSettings startSettings = new StartSettings(context, Tag);
                startSettings.setEventParam("13");
                // A single request, not continuous tracking.
                startSettings.setOneTimeRequest(true);
                Commons.StartTracker(startSettings);
                break;
        }
    }
}
