/*
 * Lists Commons.DayInfo items as rows, each with a day label and a checkbox that reflects the
 * item's checked flag, and reuses recycled row views.
 */
package com.lorvito.sheduler;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class Adapter_Days_MultiSelect extends ArrayAdapter<Commons.DayInfo> { 
	 
    private final Context context; 
    private final ArrayList<Commons.DayInfo> items;
    /**
     * Each rendered position's checked flag is appended here as getView runs; nothing in this
     * class reads it back.
     */
    private final SparseBooleanArray selected_devices = new SparseBooleanArray();
 
	public Adapter_Days_MultiSelect(Context context, int resource, ArrayList<Commons.DayInfo> days) { 
	  super(context, resource, days); 
	 
	  this.items = days; 
	  this.context = context; 
	} 

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{  
		if (convertView == null)
		{
		  LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		  // A recycled convertView is reused as is, so the label and checkbox are always reset
		  // below for the current item.
		  convertView = inflater.inflate(R.layout.days_list_row, null);
		} 

		Commons.DayInfo item = items.get(position);
		
		// A null item leaves a recycled view showing the previous row's day and check state.
		if (item != null) 
		{ 
			TextView daysday = (TextView) convertView.findViewById(R.id.textview_day);
			daysday.setText(item.getDay());
			
			CheckBox check_dayselect = (CheckBox) convertView.findViewById(R.id.chekbox_selected);
			check_dayselect.setChecked(item.getChecked());
			selected_devices.append(position, item.getChecked());
		} 
	    
		return convertView; 
	} 
}
