/*
 * Applies an exported settings JSON document to the app. import_settings parses the text once. For
 * each section whose boolean flag is true, it reads the matching JSON key and writes it into the
 * default SharedPreferences. Some sections also rewrite SQLite tables (schedules, screens,
 * adaptive modes) or start and stop services and alarms. load_from_file only reads a file and
 * passes its text to import_settings. Most sections and fields sit in their own try/catch, so a
 * missing or mistyped key is usually logged and skipped while the rest still import. All writes
 * share one editor, and later sections read values stored by earlier ones, so the order of the
 * sections matters.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.StartJobService;
import com.app.rtt.gcm.WifiService;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.settings.adaptive.AdaptiveDao;
import com.app.rtt.settings.adaptive.AdaptiveDatabase;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings_Import {

	/**
	 * Log tag passed to almost every Logger call in this class.
	 */
	private static final String Tag = "RTT_Settings_Import";
	private final SharedPreferences settings;
	/**
	 * Created once and reused for every put, and each section commits it. A put that runs before
	 * an exception in the same try is never rolled back: it stays pending on this editor and is
	 * written by the next commit of any later section.
	 */
	private final SharedPreferences.Editor editor;
	/**
	 * Used to start and stop services, update widgets, read string resources and look up the
	 * default locale.
	 */
	private final Context context;

	/**
	 * Binds to the default SharedPreferences of the given context. Nothing is read or written
	 * until import_settings or load_from_file runs.
	 */
	public Settings_Import(Context context) {
		this.context = context;
		this.settings = PreferenceManager.getDefaultSharedPreferences(context);
		this.editor = this.settings.edit();
	}

	/**
	 * Each flag enables one JSON section, and a false flag leaves that section's preferences
	 * untouched. Sections run in the fixed order of the if blocks below, not in parameter order.
	 * Nothing is returned; failures are only logged.
	 */
	public void import_settings(String settings_array, boolean imei, boolean authorization, boolean schedule, boolean charge, boolean gps_off_alert, boolean full_mode, boolean eco_mode, boolean write_file, boolean sms_control, boolean sos, boolean settings_password, boolean start_after_reboot, boolean indicator, boolean log, boolean dev_admin, boolean widgets, boolean update_po, boolean remote, boolean accelerometr, boolean a6settings, boolean events, boolean screens, boolean check_state, boolean lang, boolean job, boolean notify, boolean wifi, boolean server1, boolean imei2, boolean server2) {
		JSONObject object;

		// If the text is not valid JSON, object stays null. Each enabled section then throws
		// NullPointerException inside its own try, which is caught and logged. Only steps that act
		// on stored values still have an effect: the API 26+ indicator, the remote alarm branch
		// and the Wi-Fi service restart.
		try {
			object = new JSONObject(settings_array);
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
			object = null;
		}

		// A missing "imei" throws JSONException and the stored value is kept.
		if (imei)
			try {
				this.editor.putString("pref_imei", object.getString("imei"));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		// Runs before the server2 section, which reads the stored pref_imei2 to decide whether the
		// second server may be enabled.
		if (imei2)
			try {
				this.editor.putString("pref_imei2", object.getString("imei2"));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (server1) {
			try {
				// Address and protocol are read with getInt, which also accepts digit strings such
				// as "0" in the default document. A missing "port" throws after the two putInt
				// calls, leaving them pending for the next commit.
				JSONObject serverObject = object.getJSONObject("server1");
				this.editor.putInt("server1_addr", serverObject.getInt("address"));
				this.editor.putInt("server1_protocol", serverObject.getInt("protocol"));
				String port = serverObject.getString("port");
				// The primary server always uses the default port
				if (!port.equals("3349")) port = "3349";
				this.editor.putString("server1_port", port);
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		}
		if (server2)
			try {
				JSONObject serverObject = object.getJSONObject("server2");
				String address = serverObject.getString("address");
				this.editor.putString("server2_addr", address);
				boolean enable = serverObject.getBoolean("enable");
				int protocol = serverObject.getInt("protocol");
				this.editor.putInt("server2_protocol", protocol);
				// Only an enabled server gets a cache table. Protocols 0 to 3 each map to one
				// table name for slot 2; any other protocol value creates none.
				if (enable) {
					if (protocol == 0)
						ProtocolCache.createCacheTable(2, "wialon");
					if (protocol == 1)
						ProtocolCache.createCacheTable(2, "mt_60");
					if (protocol == 2)
						ProtocolCache.createCacheTable(2, "tk_102");
					if (protocol == 3)
						ProtocolCache.createCacheTable(2, "gl_200");
				}
				// Stored exactly as given, with no default substitution.
				String port = serverObject.getString("port");
				this.editor.putString("server2_port", port);
				// Version and password are stored under the wialon_* keys whatever protocol was
				// chosen.
				this.editor.putInt("wialon_version", serverObject.getInt("version"));
				this.editor.putString("wialon_pwd", serverObject.getString("password"));
				// Enabling needs a stored second IMEI plus a non-empty port and address. For
				// example, enable true with address "host" and port "" stores server2_enabled
				// false. The pref_imei2 checked is the committed value, so it already reflects the
				// imei2 section when that section ran.
				if (this.settings.getString("pref_imei2", "").length() == 0 || port.length() == 0 || address.length() == 0) {
					this.editor.putBoolean("server2_enabled", false);
				} else {
					this.editor.putBoolean("server2_enabled", enable);
				}
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		// The login and password committed here are the values the remote section checks before
		// starting its alarm.
		if (authorization)
			try {
				load_authorization(object.getJSONObject("authorization"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		// load_schedule restarts the scheduler alarms when it finishes, even when the object has
		// no schedules list.
		if (schedule)
			try {
				load_schedule(object.getJSONObject("schedule"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (charge)
			try {
				load_charge(object.getJSONObject("charge"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		// load_fulltimemode also clamps the collection interval against the stored collection
		// type.
		if (full_mode)
			try {
				load_fulltimemode(object.getJSONObject("full_time_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (eco_mode)
			try {
				load_ecomode(object.getJSONObject("eco_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (write_file)
			try {
				load_write_file_mode(object.getJSONObject("write_file_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (sms_control)
			try {
				load_sms_control(object.getJSONObject("sms_control"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (sos)
			try {
				load_sos_mode(object.getJSONObject("sos_mode"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (settings_password)
			try {
				load_settings_password(object.getJSONObject("settings_password"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		// Stored as a string, so the default document's "1" is kept as text.
		if (start_after_reboot)
			try {
				this.editor.putString("pref_autostart_new", object.getString("start_after_reboot"));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (indicator) {
			// On API 26 and above the JSON value is ignored and the tray notification is forced
			// on; below that the imported boolean is used. The log line after either branch
			// reports the resulting stored value.
			if (Build.VERSION.SDK_INT >= 26) {
				this.editor.putBoolean("pref_notification", true);
				this.editor.commit();
			} else {
				try {
					this.editor.putBoolean("pref_notification", object.getBoolean("indicator"));
					this.editor.commit();
				} catch (JSONException e) {
					Logger.e(Tag, "", e, true);
				} catch (NullPointerException e) {
					Logger.e(Tag, "", e, true);
				}
			}
			Logger.v("RTT_Settings_Import", "Tray notification value = " + this.settings.getBoolean("pref_notification", true), false);
		}
		if (log)
			try {
				boolean logMode = object.getBoolean("log");
				this.editor.putBoolean("pref_log_mode", logMode);
				this.editor.commit();
				// Applies the imported log mode to the logger immediately, not only on the next
				// start.
				Logger.setFileLogging(logMode);
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (dev_admin)
			try {
				this.editor.putBoolean("pref_devadmin", object.getBoolean("admin_mode"));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (widgets)
			try {
				String widgetStates = object.getString("widgets");
				this.editor.putString("widgets_states", widgetStates);
				this.editor.commit();
				try {
					// Each of the first three characters drives one widget class: '0' gives state
					// 2, '1' gives state 1, and any other character leaves that widget alone. For
					// example, "10" sets Buttons to 1 and SOS to 2. Index 2 then throws
					// StringIndexOutOfBoundsException, which is logged, and CustomText is left as
					// it was.
					if (widgetStates.charAt(0) == '0') {
						Commons.Widget_State(this.context, "com.app.rtt.widgets.Widget_Buttons", 2);
					} else if (widgetStates.charAt(0) == '1') {
						Commons.Widget_State(this.context, "com.app.rtt.widgets.Widget_Buttons", 1);
					}
					if (widgetStates.charAt(1) == '0') {
						Commons.Widget_State(this.context, "com.app.rtt.widgets.Widget_SOS", 2);
					} else if (widgetStates.charAt(1) == '1') {
						Commons.Widget_State(this.context, "com.app.rtt.widgets.Widget_SOS", 1);
					}
					if (widgetStates.charAt(2) == '0') {
						Commons.Widget_State(this.context, "com.app.rtt.widgets.Widget_CustomText", 2);
					} else if (widgetStates.charAt(2) == '1') {
						Commons.Widget_State(this.context, "com.app.rtt.widgets.Widget_CustomText", 1);
					}
				} catch (StringIndexOutOfBoundsException e) {
					Logger.e(Tag, "", e, false);
				}
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (update_po)
			try {
				load_update_po(object.getJSONObject("update_po"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (remote) {
			JSONObject remoteObject;
			try {
				// A missing "remote" object leaves remoteObject null. Both reads below then throw
				// NullPointerException, which is caught.
				remoteObject = object.getJSONObject("remote");
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
				remoteObject = null;
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
				remoteObject = null;
			}
			boolean remoteControl;
			try {
				remoteControl = remoteObject.getBoolean("remote_control");
				this.editor.putBoolean("pref_server_control", remoteControl);
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
				// When remote_control cannot be read, remoteControl falls back to true, so the
				// alarm branch below runs even though pref_server_control was not changed.
				remoteControl = true;
			} catch (NullPointerException e) {
				remoteControl = true;
				Logger.e(Tag, "", e, true);
			}
			try {
				String updateTime = remoteObject.getString("update_time");
				this.editor.putString("pref_server_updates", updateTime);
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
			// The alarm is started with 5 only when both a login and a password are stored, which
			// by now includes values from the authorization section. With remote control off, the
			// alarm is stopped and any failure is only logged.
			if (remoteControl) {
				if ((!this.settings.getString("pref_lgt_login", "").equals("")) && (!this.settings
						.getString("pref_lgt_passwd", "").equals(""))) {
					Commons.startRemoteServerControlAlarm(this.context, 5, "RTT_Settings_Import");
				}
			} else {
				try {
					Commons.stopRemoteServerControlAlarm(this.context, "RTT_Settings_Import");
				} catch (Exception e) {
					Logger.v("RTT_Settings_Import", "Stop server control alaram failed. " + e.getMessage(), true);
				}
			}
		}
		// load_accelerometr reads pref_job, which the job section further down has not yet
		// imported, so it sees the value stored before this import.
		if (accelerometr)
			try {
				load_accelerometr(object.getJSONObject("accelerometr"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		// Only API 23 imports the fields of this section; see load_a6settings.
		if (a6settings)
			try {
				load_a6settings(object.getJSONObject("a6settings"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (events)
			try {
				load_events(object.getJSONObject("events"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (screens)
			try {
				load_screens(object.getJSONObject("screens"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (check_state)
			try {
				load_check_state(object.getJSONObject("check_state"));
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (lang)
			try {
				int language;
				try {
					// Values below 1 or non-numeric text fall back to Commons.getDefaultLocale.
					// For example, "0" from the default document and "abc" both store that
					// default, while "3" is stored as "3".
					language = Integer.valueOf(object.getString("language"));
					if (language < 1)
						language = Commons.getDefaultLocale(this.context);
				} catch (NumberFormatException e) {
					language = Commons.getDefaultLocale(this.context);
				}
				this.editor.putString("pref_language", String.valueOf(language));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (job)
			try {
				// isNull is true for both a missing key and an explicit JSON null, so either keeps
				// the current pref_job.
				if (!object.isNull("job_schedule")) {
					this.editor.putBoolean("pref_job", object.getBoolean("job_schedule"));
					this.editor.commit();
				}
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		if (wifi) {
			try {
				if (!object.isNull("wifi_schedule")) {
					// getString returns an array's JSON text, so a value containing "[]" (such as
					// an empty array) stores an empty action list. Any other value is stored as
					// text, and a missing or null key also clears the actions.
					String wifiActions = object.getString("wifi_schedule").contains("[]") ? "" : object.getString("wifi_schedule");

					this.editor.putString("wifi_actions", wifiActions);
					this.editor.commit();
				} else {
					this.editor.putString("wifi_actions", "");
					this.editor.commit();
				}
				if (!object.isNull("wifi_schedule_enabled")) {
					this.editor.putBoolean("wifi_switch_enabled", object.getBoolean("wifi_schedule_enabled"));
				} else {
					// Without an explicit flag, the switch follows whether any actions are now
					// stored. This reads the value committed just above.
					boolean hasActions = this.settings.getString("wifi_actions", "").length() != 0;
					this.editor.putBoolean("wifi_switch_enabled", hasActions);
				}
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
			// Runs even when the section above failed, using whatever is stored. A running
			// WifiService is stopped first, so it starts again with the new actions; on API 26 and
			// above it is started as a foreground service.
			if ((this.settings.getString("wifi_actions", "").length() != 0) && (this.settings.getBoolean("wifi_switch_enabled", false))) {
				Intent intent = new Intent(this.context, WifiService.class);
				if (Service_Manager.isServiceRunning(this.context, this.context.getPackageName(), "com.app.rtt.gcm.WifiService"))
					this.context.stopService(intent);
				if (Build.VERSION.SDK_INT >= 26) {
					CustomTools.startForegroundService(this.context, intent);
				} else {
					this.context.startService(intent);
				}
			}
		}
		if (notify) {
			try {
				if (!object.isNull("stop_button")) {
					// When buttons are blocked, the stop button notification is forced off
					// regardless of the imported value.
					if (!this.settings.getBoolean("is_buttons_blocked", false)) {
						this.editor.putBoolean("stop_btn_notification", object.getBoolean("stop_button"));
					} else {
						this.editor.putBoolean("stop_btn_notification", false);
					}
					this.editor.commit();
				}
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		}
	}

	/**
	 * Only on API 23 exactly are the four fields imported, each independently. Every other version
	 * just turns pref_wakeup_device off and ignores the object.
	 */
	private void load_a6settings(JSONObject obj) {
		if (Build.VERSION.SDK_INT == 23) {
			try {
				this.editor.putBoolean("pref_wakeup_device", obj.getBoolean("wakeup"));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
			try {
				// Brightness is clamped into (0, 1]: "0" or "-2" becomes 0.01, "1.5" becomes 1.0,
				// and "0.1" is kept.
				float f = Float.valueOf(obj.getString("brightness"));
				if (f <= 0.0F)
					f = 0.01F;
				if (f > 1.0F)
					f = 1.0F;
				this.editor.putFloat("pref_brightness", f);
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
			try {
				this.editor.putString("pref_time_screenon", obj.getString("screen_on_time"));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
			try {
				this.editor.putString("pref_wakeup_mode", obj.getString("modes"));
				this.editor.commit();
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
			} catch (NullPointerException e) {
				Logger.e(Tag, "", e, true);
			}
		} else {
			this.editor.putBoolean("pref_wakeup_device", false);
			this.editor.commit();
		}
	}

	/**
	 * Stores six accelerometer fields independently, then matches AccelerometerService to the
	 * imported mode. Mode "0" stops a listening service, "1" starts one that is not listening, and
	 * "2" follows Service_start_type; any other value changes nothing.
	 */
	private void load_accelerometr(JSONObject obj) {
		try {
			String str = obj.getString("sense");
			this.editor.putString("pref_acc_sense", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("time");
			this.editor.putString("pref_acc_time_sense", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		// Starts as "0", so a missing acc_mode is treated as mode 0 and stops a listening service.
		String accMode = "0";
		try {
			accMode = obj.getString("acc_mode");
			this.editor.putString("pref_acc_mode", accMode);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("acc_shake");
			this.editor.putString("pref_acc_shake", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("acc_sleep");
			this.editor.putString("pref_acc_sleep", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("screen_on_state");
			this.editor.putBoolean("pref_acc_screen", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		if ((accMode.equalsIgnoreCase("0")) && (AccelerometerManager.isListening())) {
			this.context.stopService(new Intent(this.context, AccelerometerService.class));
		}
		if ((accMode.equalsIgnoreCase("1")) && (!AccelerometerManager.isListening())) {
			// Called only on the start path for mode "1", before the service is launched.
			AccelerometerManager.configure_first_run(true);
			// With pref_job false the service is started directly; otherwise it is started through
			// StartJobService using the service's name.
			if (!this.settings.getBoolean("pref_job", false)) {
				CustomTools.start_service(this.context, new Intent(this.context, AccelerometerService.class), 1);
			} else {
				CustomTools.start_service(this.context, "AccelerometerService", null, StartJobService.class, 1);
			}
		}
		if (accMode.equalsIgnoreCase("2")) {
			// For mode "2", start type 0 stops a listening service and types 2 or 4 start a
			// stopped one. Other start types leave the service as it is.
			int startType = this.settings.getInt("Service_start_type", 0);
			if (startType == 0) {
				if (AccelerometerManager.isListening()) {
					this.context.stopService(new Intent(this.context, AccelerometerService.class));
				}
			} else if (((startType == 4) || (startType == 2)) &&
					(!AccelerometerManager.isListening())) {
				if (!this.settings.getBoolean("pref_job", false)) {
					CustomTools.start_service(this.context, new Intent(this.context, AccelerometerService.class), 1);
				} else {
					CustomTools.start_service(this.context, "AccelerometerService", null, StartJobService.class, 1);
				}
			}
		}
	}

	/**
	 * Reads login, password and server independently, so a missing password still leaves the
	 * imported login stored.
	 */
	private void load_authorization(JSONObject obj) {
		try {
			this.editor.putString("pref_lgt_login", obj.getString("login"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("password");
			// When "coded" is true, the password goes through CustomTools.Decode with a fixed key
			// before it is stored. A missing "coded" flag throws, and the password is then not
			// stored at all.
			if (obj.getBoolean("coded")) {
				str = CustomTools.Decode(str, "kehvmyjsbbdrkp");
				this.editor.putString("pref_lgt_passwd", str);
				this.editor.commit();
			} else {
				this.editor.putString("pref_lgt_passwd", str);
				this.editor.commit();
			}
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			// The server value is stored under m_platform.
			String server = obj.getString("server");
			this.editor.putString("m_platform", server);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Stores both charge actions as strings. getString also accepts numbers, so the default
	 * document's numeric chargeoff 0 is stored as "0".
	 */
	private void load_charge(JSONObject obj) {
		try {
			this.editor.putString("power_connected", obj.getString("chargeon"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String chargeOff = obj.getString("chargeoff");
			this.editor.putString("power_disconnected", chargeOff);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Four check-state fields, each stored independently. Numeric JSON values such as time_wait 10
	 * become the strings "10" through getString.
	 */
	private void load_check_state(JSONObject obj) {
		try {
			this.editor.putString("pref_checkstate_wait_time", obj.getString("time_wait"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putString("pref_checkstate_before_time", obj.getString("time_before"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putString("pref_checkstate_sound", obj.getString("sound"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("vibro");
			this.editor.putBoolean("pref_checkstate_vibro", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Four economy-mode fields, each stored as a string and imported independently, so one missing
	 * key skips only that preference.
	 */
	private void load_ecomode(JSONObject obj) {
		try {
			this.editor.putString("send_interval_econom", obj.getString("sbor_time"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putString("econom_sbor_type", obj.getString("sbor_type"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putString("wait_interval_econom", obj.getString("wait_time"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("accuracy");
			this.editor.putString("accuracy_econom", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Five file-writing fields, each imported independently: three booleans and two strings.
	 */
	private void load_write_file_mode(JSONObject obj) {
		try {
			this.editor.putBoolean("pref_file_activate_write", obj.getBoolean("state"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putString("file_change_type", obj.getString("create_file"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putString("file_format", obj.getString("file_format"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putBoolean("pref_file_write_lbs", obj.getBoolean("lbs_data"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			this.editor.putBoolean("pref_file_offline", obj.getBoolean("offline_mode"));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Copies fourteen event flags, each to its own pref_event_* key; a missing key skips only that
	 * flag. Some keys are renamed, for example event_charge_on goes to pref_event_poweron and
	 * event_gps_accuire to pref_event_gpsfind.
	 */
	private void load_events(JSONObject obj) {
		try {
			boolean bool = obj.getBoolean("event_start");
			this.editor.putBoolean("pref_event_start", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_stop");
			this.editor.putBoolean("pref_event_stop", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_change_mode");
			this.editor.putBoolean("pref_event_change_mode", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_charge_on");
			this.editor.putBoolean("pref_event_poweron", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_charge_off");
			this.editor.putBoolean("pref_event_poweroff", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_settings_change");
			this.editor.putBoolean("pref_event_settings_change", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_screen_on");
			this.editor.putBoolean("pref_event_screenon", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_screen_off");
			this.editor.putBoolean("pref_event_screenoff", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_internet_on");
			this.editor.putBoolean("pref_event_interneton", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_internet_off");
			this.editor.putBoolean("pref_event_internetoff", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_gps_off");
			this.editor.putBoolean("pref_event_gpsoff", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_gps_on");
			this.editor.putBoolean("pref_event_gpson", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_gps_lost");
			this.editor.putBoolean("pref_event_gpslost", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("event_gps_accuire");
			this.editor.putBoolean("pref_event_gpsfind", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Derives send_interval_custom from sbor_time, with limits that depend on the stored
	 * collection type. It then stores the remaining full-time fields and finally may replace the
	 * adaptive modes in their database.
	 */
	private void load_fulltimemode(JSONObject obj) {
		try {
			String str = obj.isNull("sbor_type_mode") ? "" : obj.getString("sbor_type_mode");
			if ((str != null) && (!str.isEmpty()))
				this.editor.putString("pref_sbor_type", str).commit();

			// This check reads the stored value, which already holds a pref_sbor_type committed
			// just above; a missing or empty "sbor_type_mode" leaves the previous type
			// in force.
			boolean isDefaultType = this.settings.getString("pref_sbor_type", "0").equals("0");

			// A missing sbor_time throws here and skips the rest of this try, so
			// send_interval_custom keeps its old value. An empty string stores 10.
			str = obj.getString("sbor_time");
			int interval = 10;
			if (str.length() != 0) {
				int parsed;
				try {
					parsed = Integer.parseInt(str);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					parsed = 10;
				}
				// For a non-default type, 1 to 119 is accepted, but values below 10 need a hosting
				// user or a tarif_type other than 0 and 2; otherwise 10 is stored. For example,
				// "5" with tarif 0 and no hosting stores 10, "5" with tarif 1 stores 5, and "150"
				// stores 10.
				if (!isDefaultType) {
					if (parsed > 119 || parsed < 1)
						parsed = 10;
					// Intervals below 10 are only allowed for hosting users or paid tariffs
					if (parsed < 10 && !Commons.isHostingUser(this.context)) {
						int tarif = this.settings.getInt("tarif_type", 0);
						if (tarif != 2 && tarif != 0)
							interval = parsed;
					} else {
						interval = parsed;
					}
				} else {
					// The default type has a minimum of 40: "20" stores 40, "60" stores 60, and
					// "abc" parses as 10 and so stores 40.
					interval = 40;
					if (parsed >= 40)
						interval = parsed;
				}
			}

			this.editor.putString("send_interval_custom", String.valueOf(interval));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("sbor_type");
			this.editor.putString("custom_sbor_type", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("sbor_and_send");
			this.editor.putBoolean("custom_send_all", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("sbor_and_send_time");
			this.editor.putString("custom_send_time_all", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			// On API 23 and above, is_foreground is always stored false; foreground_mode is read
			// only on older versions.
			if (Build.VERSION.SDK_INT >= 23) {
				this.editor.putBoolean("is_foreground", false);
				this.editor.commit();
			} else {
				boolean bool = obj.getBoolean("foreground_mode");
				this.editor.putBoolean("is_foreground", bool);
				this.editor.commit();
			}
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		String adaptiveTrack = "";
		try {
			// A missing adaptive_track is logged and leaves the string empty, so the adaptive
			// database is not touched.
			adaptiveTrack = obj.getString("adaptive_track");
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}

		if (adaptiveTrack != null && !adaptiveTrack.isEmpty()) {
			try {
				// Parsed with Gson as a JSON array of AdaptiveMode. Only a list of exactly four
				// entries replaces the stored rows, all of which are deleted before inserting. Any
				// other size, a parse failure (caught below), or a missing database or DAO keeps
				// the existing modes.
				Type type = new TypeToken<List<AdaptiveMode>>(){}.getType();
				List<AdaptiveMode> list = new Gson().fromJson(adaptiveTrack,type);
				if (list != null && list.size() == 4){
					AdaptiveDatabase adaptiveDatabase = App_Application.instance.getAdaptiveDatabase();
					AdaptiveDao dao = null;
					if (adaptiveDatabase != null){
						dao = adaptiveDatabase.adaptiveDao();
					}
					if (dao != null) {
						dao.deleteAll();
						for (AdaptiveMode mode : list){
							dao.insert(mode);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the whole file as text, through FileUtils.readConfigFile when
	 * FileUtils.isNewApiRequired is true and through TrackTools otherwise, then passes all flags
	 * on unchanged. An IOException is logged and no section is imported.
	 */
	public void load_from_file(String file_path, boolean imei, boolean authorization, boolean schedule, boolean charge, boolean gps_off_alert, boolean full_mode, boolean eco_mode, boolean write_file, boolean sms_control, boolean sos, boolean settings_password, boolean start_after_reboot, boolean indicator, boolean log, boolean dev_admin, boolean widgets, boolean update_po, boolean remote, boolean accelerometr, boolean a6settings, boolean events, boolean screens, boolean check_state, boolean lang, boolean job, boolean notify, boolean wifi, boolean server1, boolean imei2, boolean server2) {
		try {
			String content;
			if (FileUtils.isNewApiRequired()) {
				content = FileUtils.readConfigFile(context, file_path);
			} else {
				content = TrackTools.read_file_as_string(file_path);
			}
			import_settings(content, imei, authorization, schedule, charge, gps_off_alert, full_mode, eco_mode, write_file, sms_control, sos, settings_password, start_after_reboot, indicator, log, dev_admin, widgets, update_po, remote, accelerometr, a6settings, events, screens, check_state, lang, job, notify, wifi, server1, imei2, server2);
		} catch (IOException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Replaces the stored schedules and their times with the JSON "schedules" array, then restarts
	 * the scheduler alarms.
	 */
	private void load_schedule(JSONObject obj) {
		// A missing or null "schedules" skips all database work, but the alarms below are still
		// restarted.
		if (!obj.isNull("schedules")) {
			SQLiteDatabase database = SQL_DataBaseManager.getInstance().openDatabase();
			try {
				JSONArray schedulesArray = obj.getJSONArray("schedules");
				// The tables are wiped only for a non-empty array, so an empty array keeps the
				// existing schedules.
				if (schedulesArray.length() > 0)
					recreate_schedule();
				for (int i = 0; i < schedulesArray.length(); i++) {
					JSONObject scheduleObject = schedulesArray.getJSONObject(i);
					// Name and days are escaped with sqlEscapeString, and status is read as an
					// int. Each row is stored with sc_empty set to '1'.
					SQL_DataBaseWrapper.ExecuteQuery("REPLACE INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES (" + DatabaseUtils.sqlEscapeString(scheduleObject.getString("name")) + "," + DatabaseUtils.sqlEscapeString(scheduleObject.getString("days")) + ",'" + scheduleObject.getInt("status") + "','1')");
					JSONArray timesArray = scheduleObject.getJSONArray("times");
					if (timesArray.length() > 0) {
						// Id of the schedule row inserted above
						Cursor cursor = database.rawQuery("SELECT last_insert_rowid();", null);
						String str = "";
						if (cursor.moveToFirst())
							str = String.valueOf(cursor.getInt(0));
						cursor.close();
						for (int j = 0; j < timesArray.length(); j++) {
							JSONObject timeObject = timesArray.getJSONObject(j);
							// A time must be exactly two digits, a colon and two digits. "07:30"
							// is accepted; "7:30" or "07:30:00" is logged and skipped while the
							// rest of the list is still processed.
							if (timeObject.getString("time").matches("\\d\\d:\\d\\d")) {
								SQL_DataBaseWrapper.ExecuteQuery("REPLACE INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES ('" +
										str + "','" +
										timeObject.getString("time") + "','" +
										timeObject.getInt("event") + "','" +
										timeObject.getInt("status") + "', '1')");
							} else {
								Logger.i("RTT_Settings_Import", "Wrong time format. Ignore", true);
							}
						}
					}
				}
			} catch (JSONException e) {
				// A JSON error partway through drops and recreates both tables, so a partly
				// imported schedule list is discarded rather than kept.
				Logger.e(Tag, "", e, true);
				recreate_schedule();
			}
			// Pairs with openDatabase above and is reached after both success and a JSON failure.
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
		// Runs on every call, passing whether the app is a companion.
		com.lorvito.sheduler.Commons.RestartAllAlarms(this.context, Commons.isCompanion(this.context));
	}

	/**
	 * Rebuilds screens_table from the "screens" object; the table is dropped and recreated before
	 * anything is read.
	 */
	private void load_screens(JSONObject screens) {
		SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS screens_table");
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS screens_table( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);");
		JSONArray screensArray = new JSONArray();
		try {
			// A missing screens_array leaves the empty array, which takes the fallback path below.
			screensArray = screens.getJSONArray("screens_array");
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		}
		if (screensArray.length() < 7) {
			// Incomplete list: restore the default screens, then apply the imported values on top
			new Settings_Import(this.context).import_settings("{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"monitor\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}", false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, true, false, false, false, false, false, false, false, false);
			// Every screen is then reset to hidden and not first, so only entries in the imported
			// list can switch screens back on in the update pass. For example, an array holding
			// only {"name":"map","available":1,"first":1} leaves map as the only visible screen.
			SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = 0");
			SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_first = 0");
			setScreens(screensArray, false);
		} else {
			// A complete list is inserted as given, one row per recognised entry, with no defaults
			// added.
			setScreens(screensArray, true);
		}
	}

	/**
	 * Maps each entry's name to a localized title and a fragment class name. With valid true it
	 * inserts new rows; with valid false it updates the existing row with that class. Afterwards
	 * it stores stat_enabled, which is true only if odometr or map has available "1".
	 */
	private void setScreens(JSONArray screens_array, boolean valid) {
		boolean statEnabled = false;

		for (int i = 0; i < screens_array.length(); i++) {
			JSONObject jsonObj;
			try {
				jsonObj = screens_array.getJSONObject(i);
			} catch (JSONException e) {
				Logger.e(Tag, "", e, true);
				jsonObj = null;
			}
			String str;
			try {
				str = jsonObj.getString("name");
			} catch (JSONException e) {
				Logger.e(Tag, "name", e, true);
				str = "";
			}

			String str3;
			// Seven names are recognised, without regard to case. Any other name yields empty
			// strings, and the entry is skipped below.
			if (str.equalsIgnoreCase("sos")) {
				str = context.getString(R.string.screen_sos);
				str3 = "FragmentSos";
			} else if (str.equalsIgnoreCase("check_state")) {
				str = context.getString(R.string.screen_check);
				str3 = "FragmentCheckState";
			} else if (str.equalsIgnoreCase("odometr")) {
				str = context.getString(R.string.screen_state);
				str3 = "FragmentOdometr";
			} else if (str.equalsIgnoreCase("empty")) {
				str = context.getString(R.string.screen_empty);
				str3 = "FragmentEmptyScreen";
			} else if (str.equalsIgnoreCase("parameters")) {
				str = context.getString(R.string.screen_parameters );
				str3 = "ParamsFragment";
			} else if (str.equalsIgnoreCase("map")) {
				str = context.getString(R.string.screen_map);
				str3 = "MapFragment";
			} else if (str.equalsIgnoreCase("monitor")) {
				str =  context.getString(R.string.screen_monitor);
				str3 = "MonitoringFragment";
			} else {
				str = "";
				str3 = "";
			}

			String str1;
			try {
				// getString also converts numbers, so available 1 yields "1". A missing key yields
				// "" and the entry is skipped.
				str1 = jsonObj.getString("available");
			} catch (JSONException e) {
				Logger.e(Tag, "available", e, true);
				str1 = "";
			}
			Logger.v(Tag, "Import screens. Available " + str + " value = " + str1, false);

			String str2;
			try {
				str2 = jsonObj.getString("first");
			} catch (JSONException e) {
				Logger.e(Tag, "first", e, true);
				str2 = "";
			}

			// Entries with an unknown name or a missing available or first value are skipped
			// without touching the table.
			if ((str.equals("")) ||
					(str1.equals("")) ||
					(str2.equals("")) ||
					(str3.equals("")))
				continue;

			// For example, odometr available 0 with map available 1 still sets stat_enabled true.
			if (str3.equalsIgnoreCase("FragmentOdometr") ||
					str3.equalsIgnoreCase("MapFragment")) {
				if (str1.equals("1")) {
					statEnabled = true;
				}
			}
			if (!valid) {
				// The class name comes from the fixed set above and is concatenated directly,
				// while the imported values are escaped.
				SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = " + DatabaseUtils.sqlEscapeString(str1)
						+ ",screen_first = " + DatabaseUtils.sqlEscapeString(str2) + " WHERE screen_class = '" + str3 + "'");

			}else {
				SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ("
						+ DatabaseUtils.sqlEscapeString(str) + "," + DatabaseUtils.sqlEscapeString(str1) + "," + DatabaseUtils.sqlEscapeString(str2)
						+ ",'" + str3
						+ "')"
						);
			}

		}
		// Written through a fresh editor. On the fallback path this overwrites the value the
		// nested default import stored, so the final flag reflects the imported list.
		if (statEnabled) {
			this.settings.edit().putBoolean("stat_enabled", true).commit();
		}else {
			this.settings.edit().putBoolean("stat_enabled", false).commit();
		}
	}

	/**
	 * Same pattern as the authorization password, but with a different fixed key and the
	 * pref_passwd target. A missing "coded" flag leaves the password unstored.
	 */
	private void load_settings_password(JSONObject obj) {
		try {
			String str = obj.getString("password");
			if (obj.getBoolean("coded")) {
				str = CustomTools.Decode(str, "hgjflsmcngisofmvhekd");
				this.editor.putString("pref_passwd", str);
				this.editor.commit();
			} else {
				this.editor.putString("pref_passwd", str);
				this.editor.commit();
			}
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Imports the SMS control switch and three master numbers, each independently.
	 */
	private void load_sms_control(JSONObject obj) {
		try {
			boolean bool = obj.getBoolean("state");
			this.editor.putBoolean("pref_enable_sms", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("number1");
			this.editor.putString("master_num1", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("number2");
			this.editor.putString("master_num2", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("number3");
			this.editor.putString("master_num3", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Stores three SOS numbers, then the fields of the nested sos_sms object. If that object is
	 * missing, each nested read throws NullPointerException, which is caught separately.
	 */
	private void load_sos_mode(JSONObject obj) {
		try {
			String str = obj.getString("number1");
			this.editor.putString("sos_number1", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("number2");
			this.editor.putString("sos_number2", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = obj.getString("number3");
			this.editor.putString("sos_number3", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		JSONObject smsObject;
		try {
			smsObject = obj.getJSONObject("sos_sms");
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
			smsObject = null;
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
			smsObject = null;
		}
		try {
			boolean bool = smsObject.getBoolean("save_outcome");
			this.editor.putBoolean("pref_smsedit_saveoutbox", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = smsObject.getBoolean("coordinate");
			this.editor.putBoolean("pref_smsedit_coordinates", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = smsObject.getBoolean("map_link");
			this.editor.putBoolean("pref_smsedit_maplink", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			// The map index is capped at 2: "5" stores "2" and "1" is kept; lower values are not
			// raised. Non-numeric text is logged and the stored value is unchanged.
			int map = Integer.valueOf(smsObject.getString("map"));
			if (map > 2)
				map = 2;
			this.editor.putString("pref_smsedit_mapslist", String.valueOf(map));
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = smsObject.getBoolean("custom_text_state");
			this.editor.putBoolean("pref_smsedit_text", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = smsObject.getString("custom_text_text");
			this.editor.putString("pref_editsmstext", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			String str = smsObject.getString("custom_text_possition");
			this.editor.putString("pref_smsedit_textplace", str);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Imports two update flags, check_updates and indicator, each independently.
	 */
	private void load_update_po(JSONObject obj) {
		try {
			boolean bool = obj.getBoolean("check_updates");
			this.editor.putBoolean("pref_auto_check_updates", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
		try {
			boolean bool = obj.getBoolean("indicator");
			this.editor.putBoolean("pref_update_notification", bool);
			this.editor.commit();
		} catch (JSONException e) {
			Logger.e(Tag, "", e, true);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, true);
		}
	}

	/**
	 * Empties the schedule data by dropping times and then shedulers and recreating both with
	 * their schema, so the row ids start again. Called before a new schedule list is written and
	 * after a failed import.
	 */
	private void recreate_schedule() {
		SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS times");
		SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS shedulers");
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS times( _id integer primary key autoincrement, tm_sc_id integer not null, tm_time text not null, tm_action integer not null, tm_state tinyint not null, tm_empty tinyint not null);");
		SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS shedulers( _id integer primary key autoincrement, sc_name text not null, sc_days text not null, sc_state tinyint not null, sc_empty tinyint not null);");
	}
}
