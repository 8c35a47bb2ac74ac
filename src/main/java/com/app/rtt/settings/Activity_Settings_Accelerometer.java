/*
 * Hosts AccelFragment in the settings layout under a toolbar, applying the app locale both when
 * attaching the context and in onCreate. The fragment is added only when there is no saved state,
 * because after recreation the fragment manager restores it. Since that transaction is put on the
 * back stack, back and toolbar navigation first pop it. Pressing the back key also sets result
 * code 10011 with an empty intent.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Settings_Accelerometer extends AppCompatActivity {

	private static final String Tag = "RTT_Activity_Settings_Accelerometer";
	private Toolbar toolbar;

	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);
		Commons.initLocale(this);
		setContentView(R.layout.settings_activity);

		toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(view -> {
			// popBackStackImmediate returns false when nothing can be popped. Either that or an
			// empty stack afterwards finishes the activity, so one tap removes the fragment and
			// then closes.
			if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount() == 0) {
				finish();
			}
		});

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (aSavedState == null)
			startLoadActivity();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	public void startLoadActivity() {
		AccelFragment fragment = new AccelFragment();
		Bundle bundle = new Bundle();

		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().replace(R.id.settings, fragment).addToBackStack(null).commit();
	}

	@Override
	public void onBackPressed() {
		if(!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount() == 0) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		toolbar.setTitle(R.string.pref_accelerometer_text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.v(Tag,"onKeyDown",false);
		if (keyCode == KeyEvent.KEYCODE_BACK) setResult(10011,new Intent());
		Logger.v(Tag,"return super.onKeyDown(keyCode, event)",false);
		return super.onKeyDown(keyCode, event);
	}
}
