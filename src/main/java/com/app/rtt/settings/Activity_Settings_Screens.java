/*
 * Lists the rows of screens_table with per-row check boxes. Adapter_Screens binds the columns
 * screen_name, screen_available and screen_first to a text view and two check boxes. The database
 * comes from SQL_DataBaseManager in onCreate and is handed back in onDestroy, together with the
 * cursor held for the activity's lifetime. The list sits below an app bar inflated over the
 * content root and is padded by the action bar height. Every onStop sets the reload_viewpager
 * preference flag to true.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Settings_Screens extends AppCompatActivity {
	private Cursor cursor;
	private SQLiteDatabase db;
	private Adapter_Screens adapter;
	private ListView lv;

	private static final String Tag = "RTT_Settings_Screens";
	/**
	 * Column names paired by index with displayViews: entry i of this array fills view i of that
	 * one.
	 */
	private final String[] displayFields = new String[]{
			"screen_name",
			"screen_available",
			"screen_first",
	};
	private final int[] displayViews = new int[]{
			R.id.textview_screen_name,
			R.id.checkbox_screen_available,
			R.id.checkbox_screen_first,
	};
	private Toolbar toolbar;

	@Override
	protected void onResume() {
		super.onResume();
		toolbar.setTitle(getString(R.string.pref_screens_title));
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(base));
		SplitCompat.installActivity(this);
	}

	/**
	 * Reapplies the stored locale when the configuration changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Commons.initLocale(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Commons.initLocale(this);
		setContentView(android.R.layout.list_content);
		lv = findViewById(android.R.id.list);
		final ViewGroup root = findViewById(android.R.id.content);
		// Added to the content root alongside the list, so the toolbar draws on top and the
		// padding below keeps the rows visible.
		getLayoutInflater().inflate(com.lorvito.updater.R.layout.app_bar, root);

		toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(v -> {
			finish();
		});

		int hpad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, getResources().getDisplayMetrics());
		int vpad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				2, getResources().getDisplayMetrics());
		final int defaultTbDim = (int) getResources().getDimension(R.dimen.app_toolbar_dimen);
		int tbDim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				defaultTbDim, getResources().getDisplayMetrics());
		int tb_height = tbDim;
		TypedValue tv = new TypedValue();
		// When the theme defines actionBarSize, its pixel size becomes the top padding, for
		// example 48dp at density 3.0 gives 144 px. Otherwise the toolbar dimension fallback is
		// used.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
			tb_height = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		lv.setPadding(hpad, tb_height, hpad, vpad);

		// The database must be open before SetAdapter queries it. The matching closeDatabase call
		// is in onDestroy.
		db = SQL_DataBaseManager.getInstance().openDatabase();
		SetAdapter();
	}

	/**
	 * Binds the screens table to the list
	 */
	private void SetAdapter() {
		try {
			// The cursor stays open while the adapter shows it. If the query fails, the error is
			// logged and both cursor and adapter stay null, leaving the list empty.
			cursor = db.rawQuery("SELECT * FROM screens_table", null);
			adapter = new Adapter_Screens(Activity_Settings_Screens.this,
					R.layout.screens_list_row, cursor, displayFields, displayViews, 0);
			lv.setAdapter(adapter);
		} catch (SQLiteException e) {
			Logger.e(Tag, "", e, false);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		final SharedPreferences prefs =
				PreferenceManager.getDefaultSharedPreferences(this);
		// commit writes synchronously, so the flag is stored before onStop returns.
		prefs.edit().putBoolean("reload_viewpager", true).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// The cursor is null if the query in SetAdapter failed; the resulting
			// NullPointerException is caught and logged.
			cursor.close();
		} catch (SQLiteException e) {
			Logger.e(Tag, "", e,false);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e,false);
		}
		try {
			// Hands back the database opened in onCreate.
			SQL_DataBaseManager.getInstance().closeDatabase();
		} catch (SQLiteException e) {
			Logger.e(Tag, "", e,false);
		} catch (NullPointerException e) {
			Logger.e(Tag, "", e,false);
		}
	}
}
