/*
 * Records tracker events as rows in the SQLite table events_table and hands them out one at a
 * time, oldest first. makeEvent is the entry point. It checks the "tarif_type" preference and the
 * enable switch for the code in isEventActive, then inserts a row through createEvent. Depending
 * on chanel, it then notifies the listener held by the shared instance or starts a one-shot
 * tracker run through Commons.StartTracker. getEventString removes the oldest row and returns it
 * as "code|param|datetime". getInstance lazily creates the shared instance that holds the
 * listener.
 */
package com.app.rtt.events;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.StartSettings;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.lib.logger.Logger;

import java.sql.Date;
import java.text.SimpleDateFormat;

public class Events {

    /**
     * Created on the first getInstance call. The public constructor also allows separate
     * instances, which the static methods do not use.
     */
    private static Events mInstance;
    private onEventsListener mListener;

    static public Events getInstance()
    {
        if (mInstance==null)
        {
            mInstance = new Events();
        }
        return mInstance;
    }

    public void sendEventNotification(int code)
    {
        // With no listener set, the notification is dropped; the row created by makeEvent is still
        // stored.
        if (mListener!=null)
            mListener.eventNotification(code);
    }

    static public void makeEvent(Context context,int chanel, int code,String param)
    {
       // Passes when tarif_type is 0 (the default) or 1. Code 106 passes whatever its value.
       int tarif = PreferenceManager.getDefaultSharedPreferences(context).getInt("tarif_type",0);
       if ( (tarif == 1) || (tarif == 0) || (code == 106))
        {
            // The code must be enabled in isEventActive. Codes 106, 121 and 122 are always
            // enabled.
            if (isEventActive(context,code)) {
                createEvent(code, param);
                // chanel 4 notifies the listener only. chanel 2 and 0 start the same one-shot
                // tracker run. Any other value only stores the row.
                if (chanel == 4)
                    getInstance().sendEventNotification(code);
                else {
                    if (chanel == 2) {
                        StartSettings startSettings = new StartSettings(context, "RTT_makeEvent");
                        // A one-shot request with its event parameter set to "0". For code 106 it
                        // also sets result channel 2 and the SOS flag.
                        startSettings.setEventParam("0");
                        startSettings.setOneTimeRequest(true);
                        if (code == 106) {
                            startSettings.setResultChanel(2);
                            startSettings.setSOS(true);
                        }
                        Commons.StartTracker(startSettings);
                    } else {
                        if (chanel == 0) {
                            StartSettings startSettings = new StartSettings(context, "RTT_makeEvent");
                            startSettings.setEventParam("0");
                            startSettings.setOneTimeRequest(true);
                            if (code == 106) {
                                startSettings.setResultChanel(2);
                                startSettings.setSOS(true);
                            }
                            Commons.StartTracker(startSettings);
                        }
                    }
                }
            }
        }
    }

    static public void createEvent(int code,String params)
    {
        // "yyyyMMddHHmmss" produces 14 digits that sort chronologically as plain text.
        SimpleDateFormat Formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // Escape quotes so the parameter stays inside its SQL string literal
        String safeParams = params != null ? params.replace("'", "''") : null;
        // The code is written as a quoted literal. A null params becomes the text null inside the
        // quotes, because Java string concatenation renders null that way.
        SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO events_table (event_code,event_param,event_datetime) VALUES ('"+code+"','"+safeParams+"','"+Formatter.format(new Date(System.currentTimeMillis()))+"')");
    }

    static public long getEventsCount()
    {
        return SQL_DataBaseWrapper.GetCount("events_table");
    }

    static public void clearEventsTable()
    {
        SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM events_table");
    }

    static public String getEventString()
    {
        String event_params = "";
        // Orders by _id ascending with limit 1, which selects the earliest inserted row still
        // present.
        Cursor c = SQL_DataBaseWrapper.GetRawValues(SQL_DataBaseManager.getInstance().openDatabase(),"SELECT * FROM events_table WHERE 1 order by _id asc limit 1");
        if (c.getCount()>0){
            c.moveToFirst();
            int id = c.getInt(c.getColumnIndex("_id"));
            event_params = c.getInt(c.getColumnIndex("event_code"))+"|"+
                    c.getString(c.getColumnIndex("event_param"))+"|"+
                    c.getString(c.getColumnIndex("event_datetime"));
            Logger.v("Events","Get event from db: "+event_params,false);
            // The cursor is closed and the database released before the delete, which runs through
            // ExecuteQuery separately.
            c.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
            // Each call consumes the row it returns, for example "100|1|" followed by the stored
            // datetime. An empty table yields "".
            SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM events_table WHERE _id="+id);
        } else {
            c.close();
        }
        return event_params;
    }

    /**
     * Maps each code to its own preference switch. Each switch defaults to false, so an event
     * stays off until enabled. Codes not listed here, and not forced on below, return false.
     */
    static public boolean isEventActive(Context context,int code)
    {
        boolean result = false;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (code == 100) result = preferences.getBoolean("pref_event_start",false);
        else {
            if (code == 101) result = preferences.getBoolean("pref_event_stop",false);
            else {
                if (code == 120) result = preferences.getBoolean("pref_event_change_mode", false);
                else {
                    if (code == 102) result = preferences.getBoolean("pref_event_poweron",false);
                    else {
                        if (code == 103) result = preferences.getBoolean("pref_event_poweroff",false);
                        else {
                            if (code == 107) result = preferences.getBoolean("pref_event_settings_change",false);
                            else {
                                if (code == 110) result = preferences.getBoolean("pref_event_screenon",false);
                                else {
                                    if (code == 111) result = preferences.getBoolean("pref_event_screenoff",false);
                                    else {
                                        if (code == 113) result = preferences.getBoolean("pref_event_interneton",false);
                                        else {
                                            if (code == 112) result = preferences.getBoolean("pref_event_internetoff",false);
                                            else {
                                                if (code == 114) result = preferences.getBoolean("pref_event_gpsoff",false);
                                                else {
                                                    if (code == 115) result = preferences.getBoolean("pref_event_gpson",false);
                                                    else {
                                                        if (code == 116) result = preferences.getBoolean("pref_event_gpslost",false);
                                                        else {
                                                            if (code == 117) result = preferences.getBoolean("pref_event_gpsfind",false);
                                                            else {
                                                                // These three codes are always active, whatever the
                                                                // preferences say.
                                                                if (code == 106 || code == 121 || code == 122) result = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    public Events(){}

    public interface onEventsListener
    {
        public void eventNotification(int code);
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    public void setListener(onEventsListener listener)
    {
        mListener = listener;
    }


}
