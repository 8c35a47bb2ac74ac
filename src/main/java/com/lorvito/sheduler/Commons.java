/*
 * Static helpers for the scheduler. They map action codes to names and back through a JSON list in
 * preferences, map states to text, read state columns from the database, and compute and register
 * exact alarms. SetAlarmUpdate reads a time row and the seven-day mask of its schedule, finds the
 * next matching moment and passes it to SetAlarm. SetAlarm registers a broadcast to Alarm_Sheduler
 * keyed by the time row id, and RemoveAlarm cancels by the same key. NetworkEvent bit flags, read
 * from preferences with Gson, decide whether scheduled actions are blocked and whether a notice
 * about it is shown.
 */
package com.lorvito.sheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commons
{
    public static class DayInfo
    {
        private boolean checked;
        private String day;

        public boolean getChecked ()
        {
            return checked;
        }

        public String getDay ()
        {
            return day;
        }

        public void setChecked (boolean checked)
        {
            this.checked = checked;
        }

        public void setDay (String day)
        {
            this.day = day;
        }
    }

    public static void ShowToast(Context context, String message)
    {
        int duration = Toast.LENGTH_LONG;
        Toast toastObj = Toast.makeText(context, message, duration);
        toastObj.setGravity(Gravity.CENTER, 0, 0);
        toastObj.show();
    }

    /**
     * Parses the "actions" preference as a JSON array of objects with action_name and action_code,
     * and returns the name of the first entry whose code equals iAction. An empty or unparsable
     * preference, or no match, gives "". An entry whose action_code cannot be read keeps code -1,
     * so it can only match a lookup for -1.
     */
    public static String getTextAction(Context context, int iAction)
    {
        String sResult = "";
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String actions = sharedPref.getString("actions", "");
        JSONArray type = null;
        try
        {
            type = new JSONArray(actions);
        } catch (JSONException e)
        {

        }
        if (type != null)
        {
            for (int i = 0; i < type.length(); i++)
            {
                JSONObject c = new JSONObject();
                String res = "";
                int code = -1;
                try
                {
                    c = type.getJSONObject(i);
                    res = c.getString("action_name");
                    code = c.getInt("action_code");
                }
                catch (JSONException e)
                {
                }
                if (code == iAction)
                {
                    sResult = res;
                    break;
                }
            }
        }
        return sResult;
    }

    public static String[] getActions(JSONArray array)
    {
        return null;
    }

    /**
     * Maps 0 to the first string of R.array.status and 1 to the second. Any other value gives "".
     */
    public static String getTextState(Context context, int iState)
    {
        String sResult = "";
        String[] status = context.getResources().getStringArray(R.array.status);
        if (iState == 0)
        {
            sResult = status[0];
        }
        else if (iState == 1)
        {
            sResult = status[1];
        }
        return sResult;
    }

    /**
     * Reverse of getTextAction: compares names ignoring case and returns the code of the first
     * match. It returns -1 when the preference is empty or unparsable or holds no such name.
     */
    public static int getIntAction(Context context, String sAction)
    {
        int code = -1;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String actions = sharedPref.getString("actions", "");
        JSONArray type = null;
        try
        {
            type = new JSONArray(actions);
        } catch (JSONException e)
        {

        }
        if (type != null)
        {

            for (int i = 0; i < type.length(); i++)
            {
                JSONObject c = new JSONObject();
                String res = "";
                int iCode = -1;
                try
                {
                    c = type.getJSONObject(i);
                    res = c.getString("action_name");
                    iCode = c.getInt("action_code");
                } catch (JSONException e)
                {
                }
                if (res.equalsIgnoreCase(sAction))
                {
                    code = iCode;
                    break;
                }
            }
        }
        return code;
    }

    /**
     * Only an exact match with the first status string gives 0. Any other text, even one that
     * matches no entry, gives 1.
     */
    public static int getIntState(Context context, String sState)
    {
        int res = 0;
        String[] status = context.getResources().getStringArray(R.array.status);

        if (!sState.equals(status[0]))
        {
            res = 1;
        }
        return res;
    }

    /**
     * Does nothing in companion mode. Otherwise it registers an exact wake-up alarm that
     * broadcasts to Alarm_Sheduler with the time row id, the companion flag and, for codes of 0
     * and above, the action code.
     */
    public static void SetAlarm(Context context, int iAlarm, Calendar alarmTime, int iAction, boolean isCompanion)
    {
        Logger.v("SetAlarm", "Companion state is " + isCompanion, false);
        if (!isCompanion)
        {
            Intent i = new Intent(context, Alarm_Sheduler.class);
            Bundle extras = new Bundle();
            extras.putInt("alarm_id", iAlarm);
            extras.putBoolean("companion", isCompanion);
            if (iAction >= 0) extras.putInt("action", iAction);
            i.putExtras(extras);
            PendingIntent pendingIntent;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
            {
                // The alarm id is the request code, so each time row has its own PendingIntent and
                // setting it again replaces only that row's alarm. FLAG_CANCEL_CURRENT discards an
                // older PendingIntent with the same key so that the new extras are delivered.
                pendingIntent = PendingIntent.getBroadcast(context, iAlarm, i, PendingIntent.FLAG_CANCEL_CURRENT);
            }
            else
            {
                // From Android 12 on, a PendingIntent must be created with a mutability flag.
                pendingIntent = PendingIntent.getBroadcast(context, iAlarm, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Removes any alarm already registered for this id before the new time is set.
            am.cancel(pendingIntent);

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // From Android 6 on, this variant may fire while the device is idle in Doze.
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
            }
            else
            {
                am.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
            }
        }
    }

    /**
     * Cancels the alarm of one time row. PendingIntent matching ignores extras, so an intent with
     * the same target class and request code as in SetAlarm finds the registered one.
     */
    public static void RemoveAlarm(Context context, int iAlarm)
    {
        Intent i = new Intent(context, Alarm_Sheduler.class);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {
            pendingIntent = PendingIntent.getBroadcast(context, iAlarm, i, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        else
        {
            pendingIntent = PendingIntent.getBroadcast(context, iAlarm, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    /**
     * Computes and registers the next firing of one time row. It reads tm_time and tm_action and
     * accepts only an exact "HH:mm" such as "07:30"; any other format is logged and ignored. It
     * then reads the sc_days mask of the schedule. The database opened at the start is closed once
     * at the end on both branches.
     */
    public static void SetAlarmUpdate(Context context, String alarmId, String scheduleId, boolean isCompanion)
    {
        String timeWithoutSeconds = "";
        String query = "SELECT tm_time,tm_action FROM times WHERE _id = '" + alarmId + "'";
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        int iAction = -1;
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst())
        {
            timeWithoutSeconds = cursor.getString(0);
            iAction = cursor.getInt(1);
        }
        cursor.close();
        if (timeWithoutSeconds.matches("\\d\\d:\\d\\d"))
        {
            String[] values = timeWithoutSeconds.split(":");

            //Создание календаря с текущими датой и временем
            Date date = new Date();
            Calendar now = Calendar.getInstance();
            now.setTime(date);

            //Создание календаря с датой срабатывания будильника
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.setTime(date);
            // Holds today's date at the stored hour and minute with zero seconds, and is compared
            // with now below to learn whether today's time has passed.
            alarmTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(values[0]));
            alarmTime.set(Calendar.MINUTE, Integer.valueOf(values[1]));
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            //Поиск дней в которые вызывается событие
            String query1 = "SELECT sc_days FROM shedulers WHERE _id = '" + scheduleId + "'";
            Cursor cursor1 = db.rawQuery(query1, null);
            String day = "";
            if (cursor1.moveToFirst())
            {
                day = cursor1.getString(0);
            }
            cursor1.close();
            if (day != null && !day.equals("") && day.length() == 7)
            {
                // Moves the last character to the front so that the mask can be indexed by
                // Calendar.DAY_OF_WEEK - 1, where Sunday is 1. The stored seventh character is
                // thus read for Sunday, and the stored order runs from Monday to Sunday. For
                // example, "1000001" becomes "1100000".
                String sBuff = day.substring(0, 6);
                char first = day.charAt(6);
                day = first + sBuff;
            }

            //Проверка первоочерёдности выбранного события для текущего дня
            int today = alarmTime.get(Calendar.DAY_OF_WEEK);
            char c = day.charAt(today - 1);
            boolean isActiveToday = false;
            String sActiveToday = String.valueOf(c);
            if (sActiveToday.equals("1")) isActiveToday = true;
            // Today is used only when its flag is "1" and the time still lies ahead. A time equal
            // to now counts as passed.
            if (alarmTime.after(now) && isActiveToday)
            {
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                String sResult = formatter.format(alarmTime.getTime());
                Logger.i("Set alarm", "next start: " + sResult, true);
                SetAlarm(context, Integer.valueOf(alarmId), alarmTime, iAction, isCompanion);
            }
            else
            {
                if (day != null && !day.equals("") && day.length() == 7)
                {
                    // Checks the following days in order, wrapping from 7 back to 1. The seventh
                    // check lands on today again and gives a date one week ahead. For example,
                    // with only Monday set and today Friday (6), Saturday (7) and Sunday (1) are
                    // skipped, Monday (2) is found and 7 - 6 + 2 = 3 days are added. If no day is
                    // flagged, no alarm is set.
                    int nextday = today + 1;
                    if (nextday > 7) nextday = 1;
                    for (int i = 0; i < 7; i++)
                    {
                        if (String.valueOf(day.charAt(nextday - 1)).equals("1"))
                        {
                            if (today < nextday) alarmTime.add(Calendar.DAY_OF_MONTH, nextday - today);
                            else
                                alarmTime.add(Calendar.DAY_OF_MONTH, 7 - today + nextday);
                            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                            String sResult = formatter.format(alarmTime.getTime());
                            Logger.i("Set alarm", "next start: " + sResult, true);
                            SetAlarm(context, Integer.valueOf(alarmId), alarmTime, iAction, isCompanion);
                            break;
                        }
                        else
                        {
                            nextday++;
                            if (nextday > 7) nextday = 1;
                        }
                    }
                }
            }
        }
        else
        {
            Logger.i("RTT_Schedule", "Wrong time format. Ignore", true);
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
    }

    /**
     * Applies the same next-occurrence rule as SetAlarmUpdate to a given current date and day
     * mask, without touching the database or alarms. Returns null when the time is not exactly
     * "HH:mm" or when no day in a seven-character mask is flagged.
     */
    public static Calendar getStartTime(Date curDate, String timeWithoutSeconds, String day)
    {
        Calendar result = null;
        if (timeWithoutSeconds.matches("\\d\\d:\\d\\d"))
        {
            String[] values = timeWithoutSeconds.split(":");

            //Создание календаря с текущими датой и временем
            Date date = curDate;
            Calendar now = Calendar.getInstance();
            now.setTime(date);

            //Создание календаря с датой срабатывания будильника
            Calendar alarmTime = Calendar.getInstance();
            alarmTime.setTime(date);
            alarmTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(values[0]));
            alarmTime.set(Calendar.MINUTE, Integer.valueOf(values[1]));
            alarmTime.set(Calendar.SECOND, 0);
            alarmTime.set(Calendar.MILLISECOND, 0);

            //Поиск дней в которые вызывается событие
            if (day != null && !day.equals("") && day.length() == 7)
            {
                String sBuff = day.substring(0, 6);
                char first = day.charAt(6);
                day = first + sBuff;
            }

            //Проверка первоочерёдности выбранного события для текущего дня
            int today = alarmTime.get(Calendar.DAY_OF_WEEK);
            char c = day.charAt(today - 1);
            boolean isActiveToday = false;
            String sActiveToday = String.valueOf(c);
            if (sActiveToday.equals("1"))
            {
                isActiveToday = true;
            }
            if (alarmTime.after(now) && isActiveToday)
            {
                SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                String sResult = formatter.format(alarmTime.getTime());
                Logger.i("Set alarm", "next start: " + sResult, true);
                result = alarmTime;
            }
            else
            {
                if (day != null && !day.equals("") && day.length() == 7)
                {
                    int nextday = today + 1;
                    if (nextday > 7) nextday = 1;
                    for (int i = 0; i < 7; i++)
                    {
                        if (String.valueOf(day.charAt(nextday - 1)).equals("1"))
                        {
                            // For example, with today Wednesday (4) and the next flagged day
                            // Tuesday (3), 7 - 4 + 3 = 6 days are added.
                            if (today < nextday) alarmTime.add(Calendar.DAY_OF_MONTH, nextday - today);
                            else
                                alarmTime.add(Calendar.DAY_OF_MONTH, 7 - today + nextday);
                            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
                            String sResult = formatter.format(alarmTime.getTime());
                            Logger.i("Set alarm", "next start: " + sResult, true);
                            result = alarmTime;
                            break;
                        }
                        else
                        {
                            nextday++;
                            if (nextday > 7) nextday = 1;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Calls SetAlarmUpdate once for every time row with state 0 inside every schedule with state
     * 0, and does nothing in companion mode. Rows with other states are not touched.
     */
    public static void RestartAllAlarms(Context context, boolean isCompanion)
    {
        if (!isCompanion)
        {
            String query = "SELECT _id FROM shedulers WHERE sc_state = '0'";
            SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery(query, null);
            while (cursor.moveToNext())
            {
                int scheduleId = cursor.getInt(0);
                String query1 = "SELECT _id FROM times WHERE tm_state = '0' AND tm_sc_id='" + scheduleId + "'";
                Cursor cursor1 = db.rawQuery(query1, null);
                while (cursor1.moveToNext())
                {
                    int iAlarmId = cursor1.getInt(0);
                    SetAlarmUpdate(context, String.valueOf(iAlarmId), String.valueOf(scheduleId), isCompanion);
                }
                cursor1.close();

            }
            cursor.close();
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Reads one integer column of the row with the given _id, for example getStateCode("times",
     * "12", "tm_state"). Returns -1 when the query fails, which is logged, or when no row has that
     * id.
     */
    public static int getStateCode(String sTablename, String iId, String sStatusName)
    {
        int result = -1;
        String query = "SELECT " + sStatusName + " FROM " + sTablename + " WHERE _id = '" + iId + "'";
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try
        {
            cursor = db.rawQuery(query, null);
        }
        catch (SQLiteException ex)
        {
            Logger.e("getStateCode", "", ex, false);
        }
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                result = cursor.getInt(cursor.getColumnIndexOrThrow(sStatusName));
            }
            cursor.close();
        }
        SQL_DataBaseManager.getInstance().closeDatabase();
        return result;
    }

    /**
     * A network rule stored as JSON in preferences, where block is a bit mask of the BLOCK_ flags
     * for the modes the rule suspends. Gson fills the private fields by name, so the field names
     * are also the stored JSON keys.
     */
    public static class NetworkEvent
    {
        public final static byte BLOCK_ACCELEROMETER = 0x01;
        public final static byte BLOCK_CHARGE = 0x02;
        public final static byte BLOCK_SCHEDULE = 0x04;
        private String name;
        private String bssid;
        private int state;
        private int action;
        private byte block;

        public NetworkEvent(String name, String bssid, int state, int action)
        {
            this.name = name;
            this.bssid = bssid;
            this.state = state;
            this.action = action;
            block = 0x00;
        }

        /**
         * True only when name, bssid, state, action and the block mask all match. name and bssid
         * must be non-null on this object.
         */
        public boolean equals(NetworkEvent event)
        {
            return name.equals(event.name)
                    && bssid.equals(event.bssid)
                    && state == event.state
                    && action == event.action && block == event.block;
        }

        /**
         * Sets the given bits: for example, block 0x01 with flag 0x04 becomes 0x05.
         */
        public void addBlockFlag(int flag)
        {
            block = (byte) (block | flag);
        }

        public int getAction()
        {
            return action;
        }

        public byte getBlock()
        {
            return block;
        }

        public String getBssid()
        {
            return bssid;
        }

        public String getName()
        {
            return name;
        }

        public int getState()
        {
            return state;
        }

        public boolean isAccelerometerBlocked()
        {
            return (block & BLOCK_ACCELEROMETER) == BLOCK_ACCELEROMETER;
        }

        public boolean isChargeBlocked()
        {
            return (block & BLOCK_CHARGE) == BLOCK_CHARGE;
        }

        public boolean isScheduleBlocked()
        {
            return (block & BLOCK_SCHEDULE) == BLOCK_SCHEDULE;
        }

        /**
         * Clears the flag only when all of its bits are set, so the XOR can only turn bits off.
         * For example, 0x05 minus 0x04 gives 0x01, while flag 0x06 on 0x05 changes nothing.
         */
        public void removeBlockFlag(int flag)
        {
            if((block&flag)==flag)
            {
                block = (byte) (block ^ flag);
            }
        }

        public void setAction(int action)
        {
            this.action = action;
        }

        public void setBssid(String bssid)
        {
            this.bssid = bssid;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public void setState(int state)
        {
            this.state = state;
        }
    }

    /**
     * Returns the single event stored under "lock_ext_modes_item", or null when that preference is
     * missing or empty.
     */
    public static NetworkEvent getBlockEvent(Context context)
    {
        NetworkEvent event = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String sEvent = sharedPref.getString("lock_ext_modes_item", "");
        if(sEvent!=null&&sEvent.length()!=0)
        {
            Gson gson;
            gson = new Gson();
            event = gson.fromJson(sEvent, NetworkEvent.class);
        }
        return event;
    }

    /**
     * True only when every bit of iMode is set in block and the "wifi_switch_enabled" option is
     * on, which it is by default. For example, block 0x05 with BLOCK_SCHEDULE (0x04) is blocked,
     * and block 0x00 is not blocked for any nonzero mode.
     */
    public static boolean isModeBlocked(Context context, byte block, int iMode)
    {
        boolean result = false;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isModeBlocked = (block&iMode)==iMode;
        boolean isWifiOptionActive = sharedPref.getBoolean("wifi_switch_enabled", true);
        if(isModeBlocked&&isWifiOptionActive) result = true;
        return result;
    }

    /**
     * Shows a snackbar when the Wi-Fi option is on and at least one rule in "wifi_actions" has all
     * bits of block set. Its button broadcasts "activity_wifi_start" to this app only. A block of
     * 0 matches every rule.
     */
    public static void showBlockNotification(Context context, View v, byte block)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isWifiOptionActive = sharedPref.getBoolean("wifi_switch_enabled", true);
        if(isWifiOptionActive)
        {
            String events = sharedPref.getString("wifi_actions", "");
            if(events!=null&&events.length()!=0)
            {
                Gson gson = new Gson();
                ArrayList<NetworkEvent> eventsArray = gson.fromJson(events, new TypeToken<ArrayList<NetworkEvent>>(){}.getType());
                if(eventsArray!=null&&eventsArray.size()!=0)
                {
                    int count = 0;
                    for(NetworkEvent event:eventsArray)
                    {
                        if((event.getBlock()&block)==block)
                        {
                            count++;
                        }
                    }
                    if(count>0)
                    {
                        Snackbar.make(v,
                                        context.getString(R.string.accel_block_notification),
                                        Snackbar.LENGTH_LONG)
                                .setAction(R.string.go_btn_text,v1 -> context.sendBroadcast(new Intent("activity_wifi_start").setPackage(context.getPackageName())))
                                .show();
                    }
                }
            }
        }
    }
}
