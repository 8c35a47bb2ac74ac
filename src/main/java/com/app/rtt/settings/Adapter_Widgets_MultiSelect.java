/*
 * Shows WidgetInfo items as rows with a caption and a checkbox set from each item's getChecked
 * value. Each row's height is sized so that the rows share the parent's height equally. While
 * binding, each position's checked state is also copied into selected_devices.
 */
package com.app.rtt.settings;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.realtimetracker.R;
import com.app.realtimetracker.WidgetInfo;

import java.util.ArrayList;

public class Adapter_Widgets_MultiSelect extends ArrayAdapter<WidgetInfo>{
	private final ArrayList<WidgetInfo> items;
	/**
	 * Maps list position to that item's checked flag as last bound.
	 */
	private final SparseBooleanArray selected_devices = new SparseBooleanArray();
	private final Context context;

	public Adapter_Widgets_MultiSelect(Context context, int textViewResourceId, ArrayList<WidgetInfo> items) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.context = context;
	}

	  @Override
	  public View getView(final int pos, View inView, ViewGroup parent) {
		if (inView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inView = inflater.inflate(R.layout.checked_list_row, parent, false);
		}

		WidgetInfo object = items.get(pos);
	    if (object != null) {
			TextView caption = inView.findViewById(R.id.textview_caption);
			caption.setText(object.getWidgetName());
			CheckBox checked = inView.findViewById(R.id.chekbox_selected);
			checked.setChecked(object.getChecked());
			// Binding the same position again replaces its entry, because append falls back to put
			// for keys that are not increasing.
			selected_devices.append(pos, object.getChecked());
	    }
		ViewGroup.LayoutParams params = inView.getLayoutParams();
		// Integer division, for example a 900 px parent with 4 items gives 225 px rows and drops
		// any remainder. It relies on items being non-empty and on the row having layout params,
		// which inflating with the parent provides.
		params.height = parent.getHeight()/items.size();
		inView.setLayoutParams(params);

	    return inView;
	}
}
