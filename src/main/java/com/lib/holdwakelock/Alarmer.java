/*
 * Schedules and cancels a one-shot wake-up alarm that broadcasts the action "get_signal" to
 * Receiver_Alarm. Both methods build the same PendingIntent (same component, action and request
 * code 0), so the alarm manager treats them as one alarm. startHoldAlarm replaces any pending
 * alarm with one set timeout seconds ahead, and stopHoldAlarm removes it.
 */
package com.lib.holdwakelock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lib.logger.Logger;

import java.util.Calendar;

public class Alarmer {

	public static void startHoldAlarm(Context context, int timeout){

		Logger.i("Alarmer", "Alarmer starts", true);

		Intent intent = new Intent(context, Receiver_Alarm.class);
		intent.setAction("get_signal");

		PendingIntent pendingIntent;
		// From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there;
		// flags are not part of the match, so start and stop still address the same alarm.
		if (Build.VERSION.SDK_INT >= 31) {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else { pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); }
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.cancel(pendingIntent); // old alarm

		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// For example, a timeout of 30 puts the trigger 30 s after now; a time that is not in the
		// future fires at once.
		calendar.add(Calendar.SECOND, timeout); // set time of alarm = state timeout

		// RTC_WAKEUP wakes the device at wall-clock time, but set is inexact from API 19, so
		// delivery may be deferred.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	public static void stopHoldAlarm(Context context){

		
		Intent intent = new Intent(context, Receiver_Alarm.class);
		intent.setAction("get_signal");
		
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= 31) {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		}else { pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); }
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		
		alarmManager.cancel(pendingIntent);

	}

	
} // end of class
