/*
 * ArrayAdapter that draws each permission_info row with a title, a summary and a checkbox
 * mirroring its granted state. Rows are read from the same list given to the constructor, which
 * the activity also fills and updates through UpdateData. The summary height is set in pixels from
 * the screen size class.
 */
package com.app.rtt.permissions;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.app.realtimetracker.R;
import com.app.rtt.permissions.Activity_Permissions_List.permission_info;

import java.util.ArrayList;

public class Adapter_Permissions_List extends ArrayAdapter<permission_info> {

    private final Context context;
    private final ArrayList<permission_info> items;

    public Adapter_Permissions_List(Context context, int textViewResourceId, ArrayList<permission_info> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused as-is and every field is overwritten below, so no earlier
        // row's text or check state carries over.
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The row layout is inflated with no parent, so its root layout parameters are not
            // applied against the list.
            v = vi.inflate(R.layout.checked_list_row_hint, null);
        }
        permission_info data = items.get(position);
        // A null entry leaves the view as it was, which can show stale content on a recycled view.
        if (data != null) {
            TextView text = v.findViewById(R.id.permission_title);
            text.setText(data.get_title());
            TextView summary = v.findViewById(R.id.permission_summary);
            summary.setText(data.get_summary());
            // Normal, large and xlarge screens get a 140 px summary and small screens 80 px; any
            // other size class keeps the height from the layout.
            if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                summary.setHeight(140);
                summary.setMinimumHeight(140);
            } else if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                summary.setHeight(80);
                summary.setMinimumHeight(80);
            } else if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                summary.setHeight(140);
                summary.setMinimumHeight(140);
            } else if ((this.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                summary.setHeight(140);
                summary.setMinimumHeight(140);
            }
            CheckBox check = v.findViewById(R.id.permission_checkbox);
            // The checkbox only reflects get_checked; taps on the row are handled by the
            // activity's item click listener.
            check.setChecked(data.get_checked());
        }
        return v;
    }

    /**
     * Replaces the entry at position in the shared list without notifying the list; the caller
     * must call notifyDataSetChanged afterwards, as the activity does. An out-of-range position
     * throws IndexOutOfBoundsException.
     */
    public void UpdateData(int position, permission_info new_data) {
        this.items.set(position, new_data);
    }
}
