/*
 * Receives the alarms registered by Commons.SetAlarm and forwards each one as a "scheduler_event"
 * broadcast carrying the action code, target package and alarm id. It takes the alarm id, action
 * code and companion flag from the extras. It sends the broadcast only when the stored block event
 * does not block BLOCK_SCHEDULE, as decided by Commons.isModeBlocked. Afterwards it reloads the
 * time row and its schedule, and when both have state 0 and companion is off it calls
 * Commons.SetAlarmUpdate. A repeating time therefore keeps getting its next alarm even when this
 * occurrence was blocked.
 */
package com.lorvito.sheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.logger.Logger;

public class Alarm_Sheduler extends BroadcastReceiver
{
    private static final String Tag = "Sheduler";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String packageName = "";
        Bundle bundle = intent.getExtras();
        int iAlarmId = bundle.getInt("alarm_id", -1);
        // The action is -1 when the alarm carries none, since SetAlarm stores it only for codes of
        // 0 and above.
        int action = intent.getExtras().getInt("action", -1);
        boolean companion = intent.getExtras().getBoolean("companion", false);
        String sAction = Commons.getTextAction(context, action);

        Logger.v(Tag, "Companion state is " + companion, false);
        Logger.i(Tag, "Action = " + sAction, true);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to this app's package, so the event goes back to this app unless another
        // package was stored.
        packageName = sharedPref.getString("app_package", context.getPackageName());

        Commons.NetworkEvent event = Commons.getBlockEvent(context);
        // With no stored block event the mask stays 0, and isModeBlocked then reports no block.
        byte block = 0x00;
        if(event!=null)
        {
            block = event.getBlock();

        }

        if(!Commons.isModeBlocked(context,block,Commons.NetworkEvent.BLOCK_SCHEDULE))
        {
            Intent intentSchedule = new Intent();
            intentSchedule.putExtra("action_code", action);
            intentSchedule.putExtra("app_package", packageName);
            intentSchedule.putExtra("alarm_id", iAlarmId);
            intentSchedule.setAction("scheduler_event");
            // An empty stored package leaves the broadcast without a target package.
            if (!packageName.equals("")) intentSchedule.setPackage(packageName);
            // Отправляем Intent в наше приложение или в другое указанное приложение (по имени пакета)
            context.sendBroadcast(intentSchedule);
        }
        else
        {
            Logger.i(Tag, "Schedule is ignored. Blocked by WiFi state", true);
        }
        String query = "SELECT tm_state,tm_sc_id FROM times WHERE _id = '" + iAlarmId + "'";
        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery(query, null);
        int iStatus = -1;
        int iScheduleId = -1;
        // If the row no longer exists, both values stay -1 and no next alarm is set, because the
        // status check below requires 0.
        if (cursor.moveToFirst())
        {
            iStatus = cursor.getInt(cursor.getColumnIndexOrThrow("tm_state"));
            iScheduleId = cursor.getInt(cursor.getColumnIndexOrThrow("tm_sc_id"));
        }
        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();
        int iScheduleStatus = Commons.getStateCode("shedulers", String.valueOf(iScheduleId), "sc_state");
        if (iStatus == 0 && iScheduleStatus == 0 && !companion)
            Commons.SetAlarmUpdate(context, String.valueOf(iAlarmId), String.valueOf(iScheduleId), companion);
    }
}
