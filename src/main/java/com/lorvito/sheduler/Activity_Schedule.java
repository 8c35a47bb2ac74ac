/*
 * Edits one row of the shedulers table (its name, weekdays and on/off state) and keeps the alarms
 * of its times rows in step. onCreate picks the row: either an existing one named by the _id extra
 * or, when creating, a reusable or newly inserted row. It then wires three preferences and a link
 * to the times screen. Every change is written straight to the database through executeUpdate and
 * sets sc_empty to '1', which marks the row as used so a later create no longer reuses it. A
 * change of days or state re-arms or removes alarms for the schedule's times whose tm_state is
 * '0'.
 */
package com.lorvito.sheduler;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.sheduler.Commons.DayInfo;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class Activity_Schedule extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private final static String Tag = "Schedule_params";
    /**
     * Row id kept as a string; every query and update binds it as an argument.
     */
    private String _id;
    private boolean is_oncreate = false;
    /**
     * Seven weekday flags, Monday at index 0 and Sunday at index 6, where '1' means selected;
     * replaced whenever the days dialog is applied.
     */
    private String sc_days = "";
    /**
     * Taken from the "companion" extra; when true, alarms are never re-armed from this screen,
     * although a switch to state 1 still removes them.
     */
    private boolean isCompanion = false;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale to the base context before the activity uses it;
        // SplitCompat.installActivity makes code and resources from installed feature modules
        // available to this activity.
        super.attachBaseContext(ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and addPreferencesFromResource, because window features
        // can only be requested before content is set; setFeatureInt afterwards fills the custom
        // title with text_header.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.schedule_form);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.text_header);
        Logger.i(Tag, "onCreate", false);
        is_oncreate = true;
        if(getIntent() != null)
        isCompanion = getIntent().getBooleanExtra("companion", false);
        Logger.v(Tag, "Companion state is " + isCompanion, false);
        TextView Header_text = (TextView) findViewById(R.id.header_text);
        Header_text.setText(getString(R.string.schedule_header));
        // when creating, reuse an unused empty schedule or insert a new one;
        // otherwise load the existing schedule
        boolean cr = true;
        String car_caption = "";
        int sc_state = -1;
        try{
            // With no extras at all, the caught NullPointerException leaves cr true and _id null,
            // so the create path runs; extras that lack "create" give false and load the row named
            // by _id.
            Bundle extras = getIntent().getExtras();
            cr = extras.getBoolean("create");
            _id = extras.getString("_id");
        }catch(NullPointerException e)
        {
            Logger.e(Tag, "", e, false);
        }
        if (cr)
        {
            SQLiteDatabase sdb = SQL_DataBaseManager.getInstance().openDatabase();
            // Sorting by _id descending makes the newest unused row the one that is reused.
            Cursor output = sdb.rawQuery("SELECT _id FROM shedulers WHERE sc_empty = '0' ORDER BY _id DESC", null);
            if(output.moveToFirst())
            {
                _id = String.valueOf(output.getInt(0));
            }
            else
            {
                // The new row starts with the default caption, no days, state 1 and sc_empty '0';
                // last_insert_rowid on the same database then yields its _id.
                SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO shedulers (sc_name,sc_days,sc_state,sc_empty) VALUES " +
                        "('"+getString(R.string.schedule_caption)+"','0000000','1','0')");
                Cursor outp = sdb.rawQuery("SELECT last_insert_rowid();", null);
                if(outp.moveToFirst()) _id = String.valueOf(outp.getInt(0));
                outp.close();
            }
            output.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
            // The create path does not read the reused row's columns, so the screen shows the
            // default caption and state 1, and sc_days stays empty until it is defaulted below.
            car_caption = getString(R.string.schedule_caption);
            sc_state = 1;
        }
        else
        {
            SQLiteDatabase sdb = SQL_DataBaseManager.getInstance().openDatabase();
            Cursor output = sdb.rawQuery("SELECT * FROM shedulers WHERE _id = ?", new String[]{String.valueOf(_id)});
            // When no row matches, the caption stays empty and sc_state stays -1.
            if(output.moveToFirst())
            {
                car_caption = output.getString(output.getColumnIndexOrThrow("sc_name"));
                sc_days = output.getString(output.getColumnIndexOrThrow("sc_days"));
                sc_state = output.getInt(output.getColumnIndexOrThrow("sc_state"));
            }
            output.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
        }

        // this block defines the schedule caption
        EditTextPreference editTextPreference = (EditTextPreference) findPreference("pref_sc_name");
        try{
            editTextPreference.setSummary(car_caption);
            editTextPreference.setText(car_caption);
            editTextPreference.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e)
        {
            Logger.e(Tag, "", e, false);
        }
        //this block modify days prefence for schedular:
        // call dialog for choose days
        Preference_Days pref_sc_days = (Preference_Days)findPreference("pref_sc_days");
        // A null value from the database and an empty string both become seven zeros, so the days
        // view and the dialog start with nothing selected.
        if((sc_days==null)||sc_days.equals(""))
        {
            sc_days = "0000000";
        }
        pref_sc_days.setDaysView(sc_days);
        pref_sc_days.setOnPreferenceChangeListener(this);
        pref_sc_days.setOnPreferenceClickListener(preference -> {
            LayoutInflater inflater = (LayoutInflater) Activity_Schedule.this
                    .getSystemService(Activity_Schedule.this.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.days_chooser,
                    null, false);
            Rect rect = new Rect();
            Window window = Activity_Schedule.this.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rect);

            Dialog days_dlg = new Dialog(Activity_Schedule.this, android.R.style.Theme_Dialog);
            days_dlg.setContentView(layout);
            days_dlg.setCancelable(true);
            days_dlg.setCanceledOnTouchOutside(false);
            days_dlg.setTitle(getString(R.string.days_dlg_title));
            int orientation = getResources().getConfiguration().orientation;
            Logger.i(Tag, String.valueOf(orientation), false);
            // Sizes come from the visible frame width: a 1080-pixel portrait width gives a 972 x
            // 972 dialog, and a 2000-pixel landscape width gives 1400 x 1000. Any other
            // orientation keeps the default dialog size.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape
                Logger.i(Tag, "landscape", false);
                days_dlg.getWindow().setLayout((int) (rect.width()*0.7f), (int) (rect.width()*0.5f));
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait
                days_dlg.getWindow().setLayout((int) (rect.width()*0.9f), (int) (rect.width()*0.9f));
                Logger.i(Tag, "portrait", false);
            }

            // list of week days
            ArrayList<DayInfo> list = new ArrayList<>();


            // A stored string shorter than seven characters stops adding days at the first missing
            // index, so the dialog lists fewer days; the apply step pads the result back to seven.
            try {
                list.add(getDayInfo(getString(R.string.monday_long), sc_days.charAt(0)));
                list.add(getDayInfo(getString(R.string.tuesday_long), sc_days.charAt(1)));
                list.add(getDayInfo(getString(R.string.wednesday_long), sc_days.charAt(2)));
                list.add(getDayInfo(getString(R.string.thursday_long), sc_days.charAt(3)));
                list.add(getDayInfo(getString(R.string.friday_long), sc_days.charAt(4)));
                list.add(getDayInfo(getString(R.string.saturday_long), sc_days.charAt(5)));
                list.add(getDayInfo(getString(R.string.sunday_long), sc_days.charAt(6)));
            }
            catch (StringIndexOutOfBoundsException e1)
            {

            }

            // our adapter instance
            Adapter_Days_MultiSelect adapter = new Adapter_Days_MultiSelect(layout.getContext(),  R.layout.days_list_row,list);

            final ListView listdays = (ListView) days_dlg.findViewById(R.id.list_days);
            listdays.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            // set our adapter to the ListView
            listdays.setAdapter(adapter);

            // The checked state lives in the DayInfo objects, not in the ListView's own choice
            // state, so each click flips the flag and redraws the rows.
            listdays.setOnItemClickListener((parent, view, position, id) -> {
                Logger.i(Tag, "Item.click", false);
                DayInfo info = (DayInfo) parent.getItemAtPosition(position);
                boolean oldState = info.getChecked();
                oldState = !oldState;
                info.setChecked(oldState); // inverse checked state
                adapter.notifyDataSetChanged(); // redraw the list items
            });
            Button btn_days = (Button) days_dlg.findViewById(R.id.apply_days);

            // save the chosen days to the database, refresh the days view
            // and update the alarms of the schedule's times
            btn_days.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StringBuffer newdays = new StringBuffer();
                    // Each listed day adds one character in list order; for example, Monday and
                    // Friday checked give "1000100".
                    for(int i= 0;i<listdays.getAdapter().getCount();i++)
                    {
                        try
                        {
                            DayInfo info = (DayInfo) adapter.getItem(i);
                            if(info.getChecked())
                            {
                                newdays.append("1");
                            }
                            else
                            {
                                newdays.append("0");
                            }
                        }
                        catch (IndexOutOfBoundsException e)
                        {

                        }
                    }
                    // With only five listed days, "10101" becomes "1010100", so days that were not
                    // listed are stored as unselected.
                    if(newdays.length()< 7)
                    {
                        int count = 7 - newdays.length();
                        for(int i = 0;i<count;i++)
                        {
                            newdays.append("0");
                        }
                    }
                    executeUpdate("UPDATE shedulers SET sc_days = ?,sc_empty='1' WHERE _id=?",
                            new Object[]{newdays.toString(), String.valueOf(_id)});
                    sc_days = newdays.toString();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            pref_sc_days.setDaysView(sc_days);

                        }
                    });
                    // The state is read after the days update; only state 0 re-arms the alarms of
                    // times whose tm_state is '0', and nothing is re-armed in companion mode.
                    int state = Commons.getStateCode("shedulers",_id,"sc_state");
                    SQLiteDatabase sdb = SQL_DataBaseManager.getInstance().openDatabase();
                    Cursor out_times = sdb.rawQuery("SELECT _id FROM times WHERE tm_sc_id= ? AND tm_state = '0'",
                            new String[]{String.valueOf(_id)});
                    while(out_times.moveToNext())
                    {
                        int tm_id = out_times.getInt(0);
                        if(state == 0)
                        {
                            // Because of this check, SetAlarmUpdate is reached only with
                            // isCompanion false.
                            if(!isCompanion)
                            Commons.SetAlarmUpdate(Activity_Schedule.this,String.valueOf(tm_id), String.valueOf(_id), isCompanion);
                        }
                    }
                    out_times.close();
                    SQL_DataBaseManager.getInstance().closeDatabase();

                    // The dialog closes only after the database write and the alarm updates have
                    // finished.
                    days_dlg.dismiss();
                }
            });
            days_dlg.show();
            return true;
        });

        Preference pref_sc_times = (Preference)findPreference("pref_sc_time");


        pref_sc_times.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent int_opt = new Intent(Activity_Schedule.this,Activity_Schedule_Time.class);
                int_opt.putExtra("schedule_id", _id);
                int_opt.putExtra("companion", isCompanion);
                // Starts the times screen for this schedule with request code 11, passing the row
                // id and the companion flag.
                startActivityForResult(int_opt, 11);
                return true;
            }
        });
        ListPreference prefence_state = (ListPreference)findPreference("pref_sc_state");
        try {
            prefence_state.setSummary(Commons.getTextState(this, sc_state ));
            // The list starts at the entry whose value is the loaded sc_state.
            prefence_state.setValue(String.valueOf(sc_state));
            prefence_state.setOnPreferenceChangeListener(this);
        }catch(NullPointerException e)
        {
            Logger.e(Tag, "", e, false);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Both key checks run in turn, but only the branch whose key matches the changed
        // preference writes anything.
        if (preference.getKey().equals("pref_sc_state"))
        {
            // newValue is the selected entry value, such as "0" or "1", parsed to the numeric
            // state that is also used for the summary text.
            int state = Integer.valueOf(newValue.toString());
            preference.setSummary(Commons.getTextState(this, state ));
           {
                executeUpdate("UPDATE shedulers SET sc_state = ?,sc_empty='1' WHERE _id=?",
                        new Object[]{newValue.toString(), String.valueOf(_id)});
                SQLiteDatabase sdb = SQL_DataBaseManager.getInstance().openDatabase();
                Cursor out_times = sdb.rawQuery("SELECT _id FROM times WHERE tm_sc_id= ? AND tm_state = '0'",
                        new String[]{String.valueOf(_id)});
                // For each time whose tm_state is '0': state 0 re-arms its alarm unless in
                // companion mode, state 1 removes it, and any other state leaves it untouched.
                while(out_times.moveToNext())
                {
                    int tm_id = out_times.getInt(0);
                    if(state == 0)
                    {
                        if(!isCompanion)
                            Commons.SetAlarmUpdate(this,String.valueOf(tm_id), String.valueOf(_id), isCompanion);
                    }
                    else
                        {
                        if(state == 1)
                        {
                            Commons.RemoveAlarm(this, tm_id);
                        }
                    }
                }
                out_times.close();
                SQL_DataBaseManager.getInstance().closeDatabase();
            }
        }
        if (preference.getKey().equals("pref_sc_name"))
        {
            String sc_name = newValue.toString();
            // the name is passed to the statement as a bound argument
            executeUpdate("UPDATE shedulers SET sc_name = ?,sc_empty='1' WHERE _id=?",
                    new Object[]{sc_name, String.valueOf(_id)});
            preference.setSummary(sc_name);
        }
        // Returning true lets the preference store and display the new value as well.
        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.i(Tag, "onConfigurationChanged", false);

        is_oncreate = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        is_oncreate = false;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(is_oncreate)
        {
            is_oncreate = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets result code 1002 before super handles the back key and finishes the activity,
            // so the caller's onActivityResult receives 1002; other keys pass through unchanged.
            setResult(1002,new Intent());
        }

        Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }
    private static void executeUpdate(String sql, Object[] args)
    {
        SQLiteDatabase sdb = SQL_DataBaseManager.getInstance().openDatabase();
        try {
            sdb.execSQL(sql, args);
        } finally {
            // closeDatabase sits in finally so every openDatabase stays paired with a close even
            // when execSQL throws.
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    private DayInfo getDayInfo( String day,char state)
    {
        DayInfo week_day = new DayInfo();
        week_day.setDay(day);
        // Characters other than '0' and '1' leave the DayInfo's default checked state in place.
        if(state == '0')
            week_day.setChecked(false);
        else
        if(state == '1')
            week_day.setChecked(true);
        return week_day;
    }
}
