/*
 * Groups five configuration sections (schedule, charge, Wi-Fi, accelerometer, events), all built
 * from one Context and SharedPreferences, and turns them into per-section JSON for RttConfig.
 * getSubClassParams runs in one of two modes. Template mode pairs each section's menu params with
 * its field descriptions; value mode collects current field values filtered by RttConfig's export
 * items. Each section lands in the result under its serialized name, and a section whose field map
 * comes back empty is left out.
 */
package com.app.rtt.settings.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.realtimetracker.App_Application;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtendedModes {

	/**
	 * Each serializedName here matches the key this section gets in the getSubClassParams result.
	 */
	@Config(description = "Расписание запусков", fieldType = "menu", serializedName = "schedule")
	@ResName("pref_item_schedule")
	private Schedule schedule;

	@Config(description = "Действия на включение/выключение зарядки", fieldType = "menu", serializedName = "charge")
	@ResName("pref_item_power_mode")
	private Charge charge;

	/**
	 * Gson writes and reads this field as "wifi_settings", matching the Config serializedName and
	 * the result key, instead of the field name.
	 */
	@Config(description = "Действия на смену сети Wi-Fi", fieldType = "menu", serializedName = "wifi_settings")
	@ResName("pref_wifi_mode")
	@SerializedName("wifi_settings")
	private WiFi wiFi;

	@Config(description = "Действия на события акселерометра", fieldType = "menu", serializedName = "accelerometer")
	@ResName("pref_accelerometer_text")
	private Accelerometer accelerometer;

	@Config(description = "Отправка событий", fieldType = "menu", serializedName = "events")
	@ResName("pref_events_text")
	private SendEvents sendEvents;

	/**
	 * Every section is created here and no setter replaces it, so the getters never return null.
	 */
	public ExtendedModes(Context context, SharedPreferences sharedPreferences) {
		schedule = new Schedule(context, sharedPreferences);
		charge = new Charge(context, sharedPreferences);
		wiFi = new WiFi(context, sharedPreferences);
		accelerometer = new Accelerometer(context, sharedPreferences);
		sendEvents = new SendEvents(context, sharedPreferences);
	}

	/**
	 * rttConfig is only dereferenced in value mode, where its export items decide which fields are
	 * collected.
	 */
	public HashMap<String, ?> getSubClassParams(Context context, boolean template) throws JSONException {
		RttConfig       rttConfig = App_Application.getInstance().getRttConfig();
		HashMap<String, JSONObject> totalParams = new HashMap<>();

		JSONObject      scheduleParams = new JSONObject();
		HashMap<String, ?> scheduleFields;
		if (template) {
			// getMenuParams receives the Java field name ("wiFi", "sendEvents" below), while
			// getFieldsValues and the result key use the serialized names ("wifi_settings",
			// "events"); keep both in step when renaming a section.
			scheduleParams.put("params", RttConfig.getMenuParams(context, this, "schedule"));
			scheduleFields = RttConfig.getFieldsDesc(context, schedule);

			for (Map.Entry<String, ?> entry : scheduleFields.entrySet()) {
				scheduleParams.put(entry.getKey(), entry.getValue());
			}
		} else {
			scheduleFields =
					RttConfig.getFieldsValues(schedule, rttConfig.getExportItems(), "schedule");

			for (Map.Entry<String, ?> entry : scheduleFields.entrySet()) {
				scheduleParams.put(entry.getKey(), entry.getValue());
			}
		}

		// In template mode the "params" entry is already in scheduleParams, yet the whole section
		// is still dropped when no fields are returned.
		if (scheduleFields.size() != 0) {
			totalParams.put("schedule", scheduleParams);
		}

		JSONObject      chargeParams = new JSONObject();
		HashMap<String, ?> chargeFields;
		if (template) {
			chargeParams.put("params", RttConfig.getMenuParams(context, this, "charge"));
			chargeFields = RttConfig.getFieldsDesc(context, charge);

			for (Map.Entry<String, ?> entry : chargeFields.entrySet()) {
				chargeParams.put(entry.getKey(), entry.getValue());
			}
		} else {
			chargeFields =
					RttConfig.getFieldsValues(charge, rttConfig.getExportItems(), "charge");

			for (Map.Entry<String, ?> entry : chargeFields.entrySet()) {
				chargeParams.put(entry.getKey(), entry.getValue());
			}
		}

		if (chargeFields.size() != 0) {
			totalParams.put("charge", chargeParams);
		}

		JSONObject      wiFiParams = new JSONObject();
		HashMap<String, ?> wiFiFields;
		if (template) {
			// Uses the field name "wiFi" here but "wifi_settings" for values and for the result
			// key.
			wiFiParams.put("params", RttConfig.getMenuParams(context, this, "wiFi"));
			wiFiFields = RttConfig.getFieldsDesc(context, wiFi);

			for (Map.Entry<String, ?> entry : wiFiFields.entrySet()) {
				wiFiParams.put(entry.getKey(), entry.getValue());
			}
		} else {
			wiFiFields =
					RttConfig.getFieldsValues(wiFi, rttConfig.getExportItems(), "wifi_settings");

			for (Map.Entry<String, ?> entry : wiFiFields.entrySet()) {
				wiFiParams.put(entry.getKey(), entry.getValue());
			}
		}

		if (wiFiFields.size() != 0) {
			totalParams.put("wifi_settings", wiFiParams);
		}

		JSONObject      acceleroParams = new JSONObject();
		HashMap<String, ?> acceleroFields;
		if (template) {
			acceleroParams.put("params", RttConfig.getMenuParams(context, this, "accelerometer"));
			acceleroFields = RttConfig.getFieldsDesc(context, accelerometer);

			for (Map.Entry<String, ?> entry : acceleroFields.entrySet()) {
				acceleroParams.put(entry.getKey(), entry.getValue());
			}
		} else {
			acceleroFields =
					RttConfig.getFieldsValues(accelerometer, rttConfig.getExportItems(),
							"accelerometer");

			for (Map.Entry<String, ?> entry : acceleroFields.entrySet()) {
				acceleroParams.put(entry.getKey(), entry.getValue());
			}
		}

		if (acceleroFields.size() != 0) {
			totalParams.put("accelerometer", acceleroParams);
		}

		JSONObject      sendEventsParams = new JSONObject();
		HashMap<String, ?> sendEventsFields;
		if (template) {
			sendEventsParams.put("params", RttConfig.getMenuParams(context, this, "sendEvents"));
			sendEventsFields = RttConfig.getFieldsDesc(context, sendEvents);

			for (Map.Entry<String, ?> entry : sendEventsFields.entrySet()) {
				sendEventsParams.put(entry.getKey(), entry.getValue());
			}
		} else {
			sendEventsFields =
					RttConfig.getFieldsValues(sendEvents, rttConfig.getExportItems(), "events");

			for (Map.Entry<String, ?> entry : sendEventsFields.entrySet()) {
				sendEventsParams.put(entry.getKey(), entry.getValue());
			}
		}

		if (sendEventsFields.size() != 0) {
			totalParams.put("events", sendEventsParams);
		}

		// Returned as a HashMap, so the section order above is not kept.
		return totalParams;
	}

	public Accelerometer getAccelerometer() {
		return accelerometer;
	}

	public Charge getCharge() {
		return charge;
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public SendEvents getSendEvents() {
		return sendEvents;
	}

	public WiFi getWiFi() {
		return wiFi;
	}
}
