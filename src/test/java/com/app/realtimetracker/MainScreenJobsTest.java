package com.app.realtimetracker;

import static com.app.realtimetracker.TrackingJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.rtt.dao.LocationHistory;
import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.app.rtt.fragments.FragmentOdometr;
import com.app.rtt.fragments.MapFragment;
import com.app.rtt.fragments.MonitoringFragment;
import com.app.rtt.fragments.ParamsFragment;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Issue 6: the main screen and its pages, started as the program starts them. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

    /**
     * start() replaces controller and main, so they always refer to the latest main screen.
     */
    private App_Application app;
    private SharedPreferences prefs;
    private ActivityController<Activity_RealTimeTracker> controller;
    private Activity_RealTimeTracker main;

    @Before
    public void setUp() {
        app = (App_Application) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Every test begins with the privacy policy marked as accepted.
        prefs.edit().putBoolean("privacy_policy", true).commit();
    }

    @Test
    public void launcherPagerShowsScreensTableAndFollowsReloadViewpager() {
        // The launcher that the manifest names, started as the program starts it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolving the launcher intent checks that the manifest's launcher is
        // Activity_RealTimeTracker.
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        assertEquals(Activity_RealTimeTracker.class.getName(), info.activityInfo.name);
        controller = Robolectric.buildActivity(Activity_RealTimeTracker.class, launch).setup();
        main = controller.get();
        idle();
        // The map screen, row _id 3, is on by default.
        assertEquals(1, mapAvailable());
        assertEquals(List.of("FragmentOdometr", "ParamsFragment", "MapFragment", "MonitoringFragment", "FragmentSos"), pages(main));

        // What the screens manager leaves behind: the empty screen switched on, SOS off.
        SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = 1 WHERE screen_class = 'FragmentEmptyScreen'");
        SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = 0 WHERE screen_class = 'FragmentSos'");
        // The flag is read on resume; pause then resume rebuilds the pages and clears it.
        prefs.edit().putBoolean("reload_viewpager", true).commit();
        controller.pause().resume();
        idle();
        assertFalse(prefs.getBoolean("reload_viewpager", true));
        // The page order follows screens_table, so the empty screen takes the place left by SOS.
        assertEquals(List.of("FragmentOdometr", "ParamsFragment", "MapFragment", "MonitoringFragment", "FragmentEmptyScreen"), pages(main));
    }

    @Test
    public void startStopButtonsAndTrackerState() {
        // With a valid IMEI and economy mode off, Start picks the continuous start type.
        prefs.edit().putBoolean("imei_valid", true).putBoolean("econom_mode", false).commit();
        start();
        main.findViewById(R.id.btn_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // StartSettings' start pause
        assertEquals(Commons.START_TYPE_CONTINUOUS, prefs.getInt("Service_start_type", 0));
        assertStartedService(Service_AllTimeGps.class);
        assertEquals(View.GONE, main.findViewById(R.id.btn_start).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_stop).getVisibility());
        assertTrue(prefs.getLong("start_time", 0) > 0);

        // After this update the GPS indicator turns green while the tracker runs.
        Commons.UpdateActivity(app, 0);
        idle();
        assertEquals(R.drawable.gps_indicator_large_green, iconOf(R.id.view_gps_state));

        main.findViewById(R.id.btn_stop).performClick();
        idle();
        assertEquals(Commons.START_TYPE_OFF, prefs.getInt("Service_start_type", -1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_start).getVisibility());
        assertEquals(R.drawable.gps_indicator_large_grey, iconOf(R.id.view_gps_state));
        assertTrue(prefs.getLong("stop_time", 0) > 0);
    }

    @Test
    public void eventsCardListsLastNotices() {
        // Notices added before the screen starts make the events card visible at once.
        EventHandler handler = app.getEventHandler();
        handler.add(new EventMessage(app, EventMessage.Event.TRACKER_START, "1"));
        handler.add(new EventMessage(app, EventMessage.Event.GPS_GET_COORDS));
        start();
        assertEquals(View.VISIBLE, main.findViewById(R.id.event_card).getVisibility());
        RecyclerView list = main.findViewById(R.id.event_recycler);
        // Two notices are listed, and the switcher shows the last one added.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView current = (TextView) ((TextSwitcher) main.findViewById(R.id.event_text)).getCurrentView();
        assertEquals(new EventMessage(app, EventMessage.Event.GPS_GET_COORDS).getLocaleMessage(app), current.getText().toString());

        // A notice posted while the screen is up shows at once; the pref keeps the last 10 only.
        for (int i = 0; i < 12; i++)
            handler.add(new EventMessage(app, i % 2 == 0 ? EventMessage.Event.GPS_LOST : EventMessage.Event.GPS_GET_COORDS));
        // 2 + 12 = 14 notices were added. The list and the stored notices both keep only 10.
        idle();
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(10, new EventHandler(app).getCount());
    }

    @Test
    public void drawerOpensEveryScreen() {
        // Storage access granted through the folder picker (Android 11+), as the file manager needs.
        String tree = "content://com.android.externalstorage.documents/tree/primary%3ADocuments";
        // Both the stored tree and the granted permission are set before start, so the Files item
        // opens FileActivity.
        prefs.edit().putString("app_folder_tree", tree).commit();
        app.getContentResolver().takePersistableUriPermission(android.net.Uri.parse(tree),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        Map<String, String> opened = new LinkedHashMap<>();
        // Each menu item is recorded by the short class name it starts plus any start_type. If
        // nothing starts, it records "language" when the language panel shows and "-" otherwise.
        for (int i = 0; i < menu.size(); i++) {
            menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
            idle();
            Intent next = shadowOf(main).getNextStartedActivity();
            opened.put(menu.getItem(i).getTitle().toString(), next == null ? (visible(R.id.lang_layout) ? "language" : "-")
                    : next.getComponent().getShortClassName() + (next.hasExtra("start_type") ? next.getIntExtra("start_type", -1) : ""));
        }
        // Export, Import and Reset open the same activity with start_type 0, 1 and 2. The
        // LinkedHashMap keeps menu order, and the titles are the English ones.
        assertEquals("{Settings=com.app.rtt.settings.SettingsActivity, Monitoring server=com.app.rtt.settings.ServerSettingsActivity, "
                + "Friends=com.app.rtt.settings.ShareSettingsActivity, Notification channels=com.app.rtt.settings.extrimchannels.ChannelsActivity, "
                + "Wi-Fi actions=com.app.rtt.settings.Activity_WiFi, Export settings=com.app.rtt.settings.Activity_Export_Categories0, "
                + "Import settings=com.app.rtt.settings.Activity_Export_Categories1, Reset settings to defaults=com.app.rtt.settings.Activity_Export_Categories2, "
                + "Files and logs=com.app.filemanager.FileActivity, Permissions=com.app.rtt.permissions.Activity_Permissions_List, "
                + "App check=com.app.rtt.checkstate.CheckAppActivity, Language=language, Changes=.Activity_VersionsList, About=.Activity_About}",
                opened.toString());
    }

    @Test
    public void languageChoiceIsStoredAndApplied() {
        start();
        String before = prefs.getString("pref_language", "");
        openLanguage();
        // Tapping the panel itself closes it without choosing a language.
        main.findViewById(R.id.lang_layout).performClick(); // closed without a choice
        idle();
        assertFalse(visible(R.id.lang_layout));
        assertEquals(before, prefs.getString("pref_language", ""));
        // With no choice, the activity is not recreated.
        assertSame(main, controller.get());

        openLanguage();
        // Choosing Spanish stores "3", the same value the first-run spinner stores.
        main.findViewById(R.id.es).performClick();
        idle();
        assertEquals("3", prefs.getString("pref_language", ""));
        Activity_RealTimeTracker recreated = controller.get();
        // Applying a language recreates the activity.
        assertNotSame(main, recreated);
        assertEquals("es", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        main = recreated;
        openLanguage();
        assertTrue(((android.widget.CheckBox) main.findViewById(R.id.es_check)).isChecked());
        assertFalse(((android.widget.CheckBox) main.findViewById(R.id.en_check)).isChecked());

        // The next process start applies it to the whole app too.
        app.onCreate();
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void odometerShowsLastPositionCopiesAndShares() throws Exception {
        // Two points of today (the odometer counts from local midnight).
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        midnight.set(java.util.Calendar.MILLISECOND, 0);
        // start_time is today's local midnight, so both points below count toward today.
        prefs.edit().putLong("start_time", midnight.getTimeInMillis()).putLong("stop_time", 0).putInt("Service_start_type", 4).commit();
        // The first point is at midnight at 10 m/s; the second is now at 5 m/s and 35 m altitude.
        addPoint(59.437, 24.7536, 40, 10, midnight.getTimeInMillis());
        addPoint(59.4375, 24.754, 35, 5, System.currentTimeMillis());
        start();
        // LocationHelper sends this after each stored point.
        app.sendBroadcast(new Intent("com.com.app.realtimetracker.changelocation").putExtra("sat", 7).putExtra("gps", "gps").setPackage(app.getPackageName()));
        FragmentOdometr odometer = page(FragmentOdometr.class);
        View v = odometer.getView();
        // The other fields are read only after the satellite count from the broadcast has arrived.
        waitFor(() -> text(v, R.id.sat_text).equals("7"));
        // The last point, with six decimals per coordinate.
        assertEquals("59.437500, 24.754000", text(v, R.id.pos_text));
        // 5 m/s × 3.6 = 18 km/h.
        assertEquals("18", text(v, R.id.speed_text));
        assertEquals("35.0", text(v, R.id.alt_text));
        assertEquals("GPS", text(v, R.id.loc_text));
        // The first point's 10 m/s × 3.6 = 36 km/h.
        assertEquals("36", text(v, R.id.max_speed_text));
        float[] d = new float[1];
        Location.distanceBetween(59.437, 24.7536, 59.4375, 24.754, d);
        // The distance in km with two decimals, formatted in the default locale as the screen
        // does.
        assertEquals(String.format("%.2f", d[0] / 1000.0), text(v, R.id.dist_all_text));
        waitFor(() -> ((LineChart) v.findViewById(R.id.speed_line_chart)).getData() != null);
        // One altitude entry for each stored point.
        assertEquals(2, ((LineChart) v.findViewById(R.id.alt_line_chart)).getData().getEntryCount());

        v.findViewById(R.id.fullscreen1).performClick();
        Intent full = shadowOf(main).getNextStartedActivity();
        FullChartActivity chart = Robolectric.buildActivity(FullChartActivity.class, full).setup().get();
        LineChart big = chart.findViewById(R.id.chart);
        waitFor(() -> big.getData() != null);
        assertEquals(36f, big.getData().getYMax(), 0.01f); // 10 m/s

        v.findViewById(R.id.pos_title).performClick();
        // Item 0 of the position menu copies the coordinates.
        clickListItem(0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("59.437500, 24.754000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        v.findViewById(R.id.pos_title).performClick();
        // Item 1 shares them through a chooser.
        clickListItem(1);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("59.437500, 24.754000"));
        // No platform stored yet: the main service's text, with the store link.
        assertEquals("", prefs.getString("m_platform", ""));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.app.realtimetracker"));
    }

    @Test
    public void mapIconEnablesMapScreenBehindPassword() {
        // Switches the map screen off before start.
        SQL_DataBaseWrapper.ExecuteQuery("UPDATE screens_table SET screen_available = 0 WHERE _id = 3");
        prefs.edit().putString("pref_passwd", "4321").commit();
        start();
        assertFalse(pages(main).contains("MapFragment"));
        View icon = page(FragmentOdometr.class).getView().findViewById(R.id.map_icon);

        icon.performClick();
        // A wrong password leaves the map off and shows the not-correct toast.
        enterPassword("1234");
        assertEquals(0, mapAvailable());
        assertEquals(app.getString(R.string.pref_passwd_not_correct), ShadowToast.getTextOfLatestToast());

        icon.performClick();
        enterPassword("4321");
        assertEquals(1, mapAvailable());
        assertEquals(app.getString(R.string.map_screen_on), ShadowToast.getTextOfLatestToast());
        // The pager gains the map page and shows it.
        int index = pages(main).indexOf("MapFragment");
        assertTrue(index >= 0);
        // The pager also moves to the newly added map page.
        assertEquals(index, ((ViewPager) main.findViewById(R.id.vpPager)).getCurrentItem());
    }

    @Test
    public void mapPageDrawsTrackOfHistoryAndKeepsChosenLayer() throws Exception {
        start();
        ((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(pages(main).indexOf("MapFragment"), false);
        idle();
        View v = page(MapFragment.class).getView();
        MapView map = (MapView) ((ViewGroup) v.findViewById(R.id.map_view)).getChildAt(0);
        // With no history, the map shows the no-data text.
        waitFor(() -> v.findViewById(R.id.nodata_text).getVisibility() == View.VISIBLE);

        // One position, stored on the fix and again when sent; LocationHelper sends changemap after an upload.
        addPoint(59.437, 24.7536, 40, 10, System.currentTimeMillis() - 60_000);
        addPoint(59.437, 24.7536, 40, 10, System.currentTimeMillis() - 60_000);
        app.sendBroadcast(new Intent("com.com.app.realtimetracker.changemap").setPackage(app.getPackageName()));
        Polyline track = (Polyline) map.getOverlays().get(0);
        // The duplicated fix still gives two track points.
        waitFor(() -> track.getActualPoints().size() == 2);
        v.findViewById(R.id.point_fab).performClick();
        // One second of looper time lets the zoom move settle.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(15.0, map.getZoomLevelDouble(), 0);   // nothing to fit

        addPoint(59.4375, 24.754, 35, 5, System.currentTimeMillis());
        app.sendBroadcast(new Intent("com.com.app.realtimetracker.changemap").setPackage(app.getPackageName()));
        // The new point extends the same Polyline, which is overlay 0.
        waitFor(() -> track.getActualPoints().size() == 3);
        // The track runs from oldest to newest.
        assertEquals(new GeoPoint(59.437, 24.7536), track.getActualPoints().get(0));
        // The marker, overlay 1, sits on the newest point.
        assertEquals(new GeoPoint(59.4375, 24.754), ((Marker) map.getOverlays().get(1)).getPosition());
        assertEquals(View.GONE, v.findViewById(R.id.nodata_text).getVisibility());
        // The tile cache lives under the map folder preference.
        assertEquals(new File(prefs.getString("pref_map_folder", ""), "tiles"), Configuration.getInstance().getOsmdroidTileCache());

        v.findViewById(R.id.layer_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The Bing layer cannot be picked here.
        assertFalse(dialog.findViewById(R.id.bing_button).isEnabled());
        ((RadioButton) dialog.findViewById(R.id.otm_button)).setChecked(true);
        dialog.findViewById(R.id.apply_btn_dlg).performClick();
        assertEquals("otm", prefs.getString("map_layer", ""));
        // "otm" is stored and the map switches to OpenTopo.
        assertSame(TileSourceFactory.OpenTopo, map.getTileProvider().getTileSource());
    }

    @Test
    public void paramsPageShowsModeIntervalsQueuesAndOpensSettings() {
        prefs.edit().putInt("Service_start_type", 0).putBoolean("econom_mode", false).putString("pref_sbor_type", "1")
                .putString("send_interval_custom", "25").putBoolean("custom_send_all", false).putString("pref_passwd", "4321").commit();
        for (int i = 0; i < 3; i++)
            SQL_DataBaseWrapper.ExecuteQuery("INSERT INTO coords_queue (coord_string) VALUES ('#D#packet" + i + "')");
        start();
        ((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(1, false);
        idle();
        View v = page(ParamsFragment.class).getView();
        assertEquals(app.getString(R.string.odm_offline_off), text(v, R.id.mode_text));
        // With send_all off, saving and sending both show the custom 25.
        assertEquals("25", text(v, R.id.save_value_text));
        assertEquals("25", text(v, R.id.send_value_text));
        assertEquals("3", text(v, R.id.srv1_text));
        assertEquals("0", text(v, R.id.srv2_text));

        v.findViewById(R.id.battery_layout).performClick();
        enterPassword("0000");
        // A wrong password opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The LinkedHashMap keeps click order; battery_layout is tried again here with the right
        // password.
        Map<Integer, String> cards = new LinkedHashMap<>();
        cards.put(R.id.schedule_layout, "com.lorvito.sheduler.Activity_Shedulers");
        cards.put(R.id.battery_layout, "com.app.rtt.settings.Activity_Settings_Power");
        cards.put(R.id.wifi_layout, "com.app.rtt.settings.Activity_WiFi");
        cards.put(R.id.accel_layout, "com.app.rtt.settings.Activity_Settings_Accelerometer");
        cards.put(R.id.event_layout, "com.app.rtt.settings.Activity_Settings_SiteEvents");
        cards.put(R.id.adaptive_card, "com.app.rtt.settings.SettingsActivity");
        for (Map.Entry<Integer, String> card : cards.entrySet()) {
            v.findViewById(card.getKey()).performClick();
            enterPassword("4321");
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(card.getValue(), next);
            assertEquals(card.getValue(), next.getComponent().getClassName());
        }
    }

    @Test
    public void monitoringPageOpensSiteAndViewerApp() {
        start();
        ((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(2, false);
        idle();
        View v = page(MonitoringFragment.class).getView();
        v.findViewById(R.id.site_card).performClick();
        // With no stored platform, the default site opens.
        assertEquals("https://monitoring.example", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(v.findViewById(R.id.app_card).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.app_card).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.app.rtt.viewer", shadowOf(main).getNextStartedActivity().getDataString());

        // A hosting user: the site comes from the stored platform and the app card is hidden.
        prefs.edit().putString("m_platform", "gps.hosting.test").commit();
        // The screen is destroyed and started again so the page rereads m_platform.
        controller.pause().stop().destroy();
        start();
        ((ViewPager) main.findViewById(R.id.vpPager)).setCurrentItem(2, false);
        idle();
        View h = page(MonitoringFragment.class).getView();
        assertEquals(View.GONE, h.findViewById(R.id.app_card).getVisibility());
        h.findViewById(R.id.site_card).performClick();
        // The stored platform is opened over https.
        assertEquals("https://gps.hosting.test", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutChangeLogVersionsAndOkAlert() {
        // The change log appears once after an update, and the flag is then cleared.
        prefs.edit().putBoolean("show_update_changes", true).commit();
        start();
        // After an update the main screen shows the change log once.
        assertEquals(app.getString(R.string.changes_dlg_title, Constants.versions[0]), dialogText(R.id.title));
        assertEquals(app.getString(R.string.ver_1_0), dialogText(R.id.textview_message));
        assertFalse(prefs.getBoolean("show_update_changes", true));

        Activity_About about = Robolectric.buildActivity(Activity_About.class).setup().get();
        // The about text embeds the version "1.0".
        assertEquals(app.getString(R.string.about_help_text, "1.0"), ((TextView) about.findViewById(R.id.about_center)).getText().toString());
        about.findViewById(R.id.change_layout).performClick();
        assertEquals(app.getString(R.string.ver_1_0), dialogText(R.id.textview_message));

        Activity_VersionsList versions = Robolectric.buildActivity(Activity_VersionsList.class).setup().get();
        ListView list = versions.getListView();
        assertEquals(Constants.versions.length, list.getAdapter().getCount());
        // Row 0 shows the same change text as the dialog.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(app.getString(R.string.ver_1_0), dialogText(R.id.textview_message));

        Activity_OK_Alert alert = Robolectric.buildActivity(Activity_OK_Alert.class,
                new Intent(app, Activity_OK_Alert.class).putExtra("message_text", "Tracker blocked by the server")).setup().get();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tracker blocked by the server", shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(alert.isFinishing());
        // Without message_text, the alert finishes at once.
        assertTrue(Robolectric.buildActivity(Activity_OK_Alert.class).setup().get().isFinishing());
    }

    // ---------------------------------------------------------------- helpers

    private void start() {
        controller = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup();
        main = controller.get();
        idle();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Fragment classes of the pager pages, in order. */
    private static List<String> pages(Activity activity) {
        // Only class names are compared, so it does not matter whether getItem returns the
        // instance on screen.
        Adapter_Pager adapter = (Adapter_Pager) ((ViewPager) activity.findViewById(R.id.vpPager)).getAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) shown.add(adapter.getItem(i).getClass().getSimpleName());
        return shown;
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void openLanguage() {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // The item is matched by title, so the menu and app resources must be in the same
        // language.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(app.getString(R.string.pref_change_lang_title)))
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        idle();
        assertTrue(visible(R.id.lang_layout));
    }

    private int iconOf(int id) {
        // The drawable is compared by the resource id it was created from.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static void enterPassword(String password) {
        // Idling before lets the password dialog show; idling after lets the click's work run.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(password);
        dialog.findViewById(R.id.passwd_sett_button).performClick();
        idle();
    }

    private static void clickListItem(int position) {
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_dlg);
        // Dialog lists answer to item clicks only once the looper has idled, as clickListItem does
        // before and after.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        // fail always throws, so the null return is never reached.
        fail("no page " + cls.getSimpleName());
        return null;
    }

    private void assertStartedService(Class<?> cls) {
        Intent intent;
        // Started services are drained up to the match, so a later call sees only services started
        // after it.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return;
        fail("not started: " + cls.getSimpleName());
    }

    private static int mapAvailable() {
        // Row _id 3 is the map screen, the one the map icon switches on.
        try (Cursor c = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT screen_available FROM screens_table WHERE _id = 3", null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            SQL_DataBaseManager.getInstance().closeDatabase();
        }
    }

    private void addPoint(double lat, double lon, double alt, double speed, long date) throws Exception {
        LocationHistory h = new LocationHistory();
        h.latitude = lat;
        h.longitude = lon;
        h.altitude = alt;
        h.speed = speed;
        h.date = date;
        // Waiting on get() makes the row stored before the next step; a failed insert surfaces
        // here as an ExecutionException.
        App_Application.getExecutorService().submit(() -> app.getDatabase().locationDao().insert(h)).get();
    }
}
