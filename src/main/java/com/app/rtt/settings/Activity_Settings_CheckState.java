/*
 * Shows the check-state preferences from XML in a platform PreferenceActivity, adding a toolbar
 * through an AppCompatDelegate and padding the list below it. A scheduler entry opens
 * Activity_Shedulers with a database name, the schedule action list, the package, the companion
 * flag and a query for its ids. Two numeric time fields get a summary, a change listener and a
 * TextWatcherP that keeps typed values within 0 to 30. The sound entry shows the ringtone title or
 * a silent label, and onPreferenceChange keeps these summaries current and rejects empty values.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.RingtonePreference;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.logger.Logger;

public class Activity_Settings_CheckState extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	private static final String Tag = "RTT_Activity_Settings_CheckState";
	private SharedPreferences settings;
	private AppCompatDelegate mDelegate;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);
		Commons.initLocale(this);
		addPreferencesFromResource(R.xml.checkstate);
		getLayoutInflater().inflate(com.lorvito.updater.R.layout.app_bar, (ViewGroup) findViewById(android.R.id.content));
		Toolbar toolBar = (Toolbar) findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolBar);
		toolBar.setTitle(getString(R.string.pref_item_checkstate));
		toolBar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolBar.setNavigationOnClickListener(view -> finish());

		// Both side and bottom paddings are 2 dp in pixels. The top padding starts from
		// app_toolbar_dimen scaled again as a dp count, and is replaced by the theme's
		// actionBarSize when that attribute resolves, so the list begins below the toolbar
		// inflated over the content.
		int h_padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int b_padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int style_height = (int) getResources().getDimension(R.dimen.app_toolbar_dimen);
		int actionBarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, style_height, getResources().getDisplayMetrics());
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		getListView().setPadding  (h_padding, actionBarHeight, h_padding,b_padding);

		settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Preference star_scheduler = findPreference("pref_checkstate_schedule");
		star_scheduler.setOnPreferenceClickListener(preference -> {
            Intent intent = new Intent(Activity_Settings_CheckState.this, Activity_Shedulers.class);
            intent.putExtra("dbname", "rtt_queue.db");
            intent.putExtra("actions", Commons.getScheduleActionsArray(Activity_Settings_CheckState.this, true).toString());
            intent.putExtra("package", getApplication().getPackageName());
            intent.putExtra("companion",Commons.isCompanion(getApplicationContext()));
            // Selects the distinct scheduler ids that have a time row with action '3006' and
            // sc_empty '1'; it is passed along as text under getidssquery.
            String getIdsQuery = "SELECT DISTINCT shedulers._id FROM shedulers,times WHERE times.tm_sc_id = shedulers._id and shedulers.sc_empty= '1' and times.tm_action='3006'";
            intent.putExtra("getidssquery", getIdsQuery);
            startActivity(intent);
            return true;
        });
		EditTextPreference wait_time = (EditTextPreference)findPreference("pref_checkstate_wait_time");
		try {
			wait_time.setSummary(wait_time.getText());
			wait_time.setOnPreferenceChangeListener(this);
			EditText wt_edt = wait_time.getEditText();
			TextWatcherP wt = new TextWatcherP(wt_edt, 0, 30);
			wt_edt.addTextChangedListener(wt);
		}
		catch (NullPointerException e) {
			Logger.e(Tag,"",e,true);
		}

		// The same local variable is reused for the before-time field, and each field gets its own
		// watcher bound to its own EditText.
		wait_time = (EditTextPreference)findPreference("pref_checkstate_before_time");
		try {
			wait_time.setSummary(wait_time.getText());
			wait_time.setOnPreferenceChangeListener(this);

			EditText wt_edt = wait_time.getEditText();
			TextWatcherP wt = new TextWatcherP(wt_edt, 0, 30);
			wt_edt.addTextChangedListener(wt);
		}
		catch (NullPointerException e) {
			Logger.e(Tag,"",e,true);
		}

		RingtonePreference sound = (RingtonePreference)findPreference("pref_checkstate_sound");
		try {
			sound.setOnPreferenceChangeListener(this);
			// An empty stored URI means silent; otherwise the summary is the title RingtoneManager
			// gives for the parsed URI.
			String SoundUri = settings.getString("pref_checkstate_sound", "");
			String summary = getString(R.string.checkstate_silent);
			if (!SoundUri.equals("")) {
				Ringtone rt = RingtoneManager.getRingtone(Activity_Settings_CheckState.this, Uri.parse(SoundUri));
				summary = rt.getTitle(Activity_Settings_CheckState.this);
			}
			sound.setSummary(summary);
		}
		catch (NullPointerException e) {
			Logger.e(Tag,"",e,true);
		}
	}

	/**
	 * Returning false rejects the change, so the stored value and summary stay as they were. Wait
	 * time rejects "" and "0", while before time rejects only "", so before time may be 0.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if(preference.getKey().equals("pref_checkstate_sound")) {
			if (!newValue.equals("")) {
				Ringtone rt = RingtoneManager.getRingtone(Activity_Settings_CheckState.this, Uri.parse((String) newValue));
				preference.setSummary(rt.getTitle(Activity_Settings_CheckState.this));
			}
			else {
				preference.setSummary(getString(R.string.checkstate_silent));
			}
		}

		if(preference.getKey().equals("pref_checkstate_wait_time")) {
			if (newValue.toString().equals("") || newValue.toString().equals("0"))
				return false;
			preference.setSummary((CharSequence) newValue);
		}

		if(preference.getKey().equals("pref_checkstate_before_time")) {
			if (newValue.toString().equals("") )
				return false;
			preference.setSummary((CharSequence) newValue);
		}
		return true;
	}

	/**
	 * PreferenceActivity does not derive from AppCompatActivity, so the toolbar goes through an
	 * AppCompatDelegate that is created on first use and then reused.
	 */
	private void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}
	private AppCompatDelegate getDelegate() {
		if (mDelegate == null) {
			mDelegate = AppCompatDelegate.create(this, null);
		}
		return mDelegate;
	}
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	public void onResume() {
		super.onResume();
	}
	public void onPause() {
		super.onPause();
	}

	/**
	 * On every edit, rewrites the text to stay within minValue to maxValue and at most two
	 * characters, then moves the cursor to the end. Each setText call fires this watcher again,
	 * which rechecks the new text.
	 */
	public static class TextWatcherP implements TextWatcher {
		public EditText editText;
		private final int minValue;
		private final int maxValue;

		public TextWatcherP(final EditText et, final int minValue, final int maxValue) {
			this.editText = et;
			this.minValue = minValue;
			this.maxValue = maxValue;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			// Text that does not parse, such as an empty field, leaves val at 0, so with a minimum
			// of 0 an empty field stays empty.
			int val = 0;
			try {
				val = Integer.parseInt(editText.getText().toString());
			} catch (NumberFormatException e) { }

			if(val < minValue)	editText.setText(String.valueOf(minValue));
			// Strips a leading zero from a one-digit value, e.g. "05" parses to 5 and becomes "5".
			if(val >= 0 && val <= 9 && editText.getText().length() > 1)
				editText.setText(String.valueOf(val));

			// A value above the maximum is replaced, e.g. "45" becomes "30".
			if(val > maxValue) editText.setText(String.valueOf(maxValue));
			// A third character is cut off. For example, "010" parses to 10 and becomes "01", and
			// the repeated pass then turns that into "1".
			if(editText.getText().length() == 3) {
				CharSequence tmp = editText.getText().subSequence(0, editText.getText().length() -1);
				editText.setText(tmp);
			}
			editText.setSelection(editText.getText().length());
		}
	}
}
