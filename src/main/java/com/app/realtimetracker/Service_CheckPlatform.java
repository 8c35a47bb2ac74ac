/*
 * Runs a short-lived service that asks a server for the monitoring platform address tied to this
 * device's IMEI and saves the answer in the default shared preferences. On Android O and later,
 * onCreate creates a low-importance channel and puts the service in the foreground with an ongoing
 * notification. onStartCommand reads the stored IMEI and hands a GetPlatformTask to the app's
 * shared executor. The task posts the HTTPS response back to the main thread through the
 * ThreadComplete delegate. processFinish then parses it, writes m_platform and platform_confirm,
 * leaves the foreground and stops the service. The settings fields are set in onStartCommand and
 * used in processFinish, so the task must not complete before they exist.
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;

public class Service_CheckPlatform extends Service implements ThreadComplete{

	private static final String Tag = "RTT_CheckPlatform";
	
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;

	@Override
	protected void attachBaseContext(Context base) {
		// The locale-adjusted context is attached before anything else so the service's getString
		// calls resolve in the app's chosen language. SplitCompat.install then gives this service
		// access to code and resources from dynamically delivered modules.
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));
		SplitCompat.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Notification channels and this foreground notification exist only from API 26. On older
		// versions the service runs without a notification, and processFinish skips stopForeground
		// to match.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
			String channelId = getString(R.string.notification_update_channel_id);
			
			NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.notification_update_channel), NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setDescription(getString(R.string.notification_update_channel_desc));
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);			
						
			// Tapping the notification opens the system notification settings for this app.
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from a service
			// context, not an activity.
			Intent settingsIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
					.putExtra(Settings.EXTRA_CHANNEL_ID, getPackageName());
			
			PendingIntent pendingIntent;
			// From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
			// passed there. Earlier versions get no flags.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(this, 0, settingsIntent, PendingIntent.FLAG_IMMUTABLE);
			}else{
				pendingIntent = PendingIntent.getActivity(this, 0, settingsIntent, 0);
			}

			// The notification is ongoing and not auto-cancelled, so it stays until processFinish
			// calls stopForeground(true).
			startForeground(3388, (new Notification.Builder(getApplicationContext(), channelId))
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
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		super.onStartCommand(intent, flags, startId);
		
		// Only the start request with ID 1 launches a lookup. Later start commands delivered to
		// the same running instance return without queuing another request.
		if(startId==1){
			settings = PreferenceManager.getDefaultSharedPreferences(this);
			settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
			// If pref_imei was never stored, an empty string is sent as the IMEI.
			GetPlatformTask tsk = new GetPlatformTask(this,settings.getString("pref_imei", ""));
			// The delegate has to be assigned before the task is submitted, because run reads it
			// when the response arrives.
			tsk.delegate = this;
			App_Application.getExecutorService().execute(tsk);
		}
		return START_NOT_STICKY;
		
	}
	
	/**
	 * Static nested class, so it holds no hidden reference to the service. The context and the
	 * result receiver are passed in explicitly.
	 */
	public static class GetPlatformTask implements Runnable {
	    
		/**
		 * Left null unless set by the caller. A null delegate makes the posted callback throw a
		 * NullPointerException, which is caught and printed, so the result is dropped.
		 */
		public ThreadComplete delegate = null;
		
	    private final Context context;
	    private final String imei;

	    public GetPlatformTask(Context context,String imei){
	        this.context = context;
	        this.imei = imei;
	    }
	    
	    @Override
	    public void run() {
	    	
	    	HashMap<String, String> httparg = new HashMap<>();
			
			String responseText = "";
			String monitoringPhpPath = WebApi.getPlatformPhpPath(context);

			httparg.put("imei", imei);

			// Blocking network call made on the executor thread, not the main thread.
			responseText = HttpTools.get_https_post_response(context,monitoringPhpPath, httparg);
			
			Logger.d("RTT_GetPlatformTask", "Monitoring platform request: " + responseText, false);
					    	
	        final String responseTextFinal = responseText;
	        // The result is posted to the main looper so processFinish runs on the same thread as
	        // the service's lifecycle callbacks.
	        Handler handler = new Handler(Looper.getMainLooper());
	        handler.post(() -> {
				try{
					delegate.processFinish(responseTextFinal);
				}catch (NullPointerException e){
					e.printStackTrace();
				}
			});
	    }
	    
	}

	@Override
	public void processFinish(String output) {
		
		// A null or empty response skips all parsing but still reaches stopForeground and stopSelf
		// below.
		if(output!=null && !output.equals("")){
			
			String responseCode = "";
			
			try{
				// Responses shorter than four characters throw here; the exception is logged and
				// responseCode stays empty, so no preference is changed.
				responseCode = output.substring(0,4);
			}catch(StringIndexOutOfBoundsException e){
				Logger.e(Tag, "", e, true);
			}
			
			if(!responseCode.equals("")){
				// Example: output "1000#host" gives responseCode "1000", and substring(5) keeps
				// "host", skipping the character at index 4.
				if(responseCode.equals("1000")){
					String m_platformpath = output.substring(5);
					settings_editor.putString("m_platform", m_platformpath);
					settings_editor.putBoolean("platform_confirm", true);
					settings_editor.commit();
				}else{
					// Any other four-character code resets m_platform to the default domain from
					// WebApi and marks the platform as unconfirmed.
					settings_editor.putString("m_platform", WebApi.getDomain(this));
					settings_editor.putBoolean("platform_confirm", false);
					settings_editor.commit();
				}
				
			}
			
		}
		
		// Only API 26 and later entered the foreground in onCreate, so only they leave it. The
		// true argument also removes the notification.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
			stopForeground(true);
		
		this.stopSelf();
		
	}

	/**
	 * The second ThreadComplete callback has no role in this service, so the body is empty.
	 */
	@Override
	public void processYandexFinish(boolean result) {
		
	}

	/**
	 * Works only as a started service; returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
