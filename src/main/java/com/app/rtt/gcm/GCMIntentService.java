/*
 * Carries out a push-triggered remote command by asking the configuration server what to do and
 * acting on the reply. onHandleIntent runs on the IntentService worker thread; on Android O and
 * later it goes foreground with a low-importance notification for the whole run and removes it at
 * the end. Work only happens after the privacy-policy check passes and "pref_server_control" is
 * on. connect_to_lgt posts the stored credentials plus an action code, GetServerAnswerCode pulls
 * one field from the JSON reply, and the result chooses a branch. Some branches make a second
 * request: import settings, export settings, or fetch a text command. The default
 * SharedPreferences hold both the credentials and the flags the commands write.
 */
package com.app.rtt.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_OK_Alert;
import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.StartSettings;
import com.app.realtimetracker.StopService;
import com.app.rtt.events.Events;
import com.app.rtt.settings.Settings_Export;
import com.app.rtt.settings.Settings_Import;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.MultipartUtility;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each push intent is handled in turn on one background thread, and the service stops itself when
 * the queue is empty.
 */
public class GCMIntentService extends IntentService {
    private static final String Tag = "RTT_GCMIntentService";
    /**
     * Used only for the foreground notification of this service; the button notification posted
     * further down uses the separate id 100005.
     */
    private final int   NOTIFICATION_ID=3379;

    public GCMIntentService() {
        // The class name becomes the name of the worker thread IntentService creates.
        super(GCMIntentService.class.getName());
    }

    /*localization*/
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with the app locale makes every getString call in this service
        // resolve in the chosen language. SplitCompat.install runs after super so the base context
        // is already attached when split-module resources are made reachable.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.install(this);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // One Bundle per push; only "message" and "show_result" are read from it, and the server
        // reply decides what is done.
        Bundle extras = intent.getExtras();

        String message;
        boolean show_dialog;

        Logger.i(Tag,"push notification",true);

        // From Android O a started background service must promote itself with startForeground, so
        // the channel is created (a repeat call with the same id does not duplicate it) and the
        // ongoing notification is shown before any network work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("FCMChannel",getString(R.string.notification_fcm_channel), NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            Notification notification = new Notification.Builder(this.getApplicationContext(), "FCMChannel")
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(com.lib.logger.R.drawable.ic_launcher)
                    .setContentText(getString(R.string.bckg_commands))
                    .setAutoCancel(false)
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(this.getApplicationContext().getText(com.lib.logger.R.string.app_name))
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }


        // The single editor is shared by all branches below; each branch calls commit, so its
        // writes are stored synchronously before the next step runs.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor edit  = prefs.edit();


        // Without policy consent no request is sent; the user gets a policy notification instead
        // and the service ends.
        if(!Commons.isPolicy(getApplicationContext())){
            Logger.v(Tag, "Remote command doesn't executed. Privacy policy not allow", true);
            Commons.showPolicyNotification(getApplicationContext());

        }else if(prefs.getBoolean("pref_server_control", true)) {
            // The remote-control preference defaults to true, so control is enabled until the user
            // turns it off.
            if(!extras.isEmpty()){

                message = extras.getString("message");

                try {
                    // getBoolean returns false when "show_result" is absent, so the alert only
                    // appears when the push asks for it.
                    show_dialog = extras.getBoolean("show_result");
                } catch (NullPointerException e) {
                    show_dialog=false;
                }

                // The first request sends action "4" with no extra parameters. The push payload is
                // not forwarded, so the server's reply alone decides the branch.
                String answer = connect_to_lgt(getApplicationContext(), "4", null);
                Logger.i(Tag,"answer = "+answer,false);
                // An unparsable or empty reply yields "", which matches no branch below; it only
                // reaches the else that sets "push_code_sync" to true.
                String action = GetServerAnswerCode(getApplicationContext(), answer, "result");

                Logger.i(Tag, "action code - " + action, true);

                // Codes 1001–1003 are broadcast as "sync_push_code" to receivers in this package
                // only, because setPackage restricts the delivery. Any other code, "" included,
                // stores "push_code_sync" as true instead.
                if (action.equals("1001") || action.equals("1002") || action.equals("1003")) {
                    sendBroadcast(new Intent("sync_push_code").putExtra("code", action).setPackage(getPackageName()));
                }else{
                    //reset flag
                    edit.putBoolean("push_code_sync", true).commit();
                }

                // Codes 1000 to 1006 only show their localized text, if show_dialog is set, and
                // log it; they start no further requests.
                if (action.equalsIgnoreCase("1000")){
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1000));
                    Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1000), true);

                }else if (action.equalsIgnoreCase("1001")){
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1001));
                    Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1001), true);

                }else if (action.equalsIgnoreCase("1002")){
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1002));
                    Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1002), true);

                }else if (action.equalsIgnoreCase("1003")){
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1003));
                    Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1003), true);

                }else if (action.equalsIgnoreCase("1004")){
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1004));
                    Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1004), true);

                }else if (action.equalsIgnoreCase("1005")){
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1005));
                    Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1005), true);

                }else if (action.equalsIgnoreCase("1006")){
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1006));
                    Logger.i(Tag, getApplicationContext().getString(R.string.push_text_1006), true);

                }else if (action.equalsIgnoreCase("1007")){ //get settings
                    // A second request with action "12" returns the settings text, which is passed
                    // whole to the importer.
                    answer = connect_to_lgt(getApplicationContext(), "12", null);
                    Logger.i("","answer = "+answer,false);
                    Logger.i(Tag,"get settings from server",true);

                    String settings = answer;
                    Settings_Import stgsImp = new Settings_Import(getApplicationContext());
                    //import settings template
                    stgsImp.import_settings(settings, false, false, true, true, true, true, true, true, false, false, true,
                            true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                            true, true, true, true);
                    Logger.i(Tag,"settings loaded",true);

                    // A nonzero "Service_start_type" means the tracker is configured to run. It is
                    // stopped, an event is recorded and a delayed start is scheduled so the
                    // imported settings take effect. With 0 the settings are only stored.
                    if(prefs.getInt("Service_start_type", 0) != 0) {
                        Commons.StopTracker(getApplicationContext(), true, Tag, "0");
                        Events.makeEvent(this, 6, 107, "5");
                        Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");
                    }

                }else if (action.equalsIgnoreCase("1008")){ //send settings
                    Logger.i(Tag,"export settings",true);

                    // The exported settings are turned into one string and sent as the "Jkey"
                    // field of an action "22" request; connect_to_lgt merges it with the base
                    // credential fields.
                    Settings_Export stgsExp = new Settings_Export(getApplication());
                    String buff = stgsExp.export( false, false, true, true, true, true, true,
                            true, true, true, true, true, true,
                            true, true, true, true, true, true, true,
                            true, true, true, true, true, true, true, true, true,
                            true).toString();

                    ArrayList<PostParams> params = new ArrayList<>();
                    PostParams param = new PostParams();
                    param.SetParamName("Jkey");
                    param.SetParamValue( buff );
                    params.add(param);

                    String exportAnswer = connect_to_lgt(getApplicationContext(), "22", params);
                    Logger.i("","answer = "+exportAnswer,false);
                    Logger.i(Tag,"server answer - "+answer,true);

                }else if (action.equalsIgnoreCase("1009")){ //server action is empty
                    Logger.i(Tag,"server action is empty. do nothing",true);
                    show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1009));

                }else if (action.equalsIgnoreCase("1010")) {

                    // Action "72" asks for a text command; the reply carries both a "result" and a
                    // "command" field in its first JSON object.
                    answer = connect_to_lgt(getApplicationContext(), "72", null);
                    Logger.i("", "answer = " + answer, false);
                    String res = GetServerAnswerCode(getApplicationContext(), answer, "result");

                    Logger.i(Tag, "action code - " + res, true);

                    // Commands run only when this second result is "1000"; any other value ends
                    // the handler without an alert.
                    if (res.equalsIgnoreCase("1000")) { //get command

                        String command = GetServerAnswerCode(getApplicationContext(), answer, "command");
                        if (!command.equals("")) {
                            // Any command containing "server_id" lands here. It must split on
                            // single spaces into exactly two parts. "server_id 3" sets primary
                            // server 3, while "server_id  3" (two spaces) splits into three parts
                            // and is silently ignored.
                            if (command.contains("server_id")) {
                                String[] arr = command.split(" ");
                                if (arr != null && arr.length == 2) {
                                    try {
                                        int value = Integer.parseInt(arr[1]);
                                        App_Application.getInstance().getRttConfig().getServerMonitoring().setPrimaryServer(value);
                                        Logger.v(Tag,"Command set server id. Set to "+value,true);
                                    }catch(NumberFormatException e) {
                                        Logger.w(Tag,"Error of parsing server id. Not number format.",true);
                                    }
                                }
                            } else if (command.equals("start")) {
                                // Starts the tracker with event parameter "5"; the "get" branch
                                // below does the same but marks it as a one-time request.
                                StartSettings args = new StartSettings(getApplicationContext(), Tag);
                                args.setEventParam("5");
                                Commons.StartTracker(args);

                            } else if (command.equals("stop")) {
                                Commons.StopTracker(getApplicationContext(), true, Tag, "5");

                            } else if (command.equalsIgnoreCase("econom off")) {
                                // Both economy branches store the new "econom_mode" before
                                // restarting. The stop only happens when a start type is
                                // configured, but the delayed start is scheduled in either case.
                                int mode = prefs.getInt("Service_start_type", 0);
                                edit.putBoolean("econom_mode", false);
                                edit.commit();

                                if (mode != 0)
                                    Commons.StopTracker(getApplicationContext(), false, Tag, "0");

                                Events.makeEvent(this, 6, 120, "5");
                                Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");

                            } else if (command.equalsIgnoreCase("econom on")) {
                                int mode = prefs.getInt("Service_start_type", 0);
                                edit.putBoolean("econom_mode", true);
                                edit.commit();

                                if (mode != 0)
                                    Commons.StopTracker(getApplicationContext(), false, Tag, "0");

                                Events.makeEvent(this, 6, 120, "5");
                                Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");

                            } else if (command.equalsIgnoreCase("restart")) {
                                // Unlike the economy branches, restart passes true as
                                // StopTracker's second argument and always stops, whatever the
                                // start type.
                                Commons.StopTracker(getApplicationContext(), true, Tag, "5");
                                Commons.startPostDelayd(getApplicationContext(), Tag, 0, "0");

                            } else if(command.equalsIgnoreCase("get")) {
                                StartSettings args = new StartSettings(getApplicationContext(), Tag);
                                args.setEventParam("5");
                                args.setOneTimeRequest(true);
                                Commons.StartTracker(args);

                            } else if(command.equalsIgnoreCase("getlog")) {
                                // Only one file is uploaded: "<app_folder>/Log/<value of
                                // get_current_date>_rtt.log". With an empty "app_folder" the path
                                // starts at "/Log".
                                String app_folder = prefs.getString("app_folder","") + "/Log";
                                String logFile = app_folder + "/" + CustomTools.get_current_date("",0)+ "_rtt.log";
                                File uploadFile1 = new File(logFile);
                                try {
                                    String urlSend2 = WebApi.getLogPhpPath(getApplicationContext());

                                    MultipartUtility multipart = new MultipartUtility(urlSend2);

                                    String imei = prefs.getString("pref_imei", "");
                                    String login = prefs.getString("pref_lgt_login", "");
                                    // The password is sent as its MD5 hash, the same way
                                    // connect_to_lgt sends it, so both endpoints receive identical
                                    // credentials.
                                    String passmd5 = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));

                                    multipart.addFormField("login", login);
                                    multipart.addFormField("passmd", passmd5);
                                    multipart.addFormField("imei", imei);
                                    multipart.addFilePart("filename", uploadFile1);

                                    // finish returns the server response as raw bytes; the loop
                                    // below turns each byte into one char to rebuild the text.
                                    byte[] buff = multipart.finish();

                                    StringBuilder answer2 = new StringBuilder(buff.length);

                                    for(int n = 0; n < buff.length; n++)
                                        answer2.append((char) buff[n]);

                                    Logger.i(Tag,"COMMAND_GETLOG - "+answer2.toString(),false);

                                    // The log result reuses the action variable only for logging;
                                    // the branch has already been chosen, so this value changes
                                    // nothing else.
                                    action = GetServerAnswerCode(getApplicationContext(), answer2.toString(), "result");
                                    Logger.i(Tag, "get log result - " + action, true);

                                } catch (IOException ex) {
                                    // An upload IOException is only logged; the success alert
                                    // below is still shown.
                                    Logger.e(Tag, "", ex, false);
                                }

                            } else if (command.equalsIgnoreCase("blockmain")) {
                                // Each block or unblock command only stores its flag; nothing in
                                // this method reads these flags back.
                                edit.putBoolean("is_main_blocked", true).commit();

                            } else if (command.equalsIgnoreCase("unblockmain")) {
                                edit.putBoolean("is_main_blocked", false).commit();

                            } else if (command.equalsIgnoreCase("blocksettings")) {
                                edit.putBoolean("is_settings_blocked", true).commit();

                            } else if (command.equalsIgnoreCase("unblocksettings")) {
                                edit.putBoolean("is_settings_blocked", false).commit();

                            } else if (command.equalsIgnoreCase("blockbuttons")) {
                                // Blocking the buttons also clears "stop_btn_notification", and
                                // both values are committed before the notification check below.
                                edit.putBoolean("is_buttons_blocked", true);
                                edit.putBoolean("stop_btn_notification", false);
                                edit.commit();

                                //show button notification
                                if (prefs != null) {
                                    // The sleep notification is posted only in start type 2 with
                                    // "pref_notification" enabled. It is skipped while
                                    // Service_OneTimeGps is running.
                                    int mode = prefs.getInt("Service_start_type", 0);
                                    boolean show_1time_notif = prefs.getBoolean("pref_notification", false);

                                    if (mode == 2 && show_1time_notif) {
                                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

                                        Intent stopservice = new Intent(this, StopService.class);
                                        stopservice.setPackage(getPackageName());
                                        Intent main_activity = new Intent(this, Activity_RealTimeTracker.class);
                                        main_activity.setPackage(getPackageName());

                                        // The service is checked by its fully qualified class name
                                        // passed as a string, so renaming that class makes this
                                        // check never match.
                                        if (!Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_OneTimeGps")) {
                                            // Before O the helper shows the notification directly;
                                            // from O on it is built on the "Service_TimeGPS"
                                            // channel and posted under the same id 100005. Either
                                            // way the stop intent goes to StopService.
                                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                                CustomTools.ShowNotification(this, main_activity, mNotifyMgr, R.drawable.gps_indicator_grey,
                                                        R.drawable.gps_indicator_large_grey,
                                                        getText(R.string.mode_onetime).toString(),
                                                        getText(R.string.notification_gps_sleep).toString(),
                                                        100005, false, true, stopservice);
                                            } else {
                                                mNotifyMgr.notify(100005,
                                                        CustomTools.get_chanel_notification(this, "Service_TimeGPS", main_activity,
                                                                R.drawable.gps_indicator_grey,
                                                                R.drawable.gps_indicator_large_grey,
                                                                getText(R.string.mode_onetime).toString(),
                                                                getText(R.string.notification_gps_sleep).toString(), false,
                                                                true, stopservice));
                                            }
                                        }
                                    }
                                }

                            } else if (command.equalsIgnoreCase("unblockbuttons")) {
                                edit.putBoolean("is_buttons_blocked", false).commit();

                            } else if (command.equalsIgnoreCase("state")){
                                // "state" starts a state check; an unrecognized command falls
                                // through all branches and only reaches the alert.
                                Commons.startCheckState(this, Tag);
                            }

                        }

                        // Shown for every command reply with result "1000", including empty or
                        // unrecognized commands, provided show_dialog is set.
                        show_alert(show_dialog, getApplicationContext().getString(R.string.push_text_1000));
                    }
                }

            } //if(!extras.isEmpty())

        }else{
            Logger.i(Tag,"remote control off",true);
        }

        // Matches the startForeground call under the same SDK condition and removes its
        // notification; true means the notification is removed along with the foreground state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
    }

    /**
     * A name/value pair added to a request. connect_to_lgt writes its pairs after the base fields,
     * so a pair named "login", "imei" or "action" replaces that base value.
     */
    public static class PostParams {

        private String param_name;
        private String param_value;

        public String GetParamName(){
            return param_name;
        }

        public String GetParamValue(){
            return param_value;
        }

        public void SetParamName(String name){
            param_name = name;
        }

        public void SetParamValue(String value){
            param_value = value;
        }
    }

    /**
     * Builds the POST form from stored preferences: login, MD5 of the password, imei, push code,
     * app "rtt" and the action code. It adds any extra pairs, posts to the config URL and returns
     * the response text exactly as HttpTools gives it.
     */
    public static String connect_to_lgt(Context _context, String action, ArrayList<PostParams> postParams){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
        String result = "";

        String imei = prefs.getString("pref_imei", "");
        String login = prefs.getString("pref_lgt_login", "");
        String passmd5 = CustomTools.getMD5String(prefs.getString("pref_lgt_passwd", ""));
        String pushCode = prefs.getString("push_code", "");

        Map<String, String> httpPostParams = new HashMap<String, String>();
        httpPostParams.put("login", login);
        httpPostParams.put("passmd", passmd5);
        httpPostParams.put("imei", imei);
        httpPostParams.put("pushcode", pushCode);
        httpPostParams.put("app", "rtt");
        httpPostParams.put("action", action);

        // A null or empty list adds nothing, so callers pass null when they have no extra fields.
        if(postParams != null && !postParams.isEmpty()){
            for (PostParams param : postParams){
                httpPostParams.put(param.GetParamName(), param.GetParamValue());
            }
        }

        String url = WebApi.getConfigPhpPath(_context);

        result = HttpTools.get_https_post_response(_context, url, httpPostParams);

        return result;
    }

    /**
     * Expects a JSON array whose first element is an object and returns the named field. For
     * example '[{"result":"1007"}]' with "result" gives "1007". A bare object, an empty array,
     * malformed text or a missing key all give "". Non-string values come back as text, so a
     * number 1007 also gives "1007".
     */
    public static String GetServerAnswerCode(Context _context, String json_text, String param_name)
    {
        String res = "";

        JSONArray json = null;
        JSONObject jobj = null;

        try {
            // Parse errors are swallowed on purpose: jobj stays null and the method falls through
            // to return "".
            json = new JSONArray(json_text);
            jobj = json.getJSONObject(0);
        } catch (JSONException e) {
        }

        try {
            if(jobj != null)
                res = jobj.getString(param_name);
        } catch (JSONException e) {
        }

        return res;
    }

    /* Показать диалог с сообщением */
    private void show_alert(boolean is_show, String message_text){
        // The alert appears only when the push set "show_result". FLAG_ACTIVITY_NEW_TASK is
        // required because the activity is started from a service context, not an activity.
        if(is_show) {
            // show alert
            Intent intentAlert = new Intent(getApplicationContext(), Activity_OK_Alert.class);
            intentAlert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentAlert.putExtra("message_text", message_text);
            intentAlert.setPackage(getPackageName());
            startActivity(intentAlert);
        }
    }
}
