/*
 * Handles power connection broadcasts by forwarding the same intent to PowerIntentService, unless
 * the device is a companion or the power mode is blocked by the stored Wi-Fi block event.
 * startWakefulService acquires a partial wake lock that is stored under a numeric id placed in the
 * intent, and the service must later call completeWakefulIntent with that intent to release it.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.util.SparseArray;

import com.app.rtt.power.PowerIntentService;
import com.app.rtt.settings.Activity_WiFi;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Receiver_PowerConnection extends BroadcastReceiver
{
	private final static String Tag = "RTT_Power_Connection";
	private static final String EXTRA_WAKE_LOCK_ID = "androidx.contentpager.content.wakelockid";
    /**
     * Maps ids to held locks; it also serves as the lock for id allocation.
     */
    private static final SparseArray<PowerManager.WakeLock> sActiveWakeLocks = new SparseArray<>();
    private static int mNextId = 1;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.i(Tag, "Power status changed", true);

		if (!Commons.isCompanion(context))
		{
			// Block value 0 is used when no block event is stored.
			byte m = 0;
			Activity_WiFi.NetworkEvent locked= Commons.getBlockEvent(context);
			if (locked != null)
				m = locked.getBlock();

			if (!Commons.isModeBlocked(context, m, 2))
			{
				ComponentName comp = new ComponentName(context.getPackageName(), PowerIntentService.class.getName());
				startWakefulService(context, intent.setComponent(comp));
			}
			else
				Logger.i(Tag, "Power status changed is ignored. Blocked by WiFi state", true);
		}
	}

	public static void startWakefulService(Context context, Intent intent)
	{
		synchronized(sActiveWakeLocks)
		{
			int id = mNextId;
			mNextId++;
			// The counter wraps back to 1 on overflow and skips 0, because 0 means "no lock" in
			// completeWakefulIntent.
			if (mNextId <= 0) mNextId = 1;

			intent.putExtra(EXTRA_WAKE_LOCK_ID, id);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				CustomTools.startForegroundService(context, intent);
			else
				context.startService(intent);

			String tag = "com.app.realtimetracker:LOCK";

			if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.M && android.os.Build.MANUFACTURER.equalsIgnoreCase("Huawei"))
				tag = "LocationManagerService";

			PowerManager powerManager = (PowerManager)context.getSystemService("power");
			PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);

			// With reference counting off, one release frees the lock no matter how often it was
			// acquired.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
			sActiveWakeLocks.put(id, wakeLock);
		}
	}

	public static boolean completeWakefulIntent(Intent intent)
	{
		// An intent without the extra returns false; an id with no stored lock only logs and still
		// returns true.
		int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
		if (id == 0)
			return false;

		synchronized(sActiveWakeLocks)
		{
			PowerManager.WakeLock wl = sActiveWakeLocks.get(id);
			if (wl != null)
			{
				wl.release();
				sActiveWakeLocks.remove(id);
				return true;
			}
			else
			{
				Log.w("WakefulBroadcastReceiv.", "No active wake lock id #" + id);
				return true;
			}
		}
	}
}
