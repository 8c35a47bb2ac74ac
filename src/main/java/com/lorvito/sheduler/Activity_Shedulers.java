/*
 * Lists schedules from the shedulers table whose sc_empty is '1', optionally limited to the _id
 * values returned by an SQL query passed in the intent. onCreate stores the "actions" and
 * "package" extras in the default SharedPreferences, builds the list query and fills the adapter.
 * Selection works through a position-to-flag map shared with Adapter_Shedulers: a long press
 * starts mass selection, and later taps toggle rows. Deleting a schedule first cancels the alarms
 * of its times whose tm_state is '0', then deletes its times and finally the schedule row. Unlike
 * the times screen, UpdateAdapter runs the query again into a new cursor and swaps that cursor
 * into the adapter.
 */
package com.lorvito.sheduler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Shedulers extends AppCompatActivity {

    private SharedPreferences settings;
    /**
     * Writes the intent extras to the default preferences; each commit is synchronous.
     */
    private SharedPreferences.Editor settings_editor;

	/**
	 * SQL text taken from the "getidssquery" extra; the _id values it returns limit the list, and
	 * UpdateAdapter runs it again on every refresh.
	 */
	private String getidssquery;
	/**
	 * The list query built in onCreate; SetAdapter uses it and UpdateAdapter reuses or rebuilds
	 * it.
	 */
	private String query;

	private SQLiteDatabase db;
	private static final String Tag = "Shedulers_main";

	private Cursor cursor;
	private boolean is_oncreate = false;
	
	private final SparseBooleanArray selected = new SparseBooleanArray();
    private Adapter_Shedulers adapter;
	private ListView lv;
	private boolean mass_select = false;

	private final String[] displayFields = new String[] {
			"_id", 
			"sc_name",
			"sc_days",
			"sc_state", 
			"sc_empty"
	};

	private final int[] displayViews = new int[] {
			R.id.textview_name,
			R.id.textview_monday,
			R.id.textview_tuesday,
			R.id.textview_wednesday,
			R.id.textview_thursday,
			R.id.textview_friday,
			R.id.textview_saturday,
			R.id.textview_sunday,
			R.id.checkbox_status
	};

	/**
	 * Quoted, comma-separated schedule ids built by deleteSelected; the same text is matched
	 * against tm_sc_id for the times and against _id for the schedules.
	 */
	private String sel_numbers_for_delete;

	private TextView noDataText;
	private boolean isCompanion = false;

	@Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shedulers_form);

        Logger.i(Tag, "onCreate", false);
		is_oncreate = true;
		
		settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		
        db = SQL_DataBaseManager.getInstance().openDatabase();
        
        Bundle bundle = null;
        // If reading the extras throws, bundle stays null; each later read is in its own try
        // block, so a null bundle only logs and skips that one step.
        try{
        	bundle = getIntent().getExtras();
        } catch (NullPointerException e) {
            Logger.e(Tag,"",e, false);
		}

        try {
        	String actions = bundle.getString("actions");
        	// A non-empty "actions" value replaces the stored one. If the extra is missing,
        	// getString returns null and equals throws; that is caught below and the stored value
        	// is kept.
        	if(!actions.equals("")){
        		settings_editor.putString("actions", actions);
        		settings_editor.commit();
        	}       		
		} catch (NullPointerException e) {
            Logger.e(Tag,"",e, false);
		}

		if(getIntent() != null) {
			isCompanion = getIntent().getBooleanExtra("companion", false);
		}
		Logger.v(Tag, "Companion state is " + isCompanion, false);

        // Store the package name passed in the extras
        try {
        	// A missing "package" extra yields null, and putString treats a null value as removing
        	// the key.
        	String app_package = bundle.getString("package");
        	settings_editor.putString("app_package", app_package);
    		settings_editor.commit();
		} catch (NullPointerException e) {
            Logger.e(Tag,"",e, false);
		}
				
		getidssquery = "";
        try {
        	// If the bundle is null, the value stays ""; if the extra is missing, it becomes null.
        	// Either way the unfiltered query is used.
        	getidssquery = bundle.getString("getidssquery");
		} catch (NullPointerException e) {
            Logger.e(Tag,"",e, false);
		}
		
		// For example, if the given query returns _id 2 and 5, the list query ends with "and _id
		// in (2,5)".
		if(getidssquery != null && !getidssquery.equals(""))
			query = "SELECT * FROM shedulers WHERE sc_empty= '1'"
					+ " and _id in (" + getIDsForList(getidssquery) + ")";
		else
			query = "SELECT * FROM shedulers WHERE sc_empty= '1'";
		
		ImageButton header_create = (ImageButton)findViewById(R.id.header_create);
		// New schedules are created with an empty id.
		header_create.setOnClickListener(v -> create_or_edit(true, ""));
		
		ImageButton header_delete_all = (ImageButton)findViewById(R.id.header_delete_all);
		header_delete_all.setOnClickListener(v -> deleteSelected());
		
		lv = (ListView) findViewById(android.R.id.list);		
		noDataText = (TextView)findViewById(android.R.id.empty);
				
		SetAdapter();
		
		lv.setOnItemLongClickListener((arg0, arg1, position, arg3) -> {
            mass_select = true;
            select_item(position);
            return true;
        });

		lv.setOnItemClickListener((arg0, arg1, position, arg3) -> {
			if(mass_select)
				select_item(position);
			else{
                final SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(position);
				final String sc_id = String.valueOf(
					cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

			 	final CharSequence[] items = {
						getString(R.string.menu_edit),
						getString(R.string.menu_delete),
						getString(R.string.cancel)
				};
			    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Shedulers.this);
			    builder.setTitle(getString(R.string.menu_title));
			    builder.setItems(items, (dialog, item) -> {
                    if(items[item].equals(getString(R.string.menu_edit)))
                        create_or_edit(false, sc_id);		    					    							    		
                    else if(items[item].equals(getString(R.string.menu_delete))){
				    	
				    	AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity_Shedulers.this);
				    	builder1.setMessage(getString(R.string.delete_sc_message))
		    			.setTitle(getString(R.string.delete_title))
		    			.setPositiveButton(getString(R.string.yes), (dialog1, which) -> {
                            // Alarms are cancelled while the time rows still exist, because the
                            // lookup reads their ids from the times table.
                            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
                            Cursor cur = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id = '" + sc_id
                                    + "' AND tm_state='0'", null);
                            while (cur.moveToNext()) {
                                Commons.RemoveAlarm(Activity_Shedulers.this, cur.getInt(0));
                            }
                            cur.close();
                            SQL_DataBaseManager.getInstance().closeDatabase();

                            // The schedule's times are deleted before the schedule row itself.
                            String time_del = "DELETE FROM times WHERE tm_sc_id like '" + sc_id + "'";
                            db.execSQL(time_del);

                            String sc_del = "DELETE FROM shedulers WHERE _id like '" + sc_id + "'";
                            db.execSQL(sc_del);

                            UpdateAdapter();

                            Commons.ShowToast(
                                    getApplicationContext(),
                                    getString(R.string.all_deleted));
                        })
		    			.setNegativeButton(getString(R.string.no), (dialog12, which) -> dialog12.dismiss() )
                        .show();
				    	    						
					}
				}).show();
			}
		});		
	}
	
	private void SetAdapter(){		
		try {
			cursor = db.rawQuery(query, null);

			// Seeds one false flag per row, so every position starts unselected.
			for (int i = 0; i < cursor.getCount(); i++) {
				selected.append(i, false);
			}
			adapter = new Adapter_Shedulers(
					this, 
					R.layout.shedulers_row, 
					cursor, 
					displayFields, 
					displayViews,
					0, 
					selected);
			adapter.setCompanion(isCompanion);
			lv.setAdapter(adapter);
			
			if (adapter.getCount() != 0) {
                noDataText.setVisibility(View.GONE);
            } else {
            	noDataText.setVisibility(View.VISIBLE);
            } 
			
		} catch (SQLiteException e) {
            Logger.e(Tag,"",e, false);
		}		
    }
	
	private void UpdateAdapter() {
		// When a filter query is set, the id list is rebuilt, so the list follows that query's
		// current results.
		if(getidssquery != null){
			if(!getidssquery.equals(""))
				query = "SELECT * FROM shedulers WHERE sc_empty= '1'"
						+ " and _id in (" + getIDsForList(getidssquery) + ")";
		}

		cursor = db.rawQuery(query, null);

		if (cursor != null && adapter != null) {
			// Swaps the freshly queried cursor into the adapter rather than requerying the old
			// one.
			adapter.changeCursor(cursor);
			adapter.notifyDataSetChanged();
		}
		if (adapter.getCount() != 0) {
            noDataText.setVisibility(View.GONE);
        } else {
        	noDataText.setVisibility(View.VISIBLE);
        }
	}
    
	private void create_or_edit(boolean is_create, String _id) {        
        // Uses request code 1002; this editor reads the flag from the "create" extra.
        Intent myIntent = new Intent(this, Activity_Schedule.class);
        myIntent.putExtra("create", is_create);
        myIntent.putExtra("_id", _id);
		myIntent.putExtra("companion", isCompanion);
        startActivityForResult(myIntent, 1002);
    }
	
	/**
	 * For every flagged position, the confirm handler cancels the alarms of that schedule's
	 * tm_state '0' times, then deletes all flagged schedules and their times with two IN
	 * statements.
	 */
	private void deleteSelected(){
		sel_numbers_for_delete = "";

		for (int i = 0; i < selected.size(); i++) {
		     if (selected.valueAt(i)) {
				 SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));
				 String _id = String.valueOf(
						 cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

		    	 if (sel_numbers_for_delete.equals(""))
		    		 sel_numbers_for_delete = "'" + _id + "'";
			     else 
			    	 sel_numbers_for_delete += ",'" + _id + "'";
		     }
		}
        Logger.i(Tag, "numbers_for_delete = " + sel_numbers_for_delete, false);
		if(!sel_numbers_for_delete.equals("")){

            AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity_Shedulers.this);
			builder1.setMessage(getString(R.string.delete_sc_all_message))
                    .setTitle(getString(R.string.delete_title))
                    .setPositiveButton(getString(R.string.yes), (dialog1, which) -> {
                        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i)) {
                                // Keys in selected are list positions, so each one is resolved to
                                // its schedule id through the adapter's cursor before the rows are
                                // deleted.
                                SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));
                                String sc_id = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

                                Cursor cur = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id = '" + sc_id
                                        + "' AND tm_state='0'", null);
                                while (cur.moveToNext()) {
                                    Commons.RemoveAlarm(Activity_Shedulers.this, cur.getInt(0));
                                }
                                cur.close();
                            }
                        }

                        // Times are removed by parent schedule id before the schedules, so that no
                        // times are left pointing at a deleted schedule.
                        String time_del = "DELETE FROM times WHERE tm_sc_id in (" + sel_numbers_for_delete + ")";
                        db.execSQL(time_del);

                        String sc_del = "DELETE FROM shedulers WHERE _id in (" + sel_numbers_for_delete + ")";
                        db.execSQL(sc_del);

                        UpdateAdapter();

                        Commons.ShowToast(
                                getApplicationContext(),
                                getString(R.string.all_deleted));

                        SQL_DataBaseManager.getInstance().closeDatabase();

                        // Clearing the selection also ends mass-select mode after the delete.
                        selected.clear();
                        mass_select = false;
                    })
                    .setNegativeButton(getString(R.string.no), (dialog12, which) -> dialog12.dismiss())
                    .show();

		} else {
			Commons.ShowToast(
				getApplicationContext(),
				getString(R.string.nothing_for_delete));
		}		
	}
	
	private void select_item(int position){
		// A position not yet in the map reads as false, so its first tap selects it.
		if (selected.get(position))
			selected.put(position, false);
    	else 
    		selected.put(position, true);
		
		int count = 0;
		for (int i = 0; i < selected.size(); i++) {
		     if (!selected.valueAt(i)) {
		    	 count++;
		     }
		}
		// Mass-select ends once every stored flag is false.
		if(count == selected.size())
			mass_select = false;
				    
	    UpdateAdapter();
	}
		
	/**
	 * Runs the given SQL and joins the _id of each row with commas; for example, rows 2, 5 and 9
	 * give "2,5,9". An empty result, or a result with no _id column (index -1), gives "".
	 */
	private String getIDsForList(String query) {
        Cursor cur = db.rawQuery(query, null);
        int index_id;
        StringBuilder ID_list = new StringBuilder();

        while (cur.moveToNext()) {
            index_id = cur.getColumnIndex("_id");
            if (ID_list.toString().equals("")) {
                if (index_id >= 0) ID_list = new StringBuilder(String.valueOf(cur.getInt(index_id)));

            } else {
                if (index_id >= 0) ID_list.append(",").append(cur.getInt(index_id));
            }
        }
        cur.close();

        return ID_list.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(Tag, "onActivityResult", false);

		// The check is on the result code; schedules whose sc_empty is '0' are deleted, and
		// onResume, which runs after this, reloads the list.
		if(resultCode == 1002){
            db.execSQL("DELETE FROM shedulers WHERE sc_empty='0'");
		}
	}
    
    @Override
	public void onPause() {
        super.onPause();
        Logger.i(Tag, "onPause", false);
	}
	
	@Override
	public void onResume() {
        super.onResume();
        Logger.i(Tag, "onResume", false);

		// The first resume after onCreate skips the reload because SetAdapter has just loaded the
		// data.
		if(!is_oncreate)
			UpdateAdapter();
		else 
			is_oncreate = false;

        Commons.showBlockNotification(getApplicationContext(), lv, (byte) 4);
	}

	@Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
}
