package com.lorvito.updater;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the web service for the newest version of the app and stores the answer in
 * update_available / update_params; a failed request moves update_timestamp to one hour ahead so
 * the check is repeated soon. Only reports (notification when enabled), it downloads nothing.
 * Request: act=getversion, app, ver, track. Reply: {"result":"1000","version_code":N,"version_name":".."}.
 */
public class CheckVersionThread extends Thread {

    private static final String TAG = "Updater_CheckVersion";
    private static final int NOTIFICATION_ID = 3397;

    private final Context context;
    private final int versionCode;
    private final int mTrack;
    private final boolean updateNotification;
    private String appName = "";

    // hostingUser, appFolder and the last argument are not used: nothing is downloaded here.
    public CheckVersionThread(Context context, int versionCode, int mTrack, boolean hostingUser,
                              String appFolder, boolean updateNotification, int x) {
        // The application context keeps the thread from holding on to an activity.
        this.context = context.getApplicationContext();
        this.versionCode = versionCode;
        this.mTrack = mTrack;
        this.updateNotification = updateNotification;
    }

    /**
     * Must be called before start(), or "app" is sent empty.
     */
    public void setParams(String appName) {
        this.appName = appName;
    }

    @Override
    public void run() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Map<String, String> params = new HashMap<>();
        params.put("act", "getversion");
        params.put("app", appName);
        params.put("ver", String.valueOf(versionCode));
        params.put("track", String.valueOf(mTrack));
        // Blocking network call, which is why the check runs on its own thread.
        String reply = HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), params);
        Logger.i(TAG, "Version reply: " + reply, true);

        JSONObject json = null;
        if (reply != null && !reply.isEmpty()) {
            try {
                json = new JSONObject(reply);
            } catch (JSONException e) {
                Logger.e(TAG, "Version reply is not JSON", e, false);
            }
        }
        // Every failure takes this path: no reply, non-JSON, a result other than "1000", or no
        // version_code.
        if (json == null || !json.optString("result").equals("1000") || !json.has("version_code")) {
            Logger.i(TAG, "Version check failed, next try in one hour", true);
            // E.g. now + 3 600 000 ms, one hour ahead. commit() blocks, which is fine off the main
            // thread.
            preferences.edit().putLong("update_timestamp", System.currentTimeMillis() + 3600000L).commit();
            return;
        }
        int newCode = json.optInt("version_code", 0);
        String newName = json.optString("version_name", String.valueOf(newCode));
        // An equal or older version clears the flag and update_params, so a stale offer doesn't
        // linger.
        boolean available = newCode > versionCode;
        preferences.edit()
                .putBoolean("update_available", available)
                .putString("update_params", available ? reply : "")
                .commit();
        Logger.i(TAG, "Installed " + versionCode + ", newest " + newCode, true);
        if (available && updateNotification) {
            notifyUpdate(newName);
        }
    }

    private void notifyUpdate(String versionName) {
        String channelId = context.getString(R.string.notification_update_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists doesn't add a second.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.notification_update_channel), NotificationManager.IMPORTANCE_LOW));
        }
        String text = context.getString(R.string.update_available_message, versionName);
        // The fixed id makes a newer notice replace an older one.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true)
                .build());
    }
}
