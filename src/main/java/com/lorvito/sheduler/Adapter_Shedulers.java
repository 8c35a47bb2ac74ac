/*
 * Shows rows of the shedulers table through the cursor held in c. Each row has a name, seven
 * weekday labels styled from the sc_days string, an enabled checkbox, and a background taken from
 * the shared selection array or alternating colors. Clicking the checkbox flips sc_state in the
 * database and walks that schedule's time rows with tm_state '0' to set or remove their alarms.
 * getView reads c directly, so c must stay in step with the adapter's cursor through changeCursor
 * or setCursor.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

public class Adapter_Shedulers extends SimpleCursorAdapter
{
	private final Context context;
	/**
	 * getView positions this cursor itself, so it must be the cursor the adapter counts rows from.
	 */
	private Cursor c;
	private final int default_color = Color.GRAY;
	private final int default_typeface = Typeface.NORMAL;
	private final int active_color = Color.GREEN;
	private final int active_typeface = Typeface.BOLD;
	/**
	 * Supplied by the caller and updated through UpdateSelected; a true entry paints that position
	 * with the highlight color.
	 */
	private SparseBooleanArray selected;
	/**
	 * Unselected rows alternate between these two colors by position parity.
	 */
	private final int[] colors = new int[] { Color.parseColor("#000000"), Color.parseColor("#0B0B0B") };
	
	private boolean isCompanion = false;

	public Adapter_Shedulers(Context context, int layout, Cursor c, String[] from, int[] to, int flags, SparseBooleanArray selected)
	{
		// The layout argument is ignored and 0 is passed on, because getView inflates
		// shedulers_row itself and binds every field without using from and to.
		super(context, 0, c, from, to, flags);
		this.context = context;
		this.c = c;
		this.selected = selected;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
		  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  convertView = inflater.inflate(R.layout.shedulers_row, null);
		}
		
		// The cursor is repositioned on every call because its position is shared across all rows.
		c.moveToPosition(position);
		// Rows with sc_empty 0 are cleared, so a recycled view does not keep whatever it showed
		// last.
		if(c.getInt(c.getColumnIndex("sc_empty")) != 0)				// если задание не пустое, т.е задание существует
		{
			// The _id is final so the click listener below captures this row's id, not whatever
			// the cursor points at later.
			final int _id = c.getInt(c.getColumnIndex("_id"));
			String name = c.getString(c.getColumnIndex("sc_name"));
			
			TextView textview_name = (TextView) convertView.findViewById(R.id.textview_name);
			textview_name.setText(name);
			
			TextView textview_monday = (TextView) convertView.findViewById(R.id.textview_monday);
			TextView textview_tuesday = (TextView) convertView.findViewById(R.id.textview_tuesday);
			TextView textview_wednesday = (TextView) convertView.findViewById(R.id.textview_wednesday);
			TextView textview_thursday = (TextView) convertView.findViewById(R.id.textview_thursday);
			TextView textview_friday = (TextView) convertView.findViewById(R.id.textview_friday);
			TextView textview_saturday = (TextView) convertView.findViewById(R.id.textview_saturday);
			TextView textview_sunday = (TextView) convertView.findViewById(R.id.textview_sunday);
			
			// sc_days must hold at least seven characters, Monday first, because charAt runs here
			// outside setDays' try; '1' makes a day bold and green, '0' makes it normal and grey.
			String days = c.getString(c.getColumnIndex("sc_days"));
			
			setDays(textview_monday, days.charAt(0));
			setDays(textview_tuesday, days.charAt(1));
			setDays(textview_wednesday, days.charAt(2));
			setDays(textview_thursday, days.charAt(3));
			setDays(textview_friday, days.charAt(4));
			setDays(textview_saturday, days.charAt(5));
			setDays(textview_sunday, days.charAt(6));
			
			CheckBox checkbox_status = (CheckBox) convertView.findViewById(R.id.checkbox_status);
			// State 0 checks the box and state 1 unchecks it; any other value leaves the recycled
			// checkbox as it was.
			int state = c.getInt(c.getColumnIndex("sc_state"));
			if(state == 0)
			{
				checkbox_status.setChecked(true);
			}
			else
			{
				if(state == 1)
				{
					checkbox_status.setChecked(false);
				}
			}
			
			checkbox_status.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// The current state is read from the database, not from c, so repeated clicks
					// toggle correctly even though the cursor is not requeried. The state flips
					// between 0 and 1; any other value is written back unchanged.
					int new_state = Commons.getStateCode("shedulers", String.valueOf(_id), "sc_state");
					
					if(new_state == 0)
						new_state = 1;
					else if(new_state == 1)
						new_state = 0;
					
					SQL_DataBaseWrapper.ExecuteQuery("UPDATE shedulers SET sc_state = '"+new_state+"' WHERE _id='"+_id+"'");
					
					SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
					// Only time rows with tm_state '0' are touched. Enabling the schedule sets
					// their alarms (unless in companion mode), and disabling removes them.
					Cursor cursor = db.rawQuery("SELECT _id FROM times WHERE tm_sc_id= '"+_id+"' AND tm_state = '0'", null);
					while(cursor.moveToNext())
					{
						
						int _id_time = cursor.getInt(0);
						
						if(new_state == 0)										// 0 - шедулер включен
						{
							if(!isCompanion)
								Commons.SetAlarmUpdate(context, String.valueOf(_id_time), String.valueOf(_id), isCompanion);
						}
                        else if(new_state == 1 )								// 1 - шедулер выключен
                        	Commons.RemoveAlarm(context, _id_time);
					}
					
					cursor.close();
					SQL_DataBaseManager.getInstance().closeDatabase();
					
				}
			});
			
			// A selected row is highlighted; otherwise it takes the stripe color, e.g. position 3
			// gets colors[1].
			if(selected.get(position))
				convertView.setBackgroundColor(Color.parseColor("#474646"));
			else
				convertView.setBackgroundColor(colors[position % colors.length]);
				
		}
		else
		{
			((TextView) convertView.findViewById(R.id.textview_name)).setText("");
			setDays((TextView) convertView.findViewById(R.id.textview_monday), '0');
			setDays((TextView) convertView.findViewById(R.id.textview_tuesday), '0');
			setDays((TextView) convertView.findViewById(R.id.textview_wednesday), '0');
			setDays((TextView) convertView.findViewById(R.id.textview_thursday), '0');
			setDays((TextView) convertView.findViewById(R.id.textview_friday), '0');
			setDays((TextView) convertView.findViewById(R.id.textview_saturday), '0');
			setDays((TextView) convertView.findViewById(R.id.textview_sunday), '0');
			CheckBox checkbox_status = (CheckBox) convertView.findViewById(R.id.checkbox_status);
			// The listener is cleared so a recycled checkbox on an empty row cannot toggle the
			// schedule it showed before.
			checkbox_status.setOnClickListener(null);
			checkbox_status.setChecked(false);
			
			if(selected.get(position))
				convertView.setBackgroundColor(Color.parseColor("#474646"));
			else
				convertView.setBackgroundColor(colors[position % colors.length]);
		}

	    return convertView;
	}
	
	@Override
	public void changeCursor(Cursor c)
	{
		super.changeCursor(c);
		// super.changeCursor swaps the adapter's cursor and closes the old one, so the field is
		// updated to avoid reading a closed cursor.
		this.c = c;
	}
	
	public void UpdateSelected(int position, boolean checked)
	{
		selected.put(position, checked);
	}
	
	/**
	 * Characters other than '0' and '1' leave the label's style as it was; a null TextView's
	 * NullPointerException is swallowed.
	 */
	private void setDays(TextView textview, char ch)
	{
		try
		{
			if(ch == '0')
			{
				textview.setTypeface(null, default_typeface);
				textview.setTextColor(default_color);
			}
			else if(ch == '1')
			{
				textview.setTypeface(null, active_typeface);
				textview.setTextColor(active_color);
			}
			
		}
		catch(StringIndexOutOfBoundsException e)
		{
			//ничего не делаем
		}
		catch(NullPointerException e)
		{
			//ничего не делаем
		}
	}
	
	public boolean isCompanion(){
		return isCompanion;
	}
	
	/**
	 * When set to true, enabling a schedule no longer sets alarms, but disabling still removes
	 * them.
	 */
	public void setCompanion(boolean companion){
		isCompanion = companion;
	}

	/**
	 * Replaces only the field, not the adapter's own cursor, so the row count and the rows read in
	 * getView can come from different cursors.
	 */
	public void setCursor(Cursor c)
	{
		this.c = c;
	}
	
}
