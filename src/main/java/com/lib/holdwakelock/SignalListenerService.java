/*
 * A wakeful intent service that listens for signal strength changes, and for cell location changes
 * when coarse location permission is granted, and turns them into app-local broadcasts. Strength
 * changes become "strength_update_intent" with one integer. A cell location change becomes
 * "lbs_update_intent" with the location text, and it then stops the service. The telephonyManager
 * and listener fields are set in doWakefulWork and used again in onDestroy to unregister.
 */
package com.lib.holdwakelock;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class SignalListenerService extends WakefulIntentService {

    private static final String TAG = SignalListenerService.class.getName();

    private TelephonyManager telephonyManager;
    private SignalListener listener;

    public SignalListenerService() { super("SignalListenerService"); }

    @Override
    public void onDestroy() {
        Logger.w(TAG, "onDestroy", true);
        // LISTEN_NONE unregisters the listener stored by doWakefulWork, so a stopped service gets
        // no further callbacks.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The listener holds this service as its context for sending broadcasts and for stopping
        // the service.
        listener = new SignalListener(this);

        // Without the permission only strength is requested, so onCellLocationChanged never runs
        // and the service is not stopped from there.
        if (CustomTools.check_permission(this, "android.permission.ACCESS_COARSE_LOCATION")) {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_CELL_LOCATION);
        } else {
            telephonyManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }

        // The listener's callbacks arrive on this worker's looper: it keeps turning, under the wake
        // lock, until the service is stopped and onDestroy quits it.
        Looper.loop();
    }

    private static class SignalListener extends PhoneStateListener {

        private final Context context;

        private SignalListener(Context context) {this.context=context;}

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Logger.d("Alarmer", "onSignalStrengthsChanged", false);
            int asu = 0;

            if (signalStrength.isGsm()) {

                // The GSM reading is converted as 2·x − 113; for example, 20 gives -73.
                asu = signalStrength.getGsmSignalStrength() * 2 - 113;

                Logger.i("Alarmer", "\u21161 " + asu, false);

            } else {
                int dbm = -1;

                // The EVDO value is preferred when it is negative, otherwise the CDMA value; when
                // neither is negative, dbm keeps its -1.
                if (signalStrength.getEvdoDbm() < 0) { dbm = signalStrength.getEvdoDbm(); }
                else if (signalStrength.getCdmaDbm() < 0) { dbm = signalStrength.getCdmaDbm(); }

                Logger.i("Alarmer", "\u21162 " + dbm, false); Log.i("Alarmer","\u21162 " + dbm);

                if (dbm < 0) {
                    // For example, -85 gives round(28 / 2) = 14, and the fallback -1 gives
                    // round(112 / 2) = 56.
                    asu = Math.round( ((float) dbm + 113) / 2 );

                    Logger.i("Alarmer", "asu " + asu, false);
                    Logger.i("Alarmer", "asu " + asu, true);
                }
            }

            Intent i = new Intent("strength_update_intent");
            i.putExtra("new_strength", asu);
            // setPackage limits delivery to receivers in this app.
            i.setPackage(context.getPackageName());
            context.sendBroadcast(i);

        } // end of on signal changed


        @Override
        public void onCellLocationChanged(CellLocation location) {
            super.onCellLocationChanged(location);

            if (location != null) {
                // The brackets are stripped and the text is split on commas; field 0 is logged as
                // the lac and field 1 is parsed as the cell id.
                String loc = location.toString().replace("[", "").replace("]","");

                try {
                    String[] all = loc.split(",");

                    // The mask keeps the low 16 bits; for example, 70000 becomes 4464.
                    int ci = Integer.valueOf(all[1]) & 0xffff;
                    Logger.i("Alarmer", "onCellLocationChanged: cellid " + ci + "; lac " + all[0], true);
                    Logger.i("Alarmer","onCellLocationChanged: " + ci, false);

                } catch (NumberFormatException e) {

                    // A non-numeric or missing second field is only logged; the broadcast below
                    // still goes out.
                    Logger.e(TAG,"",e,true);

                } catch(IndexOutOfBoundsException e) {

                    Logger.e(TAG,"",e,true);

                }

                Intent i = new Intent("lbs_update_intent");

                // The extra carries the whole stripped string, not the parsed cell id.
                i.putExtra("new_id", loc);
                i.setPackage(context.getPackageName());

                context.sendBroadcast(i);

            } else {
                Logger.i(TAG, "location null", true);
            }

            // The service stops after the first cell location callback, whether or not the
            // location was null; onDestroy then unregisters the listener.
            Intent i = new Intent(context, SignalListenerService.class).setPackage(context.getPackageName());
            context.stopService(i);
        }

    }

} // end of class
