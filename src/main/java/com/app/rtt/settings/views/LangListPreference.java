/*
 * A framework ListPreference that shows its entries in a custom panel dialog instead of the stock
 * AlertDialog, using check-box rows (check_list_row) rather than radio buttons. The stock builder
 * is emptied and showDialog inflates dlg_list_with_apply, sizes the window from the visible
 * display frame and fills the ListView. Only the row matching the stored value is ticked. A row
 * tap turns the position into an entry value, passes it through callChangeListener, stores it if
 * accepted and closes the dialog. The Close button just dismisses.
 */
package com.app.rtt.settings.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

import java.util.ArrayList;

/**
 * Кастомная реализация списка с диалоговым окном.
 */
public class LangListPreference extends ListPreference {
    /**
     * Context from construction, used for inflation, the dialog, configuration and string lookup.
     */
    private final Context context;
    public LangListPreference(Context context) {
        super(context);
        this.context=context;
    }
    public LangListPreference(Context context, AttributeSet attrs){
        super(context,attrs);
        this.context=context;
    }

    /**
     * Everything the base dialog would show is removed here because showDialog replaces it
     * entirely.
     */
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        //разрушаем базовую реализацию диалогового окна

        builder.setPositiveButton(null,null);
        builder.setNegativeButton(null,null);
        builder.setTitle(null);
        builder.setView(null);
        builder.setAdapter(null,null);
    }

    @Override
    protected void showDialog(Bundle state) {
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View mainview=inflater.inflate(R.layout.dlg_list_with_apply,null,false);

        // A transparent background on a Theme_Panel dialog means only the content of
        // dlg_list_with_apply is drawn.
        final Dialog dlg=new Dialog(context,android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dlg.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setBackgroundDrawable(new ColorDrawable(0));
        dlg.setContentView(mainview);
        dlg.setCancelable(true);
        // Cancelable with the back key, but a touch outside the window does not close it.
        dlg.setCanceledOnTouchOutside(false);

        int orientation=context.getResources().getConfiguration().orientation;
        // Window size as a fraction of the visible frame: 0.7×0.8 in landscape and 0.9×0.5 in
        // portrait; e.g. a 2000×1080 landscape frame gives 1400×864.
        if(orientation== Configuration.ORIENTATION_LANDSCAPE){
            window.setLayout((int)(displayRectangle.width() * 0.7f),(int)(displayRectangle.height() * 0.8f));
        }
        else if (orientation==Configuration.ORIENTATION_PORTRAIT){
            window.setLayout((int)(displayRectangle.width() * 0.9f),(int)(displayRectangle.height() * 0.5f));
        }

        ArrayList<String> items=new ArrayList<>();
        for (int i = 0; i < getEntries().length; i++) {
            items.add(getEntries()[i].toString());
        }
        CustomListAdapter adapter=new CustomListAdapter(context,R.layout.radio_list_row,items);

        ListView list=(ListView) dlg.findViewById(R.id.list_dlg);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Marks the current value; -1 from findIndexOfValue (no value or unknown value) leaves
        // every box unticked.
        adapter.setSelectedIndex(findIndexOfValue(getValue()));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes getEntryValues(), so entries and entry values must
                // have the same length and order.
                String yelems = getEntryValues()[position].toString();
                // A listener returning false keeps the old value, but the dialog still closes.
                if (callChangeListener(yelems)) {
                    setValue(yelems);
                }
                dlg.dismiss();
            }
        });
        // The button is relabelled with R.string.close and performs no save.
        Button closebtn=(Button)dlg.findViewById(R.id.apply_btn_dlg);
        closebtn.setText(context.getString(R.string.close));
        closebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        Logger.i("","onDialogClosed",false);
    }
    /**
     * Adapter over check_list_row that ticks at most one row, the one at selectedIndex, even
     * though check boxes are used.
     */
    private class CustomListAdapter extends ArrayAdapter<String>{
        private final ArrayList<String> items;
        private int selectedIndex=-1;
        public CustomListAdapter(@NonNull Context context, int resource, @NonNull ArrayList<String> objects) {
            super(context, resource, objects);
            this.items=objects;
        }
        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView==null){
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView=inflater.inflate(R.layout.check_list_row,parent,false);
            }
            ViewGroup.LayoutParams params=convertView.getLayoutParams();
            // Each row gets list height divided by entry count when that exceeds 60 px; e.g. 800
            // px over 4 entries gives 200 px rows, while 900 px over 16 entries gives 56 px and
            // the layout height stays.
            int _height=parent.getHeight()/getEntries().length;
            if (60<_height){params.height=_height;}
            convertView.setLayoutParams(params);

            TextView caption=(TextView)convertView.findViewById(R.id.textview_caption);
            String item=items.get(position);
            caption.setText(item);
            CheckBox radioboolean=(CheckBox) convertView.findViewById(R.id.radio_selected);
            // Reapplied on every bind so recycled rows never carry a stale tick.
            radioboolean.setChecked(selectedIndex==position);

            return convertView;
        }
        public void setSelectedIndex(int index){
            this.selectedIndex=index;
        }
    }
}
