/*
 * Runs an app version check in the background and then schedules the next check. Each start sets
 * the locale, loads preferences and, on API 26 and later, enters the foreground. It stops at once
 * if pref_auto_check_updates is false. Otherwise it saves a next-check time one day ahead as
 * update_timestamp and starts a CheckVersionThread. A second thread waits for that thread to end,
 * reads update_timestamp back and converts it to seconds from now. It then schedules
 * Alarm_CheckUpdate or JobCheckUpdater depending on pref_job, leaves the foreground and stops the
 * service.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.app.rtt.jobs.JobCheckUpdater;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.CheckVersionThread;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class Service_CheckUpdate extends Service{

	private static final String TAG = "RTT_CheckUpdate";

    /**
     * Assigned in the check branch of onStartCommand and read by the waiting thread, which calls
     * isAlive on it.
     */
    private CheckVersionThread tsk;
    private SharedPreferences settings;  
	private SharedPreferences.Editor settings_editor;
    private boolean isCheck;
	/**
	 * Holds the next-check time in epoch milliseconds. It is reset before the branch test and
	 * re-read from preferences by the waiting thread.
	 */
	private long update_timestamp;
	private long next_date;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));
		SplitCompat.install(this);
	}
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Commons.initLocale(this);
		settings = PreferenceManager.getDefaultSharedPreferences(this);	
		settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Defaults to true, so checks run unless the user has turned them off.
        isCheck = settings.getBoolean("pref_auto_check_updates", true);
		int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion>= Build.VERSION_CODES.O) {

			String channelId = getString(R.string.notification_update_channel_id);
			
			NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.notification_update_channel), NotificationManager.IMPORTANCE_LOW);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);			
						
			Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
					.putExtra(Settings.EXTRA_CHANNEL_ID, getPackageName());
			
			PendingIntent pendingIntent;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(this, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
			}else{
				pendingIntent = PendingIntent.getActivity(this, 0, settingsIntent, 0);
			}
			
			startForeground(3399, (new Notification.Builder(getApplicationContext(), channelId))
					.setCategory("service")
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.bckg_updatechecker))
					.setContentText(getString(R.string.notification_go_settings))
					.setAutoCancel(false)
					.setWhen(System.currentTimeMillis())
					.setContentIntent(pendingIntent)
					.setOngoing(true)
					.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)))
					.build());

		}

        // The service entered the foreground above, so on API 26 and later it must leave it before
        // stopping here.
        if(!isCheck){
			if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O)
				stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
        }

		update_timestamp = 0;
    	// update_timestamp was set to 0 on the line above, so this test is false and the check
    	// branch runs on every start. That is why tsk is always set before the waiting thread
    	// dereferences it.
    	if(update_timestamp != 0 && update_timestamp>System.currentTimeMillis()){
			Logger.i(TAG, "next update check: "+new SimpleDateFormat("dd.MM.yyyy").format(update_timestamp), true);
		}else{
			Logger.i(TAG, "start update check", true);	
			next_date = System.currentTimeMillis()+86400000; // + 1 day
			Logger.i(TAG, "next update check: "+new SimpleDateFormat("dd.MM.yyyy").format(next_date), true);
			// The next date is committed before the check starts, so a start during the check
			// already sees the new date.
			settings_editor.putLong("update_timestamp", next_date);
			settings_editor.commit();
			String lgt_type;
			int m_track1 = 1;
			boolean hosting;

			// Hosting users get lgt_type "hrtt" and hosting true; everyone else gets "rtt" and
			// false. Both values are passed on to the version thread.
			if(Commons.isHostingUser(this.getApplicationContext())) {
				lgt_type = "hrtt";
				hosting = true;
			} else {
				lgt_type = "rtt";
				hosting = false;
			}

			// The thread receives the installed version code, the hosting flag, the app_folder
			// setting (default "") and pref_update_notification (default false).
			tsk = new CheckVersionThread(this.getApplicationContext(), CustomTools.get_version_code(this.getApplicationContext()), m_track1, hosting, settings.getString("app_folder", ""), settings.getBoolean("pref_update_notification", false), 0);
			tsk.setParams(lgt_type);
			tsk.start();
		}

    	// This runs off the main thread so that onStartCommand can return while scheduling waits
    	// for the version check to end.
    	new Thread(() -> {

    		// wait for the version check to finish
    		while (tsk.isAlive()) {

    		}
    		// The value is read back only after the check thread ends, so whatever timestamp is
    		// stored at that moment is the one that gets scheduled.
    		update_timestamp = settings.getLong("update_timestamp", 0);
    		// Example: a timestamp 86,400,000 ms ahead gives limit 86,400 seconds. Integer
    		// division drops any fraction of a second.
    		int limit = (int)((update_timestamp - System.currentTimeMillis())/(long)1000);
    		// pref_job defaults to false, so the alarm path is used unless jobs are enabled. The
    		// job path converts the seconds back to milliseconds.
    		if(!settings.getBoolean("pref_job", false)) {
    			Intent intent1 = new Intent(getApplicationContext(), Alarm_CheckUpdate.class);
    			CustomTools.start_alarm(getApplicationContext(), intent1, "update", 13, limit);
    		}else{
				CustomTools.start_job(getApplicationContext(), JobCheckUpdater.class, null, TimeUnit.SECONDS.toMillis(limit), "update");
			}
    		
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
				stopForeground(true);
			
			stopSelf();

		}).start();
        
        // Not sticky: if the system kills the service it is not recreated, and the next run relies
        // on the scheduled alarm or job.
        return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
