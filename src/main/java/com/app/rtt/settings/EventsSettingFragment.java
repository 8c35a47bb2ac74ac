/*
 * A settings screen built from R.xml.events whose preferences mostly open other activities: the
 * scheduler, power, Wi-Fi, accelerometer and site-events settings. The scheduler is started
 * through an ActivityResultLauncher. When it returns on a companion device, the schedules are
 * reloaded and sent as a wear message in JSON. The accelerometer screen uses the older
 * startActivityForResult, and onActivityResult then makes sure pref_acc_time_sense is at least 30.
 * Creating the preferences also opens a permission request when notifications are not allowed.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.settings.config.RttConfig;
import com.app.rtt.settings.config.Schedule;
import com.app.rtt.wear.WearViewModel;
import com.google.gson.Gson;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class EventsSettingFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener{
	private static final String Tag = "EventsSettingFragment";

	/**
	 * Registered in a field initializer because registerForActivityResult must be called before
	 * the fragment is created. The callback ignores the result code and sends only after
	 * loadSchedules finishes and only when the item list is non-null.
	 */
	private ActivityResultLauncher<Intent> schedulerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
		if (Commons.isCompanion(requireContext())) {
			RttConfig rttConfig = App_Application.getInstance().getRttConfig();
			rttConfig.getExtendedModes().getSchedule().loadSchedules(()->{
				ArrayList<Schedule.ScheduleItem> schedule = rttConfig.getExtendedModes().getSchedule().getItems();
				if (schedule != null) {
					WearViewModel.WearMesssage messsage = new WearViewModel.WearMesssage("schedules_send", new Gson().toJson(schedule));
					Commons.sendWearMesasage(requireContext(), messsage, Tag);
				}
			});
		}
	});

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Acts only when the returned result code equals 10011, the same number used as the
		// request code for the accelerometer screen.
		if(resultCode == 10011) {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(requireActivity());
			SharedPreferences.Editor ed = pref.edit();
			// A missing value defaults to "30", so nothing is written. Values of 30 or more are
			// kept, and an unparsable value is logged and left as it is. For example, "15" is
			// replaced by "30".
			String val = pref.getString("pref_acc_time_sense", "30");
			try {
				int int_val = Integer.parseInt(val);
				if(int_val>=30) return;
			} catch(NumberFormatException e){
				Logger.e(Tag, "", e, true);
				return;
			}

			ed.putString("pref_acc_time_sense", "30");
			ed.commit();
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		Commons.initLocale(requireActivity());
		setPreferencesFromResource(R.xml.events, rootKey);
		Preference pref_schedule = findPreference("pref_lgt_schedule");
		if(pref_schedule != null){
			pref_schedule.setOnPreferenceClickListener(preference -> {

				Intent intent = new Intent(getContext(), Activity_Shedulers.class);
				// The scheduler activity receives the database name, the schedule actions as a
				// string, this package name and the companion flag.
				intent.putExtra("dbname", "rtt_queue.db");
				intent.putExtra("actions",  Commons.getScheduleActionsArray(requireActivity()).toString());
				intent.putExtra("package", requireActivity().getPackageName());
				intent.putExtra("companion", Commons.isCompanion(requireContext()));
				schedulerLauncher.launch(intent);
				return true;
			});
		}
		Preference pref_pwoer_mode = findPreference("pref_power_mode");
		if(pref_pwoer_mode != null) {
			pref_pwoer_mode.setOnPreferenceClickListener(preference -> {
				Intent intent = new Intent(requireActivity(), Activity_Settings_Power.class);
				startActivity(intent);
				return true;
			});
		}
		Preference pref_wifi_mode = findPreference("pref_wifi_mode");
		if(pref_wifi_mode != null) {
			pref_wifi_mode.setOnPreferenceClickListener(preference -> {
				Intent intent = new Intent(requireActivity(), Activity_WiFi.class);
				startActivity(intent);
				return true;
			});
		}

		Preference pref_accelerometer = findPreference("pref_accelerometer");
		if(pref_accelerometer != null) {
			pref_accelerometer.setOnPreferenceClickListener(preference -> {
				Intent intent = new Intent(requireActivity(), Activity_Settings_Accelerometer.class);
				// Request code 10011 pairs with the check in onActivityResult.
				startActivityForResult(intent, 10011);
				return true;
			});
		}

		Preference pref_events = findPreference("pref_events");
		if(pref_events != null) {
			pref_events.setOnPreferenceClickListener(preference -> {
				Intent intent = new Intent(requireActivity(), Activity_Settings_SiteEvents.class);
				startActivity(intent);
				return true;
			});
		}

		// When POST_NOTIFICATIONS is not granted, the permission activity opens every time the
		// preferences are created.
		if (!CustomTools.check_permission(requireContext(), Manifest.permission.POST_NOTIFICATIONS))
			startActivity(PermissionActivity.getIntent(requireActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}));
	}
}
