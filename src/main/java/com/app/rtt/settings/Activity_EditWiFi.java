package com.app.rtt.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Editor of one Wi-Fi rule (Activity_WiFi.NetworkEvent). Without extras a new rule is added; with
 * the int extra "position" that rule of the list is edited. The whole list is written back to
 * pref wifi_actions as JSON and the activity returns RESULT_OK.
 */
public class Activity_EditWiFi extends AppCompatActivity {
    /**
     * Log tag of this editor.
     */
    private static final String Tag = "RTT_EditWiFi";

    private SharedPreferences settings;
    private ArrayList<Activity_WiFi.NetworkEvent> eventList;
    private int position = -1;

    private EditText nameEdit;
    private Spinner stateSpinner, actionSpinner;
    private CheckBox blockAcc, blockCharge, blockSchedule;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.wifi_edit_activity_layout);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.pref_wifi_mode);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());

        nameEdit = findViewById(R.id.wifi_name_edit);
        stateSpinner = findViewById(R.id.wifi_state_spinner);
        actionSpinner = findViewById(R.id.wifi_action_spinner);
        blockAcc = findViewById(R.id.wifi_block_acc);
        blockCharge = findViewById(R.id.wifi_block_charge);
        blockSchedule = findViewById(R.id.wifi_block_schedule);

        stateSpinner.setAdapter(new CustomListAdapter(this, R.layout.list_row,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.network_state)))));
        actionSpinner.setAdapter(new CustomListAdapter(this, R.layout.list_row,
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.network_action)))));

        // An empty pref means no rules yet and is not handed to Gson.
        String json = settings.getString("wifi_actions", "");
        if (json.length() != 0) {
            eventList = new Gson().fromJson(json, new TypeToken<ArrayList<Activity_WiFi.NetworkEvent>>() {
            }.getType());
        }
        // Covers both an empty pref and a parse that yields null, so eventList is never null
        // below.
        if (eventList == null) eventList = new ArrayList<>();

        position = getIntent().getIntExtra("position", -1);
        // An index at or past the end of the list turns the screen into adding a new rule instead
        // of failing in get().
        if (position >= eventList.size()) position = -1;

        // Fields are prefilled only on first creation. After recreation the views restore what the
        // user typed, and prefilling would overwrite it.
        if (savedInstanceState == null) {
            if (position != -1) {
                Activity_WiFi.NetworkEvent event = eventList.get(position);
                nameEdit.setText(event.getName());
                stateSpinner.setSelection(event.getState());
                actionSpinner.setSelection(event.getAction());
                blockAcc.setChecked(event.isAccelerometerBlocked());
                blockCharge.setChecked(event.isChargeBlocked());
                blockSchedule.setChecked(event.isScheduleBlocked());
            } else {
                // A new rule starts with the network the phone is connected to.
                WifiInfo info = getConnectionInfo();
                // UNKNOWN_SSID is reported when the network name can't be read, so no placeholder
                // ends up as a rule name.
                if (info != null && info.getSSID() != null && !info.getSSID().equals(WifiManager.UNKNOWN_SSID)) {
                    nameEdit.setText(stripQuotes(info.getSSID()));
                }
            }
        }

        findViewById(R.id.wifi_cancel_button).setOnClickListener(v -> finish());
        findViewById(R.id.wifi_save_button).setOnClickListener(v -> save());
    }

    private WifiInfo getConnectionInfo() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Null while Wi-Fi is not enabled, so callers treat that the same as no connection.
        return wm != null && wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED ? wm.getConnectionInfo() : null;
    }

    private static String stripQuotes(String ssid) {
        // A length above 1 keeps a lone quote from being both the opening and the closing one. For
        // example, "\"Home\"" becomes Home, and Home stays Home.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            nameEdit.setError(getString(R.string.field_required));
            return;
        }

        // The BSSID is kept only when the rule names the network the phone is on now.
        String bssid = "";
        WifiInfo info = getConnectionInfo();
        // Compared after stripping quotes, since the typed name is kept without them.
        if (info != null && info.getSSID() != null && stripQuotes(info.getSSID()).equals(name) && info.getBSSID() != null) {
            bssid = info.getBSSID();
        }

        Activity_WiFi.NetworkEvent event = new Activity_WiFi.NetworkEvent(name, bssid,
                stateSpinner.getSelectedItemPosition(), actionSpinner.getSelectedItemPosition());
        if (blockAcc.isChecked()) event.addBlockFlag(Activity_WiFi.NetworkEvent.BLOCK_ACCELEROMETER);
        if (blockCharge.isChecked()) event.addBlockFlag(Activity_WiFi.NetworkEvent.BLOCK_CHARGE);
        if (blockSchedule.isChecked()) event.addBlockFlag(Activity_WiFi.NetworkEvent.BLOCK_SCHEDULE);

        if (position != -1) {
            // A changed rule no longer holds the lock it may have set.
            Activity_WiFi.NetworkEvent blockEvent = Commons.getBlockEvent(getApplicationContext());
            // This must run before set(), while the list still holds the old rule to compare with.
            if (blockEvent != null && blockEvent.equals(eventList.get(position))) {
                settings.edit().remove("lock_ext_modes_item").commit();
            }
            eventList.set(position, event);
        } else {
            eventList.add(event);
        }

        // Written with commit() so the list is on disk before the caller gets RESULT_OK and reads
        // it.
        settings.edit().putString("wifi_actions", new Gson().toJson(eventList)).commit();
        Logger.i(Tag, "Wi-Fi rule saved: " + name + ", state " + event.getState() + ", action " + event.getAction(), true);
        CustomTools.ShowToast(this, getString(R.string.ui_saved));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Adapter of plain text rows: inflates layoutRes and puts the item into its textview_caption.
     */
    public static class CustomListAdapter extends ArrayAdapter<String> {

        public CustomListAdapter(Context context, int layoutRes, ArrayList<String> items) {
            super(context, layoutRes, R.id.textview_caption, items);
        }
    }
}
