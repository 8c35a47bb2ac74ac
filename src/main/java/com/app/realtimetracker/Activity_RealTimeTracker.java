package com.app.realtimetracker;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.databinding.EventRecyclerItemLayoutBinding;
import com.app.realtimetracker.databinding.MainPortBinding;
import com.app.rtt.checkstate.CheckAppActivity;
import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.app.rtt.fragments.LockableViewPager;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.permissions.DeviceCheckActivity;
import com.app.rtt.permissions.FirstRunActivity;
import com.app.rtt.settings.Activity_Export_Categories;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.settings.ServerSettingsActivity;
import com.app.rtt.settings.SettingsActivity;
import com.app.rtt.settings.ShareSettingsActivity;
import com.app.rtt.settings.config.Screen;
import com.app.rtt.settings.extrimchannels.ChannelsActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;
import com.lorvito.updater.ChangesDlg;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main screen: start/stop buttons, tracker state, the pager of the screens enabled in
 * screens_table, the recent events card, the language chooser and the drawer menu.
 */
public class Activity_RealTimeTracker extends AppCompatActivity {
    private static final String Tag = "RTT_MainActivity";

    /**
     * These request codes are matched in onActivityResult. Request code 0 is the folder picker.
     */
    private static final int FIRST_RUN_REQUEST = 10001;
    private static final int DEVICE_CHECK_REQUEST = 10002;

    /**
     * The ids run consecutively from Menu.FIRST. MENU_EXPORT, MENU_IMPORT and MENU_DEFAULTS must
     * stay adjacent, because onMenuItem derives start_type as id - MENU_EXPORT: 0, 1 or 2.
     */
    private static final int MENU_SETTINGS = Menu.FIRST;
    private static final int MENU_SERVER = Menu.FIRST + 1;
    private static final int MENU_SHARE = Menu.FIRST + 2;
    private static final int MENU_CHANNELS = Menu.FIRST + 3;
    private static final int MENU_WIFI = Menu.FIRST + 4;
    private static final int MENU_EXPORT = Menu.FIRST + 5;
    private static final int MENU_IMPORT = Menu.FIRST + 6;
    private static final int MENU_DEFAULTS = Menu.FIRST + 7;
    private static final int MENU_FILES = Menu.FIRST + 8;
    private static final int MENU_PERMISSIONS = Menu.FIRST + 9;
    private static final int MENU_CHECK = Menu.FIRST + 10;
    private static final int MENU_LANGUAGE = Menu.FIRST + 11;
    private static final int MENU_CHANGES = Menu.FIRST + 12;
    private static final int MENU_ABOUT = Menu.FIRST + 13;

    private MainPortBinding binding;
    private SharedPreferences preferences;
    private Adapter_Pager adapter;
    /**
     * This holds the pager order: pager position i shows screen class screenNames[i].
     */
    private ArrayList<String> screenNames = new ArrayList<>();
    private EventsAdapter eventsAdapter;

    /**
     * The receiver is registered in onResume and unregistered in onPause, so it updates the screen
     * only while visible.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Commons.ACTION_TRACKER_STATE.equals(action)) {
                // A missing state gives -1, which shows the grey indicator.
                setGpsState(intent.getIntExtra(Commons.EXTRA_STATE, -1));
                updateLastTime();
            } else if ("com.app.rtt.changemode".equals(action)) {
                // A missing mode gives 3 (off), which hides the mode icon.
                setMode(intent.getIntExtra("mode", 3));
                updateButtons();
            } else if ("send_sos_message_error".equals(action)) {
                String message = intent.getStringExtra("message");
                boolean sent = intent.getBooleanExtra("sendresult", false);
                new AlertDialog.Builder(Activity_RealTimeTracker.this)
                        .setTitle(R.string.sos_notify_title)
                        .setMessage(!sent ? getString(R.string.sos_send_queue_error)
                                : getString(R.string.sos_send_error) + (message != null ? message : ""))
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        binding = MainPortBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar(binding.toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar,
                R.string.app_name, R.string.app_name);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        initMenu();

        // This is the first build, so there is no current screen to keep.
        initViewPager(false, false);

        binding.btnStart.setOnClickListener(v -> startTracker());
        binding.btnStop.setOnClickListener(v -> stopTracker());

        initEvents();
        initLanguage();

        // The self-test is offered once, on the first start of the app.
        if (preferences.getBoolean("first_dlg_run", true)) {
            binding.testCard.setVisibility(View.VISIBLE);
            binding.goButton.setOnClickListener(v -> {
                closeTestCard();
                startActivity(new Intent(this, CheckAppActivity.class));
            });
            binding.laterButton.setOnClickListener(v -> closeTestCard());
        }

        // The observed value itself is unused; updateButtons re-reads Service_start_type from
        // preferences.
        App_Application.getInstance().getGpsServiceState().observe(this, state -> updateButtons());

        // On a fresh start without an accepted policy, the first-run screen opens. Its result
        // either finishes the app or recreates it.
        if (savedInstanceState == null && !Commons.isPolicy(this)) {
            FirstRunActivity.startForResult(this, FirstRunActivity.MODE_FIRST_RUN, FIRST_RUN_REQUEST);
        } else if (preferences.getBoolean("show_update_changes", false)) {
            // Set by App_Application after an update: the change log of the new version, once.
            preferences.edit().putBoolean("show_update_changes", false).apply();
            boolean companion = Commons.isCompanion(this);
            // Index 0 is taken as the newest version. Its dots become underscores for the string
            // name, so "2.5" looks up "ver_2_5", or "com_ver_2_5" in companion mode.
            String version = companion ? Constants.companion_versions[0] : Constants.versions[0];
            ChangesDlg.create_changes_dlg(this, this, R.layout.changes_dlg, 0, version,
                    CustomTools.get_string(this, (companion ? "com_ver_" : "ver_") + version.replace(".", "_")));
        }
        // The background services start only after the policy is accepted, and not again on
        // recreations that have saved state.
        if (savedInstanceState == null && Commons.isPolicy(this)) {
            // Platform lookup for the device id and the update check (it re-arms itself daily).
            CustomTools.start_service(this, "Service_CheckPlatform", null, StartJobService.class, 5);
            CustomTools.start_service(this, "Service_CheckUpdate", null, StartJobService.class, 6);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is true only while the screen is in the foreground; onPause sets it back to false.
        App_Application.getInstance().setAppStart(true);

        // The flag is cleared before rebuilding, so the rebuild happens once per request. reload
        // keeps the current screen.
        if (preferences.getBoolean("reload_viewpager", false)) {
            preferences.edit().putBoolean("reload_viewpager", false).apply();
            initViewPager(true, false);
        }

        IntentFilter filter = new IntentFilter(Commons.ACTION_TRACKER_STATE);
        filter.addAction("com.app.rtt.changemode");
        filter.addAction("send_sos_message_error");
        // Registered before the get_states_intent broadcast at the end of onResume, so the
        // tracker's reply is not missed. RECEIVER_NOT_EXPORTED accepts broadcasts from this app
        // only.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Posted: the handler trims its queue only after notifying.
        App_Application.getInstance().getEventHandler().addOnPostErrorListener(message -> binding.getRoot().post(this::updateEvents));

        // These read the stored state first; the live state then comes through the receiver.
        updateBlocks();
        updateButtons();
        updateEvents();
        updateLastTime();
        // Until a changemode broadcast arrives, the mode comes from the start type: 4 maps to 0, 2
        // to 1, and anything else to 3.
        setMode(getModeFromStartType());

        // The running tracker answers with its state (Commons.UpdateActivity).
        sendBroadcast(new Intent("get_states_intent").setPackage(getPackageName()));
    }

    @Override
    protected void onPause() {
        super.onPause();
        App_Application.getInstance().setAppStart(false);
        // This passes null in place of the listener set in onResume.
        App_Application.getInstance().getEventHandler().addOnPostErrorListener(null);
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is only logged.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.v(Tag, "Receiver was not registered", false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the drawer first, then the language chooser, and only then leaves the
        // screen.
        if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
        } else if (binding.langLayout.getVisibility() == View.VISIBLE) {
            binding.langLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored here; only the stored policy decides. Once it is accepted,
        // recreate runs onCreate again, which starts the services.
        if (requestCode == FIRST_RUN_REQUEST) {
            if (!Commons.isPolicy(this)) {
                Logger.i(Tag, "Privacy policy not accepted. Close app", true);
                finish();
            } else {
                recreate();
            }
        } else if (requestCode == 0 && data != null) {
            // App folder picked in the folder dialog of FileActivity.start (request code 0)
            Commons.writeAppFolderOnGrantPermission(this, resultCode, data.getData(), Tag);
        }
    }

    public LockableViewPager getViewPager() {
        // This is null before onCreate has set the binding.
        return binding != null ? binding.vpPager : null;
    }

    /**
     * (Re)builds the pager from the enabled rows of screens_table, the row marked first in front.
     * Screens whose fragment class is not in this build are left out.
     *
     * @param reload  keep the screen shown now when it is still in the list
     * @param showMap go to the map screen afterwards
     */
    public void initViewPager(boolean reload, boolean showMap) {
        // The current screen is captured by class name, from the list as it stands before the
        // rebuild.
        String current = reload && binding.vpPager.getCurrentItem() < screenNames.size()
                ? screenNames.get(binding.vpPager.getCurrentItem()) : null;

        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        boolean firstFound = false;
        for (Screen screen : Commons.getScreens()) {
            String cls = screen.getScreenClass();
            // This skips disabled rows and screens whose fragment class cannot be loaded.
            if (screen.getAvailable() != 1 || !isFragmentAvailable(cls)) continue;
            screen.translateName(this);
            int index = names.size();
            // Only the first row marked first moves to the front; later marked rows keep their
            // place. For rows A, B(first), C the order is B, A, C.
            if (screen.getFirst() == 1 && !firstFound) {
                firstFound = true;
                index = 0;
            }
            // Titles are inserted at the same index, so titles[i] always belongs to names[i].
            names.add(index, cls);
            titles.add(index, screen.getFullName());
        }
        Logger.v(Tag, "Pager screens: " + names, false);
        screenNames = names;

        // The adapter is created once; later rebuilds swap its list and notify it.
        if (adapter == null) {
            adapter = new Adapter_Pager(getSupportFragmentManager(), names);
            binding.vpPager.setAdapter(adapter);
            binding.tabLayout.setupWithViewPager(binding.vpPager);
        } else {
            adapter.updateCursor(names);
            adapter.notifyDataSetChanged();
        }
        // Tab texts are set after the adapter update. The loop is bounded by both counts, since
        // the tabs may not yet match the new list.
        for (int i = 0; i < binding.tabLayout.getTabCount() && i < titles.size(); i++) {
            TabLayout.Tab tab = binding.tabLayout.getTabAt(i);
            if (tab != null) tab.setText(titles.get(i));
        }
        // The tab strip is hidden when there is one screen or none.
        binding.tabLayout.setVisibility(names.size() > 1 ? View.VISIBLE : View.GONE);

        // The screen is restored by class name, because positions shift when screens are added or
        // removed.
        if (current != null && names.contains(current)) {
            binding.vpPager.setCurrentItem(names.indexOf(current), false);
        }
        if (showMap) setMapFragment();
    }

    private static boolean isFragmentAvailable(String cls) {
        try {
            Class.forName("com.app.rtt.fragments." + cls);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Shows the map screen when it is in the pager. */
    public void setMapFragment() {
        int index = screenNames.indexOf(Screen.FRAGMENT_MAP);
        if (index >= 0) {
            binding.vpPager.setCurrentItem(index);
        } else {
            Logger.v(Tag, "No map screen in the pager", false);
        }
    }

    // ---------------------------------------------------------------- tracker buttons and state

    private void startTracker() {
        // Starting needs a valid device id, or file writing and offline mode both on.
        if (preferences.getBoolean("imei_valid", false) ||
                (preferences.getBoolean("pref_file_activate_write", false) && preferences.getBoolean("pref_file_offline", false))) {
            if (!preferences.getBoolean("is_buttons_blocked", false)) {
                Logger.i(Tag, "Start button pressed", true);
                StartSettings settings = new StartSettings(this, Tag);
                settings.setEventParam("1");
                Commons.StartTracker(settings);
                // start_time is set and stop_time is reset to 0 on every start.
                preferences.edit().putLong("start_time", System.currentTimeMillis()).commit();
                preferences.edit().putLong("stop_time", 0).commit();
                updateButtons();
            } else {
                CustomTools.ShowToast(this, getString(R.string.buttonsblocked));
            }
        } else {
            // Without a registered device id (and no offline mode) the device check comes first.
            Logger.i(Tag, "Device id is not valid. Open device check", true);
            DeviceCheckActivity.startForResult(this, DEVICE_CHECK_REQUEST);
        }
    }

    private void stopTracker() {
        if (!preferences.getBoolean("is_buttons_blocked", false)) {
            Logger.i(Tag, "Stop button pressed", true);
            Commons.StopTracker(this, true, Tag, "1");
            preferences.edit().putLong("stop_time", System.currentTimeMillis()).commit();
            updateButtons();
        } else {
            CustomTools.ShowToast(this, getString(R.string.buttonsblocked));
        }
    }

    private void updateButtons() {
        int type = preferences.getInt("Service_start_type", 0);
        // Start types 2 and 4 count as running; getModeFromStartType maps them to economy and
        // continuous.
        boolean running = type == 2 || type == 4;
        binding.btnStart.setVisibility(running ? View.GONE : View.VISIBLE);
        binding.btnStop.setVisibility(running ? View.VISIBLE : View.GONE);
        // The grey indicator is set only when stopped; while running, the indicator follows the
        // state broadcasts.
        if (!running) binding.viewGpsState.setImageResource(R.drawable.gps_indicator_large_grey);
    }

    /** Server locks: is_main_blocked covers the screen, is_buttons_blocked hides start/stop. */
    private void updateBlocks() {
        boolean mainBlocked = preferences.getBoolean("is_main_blocked", false);
        binding.blurView.setVisibility(mainBlocked ? View.VISIBLE : View.GONE);
        // A clickable overlay takes the taps meant for the views beneath it.
        binding.blurView.setClickable(mainBlocked);
        binding.vpPager.setSwipeLocked(mainBlocked);
        // INVISIBLE rather than GONE keeps the layout in place under the overlay.
        binding.vpPager.setVisibility(mainBlocked ? View.INVISIBLE : View.VISIBLE);
        binding.drawerLayout.setDrawerLockMode(mainBlocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        if (mainBlocked) CustomTools.ShowToast(this, getString(R.string.ui_menu_blocked));

        // A main block also hides the start and stop buttons.
        boolean buttonsBlocked = mainBlocked || preferences.getBoolean("is_buttons_blocked", false);
        binding.layoutBtns.setVisibility(buttonsBlocked ? View.GONE : View.VISIBLE);
    }

    /** State codes of Commons.UpdateActivity. */
    private void setGpsState(int state) {
        int icon;
        switch (state) {
            case 0: icon = R.drawable.gps_indicator_large_green; break;
            // States 1 and 4 share yellow. Unknown codes, including the -1 default, show grey.
            case 1: case 4: icon = R.drawable.gps_indicator_large_yellow; break;
            case 2: icon = R.drawable.gps_indicator_large_red; break;
            case 5: icon = R.drawable.gps_indicator_large_blue; break;
            default: icon = R.drawable.gps_indicator_large_grey; break;
        }
        binding.viewGpsState.setImageResource(icon);
    }

    private int getModeFromStartType() {
        switch (preferences.getInt("Service_start_type", 0)) {
            case 4: return 0;
            case 2: return 1;
            default: return 3;
        }
    }

    /** Mode of com.app.rtt.changemode: 0 continuous, 1 economy, 2 economy waiting, 3 off. */
    private void setMode(int mode) {
        switch (mode) {
            case 0:
                binding.mode.setVisibility(View.VISIBLE);
                binding.mode.setImageResource(R.drawable.ic_eco_empty_watch);
                break;
            case 1:
            case 2:
                binding.mode.setVisibility(View.VISIBLE);
                binding.mode.setImageResource(R.drawable.ic_eco_full_watch);
                break;
            default:
                binding.mode.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /** Time of the last sent (or else saved) point. */
    private void updateLastTime() {
        long time = App_Application.getInstance().getSendTime();
        // Zero or less means no time, so the save time is used instead. If both are missing, a
        // dash is shown.
        if (time <= 0) time = App_Application.getInstance().getSaveTime();
        if (time <= 0) {
            binding.lastTime.setText("-");
            binding.lastTimeDay.setText("");
        } else {
            binding.lastTime.setText(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(time));
            binding.lastTimeDay.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(time));
        }
    }

    private void closeTestCard() {
        // The first_dlg_run flag is cleared either way, so the self-test card never comes back.
        preferences.edit().putBoolean("first_dlg_run", false).apply();
        binding.testCard.setVisibility(View.GONE);
    }

    // ---------------------------------------------------------------- events card

    private void initEvents() {
        eventsAdapter = new EventsAdapter();
        binding.eventRecycler.setLayoutManager(new LinearLayoutManager(this));
        binding.eventRecycler.setAdapter(eventsAdapter);
        binding.eventCard.setOnClickListener(v -> binding.eventRecycler.setVisibility(
                binding.eventRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
    }

    private void updateEvents() {
        EventHandler handler = App_Application.getInstance().getEventHandler();
        ArrayList<EventMessage> messages = handler.getAllMessages();
        eventsAdapter.setItems(messages);
        if (messages.isEmpty()) {
            binding.eventCard.setVisibility(View.GONE);
            return;
        }
        binding.eventCard.setVisibility(View.VISIBLE);
        // Element 0 is the one summarised on the card.
        EventMessage last = messages.get(0);
        binding.eventText.setText(getEventTitle(last));
        binding.EventIcon.setImageResource(getEventIcon(last));
    }

    private String getEventTitle(EventMessage message) {
        // The start event text is appended directly, with no separator.
        return message.getLocaleMessage(this) + EventMessage.getEventMessage(this, message.getStartEvent());
    }

    private static int getEventIcon(EventMessage message) {
        // Codes of 2000 and above get the no-active icon: 2000 does, 1999 does not.
        return message.getErrorCode() >= 2000 ? R.drawable.ic_no_active : R.drawable.ic_added;
    }

    private class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.Holder> {
        private List<EventMessage> items = new ArrayList<>();

        void setItems(List<EventMessage> items) {
            // The list is kept as passed, and every row is rebound.
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(EventRecyclerItemLayoutBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            EventMessage message = items.get(position);
            holder.item.icon.setImageResource(getEventIcon(message));
            holder.item.title.setText(message.getLocaleMessage(Activity_RealTimeTracker.this));
            String reason = EventMessage.getEventMessage(Activity_RealTimeTracker.this, message.getStartEvent());
            holder.item.description.setText(reason.trim());
            // An empty reason hides the description line.
            holder.item.description.setVisibility(reason.isEmpty() ? View.GONE : View.VISIBLE);
            holder.item.time.setText(new SimpleDateFormat("dd.MM HH:mm:ss", Locale.getDefault()).format(message.getTime()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final EventRecyclerItemLayoutBinding item;

            Holder(EventRecyclerItemLayoutBinding item) {
                super(item.getRoot());
                this.item = item;
            }
        }
    }

    // ---------------------------------------------------------------- language

    private static final String[] LANGS = {"en", "ru", "es", "et"};

    /** Rows en/ru/es/et set pref_language to R.array.language_int_values[0..3] and recreate. */
    private void initLanguage() {
        String[] codes = getResources().getStringArray(R.array.language_int_values);
        View[] rows = {binding.en, binding.ru, binding.es, binding.et};
        CheckBox[] checks = {binding.enCheck, binding.ruCheck, binding.esCheck, binding.etCheck};
        for (int i = 0; i < rows.length; i++) {
            final int index = i;
            View.OnClickListener listener = v -> {
                binding.langLayout.setVisibility(View.GONE);
                // Picking the language already set only closes the chooser, without recreating.
                if (!codes[index].equals(preferences.getString("pref_language", ""))) {
                    Logger.i(Tag, "Language changed to " + LANGS[index], true);
                    // commit writes synchronously, before recreate() rebuilds the activity.
                    preferences.edit().putString("pref_language", codes[index]).commit();
                    recreate();
                }
            };
            rows[i].setOnClickListener(listener);
            checks[i].setOnClickListener(listener);
        }
        // Tapping the chooser outside its rows closes it.
        binding.langLayout.setOnClickListener(v -> binding.langLayout.setVisibility(View.GONE));
    }

    /** Shows the chooser with the language in use checked (restored view state may hold an old one). */
    private void showLanguage() {
        String current = Commons.getCurrentLocale(this);
        CheckBox[] checks = {binding.enCheck, binding.ruCheck, binding.esCheck, binding.etCheck};
        for (int i = 0; i < checks.length; i++) checks[i].setChecked(LANGS[i].equals(current));
        binding.langLayout.setVisibility(View.VISIBLE);
    }

    // ---------------------------------------------------------------- drawer menu

    private void initMenu() {
        Menu menu = binding.navView.getMenu();
        // The order values 0 to 13 set the drawer order.
        menu.add(Menu.NONE, MENU_SETTINGS, 0, R.string.notification_go_settings);
        menu.add(Menu.NONE, MENU_SERVER, 1, R.string.server_title);
        menu.add(Menu.NONE, MENU_SHARE, 2, R.string.pref_item_friends);
        menu.add(Menu.NONE, MENU_CHANNELS, 3, R.string.channel_title);
        menu.add(Menu.NONE, MENU_WIFI, 4, R.string.pref_wifi_mode);
        menu.add(Menu.NONE, MENU_EXPORT, 5, R.string.ui_menu_export);
        menu.add(Menu.NONE, MENU_IMPORT, 6, R.string.ui_menu_import);
        menu.add(Menu.NONE, MENU_DEFAULTS, 7, R.string.ui_menu_defaults);
        menu.add(Menu.NONE, MENU_FILES, 8, R.string.ui_menu_files);
        menu.add(Menu.NONE, MENU_PERMISSIONS, 9, R.string.ui_menu_permissions);
        menu.add(Menu.NONE, MENU_CHECK, 10, R.string.app_check_title);
        menu.add(Menu.NONE, MENU_LANGUAGE, 11, R.string.pref_change_lang_title);
        menu.add(Menu.NONE, MENU_CHANGES, 12, R.string.pref_item_changes_list);
        menu.add(Menu.NONE, MENU_ABOUT, 13, R.string.pref_category_about);
        binding.navView.setNavigationItemSelectedListener(item -> {
            binding.drawerLayout.closeDrawer(GravityCompat.START);
            onMenuItem(item);
            return true;
        });
    }

    private void onMenuItem(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case MENU_SETTINGS:
                openSettings(new Intent(this, SettingsActivity.class));
                break;
            case MENU_SERVER:
                openSettings(new Intent(this, ServerSettingsActivity.class));
                break;
            case MENU_SHARE:
                openSettings(new Intent(this, ShareSettingsActivity.class));
                break;
            case MENU_CHANNELS:
                openSettings(new Intent(this, ChannelsActivity.class));
                break;
            case MENU_WIFI:
                openSettings(new Intent(this, Activity_WiFi.class));
                break;
            case MENU_EXPORT:
            case MENU_IMPORT:
            case MENU_DEFAULTS:
                // start_type of Activity_Export_Categories: 0 export, 1 import, 2 defaults
                openSettings(new Intent(this, Activity_Export_Categories.class).putExtra("start_type", id - MENU_EXPORT));
                break;
            case MENU_FILES:
                // Request code 0 routes the picked folder to onActivityResult. Without app_folder,
                // the default app path is used.
                FileActivity.start(this, preferences.getString("app_folder", Commons.getAppPath(this)), 0, false);
                break;
            case MENU_PERMISSIONS:
                startActivity(new Intent(this, Activity_Permissions_List.class));
                break;
            case MENU_CHECK:
                startActivity(new Intent(this, CheckAppActivity.class));
                break;
            case MENU_LANGUAGE:
                showLanguage();
                break;
            case MENU_CHANGES:
                startActivity(new Intent(this, Activity_VersionsList.class));
                break;
            case MENU_ABOUT:
                startActivity(new Intent(this, Activity_About.class));
                break;
        }
    }

    /** Settings screens: refused while the server blocks the settings, behind the settings password. */
    private void openSettings(Intent intent) {
        // The server block is checked before the password, so a blocked user is never asked for
        // the password.
        if (preferences.getBoolean("is_settings_blocked", false)) {
            CustomTools.ShowToast(this, getString(R.string.settingsblocked));
            return;
        }
        // With no settings password stored, the screen opens directly.
        if (preferences.getString("pref_passwd", "").isEmpty()) {
            startActivity(intent);
            return;
        }
        SettingsActivity.enterPropertiesPasswordDlg(this, new SettingsActivity.OnSettingsPasswordInputListener() {
            @Override
            public void onPasswordInput(boolean isSuccess) {
                if (isSuccess) {
                    startActivity(intent);
                } else {
                    CustomTools.ShowToast(Activity_RealTimeTracker.this, getString(R.string.pref_passwd_not_correct));
                }
            }

            @Override
            public void onPasswordCancel() {
            }
        });
    }
}
