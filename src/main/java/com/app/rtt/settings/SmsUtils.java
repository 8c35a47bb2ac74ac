/*
 * Static helpers for SMS features: opening the SMS settings screen, showing a one-button notice,
 * sending a location SMS, starting an update-check thread and describing a scheduler action as
 * JSON. sendSms creates a SmsHelper, asks it for the message text and then has it send to one
 * given number or to the stored ones.
 */
package com.app.rtt.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.location.LocationData;
import com.lorvito.updater.CheckVersionThread;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsUtils {


    public static void showSmsParams(Context c){
        c.startActivity(new Intent(c, Activity_Settings_SMS.class));
    }

    public static void smsAlertDialog(Context c){
        // Not cancelable, so only the OK button closes the dialog.
        new AlertDialog.Builder(c)
                .setCancelable(false)
                .setTitle(c.getText(R.string.pref_tariff_info_title))
                .setMessage(c.getText(R.string.remote_sms_not_available))
                .setPositiveButton(c.getText(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * result_phone must not be null, because equals is called on it. An empty value sends to the
     * stored numbers.
     */
    public static void sendSms(Context context, boolean is_sos, LocationData locationData,
                               String result_phone){

        SmsHelper smsHelper = new SmsHelper(context, Commons.isHostingUser(context));

        // The prefix marks the message type: "SOS" for an SOS send, "RTT" otherwise.
        String pfr = "RTT";
        if (is_sos){
            pfr = "SOS";
        }
        String msgtext = smsHelper.createMessage(String.valueOf(locationData.getLocation().getLatitude()),
                String.valueOf(locationData.getLocation().getLongitude()),pfr);

        if(!result_phone.equals("")){
            smsHelper.setLocalMaster(result_phone);
        }
        smsHelper.sendMessage(msgtext);
    }

    public static void updatePO(Context context, int version_code, boolean host_usr,
                                       String app_folder, boolean upd_notification, String app_name){
        CheckVersionThread checkVersionThread = new CheckVersionThread(context,
                version_code,0,host_usr,app_folder,upd_notification,0);

        // Parameters are set before start so the thread has them when it begins running.
        checkVersionThread.setParams(app_name);
        checkVersionThread.start();
    }

    public static JSONObject addSchedulerSmsAction(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("action_name", context.getString(R.string.schedule_action_send_sms));
        // The name is the localized label, and the fixed code 3005 travels with it in the same
        // object.
        jsonObject.put("action_code", 3005);
        return jsonObject;
    }

    public static boolean isShowSosParams(){
        return true;
    }
}
