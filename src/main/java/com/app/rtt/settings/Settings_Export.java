package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.rtt.settings.adaptive.AdaptiveDatabase;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.app.rtt.settings.config.Screen;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes the settings as the JSON that Settings_Import.import_settings reads. The flags of
 * export() are the sections of import_settings, in the same order.
 */
public class Settings_Export {
    private static final String Tag = "RTT_Settings_Export";

    private final Context context;
    private final SharedPreferences settings;

    public Settings_Export(Context context) {
        this.context = context;
        this.settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each true flag adds one top-level key and each false flag leaves that key out. A
     * JSONException or a ClassCastException (a pref stored with another type than it is read with)
     * stops the export. The object is then returned with only the sections put before the failure.
     */
    public JSONObject export(boolean imei, boolean authorization, boolean schedule, boolean charge, boolean gps_off_alert,
                             boolean full_mode, boolean eco_mode, boolean write_file, boolean sms_control, boolean sos,
                             boolean settings_password, boolean start_after_reboot, boolean indicator, boolean log,
                             boolean dev_admin, boolean widgets, boolean update_po, boolean remote, boolean accelerometr,
                             boolean a6settings, boolean events, boolean screens, boolean check_state, boolean lang,
                             boolean job, boolean notify, boolean wifi, boolean server1, boolean imei2, boolean server2) {
        JSONObject object = new JSONObject();
        try {
            if (imei) object.put("imei", settings.getString("pref_imei", ""));
            if (imei2) object.put("imei2", settings.getString("pref_imei2", ""));
            if (server1) {
                JSONObject server = new JSONObject();
                // The address is read as an int while the port is a string. If either pref was
                // stored with the other type, the ClassCastException ends the whole export at this
                // section.
                server.put("address", settings.getInt("server1_addr", 0));
                server.put("port", settings.getString("server1_port", "3349"));
                server.put("protocol", settings.getInt("server1_protocol", 0));
                object.put("server1", server);
            }
            if (server2) {
                JSONObject server = new JSONObject();
                server.put("enable", settings.getBoolean("server2_enabled", false));
                server.put("address", settings.getString("server2_addr", ""));
                server.put("port", settings.getString("server2_port", ""));
                server.put("protocol", settings.getInt("server2_protocol", 0));
                server.put("version", settings.getInt("wialon_version", 1));
                server.put("password", settings.getString("wialon_pwd", ""));
                object.put("server2", server);
            }
            if (authorization) {
                JSONObject auth = new JSONObject();
                auth.put("login", settings.getString("pref_lgt_login", ""));
                // The password goes through CustomTools.Code with a fixed key, and "coded": true
                // tells the reader the value must be decoded. Both methods must use the same key.
                auth.put("password", CustomTools.Code(settings.getString("pref_lgt_passwd", ""), "kehvmyjsbbdrkp"));
                auth.put("coded", true);
                auth.put("server", settings.getString("m_platform", ""));
                object.put("authorization", auth);
            }
            // Schedules come from the SQLite tables, not from the preferences.
            if (schedule) object.put("schedule", exportSchedule());
            if (charge) {
                JSONObject obj = new JSONObject();
                obj.put("chargeon", settings.getString("power_connected", "0"));
                obj.put("chargeoff", settings.getString("power_disconnected", "0"));
                object.put("charge", obj);
            }
            // Each default here is the value written when the pref was never set. For example, an
            // absent notgps_alert exports as true.
            if (gps_off_alert) object.put("gps_off_alert", settings.getBoolean("notgps_alert", true));
            if (full_mode) object.put("full_time_mode", exportFullTimeMode());
            if (eco_mode) {
                JSONObject obj = new JSONObject();
                obj.put("sbor_time", settings.getString("send_interval_econom", "310"));
                obj.put("sbor_type", settings.getString("econom_sbor_type", "1"));
                obj.put("wait_time", settings.getString("wait_interval_econom", "180"));
                obj.put("accuracy", settings.getString("accuracy_econom", "1"));
                object.put("eco_mode", obj);
            }
            if (write_file) {
                JSONObject obj = new JSONObject();
                obj.put("state", settings.getBoolean("pref_file_activate_write", false));
                obj.put("create_file", settings.getString("file_change_type", "1"));
                obj.put("file_format", settings.getString("file_format", "0"));
                obj.put("lbs_data", settings.getBoolean("pref_file_write_lbs", false));
                obj.put("offline_mode", settings.getBoolean("pref_file_offline", false));
                object.put("write_file_mode", obj);
            }
            if (sms_control) {
                JSONObject obj = new JSONObject();
                obj.put("state", settings.getBoolean("pref_enable_sms", false));
                obj.put("number1", settings.getString("master_num1", ""));
                obj.put("number2", settings.getString("master_num2", ""));
                obj.put("number3", settings.getString("master_num3", ""));
                object.put("sms_control", obj);
            }
            if (sos) object.put("sos_mode", exportSos());
            if (settings_password) {
                JSONObject obj = new JSONObject();
                obj.put("password", CustomTools.Code(settings.getString("pref_passwd", ""), "hgjflsmcngisofmvhekd"));
                obj.put("coded", true);
                object.put("settings_password", obj);
            }
            if (start_after_reboot) object.put("start_after_reboot", settings.getString("pref_autostart_new", "1"));
            if (indicator) object.put("indicator", settings.getBoolean("pref_notification", true));
            if (log) object.put("log", settings.getBoolean("pref_log_mode", false));
            if (dev_admin) object.put("admin_mode", settings.getBoolean("pref_devadmin", false));
            if (widgets) object.put("widgets", settings.getString("widgets_states", "111"));
            if (update_po) {
                JSONObject obj = new JSONObject();
                obj.put("check_updates", settings.getBoolean("pref_auto_check_updates", false));
                obj.put("indicator", settings.getBoolean("pref_update_notification", false));
                object.put("update_po", obj);
            }
            if (remote) {
                JSONObject obj = new JSONObject();
                obj.put("remote_control", settings.getBoolean("pref_server_control", false));
                obj.put("update_time", settings.getString("pref_server_updates", "86400"));
                object.put("remote", obj);
            }
            if (accelerometr) {
                JSONObject obj = new JSONObject();
                obj.put("sense", settings.getString("pref_acc_sense", "1.0"));
                obj.put("time", settings.getString("pref_acc_time_sense", "60"));
                obj.put("acc_mode", settings.getString("pref_acc_mode", "0"));
                obj.put("acc_shake", settings.getString("pref_acc_shake", "0"));
                obj.put("acc_sleep", settings.getString("pref_acc_sleep", "0"));
                obj.put("screen_on_state", settings.getBoolean("pref_acc_screen", false));
                object.put("accelerometr", obj);
            }
            if (a6settings) {
                JSONObject obj = new JSONObject();
                obj.put("wakeup", settings.getBoolean("pref_wakeup_device", false));
                // Brightness is the only float pref. It is exported as text like the other numeric
                // values, so the default 0.1f becomes "0.1".
                obj.put("brightness", String.valueOf(settings.getFloat("pref_brightness", 0.1f)));
                obj.put("screen_on_time", settings.getString("pref_time_screenon", "0.5"));
                obj.put("modes", settings.getString("pref_wakeup_mode", "0"));
                object.put("a6settings", obj);
            }
            if (events) object.put("events", exportEvents());
            if (screens) object.put("screens", exportScreens());
            if (check_state) {
                JSONObject obj = new JSONObject();
                obj.put("time_wait", settings.getString("pref_checkstate_wait_time", "10"));
                obj.put("time_before", settings.getString("pref_checkstate_before_time", "0"));
                obj.put("sound", settings.getString("pref_checkstate_sound", ""));
                obj.put("vibro", settings.getBoolean("pref_checkstate_vibro", false));
                object.put("check_state", obj);
            }
            if (lang) object.put("language", settings.getString("pref_language", "0"));
            if (job) object.put("job_schedule", settings.getBoolean("pref_job", false));
            if (notify) object.put("stop_button", settings.getBoolean("stop_btn_notification", true));
            if (wifi) {
                String actions = settings.getString("wifi_actions", "");
                // wifi_actions holds JSON array text. An empty pref gives an empty array, and text
                // that isn't a JSON array throws JSONException, which ends the export here.
                object.put("wifi_schedule", actions.isEmpty() ? new JSONArray() : new JSONArray(actions));
                object.put("wifi_schedule_enabled", settings.getBoolean("wifi_switch_enabled", false));
            }
        } catch (JSONException | ClassCastException e) {
            Logger.e(Tag, "", e, true);
        }
        return object;
    }

    private JSONObject exportFullTimeMode() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("sbor_type_mode", settings.getString("pref_sbor_type", "0"));
        obj.put("sbor_time", settings.getString("send_interval_custom", "10"));
        obj.put("sbor_type", settings.getString("custom_sbor_type", "1"));
        obj.put("sbor_and_send", settings.getBoolean("custom_send_all", false));
        obj.put("sbor_and_send_time", settings.getString("custom_send_time_all", "10"));
        obj.put("foreground_mode", settings.getBoolean("is_foreground", false));
        // Without an application instance or database, the adaptive_track key is simply left out.
        AdaptiveDatabase database = App_Application.getInstance() != null ? App_Application.getInstance().getAdaptiveDatabase() : null;
        if (database != null) {
            List<AdaptiveMode> modes = database.adaptiveDao().getAll();
            // The modes go through Gson and are parsed back, so they nest as a JSON array rather
            // than as one string. Their order is by id, as in getAll.
            if (modes != null) obj.put("adaptive_track", new JSONArray(new Gson().toJson(modes)));
        }
        return obj;
    }

    private JSONObject exportSos() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("number1", settings.getString("sos_number1", ""));
        obj.put("number2", settings.getString("sos_number2", ""));
        obj.put("number3", settings.getString("sos_number3", ""));
        JSONObject sms = new JSONObject();
        sms.put("save_outcome", settings.getBoolean("pref_smsedit_saveoutbox", false));
        sms.put("coordinate", settings.getBoolean("pref_smsedit_coordinates", false));
        sms.put("map_link", settings.getBoolean("pref_smsedit_maplink", true));
        sms.put("map", settings.getString("pref_smsedit_mapslist", "2"));
        sms.put("custom_text_state", settings.getBoolean("pref_smsedit_text", false));
        sms.put("custom_text_text", settings.getString("pref_editsmstext", ""));
        sms.put("custom_text_possition", settings.getString("pref_smsedit_textplace", "0"));
        obj.put("sos_sms", sms);
        return obj;
    }

    /**
     * Every event key is always written. A pref that was never set exports as false.
     */
    private JSONObject exportEvents() throws JSONException {
        // Each pair is the exported name followed by the pref key.
        String[][] keys = {{"event_start", "pref_event_start"}, {"event_stop", "pref_event_stop"},
                {"event_change_mode", "pref_event_change_mode"}, {"event_charge_on", "pref_event_poweron"},
                {"event_charge_off", "pref_event_poweroff"}, {"event_settings_change", "pref_event_settings_change"},
                {"event_screen_on", "pref_event_screenon"}, {"event_screen_off", "pref_event_screenoff"},
                {"event_internet_on", "pref_event_interneton"}, {"event_internet_off", "pref_event_internetoff"},
                {"event_gps_off", "pref_event_gpsoff"}, {"event_gps_on", "pref_event_gpson"},
                {"event_gps_lost", "pref_event_gpslost"}, {"event_gps_accuire", "pref_event_gpsfind"}};
        JSONObject obj = new JSONObject();
        for (String[] key : keys) {
            obj.put(key[0], settings.getBoolean(key[1], false));
        }
        return obj;
    }

    /**
     * A null screen list gives an empty screens_array. Screens without an export name are skipped.
     */
    private JSONObject exportScreens() throws JSONException {
        JSONArray array = new JSONArray();
        List<Screen> list = Commons.getScreens();
        if (list != null) {
            for (Screen screen : list) {
                String name = getScreenExportName(screen.getScreenClass());
                if (name == null) continue;
                JSONObject obj = new JSONObject();
                obj.put("name", name);
                obj.put("available", screen.getAvailable());
                obj.put("first", screen.getFirst());
                array.put(obj);
            }
        }
        JSONObject obj = new JSONObject();
        obj.put("screens_array", array);
        return obj;
    }

    /**
     * Returns null for a null or unknown class name, so that screen is not exported.
     */
    private static String getScreenExportName(String screenClass) {
        if (screenClass == null) return null;
        switch (screenClass) {
            case "FragmentSos": return "sos";
            case "FragmentCheckState": return "check_state";
            case "FragmentOdometr": return "odometr";
            case "FragmentEmptyScreen": return "empty";
            case "ParamsFragment": return "parameters";
            case "MapFragment": return "map";
            case "MonitoringFragment": return "monitor";
            default: return null;
        }
    }

    /**
     * Builds one item per shedulers row, ordered by _id, each with its times rows ordered by _id.
     * On a RuntimeException, the schedules read so far are returned.
     */
    private JSONObject exportSchedule() throws JSONException {
        JSONArray schedules = new JSONArray();
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        try (Cursor sc = db.rawQuery("SELECT _id, sc_name, sc_days, sc_state FROM shedulers ORDER BY _id", null)) {
            while (sc.moveToNext()) {
                JSONObject item = new JSONObject();
                item.put("name", sc.getString(1));
                item.put("days", sc.getString(2));
                item.put("status", sc.getInt(3));
                JSONArray times = new JSONArray();
                try (Cursor tm = db.rawQuery("SELECT tm_time, tm_action, tm_state FROM times WHERE tm_sc_id = ? ORDER BY _id",
                        new String[]{String.valueOf(sc.getLong(0))})) {
                    while (tm.moveToNext()) {
                        JSONObject time = new JSONObject();
                        time.put("time", tm.getString(0));
                        time.put("event", tm.getInt(1));
                        time.put("status", tm.getInt(2));
                        times.put(time);
                    }
                }
                item.put("times", times);
                schedules.put(item);
            }
        } catch (RuntimeException e) {
            Logger.e(Tag, "", e, true);
        } finally {
            // Pairs with openDatabase on every path, including a failed query.
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
        JSONObject obj = new JSONObject();
        obj.put("schedules", schedules);
        return obj;
    }

    /**
     * Writes the text to the file path; where the path can't be written directly (Android 11+),
     * into a file of that name in the app folder tree (pref app_folder_tree).
     */
    public void save_settings_in_file(String json, String path) {
        // Encoded once, so both the direct write and the document write store the same UTF-8
        // bytes.
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        File file = new File(path);
        try {
            File dir = file.getParentFile();
            // The result of mkdirs isn't checked. A missing folder shows up as an exception from
            // FileOutputStream.
            if (dir != null && !dir.exists()) dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            Logger.i(Tag, "Settings saved to " + path, true);
            return;
        } catch (Exception e) {
            // A failed direct write is final unless FileUtils.isNewApiRequired() holds. Only then
            // is the document tree tried.
            if (!FileUtils.isNewApiRequired()) {
                Logger.e(Tag, "", e, true);
                return;
            }
        }

        String tree = FileUtils.getAppStorage(context);
        // An empty app_folder_tree pref means there is no folder to write to.
        DocumentFile folder = tree.length() != 0 ? DocumentFile.fromTreeUri(context, Uri.parse(tree)) : null;
        if (folder == null || !folder.canWrite()) {
            Logger.i(Tag, "No writable app folder for " + path, true);
            return;
        }
        try {
            // Reuses a document of the same name, so repeated exports replace it instead of adding
            // copies.
            DocumentFile doc = folder.findFile(file.getName());
            if (doc == null) doc = folder.createFile("application/octet-stream", file.getName());
            if (doc == null) throw new IllegalStateException("can't create " + file.getName());
            // Mode "wt" truncates the file, so a shorter export leaves no old bytes at the end.
            try (OutputStream out = context.getContentResolver().openOutputStream(doc.getUri(), "wt")) {
                out.write(data);
            }
            Logger.i(Tag, "Settings saved to " + doc.getUri(), true);
        } catch (Exception e) {
            Logger.e(Tag, "", e, true);
        }
    }
}
