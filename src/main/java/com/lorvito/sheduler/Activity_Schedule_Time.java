/*
 * Lists the time entries of one schedule from the times table, sorted by tm_time, and lets the
 * user create, edit and delete them. onCreate reads schedule_id and _id from the launching intent,
 * opens the shared database and builds the cursor-backed adapter through SetAdapter. A long press
 * turns on mass selection, in which taps toggle positions in the selected map that the adapter
 * also holds; deleteSelected then removes the alarm and the row for every flagged position. Edits
 * open Activity_Time_Edit, and every resume after the first requeries the same cursor to refresh
 * the list.
 */
package com.lorvito.sheduler;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

public class Activity_Schedule_Time extends AppCompatActivity { 

	private SQLiteDatabase db;
	private static final String Tag = "Shedulers_time";

	/**
	 * Cursor behind the adapter; UpdateAdapter requeries this same object in place rather than
	 * replacing it.
	 */
	private Cursor cursor;
	/**
	 * Set in onCreate so that the resume that directly follows creation skips a reload, because
	 * SetAdapter has just loaded the data.
	 */
	private boolean is_oncreate = false;

	/**
	 * Maps list position to a selected flag and is shared with Adapter_Times; SetAdapter seeds it,
	 * select_item toggles it, and deleteSelected reads and clears it.
	 */
	private final SparseBooleanArray selected = new SparseBooleanArray();
    private Adapter_Times adapter;
	private ListView lv;
	/**
	 * While true, a plain tap toggles selection instead of opening the edit/delete menu.
	 */
	private boolean mass_select = false;
	private boolean isCompanion = false;

	private TextView noDataText;

	private final String[] displayFields = new String[] {
			"_id", 
			"tm_sc_id",
			"tm_time", 
			"tm_action", 
			"tm_state", 
			"tm_empty"
	};

	private final int[] displayViews = new int[] {
			R.id.textview_time,
			R.id.textview_action,
			R.id.checkbox_status
	};

	/**
	 * Quoted, comma-separated row ids built by deleteSelected for an IN clause; for example, ids 3
	 * and 7 give "'3','7'".
	 */
	private String sel_numbers_for_delete;

	@Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale from ContextUtils to the base context, then installs SplitCompat so
        // this activity can load code and resources from split modules.
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shedulers_form);

        Logger.i(Tag, "onCreate", false);
		is_oncreate = true;

		if(getIntent() != null) {
			isCompanion = getIntent().getBooleanExtra("companion", false);
		}
		Logger.v(Tag, "Companion state is " + isCompanion, false);

		Bundle bundle = getIntent().getExtras();
		// Without extras, schedule_id and _id keep their "" initial values.
		if (bundle != null) {
			schedule_id = bundle.getString("schedule_id");
			_id = bundle.getString("_id");
		}

		ImageButton header_create = (ImageButton)findViewById(R.id.header_create);
		header_create.setOnClickListener(v -> create_or_edit(true, _id));

		ImageButton header_delete_all = (ImageButton)findViewById(R.id.header_delete_all);
		header_delete_all.setOnClickListener(v -> deleteSelected());

		lv = (ListView) findViewById(android.R.id.list);
		noDataText = (TextView)findViewById(android.R.id.empty);
		
        // The database has to be open before SetAdapter, which queries it straight away.
        db = SQL_DataBaseManager.getInstance().openDatabase();
		
		SetAdapter();
		
		// Returning true consumes the long press, so the item click listener does not also fire
		// for it.
		lv.setOnItemLongClickListener((arg0, arg1, position, arg3) -> {
            mass_select = true;
            select_item(position);
            return true;
        });

		lv.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            if(mass_select)
                select_item(position);
            else{
                // The item at a position is the adapter's cursor moved to that row, so the _id
                // read here belongs to the tapped row.
                final SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(position);
                final String timeId = String.valueOf(
                        cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

                final CharSequence[] items = {
                        getString(R.string.menu_edit),
                        getString(R.string.menu_delete),
                        getString(R.string.cancel)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.menu_title));
                // Choices are matched by label text; Cancel matches no branch, so the dialog
                // simply closes.
                builder.setItems(items, (dialog, item) -> {
                    if(items[item].equals(getString(R.string.menu_edit)))
                        create_or_edit(false, timeId);
                    else if(items[item].equals(getString(R.string.menu_delete))){

                        AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity_Schedule_Time.this);
                        builder1.setMessage(getString(R.string.delete_sc_message))
                                .setTitle(getString(R.string.delete_title))
                                .setPositiveButton(getString(R.string.yes), (dialog1, which) -> {
                                    // The alarm is cancelled by the numeric time id before the row
                                    // is deleted, and then the cursor is requeried so the row
                                    // drops out of the list.
                                    Commons.RemoveAlarm(getApplicationContext(), Integer.parseInt(timeId));

                                    String time_del = "DELETE FROM times WHERE _id like '" + timeId + "'";
                                    db.execSQL(time_del);

                                    UpdateAdapter();

                                    Commons.ShowToast(
                                            getApplicationContext(),
                                            getString(R.string.all_deleted));
                                })
                                .setNegativeButton(getString(R.string.no), (dialog12, which) -> dialog12.dismiss())
                                .show();

                    }else if(items[item].equals(getString(R.string.menu_test))){
                        Commons.RestartAllAlarms(getApplicationContext(), isCompanion);
                    }
                }).show();
            }
        });
	}
	
	private String schedule_id = "";
	String _id = "";
	
    /**
     * If the query throws SQLiteException, the error is only logged and the list is left without
     * an adapter, which UpdateAdapter then treats as nothing to refresh.
     */
    private void SetAdapter(){		
		try {
            cursor = db.rawQuery(
                    "SELECT * FROM times WHERE tm_sc_id='" + schedule_id +
                    "' ORDER BY tm_time", null);

			// One false entry is stored per row; the keys are appended in ascending order, so the
			// map stays sorted by position.
			for (int i = 0; i < cursor.getCount(); i++) {
				selected.append(i, false);
			}
			adapter = new Adapter_Times(
					this,
					R.layout.schedule_time_row,
					cursor,
					displayFields,
					displayViews,
					0,
					selected
			);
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
		if (cursor != null && adapter != null) {
			// requery reruns the original query on the same cursor; if it returns false, the list
			// and the empty-text view are left unchanged.
			if (cursor.requery()) {
				adapter.notifyDataSetChanged();
				
				if (adapter.getCount() != 0) {
	                noDataText.setVisibility(View.GONE);
	            } else {
	            	noDataText.setVisibility(View.VISIBLE);
	            }
			}			
		}
	}
    
	private void create_or_edit(boolean is_create, String _id) {        
        // Uses request code 1001 and passes the create flag, the item id, the parent schedule id
        // and the companion flag.
        Intent myIntent = new Intent(this, Activity_Time_Edit.class);
        myIntent.putExtra("is_create", is_create);
        myIntent.putExtra("_id", _id);
		myIntent.putExtra("_id_schedule", schedule_id);
		myIntent.putExtra("companion", isCompanion);
        startActivityForResult(myIntent, 1001);
    }
	
	/**
	 * Works in two passes over the flagged positions: the first builds the id list for the
	 * confirmation, and the second, run after the user confirms, cancels the alarms.
	 */
	private void deleteSelected(){
		sel_numbers_for_delete = "";

		for (int i = 0; i < selected.size(); i++) {
		     if (selected.valueAt(i)) {
				 // Keys in selected are list positions, so each one is mapped back to its row id
				 // through the adapter's cursor.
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
		// An empty list means no position is flagged, so a toast is shown instead of the
		// confirmation dialog.
		if(!sel_numbers_for_delete.equals("")){

            AlertDialog.Builder builder1 = new AlertDialog.Builder(Activity_Schedule_Time.this);
			builder1.setMessage(getString(R.string.delete_sc_all_message))
                    .setTitle(getString(R.string.delete_title))
                    .setPositiveButton(getString(R.string.yes), (dialog1, which) -> {

                        // Alarms are removed before the DELETE and the requery, while the
                        // positions still point at the rows they were selected from.
                        for (int i = 0; i < selected.size(); i++) {
                            if (selected.valueAt(i)) {
                                SQLiteCursor cursor = (SQLiteCursor) lv.getItemAtPosition(selected.keyAt(i));
                                String timeId = String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));

                                Commons.RemoveAlarm(getApplicationContext(), Integer.parseInt(timeId));
                            }
                        }

                        String time_del = "DELETE FROM times WHERE _id in (" + sel_numbers_for_delete + ")";
                        db.execSQL(time_del);
                        UpdateAdapter();

                        Commons.ShowToast(
                                getApplicationContext(),
                                getString(R.string.all_deleted));

                        // Clearing the selection also ends mass-select mode, so the next tap opens
                        // the item menu again.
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
		// get returns false for a key that is not stored, so a position that was never seeded
		// becomes true on its first tap.
		if (selected.get(position)){
            selected.put(position, false);
    	} else {
    		selected.put(position, true);	
    	} 
		
		// Mass-select ends once every flag is false; for example, with {0:true, 1:false}, tapping
		// 0 makes count 2 equal to size 2.
		int count = 0;
		for (int i = 0; i < selected.size(); i++) {
		     if (!selected.valueAt(i)) {
		    	 count++;
		     }
		}
		if(count == selected.size())
			mass_select = false;
				    
	    // Requeries so that the rows redraw with their new selection state.
	    UpdateAdapter();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.i(Tag, "onActivityResult", false);

		// The check is on the result code, not the request code; on a match, rows whose tm_empty
		// is '0' are deleted, and because onResume runs after this, its requery shows the change.
		if(resultCode == 1001){
            db.execSQL("DELETE FROM times WHERE tm_empty='0'");
		}
	}
    
    @Override
	public void onPause() {
        super.onPause();
	}
	
	@Override
	public void onResume() {
        super.onResume();

		// Later resumes, for example after returning from the editor, reload the list.
		if(!is_oncreate){
			UpdateAdapter();
		}else{
			is_oncreate = false;
		}
	}
}
