/*
 * Hosts the remote SMS settings screen: it shows an SmsSettingsFragment inside the shared settings
 * layout after the stored locale is applied and the split is installed. The fragment is committed
 * to the back stack only when there is no saved state. The toolbar arrow and the system back key
 * both pop the stack first and close the activity once nothing could be popped or no entries
 * remain. The toolbar title is set on each resume.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_Settings_SMS extends AppCompatActivity {
	private SharedPreferences preferences;
	private static final String Tag = "RTT_Activity_Settings_SMS";
	private Toolbar toolbar;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));
		SplitCompat.installActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		setContentView(R.layout.settings_activity);

		toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		// Uses the same pop-then-finish rule as onBackPressed, so the arrow and the system key
		// behave the same way.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager mgr = getSupportFragmentManager();
				// One pop from a single entry leaves the count at 0, so the activity finishes on
				// that same tap.
				if (!mgr.popBackStackImmediate() || mgr.getBackStackEntryCount() == 0) {
					finish();
				}
			}
		});

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		final ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
		// On recreation the fragment manager restores the fragment, so the add is skipped to avoid
		// a second copy.
		if (savedInstanceState == null)
			startLoadActivity();
	}

	/**
	 * Show the preference fragment
	 */
	public void startLoadActivity() {
		SmsSettingsFragment pf = new SmsSettingsFragment();
		pf.setArguments(new Bundle());
		FragmentManager mgr = getSupportFragmentManager();
		// The back-stack entry is what lets the first back press remove the fragment before the
		// activity itself closes.
		mgr.beginTransaction()
				.replace(R.id.settings, pf)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void onBackPressed() {
		FragmentManager mgr = getSupportFragmentManager();
		if (!mgr.popBackStackImmediate() || mgr.getBackStackEntryCount() == 0) {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		toolbar.setTitle(R.string.pref_item_remote_sms);
	}
}
