/*
 * Manages a list of Wi-Fi rules (network name, BSSID, connect or disconnect state, tracking
 * action, block flags), kept as a Gson JSON array under "wifi_actions" in the default
 * SharedPreferences. Rules are added or edited in Activity_EditWiFi, deleted from a popup menu,
 * and switched on or off together by a master switch stored as "wifi_switch_enabled". After each
 * change the screen records the current SSID and network id and calls setWifiService. That call
 * either starts the local Wi-Fi service or, in companion mode, sends the settings to the wearable.
 * The row adapter reads eventList and enableSwitch directly, so every change to the list must be
 * followed by notifyDataSetChanged and the empty-view and switch visibility update.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Receiver_NetworkChange;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.settings.config.Config;
import com.app.rtt.settings.config.ResName;
import com.app.rtt.wear.WearViewModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Activity_WiFi extends AppCompatActivity {

    /**
     * Rule state and action values are used directly as indexes into stateDesc and actionDesc in
     * getView, so a stored value outside those string arrays throws when its row is drawn.
     */
    public static final int WIFI_STATE_ON = 0;
    public static final int WIFI_STATE_OFF = 1;
    public static final int ACTION_START_FULL = 0;
    public static final int ACTION_START_ECO = 1;
    public static final int ACTION_STOP = 2;
    public static final int ACTION_START_SEND = 3;
    public static final int ACTION_START_ONE_SEND = 4;

    /**
     * One request code serves both create and edit; onActivityResult ignores it and the result
     * code and always rereads the rules from preferences.
     */
    private final int EDIT_WIFI_REQUEST = 1001;

    private String[] stateDesc;
    private String[] actionDesc;

    private ListView listView;
    private SwitchCompat enableSwitch;
    private TextView emptyText;

    /**
     * The adapter holds this same list instance, so after onCreate it is changed in place (clear,
     * addAll, remove) and never reassigned.
     */
    private ArrayList<NetworkEvent> eventList;
    private NetworkActionAdapter adapter;
    private Snackbar disableSnackbar;

    private SharedPreferences settings;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app locale first, then SplitCompat is installed so
        // resources from split modules resolve in this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.wifi_activity_layout);

        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        stateDesc = getResources().getStringArray(R.array.network_state);
        actionDesc = getResources().getStringArray(R.array.network_action);

        Button btCreate = findViewById(R.id.header_create);
        enableSwitch = findViewById(R.id.wifi_switch);

        emptyText = findViewById(android.R.id.empty);

        String json = settings.getString("wifi_actions", "");
        // An empty preference means no rules have been saved yet.
        if (json.length() != 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<NetworkEvent>>() {
            }.getType();
            eventList = gson.fromJson(json, type);
        }

        // Gson can return null for input such as "null", so an empty list is used instead, and
        // later code never has to check for null.
        if (eventList == null) {
            eventList = new ArrayList<>();
        }

        listView = findViewById(android.R.id.list);

        // создаем адаптер
        adapter = new NetworkActionAdapter(this, eventList);

        // устанавливаем адаптер
        listView.setAdapter(adapter);

        // Opens the edit/delete menu for the tapped rule, whose index is passed as position.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectDialog(position);
        });


        btCreate.setOnClickListener(v -> {
            // No "position" extra is sent, which separates a new rule from an edit; the result is
            // picked up by onActivityResult.
            startActivityForResult(new Intent(Activity_WiFi.this, Activity_EditWiFi.class), EDIT_WIFI_REQUEST);
        });

        enableSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The flag is committed before setWifiService runs, because that method reads
            // "wifi_switch_enabled" back from preferences.
            settings.edit().putBoolean("wifi_switch_enabled", isChecked).commit();

            if (!isChecked)
                settings.edit().remove("lock_ext_modes_item").commit();

            // Redraws the rows so they turn grey or white to match the new switch state.
            adapter.notifyDataSetChanged();
            setWifiService();

            // While rules exist and the switch is off, an indefinite Snackbar stays up; its button
            // checks the switch again, which runs this listener once more and dismisses it.
            if (!isChecked && eventList.size() != 0) {
                disableSnackbar = Snackbar.make(listView, getString(R.string.wifi_disable_text), Snackbar.LENGTH_INDEFINITE);
                disableSnackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
                disableSnackbar.setBackgroundTint(getResources().getColor(com.lorvito.updater.R.color.colorScreenSubCard));
                disableSnackbar.setTextColor(getResources().getColor(com.lorvito.updater.R.color.colorWhite));
                disableSnackbar.setTextMaxLines(3);
                disableSnackbar.setAction(R.string.enable_btn, view -> enableSwitch.setChecked(true));
                disableSnackbar.show();
            }
            if (isChecked && disableSnackbar != null)
                disableSnackbar.dismiss();

            if (isChecked) {
                // On Android versions that need it, turning the switch on without notification
                // permission opens PermissionActivity, and notificationLauncher handles the
                // return.
                if (!CustomTools.check_permission(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    Intent intent = PermissionActivity.getIntent(this, new String[]{Manifest.permission.POST_NOTIFICATIONS});
                    notificationLauncher.launch(intent);
                }
            }

        });


        // The listener is already attached, so if this call changes the checked state it fires and
        // persists the flag and calls setWifiService. The default is on when nothing is stored.
        enableSwitch.setChecked(settings.getBoolean("wifi_switch_enabled", true));
        // The removal is repeated here for the case where setChecked changed nothing and the
        // listener did not fire.
        if (!enableSwitch.isChecked()) {
            settings.edit().remove("lock_ext_modes_item").commit();
        }

        // The switch is hidden when there are no rules, because there is nothing to enable.
        if (eventList.size() != 0) {
            emptyText.setVisibility(View.GONE);
            enableSwitch.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            enableSwitch.setVisibility(View.GONE);
        }

        if (!enableSwitch.isChecked() && eventList.size() != 0) {
            disableSnackbar = Snackbar.make(listView, getString(R.string.wifi_disable_text), Snackbar.LENGTH_INDEFINITE);
            disableSnackbar.setActionTextColor(getResources().getColor(R.color.colorAccent));
            disableSnackbar.setBackgroundTint(getResources().getColor(com.lorvito.updater.R.color.colorScreenSubCard));
            disableSnackbar.setTextColor(getResources().getColor(com.lorvito.updater.R.color.colorWhite));
            disableSnackbar.setTextMaxLines(3);
            disableSnackbar.setAction(R.string.enable_btn, view -> enableSwitch.setChecked(true));
            disableSnackbar.show();
        }
    }

    /**
     * Registered in a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. Once permission is granted, the switch goes off and then on again 500
     * ms later. The listener therefore runs twice (off, then on) and the service is restarted with
     * the permission in place.
     */
    private final ActivityResultLauncher<Intent> notificationLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (CustomTools.check_permission(this, Manifest.permission.POST_NOTIFICATIONS)) {
            enableSwitch.setChecked(false);
            new Handler().postDelayed(() -> enableSwitch.setChecked(true), 500);
        }
    });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        boolean isFirst = false;

        String json = settings.getString("wifi_actions", "");
        if (json.length() != 0) {

            // On the first rule added, the switch is forced on. If it was off, its listener
            // already calls setWifiService, so isFirst skips the second call below.
            if (eventList.size() == 0) {
                isFirst = !enableSwitch.isChecked();
                enableSwitch.setChecked(true);
            }

            // clear plus addAll keeps the list instance that the adapter points to.
            eventList.clear();

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<NetworkEvent>>() {
            }.getType();
            // The explicit type argument lets the Gson result be passed to addAll.
            eventList.addAll(gson.<Collection<? extends NetworkEvent>>fromJson(json, type));
        }

        adapter.notifyDataSetChanged();

        if (eventList.size() != 0) {
            emptyText.setVisibility(View.GONE);
            enableSwitch.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            enableSwitch.setVisibility(View.GONE);
        }

        // The current network is saved as "wifi" and "wifi_id" only when Wi-Fi is enabled and the
        // connectivity status equals 1. Otherwise they become "" and -1, so setWifiService always
        // sends an up-to-date value.
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int state = Receiver_NetworkChange.NetworkUtil.getConnectivityStatusString(getApplicationContext());

        if (wm != null && wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED && state == 1) {
            WifiInfo wi = wm.getConnectionInfo();
            settings.edit().putString("wifi", wi.getSSID()).commit();
            settings.edit().putInt("wifi_id", wi.getNetworkId()).commit();
        } else {
            settings.edit().putString("wifi", "").commit();
            settings.edit().putInt("wifi_id", -1).commit();
        }

        if (!isFirst) setWifiService();
    }

    private void selectDialog(final int position) {
        // Menu rows come from the network_menu array. Row 0 edits the rule, and any other row
        // deletes it.
        ArrayList<String> menuList = new ArrayList<>();

        String[] selectTemplate = getResources().getStringArray(R.array.network_menu);
        for (int i = 0; i < selectTemplate.length; i++) {
            menuList.add(selectTemplate[i]);
        }

        @SuppressLint("InflateParams")
        View dl = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dlg_list_with_apply, null, false);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);
        Rect displayRectangle = new Rect();
        Window window = dialog.getWindow();
        // Dialog size is worked out from the visible display frame, for example 1080×2000 in
        // portrait gives 972×1000 (90% by 50%). Landscape uses 70% by 80%. Other orientations keep
        // the default layout.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(dl);
        dialog.setCancelable(true);
        // Back closes the dialog, but a touch outside it does not.
        dialog.setCanceledOnTouchOutside(false);

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.7f), (int) (displayRectangle.height() * 0.8f));
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                dialog.getWindow().setLayout((int) (displayRectangle.width() * 0.9f), (int) (displayRectangle.height() * 0.5f));
                break;
            default:
                break;
        }


        Activity_EditWiFi.CustomListAdapter adapter = new Activity_EditWiFi.CustomListAdapter(this, R.layout.list_row, menuList);

        ListView listMenu = dialog.findViewById(R.id.list_dlg);
        listMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listMenu.setAdapter(adapter);

        // position1 is the menu row that was tapped, and position is the index of the rule
        // captured from the outer call.
        listMenu.setOnItemClickListener((parent, view, position1, id1) -> {
            if (position1 == 0) {
                Intent intent = new Intent(Activity_WiFi.this, Activity_EditWiFi.class);
                intent.putExtra("position", position);
                startActivityForResult(intent, EDIT_WIFI_REQUEST);
            } else {
                NetworkEvent be = Commons.getBlockEvent(getApplicationContext());
                // Uses NetworkEvent.equals(NetworkEvent), which needs the blocking event's name
                // and bssid to be non-null. If the deleted rule is the one that currently blocks
                // other events, the lock entry is removed with it.
                if (be != null && be.equals(eventList.get(position))) {
                    settings.edit().remove("lock_ext_modes_item").commit();
                }

                eventList.remove(position);

                // Rules that remain are saved as JSON together with the current network. An empty
                // list is stored as "", the same value onCreate treats as having no rules.
                if (eventList.size() != 0) {
                    Gson gs = new Gson();
                    settings.edit().putString("wifi_actions", gs.toJson(eventList)).commit();

                    WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    int state = Receiver_NetworkChange.NetworkUtil.getConnectivityStatusString(getApplicationContext());

                    if (wm != null && wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED && state == 1) {
                        WifiInfo wi = wm.getConnectionInfo();
                        settings.edit().putString("wifi", wi.getSSID()).commit();
                        settings.edit().putInt("wifi_id", wi.getNetworkId()).commit();
                    } else {
                        settings.edit().putString("wifi", "").commit();
                        settings.edit().putInt("wifi_id", -1).commit();
                    }
                } else {
                    settings.edit().putString("wifi_actions", "").commit();
                }

                Activity_WiFi.this.adapter.notifyDataSetChanged();

                if (eventList.size() != 0) {
                    emptyText.setVisibility(View.GONE);
                    enableSwitch.setVisibility(View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                    enableSwitch.setVisibility(View.GONE);
                    // With no rules left the switch is turned off. If it was on, the listener
                    // persists false; the list is empty, so no new Snackbar appears and any
                    // existing one is dismissed.
                    enableSwitch.setChecked(false);
                    if (disableSnackbar != null) disableSnackbar.dismiss();
                }

                // Runs even if the listener has just called it, so the service always sees the
                // list after the deletion.
                setWifiService();
            }
            dialog.dismiss();
        });

        Button btn = dialog.findViewById(R.id.apply_btn_dlg);
        btn.setText(getString(com.lorvito.updater.R.string.cancel));
        btn.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();
    }

    /**
     * Draws one row per rule from the activity's eventList, using the outer activity's string
     * arrays and switch state.
     */
    public class NetworkActionAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        ArrayList<NetworkEvent> objects;

        NetworkActionAdapter(Context context, ArrayList<NetworkEvent> products) {
            ctx = context;
            objects = products;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return objects.size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            // The row index serves as the id, so ids change when a rule before it is removed.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // используем созданные, но не используемые view
            View view = convertView;
            // Reuses a recycled row when one is given, and inflates only when there is none.
            if (view == null) {
                view = lInflater.inflate(R.layout.wifi_list_item, parent, false);
            }

            NetworkEvent p = objects.get(position);

            TextView nameText = view.findViewById(R.id.name_text);
            TextView stateText = view.findViewById(R.id.state_text);
            TextView actionText = view.findViewById(R.id.actoin_text);
            TextView blockText = view.findViewById(R.id.block_text);

            nameText.setText(p.name);
            // Throws ArrayIndexOutOfBounds if a stored state or action is out of range for the
            // string arrays.
            stateText.setText(stateDesc[p.state]);
            actionText.setText(actionDesc[p.action]);

            // Builds a comma-separated list of active blocks. For example, flags 0b101 give the
            // accelerometer label, then ", ", then the schedule label. The row's block text is
            // hidden when the list is empty. eventList is the same list as objects here.
            String blockName = "";
            if (eventList.get(position).isAccelerometerBlocked())
                blockName += getString(R.string.block_acc);

            if (eventList.get(position).isChargeBlocked()) {
                blockName += (blockName.length() == 0 ? "" : ", ") + getString(R.string.block_charge);
            }

            if (eventList.get(position).isScheduleBlocked()) {
                blockName += (blockName.length() == 0 ? "" : ", ") + getString(R.string.block_schedule);
            }

            if (blockName.length() == 0) {
                blockText.setVisibility(View.GONE);
            } else {
                blockText.setVisibility(View.VISIBLE);

                blockText.setText(getString(R.string.block_subtitle) + " " + blockName);
            }

            // Rows are grey when the master switch is off. When it is on they are white, with the
            // block line shown in red.
            if (!enableSwitch.isChecked()) {
                nameText.setTextColor(Color.parseColor("#868686"));
                stateText.setTextColor(Color.parseColor("#868686"));
                actionText.setTextColor(Color.parseColor("#868686"));
                blockText.setTextColor(Color.parseColor("#868686"));
            } else {
                nameText.setTextColor(Color.parseColor("#FFFFFF"));
                stateText.setTextColor(Color.parseColor("#FFFFFF"));
                actionText.setTextColor(Color.parseColor("#FFFFFF"));
                blockText.setTextColor(getResources().getColor(com.app.lgtregistration.R.color.colorRed));
            }


            return view;
        }

    }

    private void setWifiService() {
        // In companion mode the three settings are read back from preferences, packed into a map
        // and sent as JSON in a "wifi_service_start" wearable message. Callers must commit their
        // changes first.
        if (!Commons.isCompanion(getApplicationContext())) {
            Commons.startWifiService(getApplicationContext());
        } else {
            Map<String, Object> sets = new HashMap<>();
            sets.put("wifi_switch_enabled", settings.getBoolean("wifi_switch_enabled", true));
            sets.put("wifi_actions", settings.getString("wifi_actions", ""));
            sets.put("wifi", settings.getString("wifi", ""));

            WearViewModel.WearMesssage message = new WearViewModel.WearMesssage("wifi_service_start", new Gson().toJson(sets));
            Commons.sendWearMesasage(Activity_WiFi.this, message, "WiFi");
        }
    }

    /**
     * One Wi-Fi rule; Gson stores it in "wifi_actions" using its Java field names. The Config and
     * ResName annotations describe each field by name, and block holds a bit set of the BLOCK_*
     * flags.
     */
    public static class NetworkEvent {
        /**
         * Single-bit flags that can be combined in block; for example, 0b011 blocks both
         * accelerometer and charge events.
         */
        public static final byte BLOCK_ACCELEROMETER = 0b001;
        public static final byte BLOCK_CHARGE = 0b010;
        public static final byte BLOCK_SCHEDULE = 0b100;

        @ResName("wifi_name_title")
        @Config(serializedName = "name", description = "Название сети Wi-Fi", fieldType = "string")
        private String name;
        @Config(serializedName = "bssid", description = "BSSID сети Wi-Fi", fieldType = "string")
        private String bssid;
        @ResName("wifi_name_state")
        @Config(serializedName = "state", description = "Статус сети Wi-Fi: 0 - Подключение к сети; 1 - Отключение от сети", fieldType = "int")
        private int state;
        @ResName("wifi_name_action")
        @Config(serializedName = "action", description = "Действие при смене сети Wi-Fi: 0 - Старт в постоянном режиме; 1 - Старт в экономичном режиме; 2 - Стоп; 3 - Отправка данных", fieldType = "int")
        private int action;
        @ResName("wifi_name_block")
        @Config(serializedName = "block", description = "Блокировка других событий при смене сети Wi-Fi: Аккселерометр = 0b001; Зарядка = 0b010; Расписание = 0b100", fieldType = "byte")
        private byte block;

        public NetworkEvent(String name, String bssid, int state, int action) {
            this.name = name;
            this.bssid = bssid;
            this.state = state;
            this.action = action;
            this.block = 0;
        }

        public NetworkEvent(String name, String bssid, int state, int action, byte block) {
            this.name = name;
            this.bssid = bssid;
            this.state = state;
            this.action = action;
            this.block = block;
        }

        @Override
        public NetworkEvent clone() {
            // Copies all five fields into a new instance without calling Object.clone.
            return new NetworkEvent(name, bssid, state, action, block);
        }

        /**
         * An overload rather than an override of Object.equals, so list methods such as contains
         * or remove(Object) still compare identity. It compares every field and needs a non-null
         * name and bssid on both objects.
         */
        public boolean equals(NetworkEvent obj) {
            return name.equals(obj.name)
                    && bssid.equals(obj.bssid)
                    && state == obj.state
                    && action == obj.action
                    && block == obj.block;
        }

        public void addBlockFlag(int flag) {
            // OR-ing makes this idempotent: adding 0b010 to 0b011 leaves 0b011.
            this.block = (byte) (block | flag);
        }

        public void removeBlockFlag(int flag) {
            // The bits are cleared only when every bit of flag is set. For example, 0b011 minus
            // 0b010 gives 0b001, while 0b001 minus 0b011 stays 0b001, because XOR would otherwise
            // set bit 0b010.
            if ((block & flag) == flag) {
                this.block = (byte) (block ^ flag);
            }
        }

        public boolean isAccelerometerBlocked() {
            return (block & BLOCK_ACCELEROMETER) == BLOCK_ACCELEROMETER;
        }

        public boolean isChargeBlocked() {
            return (block & BLOCK_CHARGE) == BLOCK_CHARGE;
        }

        public boolean isScheduleBlocked() {
            return (block & BLOCK_SCHEDULE) == BLOCK_SCHEDULE;
        }

        public byte getBlock() {
            return block;
        }

        public String getName() {
            // Returns "" instead of null for a rule whose name is missing from its JSON; the field
            // itself may still be null.
            return (this.name == null) ? "" : name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getBssid() {
            // Same null-to-empty rule as getName, applied to bssid.
            return (this.bssid == null) ? "" : bssid;
        }

        public void setBssid(String bssid) {
            this.bssid = bssid;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }
    }
}
