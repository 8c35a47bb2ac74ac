/*
 * Hosts the site events preference screen: it shows a SiteEventsFragment in the shared settings
 * layout with the locale applied and the split installed. The fragment is added on first creation
 * only and is pushed onto the back stack. The toolbar arrow and the system back key both pop the
 * fragment stack first and close the activity once nothing could be popped or no entries remain.
 * The title is reset on each resume.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_Settings_SiteEvents extends AppCompatActivity {
	private static final String Tag = "RTT_Activity_Settings_DevEvents";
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
		toolbar.setNavigationOnClickListener(v -> {
			FragmentManager mgr = getSupportFragmentManager();
			// One entry, the initial fragment, pops to a count of 0, so the same tap also
			// finishes.
			if (!mgr.popBackStackImmediate() || mgr.getBackStackEntryCount() == 0) {
				finish();
			}
		});


		final ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
		// Skipped on recreation, because the fragment manager restores the existing fragment.
		if (savedInstanceState == null)
			startLoadActivity();
	}

	/**
	 * Show the preference fragment
	 */
	public void startLoadActivity() {
		SiteEventsFragment pf = new SiteEventsFragment();
		pf.setArguments(new Bundle());
		FragmentManager mgr = getSupportFragmentManager();
		// The back-stack entry lets the first back press remove the fragment instead of leaving
		// immediately.
		mgr.beginTransaction()
				.replace(R.id.settings, pf)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public void onBackPressed() {
		FragmentManager mgr = getSupportFragmentManager();
		// The system back key follows the same rule as the toolbar arrow.
		if (!mgr.popBackStackImmediate() || mgr.getBackStackEntryCount() == 0) {
			super.onBackPressed();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		toolbar.setTitle(R.string.pref_events_text);
	}
}
