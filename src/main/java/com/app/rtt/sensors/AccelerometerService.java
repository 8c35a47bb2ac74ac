/*
 * Runs the accelerometer as a started service: when a sensor exists it reads sensitivity settings,
 * configures the static AccelerometerManager and registers itself as its listener, so shake and
 * stillness callbacks arrive here. Stillness can restart the tracker in economy mode or stop it,
 * and a shake can restart it in full mode or ask for a one-time request, with each choice driven
 * by string preferences and the stored Service_start_type. Every callback first checks the block
 * state from Commons and does nothing while blocked. With the screen-off option, shakes are
 * deferred through an alarm or job that sends an action back to serviceReceiver. On API 26+ the
 * service stays in the foreground with a low-importance notification that notifyReceiver re-posts.
 */
package com.app.rtt.sensors;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Intent_Sender;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobIntentSender;
import com.app.rtt.settings.Activity_WiFi;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.concurrent.TimeUnit;

public class AccelerometerService extends Service implements AccelerometerListener {
	
	private final static String Tag = "RTT_AccelerometerService";
	/**
	 * Assigned in onStartCommand; the sensor callbacks read it, which works because listening only
	 * starts after it is set.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;

	@Override
	public void onCreate() {
		super.onCreate();
		Commons.initLocale(this);
							
        // Posts the foreground notification as early as possible; onStartCommand posts it again on
        // every start.
        if (Build.VERSION.SDK_INT >= 26) showNotifications();

	}

	@Override
	public IBinder onBind(Intent intent) {
	    // Returning null means the service cannot be bound, only started.
	    return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.i(Tag, "onStartCommand", false);  

		if (Build.VERSION.SDK_INT >= 26) {
			showNotifications();
			// When the user blocks the app's notifications or this channel, notifyReceiver posts
			// the foreground notification again.
			IntentFilter ifilter = new IntentFilter();
			ifilter.addAction(NotificationManager.ACTION_APP_BLOCK_STATE_CHANGED);
			ifilter.addAction(NotificationManager.ACTION_NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED);

			registerReceiver(notifyReceiver, ifilter);
		}

	    settings = PreferenceManager.getDefaultSharedPreferences(this);
	    settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
	    
	    if (AccelerometerManager.isSupported(this)){
	    	Logger.i(Tag, "Accelerometer Supported", false);
	    	Float threshold;
	    	try {
	    		// The preference is stored as text; the default "1.0f" still parses because
	    		// Float.valueOf accepts a trailing f, giving 1.0.
	    		threshold = Float.valueOf(settings.getString("pref_acc_sense", "1.0f"));
	    	} catch (NumberFormatException e) {
				Logger.e(Tag, "", e, false);
				threshold = 1.0f;
	    	}
	    	int sensetivity;
	    	try {
	    		// The preference holds seconds, so "2" becomes 2000 ms, the same as the manager's
	    		// own default interval; a non-numeric value also falls back to 2000.
	    		sensetivity = Integer.valueOf(settings.getString("pref_acc_time_sense", "2"))*1000;
	    	} catch (NumberFormatException e) {
				Logger.e(Tag, "", e, false);
	    		sensetivity = 2000;
	    	}

	    	AccelerometerManager.configure_threshold(threshold);
	    	AccelerometerManager.configure_interval(sensetivity);
	    	// In test mode the manager would call onAccelerationChanged for every reading taken
	    	// more than 100 ms apart, which would set off the stillness handling on nearly every
	    	// sample.
	    	AccelerometerManager.configure_test_mode(false);

			// The one-argument startListening takes its context from the call to isSupported
			// above, so that call must come first.
			AccelerometerManager.startListening(this);

			IntentFilter filter = new IntentFilter("acc_screen_intent");
		    filter.addAction("android.intent.action.SCREEN_OFF");
		    // SCREEN_OFF comes from the system; the other two actions come back from the alarm or
		    // job scheduled in onShake and in this receiver.
		    filter.addAction("acc_screen_off_intent");

			// App-internal actions: from API 34 such a receiver must say it is not exported.
			ContextCompat.registerReceiver(this, serviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	    }

		// In companion mode the service sets itself up and then stops at once; onDestroy undoes
		// the listener and the receivers.
		if (Commons.isCompanion(this.getApplicationContext())) {
            if (Build.VERSION.SDK_INT >= 26) stopForeground(4477);
			stopSelf();
		 }
		// START_STICKY has the system recreate the service after it is killed and call this method
		// again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}

	private void showNotifications() {
		Intent intent;
		String channelId;

		PendingIntent pendingIntent;
		channelId = getString(R.string.notification_accel_channel_id);
		NotificationChannel serviceChannel = new NotificationChannel(channelId,
				getString(R.string.notification_accel_channel), NotificationManager.IMPORTANCE_LOW);
		serviceChannel.setDescription(getString(R.string.bckg_accelerometr_description));
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(serviceChannel);
		// Tapping the notification opens the system settings page for this channel.
		intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName())
				.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
		// From Android 12 a PendingIntent must state whether it is mutable, so FLAG_IMMUTABLE is
		// passed there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

		Notification n= new Notification.Builder(getApplicationContext(), channelId)
				.setCategory(Notification.CATEGORY_SERVICE)
				.setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.notification_accel_channel))
				.setContentText(getString(R.string.notification_go_settings))
				.setAutoCancel(false)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setOngoing(true)
				.setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)))
				.build();
		startForeground(4477, n);
	}

		@Override
		public void onDestroy() {
		    Logger.i(Tag, "onDestroy", false);
	        if (AccelerometerManager.isListening()) 
	      {
				AccelerometerManager.stopListening();
			}
			// unregisterReceiver throws when the receiver was never registered, for example when
			// there is no accelerometer, so that case is ignored.
			try {
	    		unregisterReceiver(serviceReceiver);
        	} catch (RuntimeException e) {}
			try {
				unregisterReceiver(notifyReceiver);
				Logger.i(Tag, "Unregister notify receiver", true);
			} catch (Exception e) {
				e.printStackTrace();
				Logger.i(Tag, "Unregister notify receiver error " +e.getMessage(), true);
			}
			// Leaves the foreground state and removes the ongoing notification.
			if (Build.VERSION.SDK_INT >= 26) stopForeground(true);
		 }

		/**
		 * The manager calls this once readings have stayed below the threshold for longer than the
		 * interval: with an interval of 2000 ms and quiet readings from t=0, the first quiet
		 * reading after t=2000 triggers it.
		 */
		@Override
	    public void onAccelerationChanged(float x, float y, float z)
	    {
		    Logger.i(Tag, "onAccelerationChanged", false);
		    Logger.i(Tag, "Accelerometer sleep", true);
			Activity_WiFi.NetworkEvent b_log = Commons.getBlockEvent(this.getApplicationContext());
			// With no recorded block event the block value is 0, and isModeBlocked decides from
			// that.
			byte b = (byte) 0;
			if (b_log != null) b = b_log.getBlock();
			boolean isBlocked = Commons.isModeBlocked(this.getApplicationContext(), b, 1);
		    boolean runEventProcessing = false;
			int start_type = settings.getInt("Service_start_type", 0);
		    try {
		    	// Mode 1 always processes and mode 2 only while Service_start_type is non-zero;
		    	// any other value, or text that is not a number, leaves processing off.
		    	int mode = Integer.parseInt(settings.getString("pref_acc_mode", "0"));
		    	if (mode == 1) { //Active
					runEventProcessing = true;
		    	} else if (mode == 2) { //Enable only if tracker active
					runEventProcessing = start_type != 0;
		    	} 
		    }
		    catch (NumberFormatException e) {
		    }

		    if (!isBlocked) {
				if (!AccelerometerManager.is_test_mode() && runEventProcessing) {
					// Clears the flag set after screen-off, so the next shake again has to wait
					// out the interval.
					AccelerometerManager.configure_first_run(false);

					int mode;
					try {
						mode = Integer.valueOf(settings.getString("pref_acc_mode", "0"));
					} catch (NumberFormatException e) {
						Logger.e(Tag, "", e, false);
						mode = 0;
					}
					// When processing is on, mode can only be 1 or 2 here, so this test passes.
					if (mode > 0) {
						int sleep_mode;
						try {
							sleep_mode = Integer.valueOf(settings.getString("pref_acc_sleep", "0"));
						} catch (NumberFormatException e) {
							Logger.e(Tag, "", e, false);
							sleep_mode = 0;
						}
						// pref_acc_sleep 1 restarts the tracker with econom_mode set, and 2 stops
						// a running tracker; 0 does nothing.
						if (sleep_mode != 0) {
							if (sleep_mode == 1) {
								if (mode == 1) {
									if (start_type != 2) {
										Logger.i(Tag, "start econom", true);
										settings_editor.putBoolean("econom_mode", true);
										settings_editor.commit();
										// In mode 1 the tracker may be off, so it is only stopped
										// when running before being started again.
										if (start_type != 0) {
											Commons.StopTracker(this, false, Tag, "0");
										}
										Events.makeEvent(this, 6, 120, "9");
										// This local variable hides the settings field inside this
										// block only.
										StartSettings settings = new StartSettings(this, Tag);
										settings.setEventParam("0");
										Commons.StartTracker(settings);
									}
								} else if (mode == 2) {
									// Mode 2 only reaches here with a non-zero start type; a start
									// type of 2 is left alone, as in mode 1.
									if (start_type != 0 && start_type != 2) {
										Logger.i(Tag, "start econom", true);
										settings_editor.putBoolean("econom_mode", true);
										settings_editor.commit();
										Commons.StopTracker(this, false, Tag, "0");
										Events.makeEvent(this, 6, 120, "9");
										StartSettings settings = new StartSettings(this, Tag);
										settings.setEventParam("0");
										Commons.StartTracker(settings);
									}
								}
							} else if (sleep_mode == 2) {
								if (start_type != 0) { //Tracker is running
									Logger.i(Tag, "stop tracker", true);
									Commons.StopTracker(this, true, Tag, "9");
								}
							}
						}
					}
				} else {
					Logger.i(Tag, "Accelerometer change is ignored. Settings off or test mode.", true);
				}
			} else {
				Logger.i(Tag, "Accelerometer change is ignored. Blocked by WiFi state", true);
			}
	    }
	
	    /**
	     * Handles three actions: the deferred shake check, screen-off, and the deferred screen-off
	     * step that arms the immediate next shake.
	     */
	    BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
				Activity_WiFi.NetworkEvent b_log = Commons.getBlockEvent(getApplicationContext());
				byte b = (byte) 0;
				if (b_log != null) b = b_log.getBlock();
				boolean isBlocked = Commons.isModeBlocked(getApplicationContext(), b, 1);
				if (!isBlocked) {
					if (intent.getAction().equals("acc_screen_intent")) {
						if (CustomTools.isScreenOn(AccelerometerService.this)) {
							Logger.i(Tag, "Screen on. Ignore shake event", true);
						} else {
							Logger.i(Tag, "Screen off. Shake event", true);
							// The screen is still off when the deferred intent arrives, so the
							// shake action runs now.
							shake_event();
						}
					} else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
						if (settings.getBoolean("pref_acc_screen", false)) {
							// pref_job chooses between an alarm and a scheduled job to deliver the
							// deferred action; the job runs after 10000 ms.
							if (!settings.getBoolean("pref_job", false)) {
								intent = new Intent(AccelerometerService.this, Alarm_Intent_Sender.class);
								intent.putExtra("intent_command", "acc_screen_off_intent");
								CustomTools.start_alarm(AccelerometerService.this, intent, Tag, 13, 10);
							} else {
								PersistableBundle job_extras = new PersistableBundle();
								job_extras.putString("intent_command", "acc_screen_off_intent");
								CustomTools.start_job(context, JobIntentSender.class, job_extras, TimeUnit.SECONDS.toMillis(10), Tag);
							}
						}
					} else if (intent.getAction().equals("acc_screen_off_intent")) {
						if (settings.getBoolean("pref_acc_screen", false)) {
							// With first_run set, the manager reports the next shake above the
							// threshold at once instead of waiting out the interval.
							AccelerometerManager.configure_first_run(true);
						}
					}
				} else {
					Logger.i(Tag, "Accelerometer receiver is ignored. Blocked by WiFi state", true);
				}
	        }
	    };

	 // This function is called every 'interval' time when accelerometer listener is active and shake event is noticed
	    public void onShake(float force) {
	    
		Activity_WiFi.NetworkEvent b_log = Commons.getBlockEvent(getApplicationContext());
		byte b = (byte) 0;
		if (b_log != null) b = b_log.getBlock();
		boolean isBlocked = Commons.isModeBlocked(getApplicationContext(), b, 1);

		Logger.i(Tag, "onShake", false);
		Logger.i(Tag, "Accelerometer shake", true);

		if (!isBlocked) {
			if (!AccelerometerManager.is_test_mode()) {
				// With the screen option on, a shake is not acted on directly; it is checked again
				// through serviceReceiver after a delay.
				if (settings.getBoolean("pref_acc_screen", false)) {
					if (CustomTools.isScreenOn(this)) {
						Logger.i(Tag, "Screen on. Ignore shake event", true);
					} else {
						Logger.i(Tag, "Screen off. Wait for screen on", true);
						if (!settings.getBoolean("pref_job", false)) {
							Intent intent = new Intent(this, Alarm_Intent_Sender.class);
							intent.putExtra("intent_command", "acc_screen_intent");
							CustomTools.start_alarm(this, intent, Tag, 13, 10);
						} else {
							PersistableBundle job_extras = new PersistableBundle();
							job_extras.putString("intent_command", "acc_screen_intent");
							CustomTools.start_job(this, JobIntentSender.class, job_extras, TimeUnit.SECONDS.toMillis(10), Tag);
						}
					}
				} else {
					shake_event();
				}
			}
		} else {
			Logger.i(Tag, "Accelerometer shake is ignored. Blocked by WiFi state", true);
		}
	}

	/**
	 * Runs the action chosen in pref_acc_shake: 1 restarts the tracker in full mode, 2 sends a
	 * one-time request, and 0 does nothing.
	 */
	private void shake_event() {
	    int mode;
	    try {
	    	mode = Integer.valueOf(settings.getString("pref_acc_mode", "0"));
	    }
	    catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
	    	mode = 0;
	    }

	    boolean runEventProcessing = false;

		int start_type = settings.getInt("Service_start_type", 0);
	    try {
	    	int mode_1 = Integer.parseInt(settings.getString("pref_acc_mode", "0"));
	    	if (mode_1 == 1) { //Active
				runEventProcessing = true;
	    	} else if (mode_1 == 2) { //Enable only if tracker active
				runEventProcessing = start_type != 0;
	    	} else {
		 		runEventProcessing = false;
	    	}
	    }
	    catch (NumberFormatException e) {
	 		runEventProcessing = false;
	    }

	    // Uses the same mode and start-type gate as onAccelerationChanged, so shakes are dropped
	    // when the mode is off.
	    if (!runEventProcessing) {
			Logger.i(Tag, "Accelerometer change is ignored. Settings off.", true);
			return;
	    }
		
	    int action;
	    try {
	    	action = Integer.valueOf(settings.getString("pref_acc_shake", "0"));
	    }
	    catch (NumberFormatException e) {
			Logger.e(Tag, "", e, false);
	    	action = 0;
	    }
	    if (action == 0) {
			Logger.i(Tag, "shake off", true);
	    } else if (action == 1) {
		    // Mode is 1 or 2 here; mode 1 starts the tracker even when it is off, while mode 2
		    // only switches a tracker that is running.
		    switch (mode) {
		    case 1:
		 		// A start type of 4 is left untouched; otherwise econom_mode is cleared before the
		 		// restart so the tracker starts in full mode.
		 		if (start_type != 4) {
					settings_editor.putBoolean("econom_mode", false);
					settings_editor.commit();
					if (start_type != 0/*Off*/) {
						Commons.StopTracker(this, false, Tag, "0");
						Events.makeEvent(this, 6, 120, "9");
					} else
						Events.makeEvent(this, 6, 100, "9");
					StartSettings settings = new StartSettings(this, Tag);
					settings.setEventParam("0");
					Commons.StartTracker(settings);
				}
			break;
        	
	    	case 2:
	     		if (start_type != 0) {
		     		if (start_type != 4) {
		     			Logger.i(Tag, "Switch to all time mode", true);
				        settings_editor.putBoolean("econom_mode", false);
				 		settings_editor.commit();
		    			Commons.StopTracker(this, false, Tag, "0");
						Events.makeEvent(this, 6, 120, "9");
						StartSettings settings = new StartSettings(this, Tag);
						settings.setEventParam("0");
						Commons.StartTracker(settings);
		     		}
	     		} else { //Off
	     			Logger.i(Tag, "Tracker off. Do nothing.", true);
	     		}
	    	break;
	    }
	    } else if (action == 2) { //One Time Request.
	  		Logger.i(Tag, "One Time Request", true);
			// A one-time request starts the tracker with event parameter "9" and leaves
			// econom_mode as it is.
			StartSettings settings = new StartSettings(this, Tag);
			settings.setEventParam("9");
			settings.setOneTimeRequest(true);
			Commons.StartTracker(settings);
	    }
    }

	    /**
	     * Re-posts the foreground notification whenever the app's or the channel's block state
	     * changes.
	     */
	    BroadcastReceiver notifyReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
					Logger.v(Tag, "Change notification policy " + intent.getAction(), false);
	  			  	
						if (Build.VERSION.SDK_INT >= 26) {
							showNotifications();
						}

			}
		};

	    
	    
}
