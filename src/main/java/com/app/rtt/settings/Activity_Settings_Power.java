/*
 * Shows the power-mode preferences: the actions for charger connected and charger disconnected. It
 * is a framework PreferenceActivity that borrows AppCompat toolbar support through a lazily
 * created AppCompatDelegate. onCreate loads the XML preferences and inflates the app bar over the
 * content root. It then pads the list by the action bar height, seeds either key to "0" when it is
 * empty, and shows each value's label from a string array as the summary. Each change updates that
 * summary. After 300 ms it either restarts the Wi-Fi service or, on a companion device, sends both
 * current values to the wearable as JSON.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.logger.Logger;

import java.util.HashMap;

public class Activity_Settings_Power extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private SharedPreferences settings;
	private static final String Tag = "RTT_Settings_Power";
	/**
	 * Created on first use by getDelegate with a null callback. It supplies setSupportActionBar,
	 * which PreferenceActivity itself lacks.
	 */
	private AppCompatDelegate mDelegate;

	private void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));
		SplitCompat.installActivity(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		addPreferencesFromResource(R.xml.power_mode);
		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		final ViewGroup root = findViewById(android.R.id.content);
		// Inflated into android.R.id.content next to the preference list, so the toolbar overlays
		// the list instead of replacing it.
		getLayoutInflater().inflate(com.lorvito.updater.R.layout.app_bar, root);

		final Toolbar toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(getString(R.string.power_titile));
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(v -> finish());

		int hpad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, getResources().getDisplayMetrics());
		int vpad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, getResources().getDisplayMetrics());
		// Used only when the theme does not resolve actionBarSize; otherwise tb_height is replaced
		// below.
		final int defaultTbDim = (int) getResources().getDimension(R.dimen.app_toolbar_dimen);
		int tbDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				defaultTbDim, getResources().getDisplayMetrics());
		int tb_height = tbDim;
		TypedValue tv = new TypedValue();
		// complexToDimensionPixelSize turns the theme value into pixels. A 56dp bar at density 2.0
		// gives 112 px of top padding, which keeps the first preference out from under the
		// toolbar.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			tb_height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		getListView().setPadding(hpad, tb_height, hpad, vpad);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor preferencesEditor = prefs.edit();
		final Preference pref_connected = findPreference("power_connected");
		final Preference pref_disconnected = findPreference("power_disconnected");

		// A missing or empty value is written as "0" and committed at once. The ListPreference is
		// set to match, so the summary step below always has a number to parse.
		if (prefs.getString("power_connected", "") == null || prefs.getString("power_connected", "").equals("")) {
			preferencesEditor.putString("power_connected",
					"0");
			preferencesEditor.commit();
			((ListPreference) pref_connected).setValue("0");
		}
		if (prefs.getString("power_disconnected", "") == null || prefs.getString("power_disconnected", "").equals("")) {
			preferencesEditor.putString("power_disconnected",
					"0");
			preferencesEditor.commit();
			((ListPreference) pref_disconnected).setValue("0");
		}

		try {
			// The stored string is parsed to an int and mapped through translateConnected. A null
			// preference, a non-numeric value or a short string array is logged, and the summary
			// is left unchanged.
			pref_connected.setSummary(translateConnected(Integer.valueOf(((ListPreference) pref_connected).getValue())));

		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e,false);
		} catch (ArrayIndexOutOfBoundsException e) {
			Logger.e(Tag, "", e, false);
		}

		try {
			pref_connected.setOnPreferenceChangeListener(this);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e, false);
		}

		try {
			pref_disconnected.setSummary(translateDisconnected(Integer.valueOf(((ListPreference) pref_disconnected).getValue())));

		} catch (NullPointerException e) {
			Logger.e(Tag, "", e,false);

		} catch (NumberFormatException e) {
			Logger.e(Tag, "", e,false);

		} catch (ArrayIndexOutOfBoundsException e) {
			Logger.e(Tag, "", e,false);
		}

		try {
			pref_disconnected.setOnPreferenceChangeListener(this);

		} catch (NullPointerException e) {
			Logger.e(Tag, "", e,false);

		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("power_connected")) {
			try {
				// newValue is the proposed string, such as "2". It is parsed here because the
				// preference still holds the old value while this callback runs.
				preference.setSummary(translateConnected(Integer.valueOf(newValue.toString())));
			} catch (NumberFormatException e) {
				Logger.e(Tag, "", e,false);
			}
		}

		if (preference.getKey().equals("power_disconnected")) {
			try {
				preference.setSummary(translateDisconnected(Integer.valueOf(newValue.toString())));
			} catch (NumberFormatException e) {
				Logger.e(Tag, "", e,false);
			}
		}
		// The preference framework stores the new value only after this method returns true. By
		// the time this task runs 300 ms later, settings normally reads the new values rather than
		// the old ones.
		Handler mHandler = new Handler();
		mHandler.postDelayed(() -> {
			// On a non-companion device the Wi-Fi service is started so it picks up the new
			// settings. Otherwise both keys, defaulting to "0", go into a map that is sent as a
			// "charge_service_start" message with a JSON body.
			if (!Commons.isCompanion(Activity_Settings_Power.this))
				Commons.startWifiService(getApplicationContext());
			else {
				HashMap<String, String> mData = new HashMap<>();
				mData.put("power_connected", settings.getString("power_connected", "0"));
				mData.put("power_disconnected", settings.getString("power_disconnected", "0"));
				WearViewModel.WearMesssage wearMesssage = new WearViewModel.WearMesssage("charge_service_start", new Gson().toJson(mData));
				Commons.sendWearMesasage(Activity_Settings_Power.this, wearMesssage, Tag);
			}
		}, 300);
		// Returning true accepts every change, so the new value is always persisted.
		return true;
	}

	/**
	 * Maps 0, 1 and 2 to the matching entry of power_connected_actions and any other value to an
	 * empty string. If the array has fewer entries than the index, ArrayIndexOutOfBoundsException
	 * is thrown, which onCreate catches.
	 */
	private String translateConnected(int connectedAction) {
		String connectedActionName = "";
		String[] connectedActions = getResources().getStringArray(R.array.power_connected_actions);

		if (connectedAction == 0)
			connectedActionName = connectedActions[0];
		else if (connectedAction == 1)
			connectedActionName = connectedActions[1];
		else if (connectedAction == 2)
			connectedActionName = connectedActions[2];
		return connectedActionName;
	}

	/**
	 * Maps 0 to 2 to entries of power_disconnected_actions, and other values to "".
	 */
	private String translateDisconnected(int disconnectedAction) {
		String disconnectedActionName = "";
		String[] disconnectedActions = getResources().getStringArray(R.array.power_disconnected_actions);
		if (disconnectedAction == 0)
			disconnectedActionName = disconnectedActions[0];
		else if (disconnectedAction == 1)
			disconnectedActionName = disconnectedActions[1];
		else if (disconnectedAction == 2)
			disconnectedActionName = disconnectedActions[2];
		return disconnectedActionName;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume with the preference list and the byte code 2.
		Commons.showBlockNotification(this, getListView(), (byte) 2);
	}
}
