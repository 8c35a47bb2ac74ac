package com.lib.holdwakelock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lib.logger.Logger;

/**
 * Receives the hold alarm armed by Alarmer and starts SignalListenerService, which reads the
 * signal strength and cell id under a wake lock.
 */
public class Receiver_Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action is ignored.
		if ("get_signal".equals(intent.getAction())) {
			Logger.i("Alarmer", "Hold alarm received", true);
			context.startService(new Intent(context, SignalListenerService.class));
		}
	}
}
