/*
 * Carries commands and preference changes between the phone app and a paired Wear OS watch through
 * the Wearable message API, and keeps the exchange's state in an Android view model. Outgoing
 * commands are wrapped as a type and a text payload, turned into JSON, and sent on a
 * MessageThread. The outcome of each send is posted to the data LiveData as a SendMessageResult,
 * and messages arriving from the watch are posted unchanged to receivedData. Preference sync
 * compares current SharedPreferences with a snapshot taken by loadPrefs, sends only the changed
 * keys (or every syncable key) grouped by value type, and then takes the snapshot again. A static
 * helper lets the watch side start the tracker or switch its mode when the phone asks.
 */
package com.app.rtt.wear;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_Switch_Checker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.StartSettings;
import com.app.rtt.jobs.JobSwitchChecker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class WearViewModel extends AndroidViewModel {

    /**
     * Field initializers, including messageReceivedListener, data and receivedData declared lower
     * down, run before this body, so the listener is already non-null when it is registered.
     * loadPrefs can run before context is assigned because it reads the application directly. The
     * registration lasts until removeMessageListener is called.
     */
    public WearViewModel(@NonNull Application application) {
        super(application);
        loadPrefs();
        context = application.getApplicationContext();
        messageClient = Wearable.getMessageClient(context);
        messageClient.addListener(messageReceivedListener);
    }



    /*
    Message types for Wear OS app.
     */
    public static final String SET_ALL_PARAMS = "set_params";// Set all App parameters (preferences)
    /**
     * Each of these strings is used as the type of a WearMesssage, so a command is only recognised
     * when both apps use the same string for it.
     */
    public static final String GET_ALL_PARAMS = "all_params"; // Get all App parameters list

    public static final String SET_IMEI = "set_imei"; // Set Unique id (imei) value to companion app.
    public static final String GET_IMEI = "get_imei"; // Get imei from companion app

    public static final String SET_COUNTRY_AND_LANGUAGE = "set_country_and_language"; // Set country and language to wear app

    public static final String RESTART_APP = "restart_app"; // Restart Wear App

    public static final String SEND_LOG_FILES_LIST = "send_log_files"; // Return log files list (names and sizes)
    public static final String SEND_DIAGNOSTIC_FILE = "set_diag_file"; // Send diagnostics file to companion
    public static final String SET_DIAG_MODE = "set_diag_mode"; // Set diagnostics mode is enabled on Wear

    public static final String GET_TRACK_LIST = "get_track_list"; // Get exist tracks list
    public static final String GET_OVERLAY_STATE = "get_overlay_state"; // Get overlay state


    public static final String SET_OVERLAY_STATE = "set_overlay_state";// Set Overlay is enabled flag to companion app
    public static final String SET_LOG_WRITE_MODE = "set_log_write_mode"; // Set flag "enable log writing" in companion app.
    public static final String SET_STOP_BUTTON_NOTIFICATION = "set_stop_notification"; // Set stop button in notification mode state.
    public static final String SET_POLICY_CHECK = "set_policy_check";  // Set 'policy check' to companion app.

    public static final String CHARGE_SERVICE_START = "charge_service_start"; // Send the command to the companion app to start the 'chargeEventService' service.
    public static final String WIFI_SERVICE_START = "wifi_service_start"; // Send the command to the companion app to start the 'wifiEventService' service.
    public static final String REQUEST_PERMISSION = "request_permission"; // Show access 'permission dialog'. Used only in companion app.

    public static final String SET_TIME_MANAGER = "set_time_manager"; // Sent to companion app to change 'timeManager' flag state.
    public static final String SET_JOB_MANAGER = "set_job_manager"; // Sent to companion app to change 'jobManager' flag state.
    public static final String SET_ALARM_MANAGER = "set_alarm_manager"; // Sent to companion app to change 'alarmManager' flag state.

    public static final String SCHEDULES_SEND = "schedules_send"; // Send schedules to companion app

    public static final String ACCELEROMETER_PARAMS = "acc_params"; // Set accelerometer configuration params  ('orientation', 'accuracy', 'quality', 'LP filter' etc)

    public static final String POLICY_CONFIRM = "policy_confirm"; // On/off 'policy confirm' dialog in companion app.

    public static final String SET_START_TRACKER = "start_tracker"; // Message for start 'Start button' in companion app

    public static final String GET_VERSION_WEAR = "check_wear"; // Message for get Wear Os version

    public static final String GET_VERSION_COMPANION = "check_companion"; // Message for get Companion version

    public static final String USER_MESSAGE_RECEIVED = "message_receive"; // Message for receive state of user message sended to companion

    public static final String POST_NOTIFICATION = "post_notification"; // Command to companion for post notification to user

    public static final String PERMISSION_GRANTED = "request_permission_granted"; // Messave from compaion if user accept permissions

    public static final String OPEN_WEAR_APP = "open_wear_app"; // Message for opening the Wear OS APP from Companion APP

    public static final String COMPANION_INSTALL_COMPLETED = "companion_installed"; // Message intent for installation completed of Companion APP

    public static final String COMPANION_STARTED_FLAG = "companion_started_flag"; // Flag that companion app is started

    public static final String ACCELEROMETER_INSTALL = "acc_install"; // Message to install accelerometer module

    public static final String START_CHECK_STATE = "start_check_state"; //Remote start/stop check

    public static final String ADAPTIVE_MODES_CHANGE = "adaptive_modes_change"; // Adaptive mode changed

    public static final String CHECK_REMOTE_CONTROL_CMD = "remote_control_cmd_check"; // Check request if remote trakcer control


    public static final String USER_MESSAGE_READ = "message_read"; // Edited message was readed.

    public static final String SET_TRACKER_MODE = "set_tracker_mode"; // Set tracker mode ( auto or full) to Phone

    public static final String UPLOAD_LOG_FILES = "upload_log_files"; // Upload Log files to Server

    public static final String SET_TRACKER_BUTTONS = "tracker_buttons"; // Set button availibility for Phone

    public static final String SET_STOP_TRACKER = "stop_tracker"; // Stop tracker from Phone

    public static final String GET_LOG_FILES_LIST = "get_log_files"; // Get logs file list and send to Wear

    public static final String STATUS_OK = "cmd_ok"; // Status for send command to phone

    public static final String REMOTE_CONTROL_CMD = "remote_control_cmd";

    public static final String FULL_MODE = "full"; //command that switch tracker mode to full

    public static final String ECO_MODE = "eco"; //command that switch tracker mode to eco


    /**
     * Payload for commands that carry no data. sendLogRequestToWear also sends it when there is no
     * log list.
     */
    public static final String EMPTY_MESSAGE = "";

    /**
     * Codes posted in SendMessageResult.result by sendMesasage. OK means the send finished and a
     * reachable node advertises the wear capability. APP_NOT_INSTALLED means the send finished but
     * no such node was found. FAIL comes from onError, EMPTY from onEmptyWear, and SEND from a
     * handler message carrying a message key.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_EMPTY = 2;
    public static final int RESULT_SEND = 3;
    public static final int RESULT_APP_NOT_INSTALLED = 4;

    /**
     * Uses the runtime class name, so a subclass logs under its own name.
     */
    private final String Tag = WearViewModel.this.getClass().getName();

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean afterLangChange = false;

    /**
     * Baseline for change detection in saveParams(false). loadPrefs replaces it, and saveParams
     * calls loadPrefs after each send it starts.
     */
    private Map<String, ?> oldPrefs;

    /**
     * Application context, so it is not tied to any activity's lifetime.
     */
    private final Context context;
    private final MessageClient messageClient;
    /*
    Class for sending data to Wear. It included message type and message.
     */
    public static class WearMesssage {

        /**
         * Gson writes the two fields by name, so new WearMesssage(RESTART_APP, EMPTY_MESSAGE)
         * becomes {"type":"restart_app","message":""}.
         */
        private final String type;
        private final String message;

        public WearMesssage(String type, String message){
            this.type = type;
            this.message = message;
        }


        public String getMessage() {
            return message;
        }

        public String getType() {
            return type;
        }
    }

    /*
    Class for send command result.
    command - Wear os command type.
    result - result of message sending.
     */
    public static class SendMessageResult{

        /**
         * Holds the full JSON that was sent for OK, FAIL, EMPTY and APP_NOT_INSTALLED results. For
         * a SEND result it holds the handler bundle's message string instead.
         */
        public String command;

        /**
         * One of the RESULT_ constants above.
         */
        public int result;

        public SendMessageResult(String command, int result){

            this.command = command;
            this.result = result;

        }
    }

    public static class Preferences {
        /**
         * Gson serialises these six maps by field name, so the receiving side can restore each
         * value with its own type. saveParams puts each key into only one of them.
         */
        public Map<String, Long> longPrefs;
        public Map<String, Boolean> boolPrefs;
        public Map<String, String> strPrefs;
        public Map<String, Float> floatPrefs;
        public Map<String, Set<String>> setPrefs;
        public Map<String, Integer> intPrefs;

        public Preferences(){

            longPrefs = new HashMap<>();
            boolPrefs = new HashMap<>();
            strPrefs = new HashMap<>();
            floatPrefs = new HashMap<>();
            setPrefs = new HashMap<>();
            intPrefs = new HashMap<>();

        }

        /**
         * Adds up the six map sizes. saveParams sends nothing when this is zero.
         */
        public int count(){
            return longPrefs.size() + boolPrefs.size() + setPrefs.size() +
                    strPrefs.size() + floatPrefs.size() + intPrefs.size();
        }

        /**
         * True when the key is present in any of the six maps, whatever its value type.
         */
        public boolean containsKey(String key){
            return longPrefs.containsKey(key) || boolPrefs.containsKey(key) || setPrefs.containsKey(key) ||
                    strPrefs.containsKey(key) || floatPrefs.containsKey(key) || intPrefs.containsKey(key);
        }
    }


    public static class LogFileInfo {
        private final String name;
        /**
         * Kept as text, so it reaches the watch exactly as the caller formatted it.
         */
        private final String size;

        public LogFileInfo(String name, String size){
            this.name = name;
            this.size = size;
        }


        public String getName() {
            return name;
        }


        public String getSize() {
            return size;
        }

    }



    public static class LangData {
        /**
         * Gson serialises the fields, not the getters, so a null country or language is left out
         * of the JSON instead of being sent as an empty string.
         */
        private final String country;
        private final String languange;

        public  LangData(String country, String languange){
            this.country = country;
            this.languange = languange;
        }


        @NonNull
        public String getCountry() {
            // Both getters return an empty string for null, so logging and other callers never see
            // null.
            return country != null ? country : "";
        }


        @NonNull
        public String getLanguange() {
            return languange != null ? languange : "";
        }

    }


    /*
    Load all preferences from Android Shared Preferences
     */
    public void loadPrefs(){
        // Calling this without a following send makes later saveParams(false) calls treat the
        // current values as already synced.
        oldPrefs = Commons.getAllPreferences(getApplication().getApplicationContext());
    }

    /*
    Start tracker or switch tracker mode on wearable by command from phone
     */
    public static void manageTrackerFromPhone(@NonNull Context context, @NonNull WearMesssage message,
                                                       @Nullable ImageButton button,
                                                       @Nullable ImageView ecoButton){
        // Does nothing unless the device is a wearable and the message type is SET_START_TRACKER.
        // Service_start_type chooses the path. A value of 0 starts the tracker with the eco flag
        // taken from the payload. Any other value switches the running tracker's mode and ignores
        // the payload.
        if (Commons.isWearable(context)){
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            if (message.getType().equals(SET_START_TRACKER)){

                // A missing key reads as 0, so the start path is taken.
                int startType = pref.getInt("Service_start_type", 0);

                // 4 is the value treated as eco off below, and it stays in force when the payload
                // is empty or is not a number. For example, "abc" keeps 4, "4" keeps eco off, and
                // "1" turns eco on, because any value other than 4 means eco on.
                int ecoType = 4;

                try {
                    if (!message.getMessage().isEmpty()) {
                        ecoType = Integer.parseInt(message.getMessage());
                    }
                }
                catch (NumberFormatException exc){
                    exc.printStackTrace();
                }

                if ( startType == 0){


                    if (ecoType == 4){
                        if (ecoButton != null) {
                            ecoButton.setImageResource(R.drawable.ic_eco_empty_watch);
                        }

                        // The key is read again with default -1, so econom_mode is written only
                        // when Service_start_type is actually stored as 0. If the key is missing,
                        // startType above is 0 but this test fails, and only the icon changes.
                        if (pref.getInt("Service_start_type", -1) == 0){
                            pref.edit().putBoolean("econom_mode", false).commit();
                        }
                    }
                    else {
                        if (ecoButton != null) {
                            ecoButton.setImageResource(R.drawable.ic_eco_full_watch);
                        }

                        if (pref.getInt("Service_start_type", -1) == 0){
                            pref.edit().putBoolean("econom_mode", true).commit();
                        }
                    }

                    // With a button present, clicking it runs the screen's own start handling.
                    // Without one, the start is done here directly.
                    if (button != null){
                        button.callOnClick();
                    }
                    else {
                        // Starts only when imei_valid is true, or when both
                        // pref_file_activate_write and pref_file_offline are true. Otherwise the
                        // request is ignored without a message.
                        if (pref.getBoolean("imei_valid", false) ||
                                (pref.getBoolean("pref_file_activate_write", false) && pref.getBoolean("pref_file_offline", false))) {

                            if (!pref.getBoolean("is_buttons_blocked", false)) {
                                // Button state 2 is stored in button_tracker_state and also sent
                                // to the phone before the tracker starts.
                                WearMesssage messsage = new WearMesssage(SET_TRACKER_BUTTONS, String.valueOf(2));
                                pref.edit().putString("button_tracker_state", messsage.getMessage()).commit();

                                Logger.v("PhoneStartTracker", "Message for Rtt wear. Send button state command with flag = 2", false);

                                Commons.sendPhoneMesasage(context, messsage, "PhoneStartTracker");

                                StartSettings settings = new StartSettings(context, "PhoneStartTracker");
                                settings.setEventParam("1");

                                Commons.StartTracker(settings);

                                // commit() writes synchronously. start_time is set to now and
                                // stop_time is reset to 0 after the start call returns.
                                pref.edit().putLong("start_time", System.currentTimeMillis()).commit();
                                pref.edit().putLong("stop_time", 0).commit();
                            }
                            else {
                                CustomTools.ShowToast(context, context.getString(R.string.buttonsblocked));
                                Logger.i("PhoneStartTracker", "Not permitions for start/stop", true);
                            }

                        }
                    }


                }
                else {

                    Logger.i("PhoneStartTracker", "Switch mode", true);

                    // switch_mode is set to true before the switch begins. Any further request
                    // that arrives while it is still true only logs.
                    if (!pref.getBoolean("switch_mode", false)) {

                        WearMesssage messsage = new WearMesssage(SET_TRACKER_BUTTONS, String.valueOf(2));
                        pref.edit().putString("button_tracker_state", messsage.getMessage()).commit();

                        Logger.v("PhoneStartTracker", "Message for Rtt wear. Send button state command with flag = 2", false);

                        Commons.sendPhoneMesasage(context, messsage, "PhoneStartTracker");

                        if (ecoButton != null) {
                            ecoButton.setEnabled(false);
                            ecoButton.setImageResource(R.drawable.ic_eco_disabled_watch);
                        }

                        pref.edit().putBoolean("switch_mode", true).commit();

                        Commons.SwitchEcoMode(context, "PhoneStartTracker", "1");


                        // The switch is checked later by Alarm_Switch_Checker through an alarm
                        // when pref_job is false. Otherwise JobSwitchChecker runs as a job delayed
                        // by 2 seconds.
                        if (!pref.getBoolean("pref_job", false))
                            CustomTools.start_alarm(context, new Intent(context, Alarm_Switch_Checker.class), "PhoneStartTracker", 13, 2);
                        else
                            CustomTools.start_job(context, JobSwitchChecker.class, null, TimeUnit.SECONDS.toMillis(2), "PhoneStartTracker");
                    }
                    else {

                        Logger.i("PhoneStartTracker", "swith mode is already in progress", true);

                    }
                }
            }
        }
    }



    /**
     * Undoes the registration made in the constructor. After this call, receivedData gets no
     * further watch messages.
     */
    public void removeMessageListener(){
        messageClient.removeListener(messageReceivedListener);
    }



    /**
     * The Handler below is built on the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread, or the Handler constructor throws. Every
     * outcome is posted with postValue, so observers of data receive it on the main thread.
     */
    public void sendMesasage(@NonNull Context context, @NonNull WearMesssage message){

        Gson gson = new Gson();

        String syncMessage = gson.toJson(message);


        Logger.v(Tag, "Send message for wear. Message: " + syncMessage, true);


        // The JSON travels on the /rtt_wear message path.
        MessageThread messageThread = new MessageThread(context, "/rtt_wear", syncMessage);
        messageThread.setHandler(new Handler(msg -> {
            if (msg != null && msg.getData() != null){

                Logger.v(Tag,"Start handle message", true);
                // Only bundles with a message key produce a RESULT_SEND entry. Its command is that
                // bundle string, not the JSON that was sent.
                if (msg.getData().containsKey("message")){

                    WearViewModel.this.data.postValue(new SendMessageResult(msg.getData().getString("message"), RESULT_SEND) );
                }
            }

            return true;
        }));
        messageThread.addSendMessageListener(new MessageThread.OnSendMessageListener() {
            @Override
            public void onComplete(@NonNull Task<Integer> status) {

                Logger.v(Tag, "Send message completed.", true);

                // A finished send alone does not show that the watch app is present. The result is
                // OK only when at least one reachable node advertises the wear capability. Only a
                // success listener is attached, so a failed capability lookup posts no result.
                Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(context).getCapability("wear", CapabilityClient.FILTER_REACHABLE);

                capabilityInfoTask.addOnSuccessListener(capabilityInfo -> {
                    if (capabilityInfo.getNodes().size() != 0){
                        WearViewModel.this.data.postValue(new SendMessageResult(syncMessage, RESULT_OK) );
                    }
                    else {

                        WearViewModel.this.data.postValue(new SendMessageResult(syncMessage, RESULT_APP_NOT_INSTALLED) );
                    }
                });


            }

            @Override
            public void onError(@NonNull Task<Integer> status) {

                Logger.v(Tag, "Send message failure.", true);
                WearViewModel.this.data.postValue(new SendMessageResult(syncMessage, RESULT_FAIL) );

            }

            @Override
            public void onEmptyWear() {

                Logger.v(Tag, "Wear not connected. Message not sended,", true);
                WearViewModel.this.data.postValue(new SendMessageResult(syncMessage, RESULT_EMPTY) );


            }

            // No action here; incoming watch messages reach observers through
            // messageReceivedListener instead.
            @Override
            public void OnRecivedMessage(MessageEvent messageEvent) {

            }
        });
        messageThread.start();
    }

    /**
     * Delta mode: sends only keys that differ from the snapshot.
     */
    public void saveParams() {
        saveParams(false);
    }

    /*
    Send changed (or all syncable) App preferences to wear.
     */


    public void saveParams(boolean sendAllParams) {

        // With sendAllParams false, a key is sent when it is missing from the snapshot or compare
        // finds it different, except for the eight folder and power keys listed below. With true,
        // every key Commons.isPreferenceMaySynced accepts is sent, whatever the snapshot holds.
        // For example, snapshot {a=true} and current {a=false, b=5} in delta mode give boolPrefs
        // {a=false} and intPrefs {b=5}, so count is 2.
        Map<String, ?> allParams = Commons.getAllPreferences(context);

        Preferences preferences = new Preferences();


        // A null or empty preference set leaves preferences empty, so nothing is sent and the
        // snapshot is kept.
        if (allParams != null && allParams.size() != 0) {



            if (!sendAllParams) {

                for (Map.Entry<String, ?> param : allParams.entrySet()) {

                    // These folder and power keys are never sent in delta mode; each one is logged
                    // as skipped instead.
                    if (!param.getKey().equals("app_folder") && !param.getKey().equals("app_folder_tree")
                            && !param.getKey().equals("map_folder_tree") && !param.getKey().equals("mapsforge_folder_tree")
                            && !param.getKey().equals("pref_map_folder") && !param.getKey().equals("pref_mapsforge_folder")
                            && !param.getKey().equals("power_connected") && !param.getKey().equals("power_disconnected")
                    ) {

                        // A Set value, or any type compare does not handle, always counts as
                        // changed, so such a key is resent on every delta call.
                        if ((oldPrefs.containsKey(param.getKey()) && !compare(oldPrefs.get(param.getKey()), param.getValue()))
                                || !oldPrefs.containsKey(param.getKey())) {

                            Logger.v(Tag, "Save params to wear.", true);

                            Logger.v(Tag, param.getKey() + " set to " + param.getValue().toString(), true);


                            // Dispatch uses the boxed value's simple class name. A value that
                            // matches no case and is not a Set is dropped without a log entry.
                            switch (param.getValue().getClass().getSimpleName()) {
                                case "String":
                                    preferences.strPrefs.put(param.getKey(), (String) param.getValue());
                                    break;
                                case "Integer":
                                    try {
                                        // The getInt call is a probe: it throws ClassCastException
                                        // when the stored value is not an int. The catch then
                                        // tries long before logging the key as unsupported.
                                        PreferenceManager.getDefaultSharedPreferences(getApplication()).getInt(param.getKey(), 0);
                                        preferences.intPrefs.put(param.getKey(), (int) param.getValue());
                                    } catch (ClassCastException exc) {

                                        try {
                                            PreferenceManager.getDefaultSharedPreferences(getApplication()).getLong(param.getKey(), 0);
                                            preferences.longPrefs.put(param.getKey(), (long) param.getValue());
                                        } catch (ClassCastException exc2) {
                                            Logger.e(Tag, "Unsupported format of param " + param.getKey(), true);
                                            exc.printStackTrace();
                                        }
                                    }
                                    break;
                                case "Long":

                                    try {
                                        // Mirror of the Integer case: the getLong probe decides
                                        // the map first, and int is tried second.
                                        PreferenceManager.getDefaultSharedPreferences(getApplication()).getLong(param.getKey(), 0);
                                        preferences.longPrefs.put(param.getKey(), (long) param.getValue());
                                    } catch (ClassCastException exc) {

                                        try {
                                            PreferenceManager.getDefaultSharedPreferences(getApplication()).getInt(param.getKey(), 0);
                                            preferences.intPrefs.put(param.getKey(), (int) param.getValue());
                                        } catch (ClassCastException exc2) {
                                            Logger.e(Tag, "Unsupported format of param " + param.getKey(), true);
                                            exc.printStackTrace();
                                        }
                                    }
                                    break;
                                case "Boolean":
                                    preferences.boolPrefs.put(param.getKey(), (boolean) param.getValue());
                                    break;
                                case "Float":
                                    preferences.floatPrefs.put(param.getKey(), (float) param.getValue());
                                    break;
                                default:
                                    // Set implementations have their own class names
                                    if (param.getValue() instanceof Set) {
                                        // The cast is unchecked. String sets from
                                        // SharedPreferences hold String elements.
                                        preferences.setPrefs.put(param.getKey(), (Set<String>) param.getValue());
                                    }
                                    break;
                            }
                        }
                    }
                    else{
                        Logger.d(Tag, param.getKey() + " skipped.", false);
                    }
                }
            }
            else {

                for (Map.Entry<String, ?> param : allParams.entrySet()) {

                    // Commons.isPreferenceMaySynced alone decides which keys go out here. The
                    // delta mode exclusion list and the snapshot are not used.
                    if (Commons.isPreferenceMaySynced(param)) {




                            Logger.v(Tag, param.getKey() + " set to " + param.getValue().toString(), true);

                            switch (param.getValue().getClass().getSimpleName()) {
                                case "String":
                                    preferences.strPrefs.put(param.getKey(), (String) param.getValue());
                                    break;
                                case "Integer":
                                    try {
                                        // In this mode, Integer and Long values are read again
                                        // through SharedPreferences with default 0, instead of
                                        // being taken from the map.
                                        preferences.intPrefs.put(param.getKey(), PreferenceManager.getDefaultSharedPreferences(getApplication()).getInt(param.getKey(), 0));
                                    } catch (ClassCastException exc) {

                                        try {
                                            preferences.longPrefs.put(param.getKey(), PreferenceManager.getDefaultSharedPreferences(getApplication()).getLong(param.getKey(), 0));
                                        } catch (ClassCastException exc2) {
                                            Logger.e(Tag, "Unsupported format of param " + param.getKey(), true);
                                            exc.printStackTrace();
                                        }
                                    }
                                    break;
                                case "Long":

                                    try {
                                        preferences.longPrefs.put(param.getKey(), PreferenceManager.getDefaultSharedPreferences(getApplication()).getLong(param.getKey(), 0));
                                    } catch (ClassCastException exc) {

                                        try {
                                            preferences.intPrefs.put(param.getKey(), PreferenceManager.getDefaultSharedPreferences(getApplication()).getInt(param.getKey(), 0));
                                        } catch (ClassCastException exc2) {
                                            Logger.e(Tag, "Unsupported format of param " + param.getKey(), true);
                                            exc.printStackTrace();
                                        }
                                    }
                                    break;
                                case "Boolean":
                                    preferences.boolPrefs.put(param.getKey(), (boolean) param.getValue());
                                    break;
                                case "Float":
                                    preferences.floatPrefs.put(param.getKey(), (float) param.getValue());
                                    break;
                                default:
                                    // Set implementations have their own class names
                                    if (param.getValue() instanceof Set) {
                                        preferences.setPrefs.put(param.getKey(), (Set<String>) param.getValue());
                                    }
                                    break;
                            }

                        }
                        else{
                            Logger.d(Tag, param.getKey() + " skipped.", false);
                        }
                    }
            }
        }

        Logger.v(Tag, "Save params to wear. Size = " + preferences.count(), true);

        // When nothing was collected, no message is sent and the snapshot is not refreshed.
        if (preferences.count() != 0) {

            GsonBuilder builder = new GsonBuilder();

            Gson gson = builder.create();

            // The Preferences JSON is nested as a string inside the WearMesssage JSON.
            sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_ALL_PARAMS, gson.toJson(preferences)));

            // The snapshot is taken again as soon as the send starts, not after it succeeds. A
            // failed delivery is therefore not repeated by the next delta call.
            loadPrefs();

        }
    }


    public void sendStartAppFlag(boolean launchedFromDevice){

        // The payload is the text "true" or "false".
        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(COMPANION_STARTED_FLAG, String.valueOf(launchedFromDevice)));

    }


    /**
     * Returns true only when both values share one boxed type among Boolean, String, Integer,
     * Long, Float and Double and are equal. Mixed types, null, and any other type return false,
     * which saveParams reads as changed.
     */
    private boolean compare(Object oldObject, Object newObject){

        if (oldObject instanceof Boolean && newObject instanceof Boolean ||
                oldObject instanceof String && newObject instanceof String){
            return oldObject.toString().equals(newObject.toString());
        }
        else

            if (oldObject instanceof Integer && newObject instanceof Integer){
                return (int)oldObject == (int)newObject;
        }
        else
            if (oldObject instanceof Long && newObject instanceof Long){
                return (long)oldObject == (long) newObject;
        }
        else
            if (oldObject instanceof Float && newObject instanceof Float){
                // Floats are compared by exact value, so any change is synced.
                return Float.compare((float) oldObject, (float) newObject) == 0;
        }
        else
            if (oldObject instanceof Double && newObject instanceof Double){
                // Doubles count as equal when they round to the same int. For example, 1.4 and 0.6
                // both round to 1 and match, while 1.4 and 1.6 do not.
                return (int)Math.round((double) oldObject) == (int)Math.round((double) newObject);
        }

        return false;
    }


    /*
    Save country and language of smartphome to wear SharedPreferences
     */
    public void saveLangData(@Nullable LangData langData){

        // A null argument sends nothing.
        if (langData != null){

            Logger.v(Tag, "Save country and language on wea"
                    + "r preferences. Country = "
                    + langData.getCountry() + ". Language = " + langData.getLanguange(), false);


            // The payload is the LangData JSON, with keys country and languange spelled as the
            // fields are.
            sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_COUNTRY_AND_LANGUAGE, new Gson().toJson(langData)));
        }

    }

    /*
    Save policy check flag on wear
     */
    public void savePolicyData(boolean policyChcek){

        if (data != null){
            Logger.v(Tag, "Save policy flag on wear preferences. Value = " + policyChcek, false);
            // Sends the flag as "true" or "false" under SET_POLICY_CHECK.
            sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_POLICY_CHECK, String.valueOf(policyChcek)));
        }

    }

    public void restartApp(){

        Logger.v(Tag, "Restart app on wear.", false);

        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(RESTART_APP, EMPTY_MESSAGE));

    }

    public void setTrackerMode(String mode){

        Logger.v(Tag, "Set tracker mode on wear.", false);

        // mode is sent unchanged; FULL_MODE and ECO_MODE are the values this class defines for it.
        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_TRACKER_MODE, mode));

    }

    public void getImei(){

        Logger.v(Tag, "Set tracker mode on wear.", false);

        // Sends GET_IMEI with an empty payload.
        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(GET_IMEI, EMPTY_MESSAGE));

    }

    public void setImei(String imei){

        Logger.v(Tag, "Set tracker mode on wear.", false);

        // The id is sent unchanged as the payload.
        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_IMEI, imei));

    }

    public void setStopButtonInNotification(boolean state){
        Logger.v(Tag, "Set tracker mode on wear.", false);

        // The boolean is sent as the text "true" or "false".
        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_STOP_BUTTON_NOTIFICATION, String.valueOf(state)));

    }

    public void setLogWriteMode(boolean state){
        Logger.v(Tag, "Set tracker mode on wear.", false);

        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_LOG_WRITE_MODE, String.valueOf(state)));

    }

    public void setStartManager(String manager, boolean state){
        Logger.v(Tag, "Set tracker mode on wear.", false);

        // manager becomes the message type. For example, SET_JOB_MANAGER with state true sends
        // type set_job_manager and payload "true".
        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(manager, String.valueOf(state)));

    }

    public void startWearDiagnostics(){

        Logger.v(Tag, "Start diagostics on wear.", false);
        sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SET_DIAG_MODE, EMPTY_MESSAGE));

    }


    /*
    Send diagnostic text file (save as one string)
     */
    public void sendDiagnosticLogToPhone(String fileName){

        // Reads the whole file into one string, with each line followed by a newline, and sends it
        // through Commons.sendPhoneMesasage. Unlike sendMesasage, this posts no result to data. A
        // missing file or an empty file sends nothing.
        Logger.v(Tag, "Send file " + fileName + " to companion.", false);

        File file = new File(fileName);
        String message = EMPTY_MESSAGE;

        if (file.exists()) {

            try {
                InputStream inputStream = new FileInputStream(file);

                if ( inputStream != null ) {
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String receiveString = "";
                    StringBuilder stringBuilder = new StringBuilder();

                    try {
                        // A read error stops the loop but keeps the lines already read, and those
                        // lines are still sent.
                        while ( (receiveString = bufferedReader.readLine()) != null ) {
                            stringBuilder.append(receiveString).append("\n");
                        }
                    }
                    catch (Exception  exc) {
                        exc.printStackTrace();
                    }

                    bufferedReader.close();
                    inputStreamReader.close();
                    inputStream.close();

                    message = stringBuilder.toString();
                }
            }
            catch (FileNotFoundException ex) {
                // Failures to open or close the file are rethrown as unchecked exceptions and
                // reach the caller.
                throw new RuntimeException(ex);
            } catch (IOException e){
                throw new RuntimeException(e);
            }

            if (!message.isEmpty()){
                Commons.sendPhoneMesasage(getApplication().getApplicationContext(), new WearMesssage(SEND_DIAGNOSTIC_FILE, message), Tag);
            }
        }
    }

    /*
    Send request for log files list
    Send names and sizes of files
     */
    public void sendLogRequestToWear(List<LogFileInfo> logFileInfos){
        Logger.v(Tag, "Send request for log files list on wear.", false);
        // A null or empty list sends EMPTY_MESSAGE. Otherwise the payload is a JSON array of
        // objects with name and size fields.
        if (logFileInfos != null && logFileInfos.size() != 0){
            sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SEND_LOG_FILES_LIST, new Gson().toJson(logFileInfos)));
        }
        else {
            sendMesasage(getApplication().getApplicationContext(), new WearMesssage(SEND_LOG_FILES_LIST, EMPTY_MESSAGE));
        }
    }

    /*
    Listener on receive message from wear.
     */
    MessageClient.OnMessageReceivedListener messageReceivedListener = new MessageClient.OnMessageReceivedListener() {
        @Override
        public void onMessageReceived(@NonNull MessageEvent messageEvent) {

            Logger.v(Tag, "Start on received message", true);

            // postValue can be called from any thread. If several events arrive before the main
            // thread runs, observers see only the last one.
            receivedData.postValue(messageEvent);
        }
    };


    /**
     * Receives one entry for each outcome of each sendMesasage call.
     */
    private final MutableLiveData<SendMessageResult> data = new MutableLiveData<>();

    /**
     * Holds the latest raw MessageEvent from the watch.
     */
    private final MutableLiveData<MessageEvent> receivedData = new MutableLiveData<>();

    public MutableLiveData<SendMessageResult> getData() {
        // Returns the mutable object itself, so callers can also post to it.
        return data;
    }

    public Map<String, ?> getOldPrefs() {
        // Returns the snapshot map itself, not a copy. loadPrefs replaces the whole map rather
        // than changing it.
        return oldPrefs;
    }

    public MutableLiveData<MessageEvent> getReceivedData() {
        return receivedData;
    }

    public boolean isAfterLangChange() {
        return afterLangChange;
    }

    public void setAfterLangChange(boolean afterLangChange) {
        this.afterLangChange = afterLangChange;
    }


}
