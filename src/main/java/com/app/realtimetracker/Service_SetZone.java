/*
 * Takes a zone command from the start intent, turns it into zone size and alert type codes, and
 * posts them to the zone endpoint along with the login and IMEI. On API 26 and later it enters the
 * foreground first. onStartCommand reads the extras cparam, is_answer and phone_number, fills a
 * SendZoneInfo and submits it to the shared executor. The task sends only when a network
 * connection is available. Its main-thread callback logs the response and leaves the foreground.
 * The settings field is set in onStartCommand before submission and read by the task.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.HashMap;
import java.util.Map;

public class Service_SetZone extends Service{

	private static final String Tag = "RTT_SetZone";
	
	private SharedPreferences settings;
	private SharedPreferences.Editor settings_editor;
	
	@Override
	public void onCreate(){
		super.onCreate();
		Logger.i(Tag, "onCreate", false);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		Logger.v(Tag,"Start SetZone", true);
		
		int sdkVersion = Build.VERSION.SDK_INT;
        if(sdkVersion>= Build.VERSION_CODES.O) {
			
			String channelId = getString(R.string.notification_send_service_channel_id);
			
			NotificationChannel notificationChannel = new NotificationChannel(channelId, getString(R.string.notification_send_service_channel), NotificationManager.IMPORTANCE_LOW);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
			
			startForeground(3380, (new Notification.Builder(getApplicationContext(), channelId))
		    		.setCategory("service")
		    		.setSmallIcon(R.drawable.ic_launcher)
		    		.setContentText(getString(R.string.bckg_zone))
		    		.setAutoCancel(false)
		    		.setWhen(System.currentTimeMillis())
		    		.setContentTitle(getApplicationContext().getText(R.string.app_name))
					.setOngoing(true).build());

		}
		// Must be assigned before the task is submitted, because SendZoneInfo.run reads settings
		// on the executor thread.
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		settings_editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		// Stays -1 only when there is no bundle. Bundle.getInt returns 0 for a missing key, so a
		// bundle without is_answer yields "0".
		int answer_to = -1;
		String cparam = "";
		String phone_number = "";
		Bundle bundle = null;
		// A null intent throws here; the exception is logged and bundle stays null, so every
		// default below is used.
		try{
			bundle = intent.getExtras();
		}catch(NullPointerException e){
			Logger.e(Tag, "", e, true);
		}
		if(bundle!=null){
			try{
				// A missing key leaves cparam empty.
				cparam = bundle.getString("cparam", "");
			}catch(NullPointerException e){
				Logger.e(Tag, "", e, true);
			}
			try{
				answer_to = bundle.getInt("is_answer");
			}catch(NullPointerException e){
				Logger.e(Tag, "", e, true);
			}
			try{
				// getString without a default returns null when the key is absent, so phone_number
				// can be null.
				phone_number = bundle.getString("phone_number");
			}catch(NullPointerException e){
				Logger.e(Tag, "", e, true);
			}
		}

		String zone_alert_type = "";
		String zone_size = "";
		// Examples: "del" gives size "9" and no type; "" gives size "1", type "1"; "3,s" gives
		// "3","2"; "3,e" gives "3","1"; "3,x" gives "3","". A plain "3" throws on ar[1], which is
		// logged, leaving size "3" and type "".
		if(cparam.equalsIgnoreCase("del")){
			zone_size = "9";
		}else{
			if(cparam.equals("")){
				zone_size = "1";
				zone_alert_type = "1";
			}else{
				String[] ar = cparam.split(",");
				zone_size = "";
				try{
					zone_size = ar[0];
					String zone_alert = ar[1];
					if(zone_alert.equalsIgnoreCase("s")){
						zone_alert_type = "2";
					}else if(zone_alert.equalsIgnoreCase("e")){
						zone_alert_type = "1";
					}
				}catch(ArrayIndexOutOfBoundsException e){
					Logger.e(Tag, "", e, true);
				}catch(NullPointerException e){
					Logger.e(Tag, "", e, true);
				}
			}
		}
		
		SendZoneInfo tsk = new SendZoneInfo();
		// The values are read by position in setParams: size, alert type, answer flag, phone.
		tsk.setParams(zone_size, zone_alert_type, String.valueOf(answer_to), phone_number);
		App_Application.getExecutorService().execute(tsk);
		
		return START_NOT_STICKY;
	}
	
	/**
	 * Inner, non-static class, so run can read the service's settings and call its stopForeground.
	 */
	class SendZoneInfo implements Runnable{
		
		private String zone_size = "";
		private String zone_alert_type = "";
		private String answer_to = "";
		private String phone_number = "";
		
		/**
		 * Positions that are not supplied keep their empty-string defaults. Reading past the array
		 * throws ArrayIndexOutOfBoundsException, which this catch handles as an
		 * IndexOutOfBoundsException.
		 */
		public void setParams(String...params){
			if(params.length>0){
				try{
					zone_size = params[0];
				}catch(IndexOutOfBoundsException e){
					zone_size = "";
				}
				try{
					zone_alert_type = params[1];
				}catch(IndexOutOfBoundsException e){
					zone_alert_type = "";
				}
				try{
					answer_to = params[2];
				}catch(IndexOutOfBoundsException e){
					answer_to = "";
				}
				try{
					phone_number = params[3];
				}catch(IndexOutOfBoundsException e){
					phone_number = "";
				}
			}			
		}

		@Override
		public void run() {
			
			// A one-element final array lets the posted lambda read and reassign the response.
			final String[] resp = {""};
	    	
			// Without a connection no request is made and resp stays "", but the main-thread
			// callback still runs.
			if(CustomTools.haveNetworkConnection(Service_SetZone.this, Tag)){
				String imei = settings.getString("pref_imei", "");
				String login = settings.getString("pref_lgt_login", "");
				String passmd = CustomTools.getMD5String(settings.getString("pref_lgt_passwd", ""));

				Map<String, String> params = new HashMap<>();
				params.put("username", login);
				params.put("passmd", passmd);
				params.put("imei", imei);
				params.put("type", zone_alert_type);
				params.put("ztype",  zone_size);

				resp[0] = HttpTools.get_https_post_response(Service_SetZone.this, WebApi.getZonePhpPath(getApplicationContext()), params);
			}
						
			Handler handler = new Handler(Looper.getMainLooper());
	        // Posted to the main looper so logging and stopForeground run on the service's main
	        // thread.
	        handler.post(() -> {
				
				Logger.i(Tag, resp[0], false);
				if(resp[0]!=null && !resp[0].equals("")){
					if(answer_to.equals("0") && !resp[0].equals("1000")){
						if(resp[0].length()>30)
							resp[0] = resp[0].substring(0, 30);
					}
				}
				
				stopForeground(true);
				
			});
		}
		
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
