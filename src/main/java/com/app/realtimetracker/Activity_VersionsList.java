/*
 * Lists version numbers from Constants.versions, or Constants.companion_versions in companion
 * mode, and opens a dialog with that version's change notes when a row is tapped. ListActivity has
 * no AppCompat action bar, so the activity inflates an app_bar layout over its content. It routes
 * setSupportActionBar through a lazily created AppCompatDelegate and pads the list so rows start
 * below the toolbar.
 */
package com.app.realtimetracker;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.ChangesDlg;
import com.lib.customtools.CustomTools;

import java.util.ArrayList;

public class Activity_VersionsList extends ListActivity {
	private static final String Tag = "RTT_Vesions_List";

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Commons.initLocale(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	/** Activity method is called to create the Activity view
	 @param aSavedState - Previous state of the Activity*/
	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);

		setContentView(R.layout.link_form);

		Commons.initLocale(this);

		findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());

		final ArrayList<String> det_cursor = new ArrayList<>();

		if (!Commons.isCompanion(this))
			for (String vers: Constants.versions) {
				det_cursor.add(vers);
			}
		else
			for (String vers: Constants.companion_versions) {
				det_cursor.add(vers);
			}

		// The app bar is added to the root content view on top of the list, which is why the list
		// needs top padding.
		getLayoutInflater().inflate(R.layout.app_bar, (ViewGroup) findViewById(android.R.id.content));
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setTitle(getString(R.string.pref_item_changes_list));
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(v -> finish());

		// 2 dp converted to pixels for the side and bottom list padding.
		int vip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int dip = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		int toolbarHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (int)getResources().getDimension(R.dimen.app_toolbar_dimen), getResources().getDisplayMetrics());
		final TypedValue tv = new TypedValue();

		// When the theme defines actionBarSize, its pixel size replaces the dimen-based value, so
		// the top padding matches the toolbar and the first row is not covered.
		if(getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			toolbarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

		getListView().setPadding(vip, toolbarHeight, vip, dip);

		// Uses the same array chosen by isCompanion as the click handler, so the row text and the
		// notes key agree.
		ArrayAdapter<String> vers_list_adapter = new ArrayAdapter<String>(this, R.layout.simple_list_text_row, !Commons.isCompanion(this)?Constants.versions:Constants.companion_versions);

		final ListView  lv = getListView();
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setAdapter(vers_list_adapter);
		lv.setOnItemClickListener((parent, view, position, id) -> {
			String ver_num = (String) parent.getItemAtPosition(position);
			// Trace: "1.2.3" becomes "1_2_3", read as ver_1_2_3, or com_ver_1_2_3 in companion
			// mode.
			String alt_ver_num = ver_num.replace(".", "_");
			String changes;
			if (!Commons.isCompanion(Activity_VersionsList.this))
				changes = CustomTools.get_string(Activity_VersionsList.this, "ver_" + alt_ver_num);
			else
				changes = CustomTools.get_string(Activity_VersionsList.this, "com_ver_" + alt_ver_num);

			ChangesDlg.create_changes_dlg(Activity_VersionsList.this, Activity_VersionsList.this, R.layout.changes_dlg, 0, ver_num, changes);
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/** Activity method is called on restore
	 @param aState - Current state of the Activity Data*/
	@Override
	protected void onRestoreInstanceState(Bundle aState) {
		super.onRestoreInstanceState(aState);
	}

	/** Called when the current Activity is being displayed to the user.*/
	@Override
	public void onResume() {
		super.onResume();
	}

	/** Called when activity is going into the background,
	 but has not (yet) been killed. The counterpart to onResume().*/
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Created on first use with a null callback and then reused, so every setSupportActionBar call
	 * goes to one delegate.
	 */
	private AppCompatDelegate mDelegate;

	private void setSupportActionBar(Toolbar toolbar) {
		getDelegate().setSupportActionBar(toolbar);
	}

	private AppCompatDelegate getDelegate() {
		if(mDelegate==null)
		{
			mDelegate= AppCompatDelegate.create(this,null);
		}
		return mDelegate;
	}
}
