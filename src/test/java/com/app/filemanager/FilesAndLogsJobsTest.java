package com.app.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.checkstate.CheckAppActivity;
import com.app.rtt.checkstate.TestJobService;
import com.app.rtt.checkstate.TestService;
import com.app.rtt.settings.Activity_Settings_File;
import com.google.android.material.navigation.NavigationView;
import com.lib.logger.Logger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FilesAndLogsJobsTest {
    private static final Uri TREE = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3ADocuments%2FGpsTracker");

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void fileManagerFromMainMenuSharesAndDeletesLogs() throws IOException {
        Activity_RealTimeTracker main = mainWithAppFolder();
        String appFolder = Environment.getExternalStorageDirectory() + "/Documents/GpsTracker";
        assertEquals(appFolder, prefs.getString("app_folder", ""));
        File older = write(new File(appFolder, "Log/20240301_rtt.log"), "first");
        File newer = write(new File(appFolder, "Log/20240302_rtt.log"), "second");
        // The share text must carry this value.
        prefs.edit().putString("pref_imei", "356938035643809").commit();

        menu(main, R.string.ui_menu_files);
        Intent start = started(main, FileActivity.class.getName());
        FileActivity files = Robolectric.buildActivity(FileActivity.class, start).setup().get();
        RecyclerView list = files.findViewById(R.id.file_list);
        // Only the Log folder exists in the app folder.
        assertEquals(List.of("Log"), names(list));

        item(list, 0).performClick();
        assertEquals(List.of(older.getName(), newer.getName()), names(list));
        // Long click starts the selection, and the next click adds the second file.
        item(list, 0).performLongClick();
        item(list, 1).performClick();
        files.findViewById(R.id.share_button).performClick();
        // The send intent arrives wrapped in the chooser's EXTRA_INTENT.
        Intent send = shadowOf(files).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        // Files are shared as FileProvider content Uris, not paths.
        assertEquals("com.app.realtimetracker.fileprovider", streams.get(0).getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(": 356938035643809\r\n"));
        assertEquals("support@tracker-platform.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Clicking the second file again deselects it, so only the older log is deleted.
        item(list, 1).performClick();
        files.findViewById(R.id.delete_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion runs on the main looper.
        ShadowLooper.idleMainLooper();
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(List.of(newer.getName()), names(list));

        // Back goes up from Log to the app folder.
        files.findViewById(R.id.back_button).performClick();
        assertEquals(List.of("Log"), names(list));
        assertEquals(appFolder, ((TextView) files.findViewById(R.id.path_text)).getText().toString());
    }

    @Test
    public void fileSettingsPicksTrackFolder() {
        Commons.writeAppFolderOnGrantPermission(app, Activity.RESULT_OK, TREE, "test");
        File filesDir = app.getExternalFilesDirs(null)[0];
        File track = new File(filesDir, "track");
        assertTrue(track.mkdirs());
        prefs.edit().putString("track_folder", track.getPath()).commit();

        Activity_Settings_File settings = Robolectric.buildActivity(Activity_Settings_File.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        fragment.findPreference("pref_track_folder").performClick();
        Intent start = started(settings, FileActivity.class.getName());
        FileActivity files = Robolectric.buildActivity(FileActivity.class, start).setup().get();
        View apply = files.findViewById(R.id.apply_button);
        // Apply stays off while the shown folder is the current track folder, and turns on after
        // going up to filesDir.
        assertFalse(apply.isEnabled());

        files.findViewById(R.id.back_button).performClick();
        assertTrue(apply.isEnabled());
        apply.performClick();
        assertTrue(files.isFinishing());
        // Robolectric doesn't deliver activity results, so it is passed back by hand.
        shadowOf(settings).receiveResult(start, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertEquals(filesDir.getPath(), prefs.getString("track_folder", ""));
        assertEquals(filesDir.getPath(), fragment.findPreference("pref_track_folder").getSummary());
    }

    @Test
    public void pickerRules() throws IOException {
        Commons.writeAppFolderOnGrantPermission(app, Activity.RESULT_OK, TREE, "test");
        String log = prefs.getString("app_folder", "") + "/Log";
        File db = write(new File(log, "queue.db"), "db");
        File file = write(new File(log, "20240302_rtt.log"), "log");
        Intent intent = new Intent(app, FileActivity.class).putExtra("folder", log).putExtra("select_mode", true);

        // a database among the selected files: nothing is deleted
        FileActivity files = Robolectric.buildActivity(FileActivity.class, intent).setup().get();
        RecyclerView list = files.findViewById(R.id.file_list);
        // Both the log and queue.db are selected.
        item(list, 0).performLongClick();
        item(list, 1).performClick();
        files.findViewById(R.id.delete_button).performClick();
        // Any .db file in the selection blocks the whole delete.
        assertEquals(app.getString(R.string.delete_fm_error), message(ShadowDialog.getLatestDialog()));
        assertTrue(db.exists() && file.exists());

        // pick mode: a tapped file is the result
        files.onBackPressed();
        // In select_mode a tap returns the file's path as extra "file". Item 0 is the log.
        item(list, 0).performClick();
        assertEquals(file.getPath(), shadowOf(files).getResultIntent().getStringExtra("file"));

        // deny_root: back at the start folder closes the picker instead of going up
        files = Robolectric.buildActivity(FileActivity.class, new Intent(intent).putExtra("deny_root", true)).setup().get();
        files.findViewById(R.id.back_button).performClick();
        assertTrue(files.isFinishing());
    }

    @Test
    public void logsGoToTheDayFileAndOldOnesAreDeletedAfterUpdate() throws Exception {
        Commons.writeAppFolderOnGrantPermission(app, Activity.RESULT_OK, TREE, "test");
        String logDir = prefs.getString("app_folder", "") + "/Log";
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        File old = write(new File(logDir, "20200101_rtt.log"), "old");
        File recent = write(new File(logDir, day.format(new Date(System.currentTimeMillis() - 86400000L)) + "_rtt.log"), "recent");
        File today = new File(logDir, day.format(new Date()) + "_rtt.log");
        // pref_log_mode turns on log files. old_version 51 is below the installed 72, so the start
        // counts as an update.
        prefs.edit().putBoolean("pref_log_mode", true).putInt("old_version", 51).commit();

        // the installed update (the migrations go up to 72; the manifest here says versionCode 1)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 72;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            ((App_Application) app).onCreate(); // next start, after an update from an old version
            Logger.i("test", "line for the log file", true);
            // Log writing and cleanup finish off the main thread, so this polls for up to 10 s.
            waitFor(() -> !old.exists() && read(today).contains("I/test: line for the log file"));
            // A new day file starts with the version line.
            assertTrue(read(today).startsWith("App version: "));
            // Yesterday's log keeps its content while the old one is deleted.
            assertEquals("recent", read(recent));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler); // the app's crash handler would end the test JVM
        }
    }

    @Test
    public void selfDiagnosticsConfirmsEachStepAndWritesReport() throws Exception {
        Commons.writeAppFolderOnGrantPermission(app, Activity.RESULT_OK, TREE, "test");
        new File(prefs.getString("app_folder", "")).mkdirs();
        // GPS feature, location permission and exact alarms let each check pass.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);

        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        menu(main, R.string.app_check_title);
        CheckAppActivity check = Robolectric.buildActivity(CheckAppActivity.class, started(main, CheckAppActivity.class.getName())).setup().get();
        LocationManager lm = (LocationManager) check.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        check.findViewById(R.id.begin_button).performClick();
        AlarmManager am = (AlarmManager) check.getSystemService(Context.ALARM_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.75);
        fix.setLongitude(37.61);
        shadowOf(lm).simulateLocation(fix);
        ShadowLooper.idleMainLooper();

        // Robolectric doesn't run started services, so each TestService start is run by hand.
        runService(nextService(TestService.class));              // the started service answers
        shadowOf(am).getNextScheduledAlarm().operation.send();   // the alarm 10 s later
        ShadowLooper.idleMainLooper();
        runService(nextService(TestService.class));
        JobScheduler js = (JobScheduler) check.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(TestJobService.class.getName(), js.getAllPendingJobs().get(0).getService().getClassName());
        // Started by hand with null params, so the job must not read them.
        Robolectric.buildService(TestJobService.class).create().get().onStartJob(null);
        ShadowLooper.idleMainLooper();

        // The report file in the app folder lists each step with its result.
        String report = read(new File(prefs.getString("app_folder", ""), "rtt_system_state.log"));
        for (int name : new int[]{R.string.app_check_service_single, R.string.app_check_service_alarm, R.string.app_check_service_job})
            assertTrue(report, report.contains(app.getString(name) + " " + app.getString(R.string.app_check_service_started)));
        assertTrue(report, report.contains(app.getString(R.string.app_check_gps_location_text) + " " + app.getString(R.string.app_check_gps_location_ok)));
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith(app.getString(R.string.app_check_message)));
    }

    // ---------------------------------------------------------------- helpers

    /** Main screen; the Files entry asks for the app folder and the picked tree is kept. */
    private Activity_RealTimeTracker mainWithAppFolder() {
        // The first Files tap has no app folder yet. Confirming its dialog opens the tree picker,
        // and the returned tree is stored.
        Activity_RealTimeTracker main = Robolectric.buildActivity(Activity_RealTimeTracker.class).setup().get();
        menu(main, R.string.ui_menu_files);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent picker = started(main, Intent.ACTION_OPEN_DOCUMENT_TREE);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(TREE));
        assertEquals(TREE.toString(), prefs.getString("app_folder_tree", ""));
        return main;
    }

    /** Next activity started with this action or class, skipping the others. */
    private static Intent started(Activity activity, String actionOrClass) {
        Intent intent;
        // Skipped intents are consumed and can't be matched later.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (actionOrClass.equals(intent.getAction())
                    || (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName())))
                return intent;
        }
        throw new AssertionError("not started: " + actionOrClass);
    }

    private static void menu(Activity_RealTimeTracker main, int title) {
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Matches on the displayed title, so it follows the current locale's strings.
            if (item.getTitle().toString().equals(main.getString(title))) {
                menu.performIdentifierAction(item.getItemId(), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no menu entry " + main.getString(title));
    }

    private Intent nextService(Class<?> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void runService(Intent intent) {
        // Always builds TestService, whatever class the intent names.
        Robolectric.buildService(TestService.class, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private static String read(File file) throws IOException {
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 10 s timeout, polled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private static String message(android.app.Dialog dialog) {
        // Idling first lets a posted dialog fill in its message.
        ShadowLooper.idleMainLooper();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View item(RecyclerView list, int position) {
        // Without measure and layout, RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(RecyclerView list) {
        ShadowLooper.idleMainLooper();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++)
            names.add(((TextView) item(list, i).findViewById(R.id.item_name_textview)).getText().toString());
        return names;
    }

    private static File write(File file, String text) throws IOException {
        // Creates missing parent folders so tests can write into the app folder right away.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }
}
