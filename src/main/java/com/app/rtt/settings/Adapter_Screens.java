/*
 * Lists the screens from a cursor over screens_table, and each row has a name, an "available"
 * checkbox and a "first" checkbox. Every click writes straight back to screens_table through
 * SQL_DataBaseWrapper. Clicks re-read the current values with getStateCode and getFirstElementId
 * rather than trusting the cursor. The row marked first cannot be switched off, and only an
 * available row can become first. Rows with _id 1 and 3 share the statCheck and mapCheck fields,
 * which decide whether a toggle asks the user to confirm and what is stored as "stat_enabled".
 */
package com.app.rtt.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class Adapter_Screens extends SimpleCursorAdapter{

	private static final String Tag = "RTT_Adapter_Screens";
	private final Cursor c;
	private final Context context;
	/**
	 * Last known checked state of the rows with _id 1 and 3, taken when those rows are bound and
	 * updated on click. A toggle of one row reads the other row's flag.
	 */
	private boolean statCheck;
	private boolean mapCheck;


	public Adapter_Screens(Context context, int layout, Cursor c, String[] from, int[] to, int flags){
		super(context, layout, c, from, to, flags);
		this.c = c;
		this.context = context;
	}

	@Override
	public View getView(final int pos, View inView, ViewGroup parent) {
		Logger.i(Tag, "getView "+pos, false);
		if(inView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inView = inflater.inflate(R.layout.screens_list_row, null);
		} 

		// The cursor must be moved by hand because getView is overridden. The columns _id,
		// screen_name, screen_available and screen_first must exist, otherwise getColumnIndex
		// gives -1 and the read fails.
		c.moveToPosition(pos);
		final int id = c.getInt(c.getColumnIndex("_id"));
		final String screenName = c.getString(c.getColumnIndex("screen_name"));
		TextView caption = (TextView) inView.findViewById(R.id.textview_screen_name);
		caption.setText(screenName);
		final CheckBox screen_available = (CheckBox) inView.findViewById(R.id.checkbox_screen_available);
		final int available_val = c.getInt(c.getColumnIndex("screen_available"));
		// Any value other than 0 or 1 leaves a recycled checkbox in its previous state.
		if (available_val == 0) {
			screen_available.setChecked(false);
		} else if (available_val == 1){
			screen_available.setChecked(true);
		}
		if(id == 1) {
			statCheck = screen_available.isChecked();
		}
		if(id == 3) {
			mapCheck = screen_available.isChecked();
		}
		screen_available.setOnClickListener(view -> {
			// Re-read from the table because earlier clicks update rows without requerying this
			// cursor.
			int screen_available_value = getStateCode("screens_table", String.valueOf(id), "screen_available");
			int firstId = getFirstElementId();
			if(screen_available_value == 1){
				boolean cancel = false;
				// For the first screen the checkbox is forced back on and the value stays 1, so
				// the update below writes 1 again and shows a toast.
				if(id == firstId){
					cancel = true;
					screen_available.setChecked(true);
					CustomTools.ShowToast(context, context.getString(R.string.screen_isfirst_nooffactivation));
				}

				if(!cancel) screen_available_value = 0;
			} else if(screen_available_value == 0){
				screen_available_value = 1;
			}

			// Toggling screen 1 or 3 changes statistics collection, so the user is asked to confirm
			if((id == 1 || id == 3)&&id != firstId){

				// A prompt appears whenever the other of the pair is unchecked. For example,
				// toggling id 1 while mapCheck is false asks in both directions, but with mapCheck
				// true no dialog is shown.
				boolean ask = false;
				if(id == 1) {
					statCheck = screen_available.isChecked();
					if(statCheck && !mapCheck) ask = true;
					if(!statCheck && !mapCheck) ask = true;
				}


				if(id == 3) {
					mapCheck = screen_available.isChecked();
					if(mapCheck && !statCheck) ask = true;
					if(!mapCheck && !statCheck) ask = true;
				}
				if(ask) {
					AlertDialog.Builder alert_box = new AlertDialog.Builder(context);

					alert_box.setTitle(context.getString(com.lorvito.updater.R.string.warning_title));
					if (!screen_available.isChecked())
						alert_box.setMessage(context.getString(R.string.event_disable_message));
					else
						alert_box.setMessage(context.getString(R.string.event_enable_message));

					// Yes keeps the new checkbox state and stores it as stat_enabled with commit,
					// which writes synchronously.
					alert_box.setPositiveButton(context.getString(com.lorvito.updater.R.string.yes), (dialog, which) -> {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						pref.edit().putBoolean("stat_enabled", screen_available.isChecked()).commit();
						Logger.v(Tag, "Stat collection state is " + screen_available.isChecked(), false );
					});

					// A one-element array lets the lambda change the value. No reverts the
					// checkbox, stat_enabled, the table row and the cached flag. It has to rewrite
					// the row because show() does not block, so the update after this block has
					// already stored the new value by the time the button is pressed.
					int[] avvalue = {screen_available_value};
					alert_box.setNegativeButton(context.getString(R.string.no), (dialog, which) -> {
						if (!screen_available.isChecked()) {
							screen_available.setChecked(true);
							avvalue[0] = 1;
						} else {
							screen_available.setChecked(false);
							avvalue[0] = 0;
						}

						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
						pref.edit().putBoolean("stat_enabled", screen_available.isChecked()).commit();

						String Query = "UPDATE screens_table SET screen_available = '" + avvalue[0] + "' WHERE _id='" + id + "'";
						SQL_DataBaseWrapper.ExecuteQuery(Query);

						if (id == 1) {
							statCheck = screen_available.isChecked();
						}
						if (id == 3) {
							mapCheck = screen_available.isChecked();
						}

					});

					alert_box.show();
				}
			}

			// Runs on every click, including the first-screen case, and sets reload_viewpager with
			// apply, which writes asynchronously.
			String Query = "UPDATE screens_table SET screen_available = '"+ screen_available_value +"' WHERE _id='"+id+"'";
			SQL_DataBaseWrapper.ExecuteQuery(Query);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			pref.edit().putBoolean("reload_viewpager", true).apply();
		});
		CheckBox screen_first = (CheckBox) inView.findViewById(R.id.checkbox_screen_first);
		int firstscreen_val = c.getInt(c.getColumnIndex("screen_first"));
		Logger.i("getView", "pos = "+pos+", firstscreen_val = "+firstscreen_val, false);

		if(firstscreen_val == 0) {
			screen_first.setChecked(false);
		} else if (firstscreen_val == 1){
			screen_first.setChecked(true);
		}
		// A screen can become first only while available. Clicking the current first just
		// re-checks it. Otherwise this row is set to 1 and the old first row to 0, and the cursor
		// is requeried so every row redraws its first checkbox.
		screen_first.setOnClickListener(view -> {
				if(getStateCode("screens_table", String.valueOf(id), "screen_available") == 1){
					int screen_first_value = getStateCode("screens_table", String.valueOf(id), "screen_first");
					int firstId = getFirstElementId();

					if (screen_first_value == 1) {
						screen_first.setChecked(true);
						CustomTools.ShowToast(context, context.getString(R.string.screen_isfirst));
					} else {
						String Query = "UPDATE screens_table SET screen_first = '1' WHERE _id='"+id+"'";
						SQL_DataBaseWrapper.ExecuteQuery(Query);

						// When getFirstElementId returned -1 because no row is first, this update
						// matches no row.
						String Query1 = "UPDATE screens_table SET screen_first = '0' WHERE _id='"+firstId+"'";
						SQL_DataBaseWrapper.ExecuteQuery(Query1);

						screen_first.setChecked(true);
						c.requery();
						notifyDataSetChanged();
					}
				} else {
					screen_first.setChecked(false);
					CustomTools.ShowToast(context, context.getString(R.string.screen_notactive));
				}
		});
		return inView;
	}

	/**
	 * Returns the integer in state_field for the given _id, or -1 when the query throws or no row
	 * matches. Each call opens and then closes the database through SQL_DataBaseManager.
	 */
	public int getStateCode(String table, String _id, String state_field)
	{
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		Cursor result = null;
		try{
			result = db.rawQuery("SELECT "+state_field+" FROM " + table + " WHERE _id = '"+_id+"'", null);
		}catch(SQLiteException e){
			Logger.e("getStateCode", "", e, false);
		}
		int res = -1;
		if(result != null){
			if(result.moveToFirst())
				res = result.getInt(result.getColumnIndexOrThrow(state_field));
			result.close();
		}

		// Reached on success and failure alike, pairing with the openDatabase call above.
		SQL_DataBaseManager.getInstance().closeDatabase();
		return res;
	}

	/**
	 * Returns the _id of the first row whose screen_first is 1, or -1 when there is none or the
	 * query fails.
	 */
	public int getFirstElementId(){
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		Cursor result = null;
		try{
			result = db.rawQuery("SELECT "+"_id"+" FROM " + "screens_table" + " WHERE screen_first = '1'", null);
		}catch(SQLiteException e){
			Logger.e("getStateCode", "", e, false);
		}
		int res = -1;
		if(result != null){
			if(result.moveToFirst())
				res = result.getInt(result.getColumnIndexOrThrow("_id"));
			result.close();
		}

		SQL_DataBaseManager.getInstance().closeDatabase();
		return res;
	}
}
