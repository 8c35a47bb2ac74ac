/*
 * Hosts the file settings screen: it shows a FileSettingsFragment in the shared settings layout
 * with the locale applied and the split installed. The fragment is added to the back stack only on
 * first creation. Back navigation from the toolbar arrow or the system key pops fragments first
 * and finishes once the stack is empty or nothing could be popped. The title is refreshed on each
 * resume.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_Settings_File extends AppCompatActivity {
	private static final String Tag = "RTT_Activity_Settings_File";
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
			// One entry on the stack, the fragment from startLoadActivity, pops to a count of 0
			// and finishes in the same tap.
			if (!mgr.popBackStackImmediate() || mgr.getBackStackEntryCount() == 0) {
				finish();
			}
		});

		final ActionBar ab = getSupportActionBar();
		if (ab != null)
			ab.setDisplayHomeAsUpEnabled(true);
		// Skipped on recreation, because the restored fragment is already attached to
		// R.id.settings.
		if (savedInstanceState == null)
			startLoadActivity();
	}

	/**
	 * Show the preference fragment
	 */
	public void startLoadActivity() {
		FileSettingsFragment pf = new FileSettingsFragment();
		pf.setArguments(new Bundle());
		FragmentManager mgr = getSupportFragmentManager();
		// replace clears whatever R.id.settings held. addToBackStack(null) makes the first back
		// press pop this transaction rather than leave the activity straight away.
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
		toolbar.setTitle(R.string.pref_item_file);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
