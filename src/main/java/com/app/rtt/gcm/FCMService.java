/*
 * Firebase messaging service that turns incoming pushes into server-command checks or local
 * notifications, and stores refreshed tokens. attachBaseContext applies the app locale and
 * installs SplitCompat before any message is handled. A data payload schedules a control alarm on
 * a non-companion device, or is forwarded as JSON to the wear side on a companion. A notification
 * payload becomes a local notification that opens the main activity. A new token is saved as not
 * yet synced, and an alarm is scheduled when server control is on and a login and password are
 * stored.
 */
package com.app.rtt.gcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

public class FCMService extends FirebaseMessagingService {

    private static final String TAG = "FirebaseMsgService";

    @Override
    protected void attachBaseContext(Context base) {

        // The base context is wrapped with the app locale before super, so strings used by this
        // service follow the app language.
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));

        SplitCompat.install(this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            if(!Commons.isCompanion(getApplicationContext())) {
                Commons.startRemoteServerControlAlarm(getApplicationContext(), 10, TAG);
            } else {
                // The whole data map is sent as one JSON string under the "remote_control_cmd"
                // message type.
                WearViewModel.WearMesssage wearMesssage = new WearViewModel.WearMesssage("remote_control_cmd", new Gson().toJson(remoteMessage.getData()));
                Commons.sendWearMesasage(getApplicationContext(), wearMesssage, TAG);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());

            sendNotification(remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("push_code", token);
        // Marks the just-stored token as not synchronized yet.
        editor.putBoolean("push_code_sync", false);
        editor.commit();

        // Server control counts as on when the setting has never been saved.
        if (settings.getBoolean("pref_server_control", true)
                && !settings.getString("pref_lgt_login", "").equals("") && !settings.getString("pref_lgt_passwd", "").equals("")) {
            Commons.startRemoteServerControlAlarm(getApplicationContext(), 1, TAG);
        }
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, Activity_RealTimeTracker.class);
        // If the activity is already in the task, the activities above it are cleared so that it
        // comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;

        // From Android S on, a PendingIntent must state its mutability; FLAG_ONE_SHOT lets it be
        // used only once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = "FCMChannel";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.notification_fcm_channel);
            NotificationManager mNotificationManager = this.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW));
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.fcm_message))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // A fixed id, so each new push notification replaces the previous one instead of adding
        // another.
        notificationManager.notify(1000, notificationBuilder.build());
    }
}
