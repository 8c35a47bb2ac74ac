/*
 * Handles scheduled alarm broadcasts meant for this package and dispatches on the "action_code"
 * extra. Depending on the code, it switches the tracker between standard and economy mode, stops
 * it, starts or signals Service_Send, runs a one-time location request, or starts a state check.
 * No code is acted on unless the privacy policy is accepted; in that case a policy notification is
 * shown instead.
 */
package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.app.rtt.checkstate.Activity_CheckState;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class Receiver_Scheduler extends BroadcastReceiver
{
	private final static String Tag = "RTT_Receiver_Scheduler";

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		int actionCode;
		String app = intent.getExtras().getString("app_package");

		// A missing "app_package" gives null, which never equals the package name, so such
		// broadcasts are dropped.
		if (!context.getPackageName().equalsIgnoreCase(app))
			return;

		Logger.i(Tag, "Scheduler event", true);

		try
		{
			// A missing "action_code" reads as 0, which matches no branch, so nothing runs.
			actionCode = intent.getExtras().getInt("action_code");
		} catch(NumberFormatException e)
		{
			Logger.e(Tag, "", e, false);
			actionCode = -1;
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		int servicetype = settings.getInt("Service_start_type", 0);

		// The policy check comes before every action code, so no alarm runs without it.
		if (!Commons.isPolicy(context))
		{
			Logger.v(Tag, "Schedule doesn't started. Privacy policy not allow", true);
			Commons.showPolicyNotification(context);
		}
		else if(actionCode == 3000)
		{
			Logger.i(Tag, "start standart", true);
			// Codes 3000 and 3001 differ only in the "econom_mode" value. A running tracker (start
			// type not 0) is stopped first, then restarted through startPostDelayd.
			editor.putBoolean("econom_mode", false);
			editor.commit();
			if (servicetype != 0)
				Commons.StopTracker(context, false, Tag, "0");
			Commons.startPostDelayd(context, Tag, 0, "8");
		}
		else if(actionCode == 3001)
		{
			Logger.i(Tag, "start econom", true);
			editor.putBoolean("econom_mode", true);
			editor.commit();
			if (servicetype != 0)
				Commons.StopTracker(context, false, Tag, "0");
			Commons.startPostDelayd(context, Tag, 0, "8");
		}
		else if(actionCode == 3002)
		{
			Logger.i(Tag, "stop tracker", true);
			Commons.StopTracker(context, true, Tag, "8");
		}
		else if(actionCode == 3003)
		{
			// When Service_Send is not running it is started with "stopself"; otherwise the
			// running instance receives "send_by_alarm_intent".
			if (!Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send"))
			{
				Logger.i(Tag, "init Send", true);
				ComponentName comp = new ComponentName(context.getPackageName(), Service_Send.class.getName());
				Intent sendIntent = new Intent();
				sendIntent.putExtra("stopself", true);
				sendIntent.putExtra("tracker_type", 5);
				sendIntent.setComponent(comp);
				sendIntent.setPackage(context.getPackageName());
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					CustomTools.startForegroundService(context, sendIntent);
				else
					context.startService(sendIntent);
			}
			else
			{
				Logger.i(Tag, "Send is already started. Send message.", true);
				Intent sendIntent = new Intent();
				sendIntent.setAction("send_by_alarm_intent");
				sendIntent.setPackage(context.getPackageName());
				context.sendBroadcast(sendIntent);
			}
		}
		else if(actionCode == 3004)
		{
			Logger.i(Tag, "one request", true);
			StartSettings settings1 = new StartSettings(context, Tag);
			settings1.setEventParam("8");
			settings1.setOneTimeRequest(true);
			Commons.StartTracker(settings1);
		}
		else if(actionCode == 3005)
		{
			Logger.i(Tag, "one request", true);
			// Same one-time request as 3004, except that the result channel is set to 1.
			StartSettings settings1 = new StartSettings(context, Tag);
			settings1.setEventParam("8");
			settings1.setOneTimeRequest(true);
			settings1.setResultChanel(1);
			Commons.StartTracker(settings1);
		}
		else if(actionCode == 3006)
		{
			Logger.i(Tag, "check state", true);
			// An alarm whose id equals "check_state_ignore_id" is skipped once and the stored id
			// is removed, so the next alarm with that id runs. A missing "alarm_id" reads as 0.
			int alarmIgnoreId = settings.getInt("check_state_ignore_id", -1);

			int alarmId;
			try
			{
				alarmId = intent.getExtras().getInt("alarm_id");
			} catch(NumberFormatException e)
			{
				Logger.e(Tag, "", e, false);
				alarmId = -1;
			}

			if (alarmId != alarmIgnoreId)
			{
				if (!Commons.isWearable(context))
					Commons.startCheckState(context, Tag);
				else {
					// The timer has a one-second period, but the task cancels itself after its
					// first run. Wearables therefore show the notification and start the check
					// once, on the timer thread.
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {

							showNotifications(context);
							Commons.startCheckState(context, Tag);

							cancel();
						}
					}, 0, 1000);
				}
			}
			else
			{
				Logger.i(Tag, "alarm was ignored", true);
				editor.remove("check_state_ignore_id");
				editor.commit();
			}
		}
	}

	private void showNotifications(Context context)
	{
		// A fixed id, so each call replaces the previous state notification instead of adding
		// another.
		int notifyID = 23378;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			Intent notificationIntent = new Intent(context, Activity_CheckState.class)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
					.putExtra(Settings.EXTRA_CHANNEL_ID, context.getPackageName())
					.setPackage(context.getPackageName());

			PendingIntent pendingIntent;
			// Android 12 and later require an explicit mutability flag on PendingIntent.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			else
				pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

			Logger.v(Tag, "Set Wifi mode notification", false);

			String CHANEL_ID = context.getString(R.string.notification_state_channel_id);
			// Creating a channel with an existing id does not duplicate it, so calling this on
			// every alarm is harmless.
			NotificationChannel mChannel = new NotificationChannel(CHANEL_ID, context.getString(R.string.notification_state_channel), NotificationManager.IMPORTANCE_MIN);
			mChannel.setDescription(context.getString(R.string.notification_state_channel_desc));

			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
			Notification.Builder ncomp = new Notification.Builder(context, CHANEL_ID)
					.setSmallIcon(R.drawable.ic_launcher)
					.setPriority(Notification.PRIORITY_MAX)
					.setContentTitle(context.getString(R.string.notification_state_channel) + " " + CustomTools.get_current_date(".", 1))
					.setContentText(context.getString(R.string.notification_state_channel))
					.setAutoCancel(true)
					.setWhen(System.currentTimeMillis())
					.setOngoing(true)
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setCategory(Notification.CATEGORY_ALARM)
					.setContentIntent(pendingIntent)
					.setStyle(new Notification.BigTextStyle()
							.bigText(context.getString(R.string.notification_state_message)));
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyID, ncomp.build());
		}
	}
}
