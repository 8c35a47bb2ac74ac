/*
 * Binds rows of a times cursor to list rows that show a time, an action name and an on/off
 * checkbox, and lets the checkbox toggle a row's state in the database. getView moves the cursor
 * to each row and fills an inflated or recycled view. It also attaches a click listener. The
 * listener reads the current states with Commons.getStateCode and writes the flipped tm_state. It
 * then sets the next alarm through Commons.SetAlarmUpdate or cancels it with Commons.RemoveAlarm.
 * The caller supplies the selection array, and the companion flag set through setCompanion decides
 * whether toggling may set alarms.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.app.sqlwrapper.SQL_DataBaseWrapper;

public class Adapter_Times extends SimpleCursorAdapter
{
    /**
     * Row backgrounds alternate between these colors, picked by position modulo the array length.
     */
    private final int[] colors = new int[] { Color.parseColor("#000000"), Color.parseColor("#0B0B0B")};
    private SparseBooleanArray selected = new SparseBooleanArray();
    private final Context context;
    private final Cursor cursor;
    private boolean isCompanion = false;

    public Adapter_Times(Context context, int layout, Cursor c, String[] from, int[] to, int flags, SparseBooleanArray selectedItem) {
        super(context, 0, c, from, to, flags);
        this.context = context;
        this.cursor = c;
        // The field holds the caller's array itself, so marks the caller adds or clears show on
        // the next getView.
        selected = selectedItem;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent)
    {
        final View rowView;
        if (view == null)
        {
            LayoutInflater rowInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = rowInflater.inflate(R.layout.schedule_time_row, null);
        }
        else
        {
            rowView = view;
        }
        TextView textTime = (TextView) rowView.findViewById(R.id.textview_time);
        TextView textAction = (TextView) rowView.findViewById(R.id.textview_action);
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkbox_status);
        // Every column read below depends on this position, because the same cursor serves all
        // rows.
        cursor.moveToPosition(position);
        // Rows whose tm_empty is 0 have their text, checkbox and background reset, so a recycled
        // view keeps nothing of the previous row's contents.
        if (cursor.getInt(cursor.getColumnIndex("tm_empty"))!=0)
        {
            final int _id = cursor.getInt(cursor.getColumnIndex("_id"));
            final int scheduleId = cursor.getInt(cursor.getColumnIndex("tm_sc_id"));
            textTime.setText(cursor.getString(cursor.getColumnIndex("tm_time")));
            final int action = cursor.getInt(cursor.getColumnIndex("tm_action"));
            textAction.setText(Commons.getTextAction(context, action));
            int status = cursor.getInt(cursor.getColumnIndex("tm_state"));
            // A tm_state of 0 shows as checked and 1 as unchecked. Any other value leaves the
            // checkbox as the recycled view had it.
            if (status == 0)
            {
                checkBox.setChecked(true);
            }
            else if(status==1)
            {
                checkBox.setChecked(false);
            }

            checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The states are read from the database, not from the cursor, because the
                    // UPDATE below does not refresh this cursor and a second click must see the
                    // result of the first.
                    int scheduleStatus = Commons.getStateCode("shedulers", String.valueOf(scheduleId), "sc_state");
                    int timeStatus = Commons.getStateCode("times", String.valueOf(_id), "tm_state");
                    // Swaps 0 and 1. Any other value is written back unchanged.
                    if(timeStatus==0) timeStatus=1;
                    else if(timeStatus==1) timeStatus=0;
                    SQL_DataBaseWrapper.ExecuteQuery("UPDATE times SET tm_state = '" + timeStatus + "' WHERE _id='" + _id + "'");
                    // A newly enabled time in an enabled schedule gets its next alarm, but only
                    // outside companion mode. In companion mode that case neither sets nor removes
                    // an alarm, and every other case cancels the alarm of this row.
                    if(timeStatus==0&&scheduleStatus==0)
                    {
                        if(!isCompanion)
                        {
                            Commons.SetAlarmUpdate(context, String.valueOf(_id), String.valueOf(scheduleId),isCompanion);
                        }
                    }
                    else Commons.RemoveAlarm(context,_id);
                }
            });
            if (selected.get(position))
            {
                rowView.setBackgroundColor(Color.parseColor("#474646"));
            }
            else
            {
                // For example, position 5 gives 5 % 2 = 1, so the row gets the second color.
                int colorPos = position % colors.length;
                rowView.setBackgroundColor(colors[colorPos]);
            }
        }
        else
        {
            textTime.setText("");
            textAction.setText("");
            checkBox.setOnClickListener(null);
            checkBox.setChecked(false);
            rowView.setBackgroundColor(colors[position % colors.length]);
        }
        return rowView;
    }

    public boolean isCompanion()
    {
        return isCompanion;
    }

    public void setCompanion(boolean companion)
    {
        this.isCompanion = companion;
    }
}
