/*
 * Hosts the events preference screen inside the shared settings layout. The base context gets the
 * stored locale and the split is installed. On first creation only, an EventsSettingFragment is
 * placed in the settings container and pushed onto the back stack. The toolbar arrow and the
 * system back key use the same rule: pop the fragment stack first, and close the activity when
 * nothing was popped or the stack is then empty. The toolbar title is set again on every resume.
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

public class Activity_Settings_Events extends AppCompatActivity {
	private static final String Tag = "RTT_Activity_Settings_Events";
	private Toolbar toolbar;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));
		// Runs after the locale-adjusted base context is attached, because SplitCompat needs the
		// attached activity context to expose split resources.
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
			// With only the fragment added at creation, the pop succeeds and the count drops to 0.
			// So one tap both removes the fragment and finishes, and the user never sees an empty
			// container.
			if (!mgr.popBackStackImmediate() || mgr.getBackStackEntryCount() == 0) {
				finish();
			}
		});

		final ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// here would stack a duplicate.
		if (savedInstanceState == null)
			startLoadActivity();
	}

	/**
	 * Show the preference fragment
	 */
	public void startLoadActivity() {
		EventsSettingFragment pf = new EventsSettingFragment();
		pf.setArguments(new Bundle());
		FragmentManager mgr = getSupportFragmentManager();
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
		toolbar.setTitle(R.string.pref_item_events);
	}
}
