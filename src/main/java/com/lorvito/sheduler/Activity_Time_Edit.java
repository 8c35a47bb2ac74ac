/*
 * Edits one row of the times table that belongs to a schedule: its time, its action code and its
 * state. onCreate reads the intent extras. In create mode it reuses the schedule's newest row
 * whose tm_empty is '0', or it inserts a new one; otherwise it loads the row given by _id. Clicks
 * open a time picker, an action list built from the JSON "actions" preference, or a status list,
 * and each choice writes straight to the row and sets tm_empty to '1'. If the row and the schedule
 * both have state 0, the alarm is re-armed, and a status change to anything else removes it. An
 * action that needs SEND_SMS is held in selectedItem until onRequestPermissionsResult runs.
 */
package com.lorvito.sheduler;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.pickers.TimePicker;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Time_Edit extends Activity
{	
	private static final String Tag = "Time_edit";
	/**
	 * _id is the times row being edited and _id_schedule is its owning shedulers row; both are
	 * kept as strings and concatenated into SQL text and queries.
	 */
	private String _id, _id_schedule;
	/**
	 * is_create defaults to true, so an intent with no extras takes the create path; is_oncreate
	 * is set in onCreate and cleared on the first onResume.
	 */
	private boolean is_oncreate = false, is_create = true;
	private TextView time_timeset_choise; 
	private AlertDialog actionDialog;
	/**
	 * Index of an action choice that is waiting on the SEND_SMS request; -1 means nothing is
	 * pending.
	 */
	private int selectedItem = -1;
	/**
	 * From the "companion" extra; when true, SetAlarmUpdate calls are skipped, but RemoveAlarm in
	 * the status handler still runs.
	 */
	private boolean isCompanion = false;
	private static final int CHOICE_REQUEST = 5000;

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with ContextUtils.setLocale before super, so resources
		// resolve in that locale; SplitCompat.installActivity makes split-installed resources
		// reachable from this activity.
		super.attachBaseContext(ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, and setFeatureInt only after it,
        // or the custom title is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.time_chooser);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.text_header);
		Logger.i(Tag, "onCreate", false);
		
	    TextView header = (TextView) findViewById(R.id.header_text);
	    header.setText(getString(R.string.time_header));
	    is_oncreate = true;
	    
		if (getIntent() != null)
            isCompanion = getIntent().getBooleanExtra("companion",false);

		Logger.v(Tag, "Companion state is " + isCompanion, false);

		// Fallbacks used when the edit query finds no row: an empty time, action 1 and state 1;
		// create mode overrides action to 0.
		String time = "";
		int action = 1;
		int state = 1;

		try
		{
		    // If the intent has no extras, getExtras gives null and the NullPointerException is
		    // swallowed, leaving is_create true and both ids null.
		    Bundle extras = getIntent().getExtras();
		    is_create     = extras.getBoolean("is_create");
		    _id_schedule   = extras.getString("_id_schedule");
		    _id            = extras.getString("_id");
		    
		}
		catch (NullPointerException e)
		{
		}
		    
		// The existing-row lookup takes the highest _id with tm_empty '0', so a blank row from an
		// earlier visit is reused rather than a second one inserted.
		if(is_create == true)
		{
			action = 0;
			SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
			Cursor cursor = db.rawQuery("SELECT _id FROM times WHERE tm_empty = '0' AND tm_sc_id = ? ORDER BY _id DESC", new String[]{String.valueOf(_id_schedule)});
			
			if(cursor.moveToFirst())
			{
				_id = String.valueOf(cursor.getInt(0));
			}
			else
			{
				// New rows start at 00:00 with action 0, state 1 and tm_empty '0';
				// last_insert_rowid() is then queried to learn the new _id.
				SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO times (tm_sc_id,tm_time,tm_action,tm_state,tm_empty) VALUES ('"+_id_schedule+"','00:00','0','1', '0')");
				Cursor cursor1 = db.rawQuery("SELECT last_insert_rowid();", null); 
				if(cursor1.moveToFirst())
					_id = String.valueOf(cursor1.getInt(0));
				
				cursor1.close();
			}
			
			cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
		else
		{
			SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
			// If no row matches, the fallback time, action and state from above are shown.
			Cursor cursor = db.rawQuery("SELECT * FROM times WHERE _id = '"+_id+"'",null);
		
			if(cursor.moveToFirst() == true)
			{
				time = cursor.getString(cursor.getColumnIndexOrThrow("tm_time"));
				action = cursor.getInt(cursor.getColumnIndexOrThrow("tm_action"));
				state = cursor.getInt(cursor.getColumnIndexOrThrow("tm_state"));
			}
			
			cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase();
		}
		
		LinearLayout time_timeset = (LinearLayout) findViewById(R.id.time_timeset);
		time_timeset.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				CreateTimePickerDlg();
			}
		});

		time_timeset_choise = (TextView) findViewById(R.id.time_timeset_choise);
		time_timeset_choise.setText(time);

		
		LinearLayout time_action = (LinearLayout) findViewById(R.id.time_action);
		time_action.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{	    		    	
				// Builds the list from the JSON array in the "actions" preference, where each
				// element has action_name and action_code. The stored tm_action is matched against
				// action_code to preselect a position; for example, tm_action 2 with codes [1,2]
				// checks position 1. A missing preference yields "", the JSONArray constructor
				// throws, actions stays null and no dialog appears.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Activity_Time_Edit.this);
				String[] actions = null; 
				int checked_positive_item = -1;
				int checked_item = getCheckedItemIndex("tm_action");
		    	try 
		    	{
			        JSONArray arr = new JSONArray(preferences.getString("actions", ""));
			        actions = new String[arr.length()];
			        for (int i = 0; i < arr.length(); i++) 
			        {
			             JSONObject actionObj = arr.getJSONObject(i);
			             actions[i] = actionObj.getString("action_name");
			             if(actionObj.getInt("action_code") == checked_item)
			            	 checked_positive_item = i;
			        }
			    } 
		    	catch (JSONException e1) 
		        {
					Logger.e(Tag, "", e1, false);
				}
		    	
		    	if(actions != null && actions.length > 0)
		    	{
					AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Time_Edit.this);
					builder.setTitle(getString(R.string.timeedit_action_caption));
					builder.setSingleChoiceItems(actions, checked_positive_item,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									setAction(which);
									dialog.dismiss();
								}
							});
					// The dialog is kept in a field so onRequestPermissionsResult can close it if
					// it is still showing.
					actionDialog = builder.create();
					actionDialog.show();
		    	}
			}
		});
		
		TextView time_action_choise = (TextView) findViewById(R.id.time_action_choise);
		time_action_choise.setText(Commons.getTextAction(this, action));
		
		
		LinearLayout time_status = (LinearLayout) findViewById(R.id.time_status);
		time_status.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// The stored tm_state value is used directly as the list position, so the
				// R.array.status order must match the state codes.
				final String[] status_list= getResources().getStringArray(R.array.status);
				
				int checked_item = getCheckedItemIndex("tm_state");
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Time_Edit.this);
				builder.setTitle(getString(R.string.timeedit_action_caption));
				builder.setSingleChoiceItems(status_list, checked_item, new DialogInterface.OnClickListener() 
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						((TextView) findViewById(R.id.time_status_choise)).setText(status_list[which]);
						// The chosen label is mapped back to a code. The alarm is set only when
						// this row and its schedule are both state 0 (and not in companion mode);
						// any other combination removes the alarm for this row id.
						int state = Commons.getIntState(Activity_Time_Edit.this, status_list[which]);
						SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_state = '"+state+"',tm_empty='1' WHERE _id='"+_id+"'");
						
						int state_schedule = Commons.getStateCode("shedulers", _id_schedule, "sc_state");

						if(state == 0 && state_schedule == 0)
						{
							if(!isCompanion)
								Commons.SetAlarmUpdate(getApplicationContext(), _id, _id_schedule, isCompanion);
						}
						else
						{
							Commons.RemoveAlarm(getApplicationContext(), Integer.valueOf(_id));
						}
						
						dialog.dismiss();
					}
				});
				AlertDialog status_dialog = builder.create();
				status_dialog.show();
			}
		});
		
		TextView  time_status_choise = (TextView) findViewById(R.id.time_status_choise);
		time_status_choise.setText(Commons.getTextState(this, state));
	}

	/**
	 * Re-reads the "actions" preference and takes the element at the dialog index. If parsing
	 * fails, the name "" and the code 0 are what get written below.
	 */
	private void setAction(int index){
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(Activity_Time_Edit.this);

		TextView time_action_choise = (TextView) findViewById(R.id.time_action_choise);
		String actionName = "";
		int actionCode = 0;
		try {
			JSONArray arr = new JSONArray(
					preferences.getString("actions", ""));
			JSONObject actionObj = arr.getJSONObject(index);
			actionName = actionObj.getString("action_name");
			actionCode = actionObj.getInt("action_code");
		} catch (JSONException e) {

		}

		// Only on API 23+, a package name ending in "ext" or "host", and action code 3005 without
		// SEND_SMS granted: the index is stored, the permission is requested, and the method
		// returns without writing, so the row is unchanged until the callback.
		var isHost = getPackageName().endsWith("ext") || getPackageName().endsWith("host");
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M &&
				isHost &&
				actionCode == 3005 &&
				ActivityCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED
		){
			selectedItem = index;
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, CHOICE_REQUEST);
			return;
		}

		time_action_choise.setText(actionName);
		SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_action = '"
				+ actionCode + "',tm_empty='1' WHERE _id='" + _id + "'");

		// After writing the action, the alarm is re-armed only if the row and the schedule are
		// both state 0; no alarm is removed here.
		int state_time = Commons.getStateCode("times", _id, "tm_state");
		int state_schedule = Commons.getStateCode("shedulers", String.valueOf(_id_schedule), "sc_state");

		// проверяем состояние расписания и состояние задания
		if (state_time == 0 && state_schedule == 0) {
			// если все включено, то поставим сигнал установки будильника
			if (!isCompanion)
				Commons.SetAlarmUpdate(getApplicationContext(), _id, _id_schedule, isCompanion);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The permission is checked again rather than read from grantResults. On denial the dialog
		// is closed and the row is left unchanged. On grant, setAction replays the stored index,
		// now passing the check, and the index is reset to -1 so it replays only once.
		if (requestCode == CHOICE_REQUEST) {
			if (ActivityCompat.checkSelfPermission(getApplicationContext(),android.Manifest.permission.SEND_SMS)!= PackageManager.PERMISSION_GRANTED) {
				if (actionDialog != null && actionDialog.isShowing())
					actionDialog.dismiss();
			} else {
				if (selectedItem != -1) {
					setAction(selectedItem);
					selectedItem = -1;
				}
				if (actionDialog != null && actionDialog.isShowing())
					actionDialog.dismiss();
			}
		}
	}

	@SuppressLint("InflateParams")
	private void CreateTimePickerDlg() 
	{
		// Builds the time picker dialog, preloaded from the row's tm_time.
		final View dialogView = View.inflate(this, R.layout.timepickerdlg, null);
		final Dialog time_dlg = new Dialog(this, R.style.NoTitleDialog);
		
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try 
		{
			cursor = db.rawQuery("SELECT tm_time FROM times WHERE _id = '"+_id+"'", null);
		} 
		catch (SQLiteException e1) 
		{
			Logger.e(Tag, "", e1, false);
		}

				 
		if(cursor != null)
		{
		    if(cursor.moveToFirst())
		    {
			    String time = cursor.getString(cursor.getColumnIndexOrThrow("tm_time"));
			    // A value without a colon, such as "", splits into a single element, so times[1]
			    // throws after setHour has already run; the exception is ignored and the minute
			    // keeps the picker's default.
			    String[] times = time.split(":");
			    TimePicker picker = (TimePicker) dialogView.findViewById(R.id.timePicker);
			    try
				{
			    	picker.setHour(times[0]);
					picker.setMin(times[1]);
				}
				catch(IndexOutOfBoundsException e)
				{
					//ничего не делаем
				};
		    }
		}

		
		final Button set_time = (Button) dialogView.findViewById(R.id.set_time);
		set_time.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{				
				TimePicker picker = (TimePicker) dialogView.findViewById(R.id.timePicker);
				
				// The stored text is getHour and getMin joined by a colon, the same format that is
				// split when the picker is reopened.
				String time = picker.getHour()+":"+picker.getMin();
				time_timeset_choise.setText(time);
				SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_time = '"+time+"',tm_empty='1' WHERE _id='"+_id+"'");
				
				int state_time = Commons.getStateCode("times", _id, "tm_state");
				int state_schedule = Commons.getStateCode("shedulers", _id_schedule, "sc_state");
				
				// проверяем состояние расписания и состояние задания				
				if(state_time == 0 && state_schedule == 0)
				{
					//если все включено, то поставим сигнал установки будильника
					if(!isCompanion)
						Commons.SetAlarmUpdate(getApplicationContext(), _id, _id_schedule, isCompanion);
				}
				time_dlg.dismiss();
			}
		});
		
		final Button cancel_time_dlg = (Button) dialogView.findViewById(R.id.cancel_time_dlg);
		cancel_time_dlg.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				time_dlg.dismiss();
			}
		});
		
		time_dlg.setOnCancelListener(new DialogInterface.OnCancelListener() 
		{
			
			@Override
			public void onCancel(DialogInterface dialog) 
			{
			}
		});
		
		time_dlg.setContentView(dialogView);
		// Touching outside does not close the dialog; only the two buttons or back do.
		time_dlg.setCanceledOnTouchOutside(false);
		time_dlg.show();
		
	}

	/**
	 * Returns the integer value of column_name in the current row, or -1 when the query fails, no
	 * row matches, or the value is null or empty. A non-numeric value makes Integer.valueOf throw.
	 * column_name is concatenated into the SQL, so pass only known column names.
	 */
	private int getCheckedItemIndex(String column_name)
	{
		SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		try 
		{
			cursor = db.rawQuery("SELECT "+column_name+" FROM times WHERE _id = '"+_id+"'", null);
		} 
		catch (SQLiteException e1) 
		{
			Logger.e(Tag, "", e1, false);
		}
		
		String object = "";
		if(cursor != null)
		{
		    if(cursor.moveToFirst())
		    {
		    	object = cursor.getString(cursor.getColumnIndexOrThrow(column_name));
		    }
		}
		
		return object == null || object.equals("") ? -1 : Integer.valueOf(object);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.v(Tag, "onKeyDown", false);

		// Back sets result code 1001 with an empty intent before the default handling finishes the
		// activity; other ways of leaving set no result here.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			setResult(1001, new Intent());
		
		Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onPause()
	{		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Only clears the flag on the first resume after onCreate.
		if(is_oncreate == true)
		{
			is_oncreate = false;
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);
        
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
        super.onRestoreInstanceState(savedInstanceState);
        
    }
	
}
