/*
 * Boots the tracker's process: it applies the saved language before resources load, builds two
 * Room databases and the SQLite queue database, configures Logger, fills in default folder
 * preferences, and migrates stored settings from the saved old_version up to the installed
 * versionCode. One static instance, a shared four-thread executor and several LiveData holders are
 * published so services and screens can reach the databases, preferences and each other's data.
 * onCreate must keep its order: preferences and the instance are set first, SQL_DataBaseManager is
 * initialized before UpdateVersions runs raw SQL, and RttConfig is built last so it reads migrated
 * preferences. The migration is a chain of blocks, each guarded by old_version, and each commits
 * the next version number so the blocks after it see the new value.
 */
package com.app.realtimetracker;

import android.Manifest;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.multidex.MultiDex;
import androidx.preference.PreferenceManager;
import androidx.room.Room;

import com.app.rtt.dao.LocationDatabase;
import com.app.rtt.devadmin.DeviceAdminReceiverImpl;
import com.app.rtt.events.EventHandler;
import com.app.rtt.permissions.Activity_Permissions_List;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.settings.Settings_Export;
import com.app.rtt.settings.Settings_Import;
import com.app.rtt.settings.adaptive.AdaptiveDatabase;
import com.app.rtt.settings.config.RttConfig;
import com.app.rtt.settings.config.Screen;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.ExceptionHandler;
import com.lib.logger.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One object per process; onCreate stores it in instance, so static getInstance callers reach the
 * databases, preferences and LiveData through it, and before onCreate they get null.
 */
public class App_Application extends Application {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String Tag = this.getClass().getName();
    public static App_Application instance;
    /**
     * Default shared preferences, assigned in onCreate; getSettings returns null until then.
     */
    private SharedPreferences settings;

    /**
     * Public service-state codes shared with callers; as plain ints they must stay distinct from
     * each other.
     */
    public static final int SERVICE_RUN = 0;
    public static final int SERVICE_STOP = 1;
    public static final int SERVICE_WAIT = 2;

    /**
     * Starts false on every process start; readable directly or through isAppStart and
     * setAppStart.
     */
    public boolean appStart = false;

    /**
     * Static so getExecutorService works without the instance; it is created once in onCreate, so
     * callers before that get null.
     */
    private static ExecutorService executorService;
    /**
     * Built without allowMainThreadQueries, so Room rejects DAO calls on this database from the
     * main thread.
     */
    private LocationDatabase database;
    /**
     * Built with allowMainThreadQueries, which lets onCreate check its rows synchronously at
     * startup.
     */
    private AdaptiveDatabase adaptiveDatabase;
    private EventHandler eventHandler;
    private RttConfig rttConfig;

    /**
     * -1 means no time has been recorded yet in this process; the value is only kept in memory and
     * resets on restart.
     */
    private long sendTime = -1;
    private long saveTime = -1;

    /**
     * Stores the value unchecked and logs it without writing to the log file (last argument
     * false).
     */
    public void setSendTime(long t){
        Logger.v(Tag,"Set send coords time in send service: " + t,false);
        sendTime = t;
    }

    public void setSaveTime(long t){
        Logger.v(Tag,"Set save coords time in all time service: " + t,false);
        saveTime = t;
    }

    /**
     * Only the setter changes it; it is not persisted, so each process starts with false.
     */
    private boolean isWriteCatalogForNewApiChecked = false;

    /**
     * Created with the object, so the LiveData getters never return null, even before onCreate.
     */
    private MutableLiveData<Integer> gpsServiceState = new  MutableLiveData<>();

    private MutableLiveData<Intent> serviceData = new  MutableLiveData<>();

    private MutableLiveData<Intent> sendData = new  MutableLiveData<>();

    /**
     * onCreate already sets the handler; the null check builds one from the application context if
     * it is still unset, so callers never get null.
     */
    public EventHandler getEventHandler() {
        if(eventHandler == null) eventHandler = new EventHandler(getApplicationContext());
        return eventHandler;
    }

    /**
     * Replaces the shared handler with one bound to the given context; later getEventHandler calls
     * return this new one.
     */
    public void newEventInstace(Context c){
        eventHandler = new EventHandler(c);
    }

    /**
     * Runs before onCreate: the locale is set on the base context before super attaches it, so
     * resources loaded through it use the saved language; SplitCompat and MultiDex need the
     * attached context, so they come after super.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Commons.ContextUtils.setLocale(base);
        super.attachBaseContext(base);
        SplitCompat.install(this);
        MultiDex.install(this);
    }

    /**
     * Parses pref_language as an int, defaulting to the first entry of
     * R.array.language_int_values; a stored "2" calls setLocale(context, 2), while a missing key
     * or a non-numeric value returns 0 with the locale untouched.
     */
    public int initLocale(Context context){
        int lang = 0;

        if (PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).contains("pref_language")){
            try{
                lang = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("pref_language", context.getResources().getStringArray(R.array.language_int_values)[0]));

                // Zero or a negative code keeps the system language.
                if(lang > 0){
                    setLocale(context,lang);
                }
            }catch (NumberFormatException e){
            }
        }
        return lang;
    }

    /**
     * Codes of R.array.language_int_values: 2 Russian, 3 Spanish, 4 Estonian, anything else English.
     */
    public void setLocale(Context ctx,int lang){
        // Starts at "en", so code 1 and any unknown code both end up English.
        String language = "en";

        if (lang == 1) {
            language = "en";
        } else {
            if (lang == 2) {
                language = "ru";
            } else if (lang == 3) {
                language = "es";
            } else if (lang == 4) {
                language = "et";
            }
        }

        // Locale.setDefault changes the default for the whole process, and updateConfiguration
        // changes the resources of ctx, so strings loaded later through ctx use the new language;
        // for example lang 3 gives "es".
        Locale myLocale = new Locale(language);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;

        ctx.getResources().updateConfiguration(config, ctx.getResources().getDisplayMetrics());
    }


    @Override
    public void onCreate() {
        // Uses android.util.Log because Logger is not configured yet at this point.
        Log.v("App_Application", "Start app. Package name: " + this.getPackageName());

        // Runs first so every string read below comes from the chosen language.
        initLocale(this);

        settings = PreferenceManager.getDefaultSharedPreferences(this);

        // This one editor is reused by several commits further down in onCreate.
        SharedPreferences.Editor editor = settings.edit();

        // Set before the databases and the migrations, so code called from here on that uses
        // getInstance finds this object.
        instance = this;

        // Room opens the file lazily on first DAO use, so this build does no disk work yet.
        database = Room.databaseBuilder(this, LocationDatabase.class, "lochistory").build();
        adaptiveDatabase = Room.databaseBuilder(this, AdaptiveDatabase.class, "adaptive_modes").allowMainThreadQueries().build();
        // A new database gets the four preset modes
        if (adaptiveDatabase.adaptiveDao().getAll().isEmpty()) com.app.rtt.settings.adaptive.AdaptiveMode.initFirstDbModes();

        // Four worker threads shared by the app through getExecutorService; a fixed pool keeps its
        // threads for the life of the process.
        executorService = Executors.newFixedThreadPool(4);

        // Built eagerly here, so the lazy branch in getEventHandler is normally not taken after
        // startup.
        eventHandler = new EventHandler(getApplicationContext());

        // Read before Logger is set up because it drives both file logging and the
        // uncaught-exception handler below.
        boolean log_mode = settings.getBoolean("pref_log_mode", false);
        // Only for this exact package name and on API 23 and above, is_foreground is reset to
        // false on each process start, so a true left by an earlier process is not carried over.
        if (this.getPackageName().equals("com.app.realtimetracker")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                editor.putBoolean("is_foreground", false).commit();
            }
        }

        //включаем логирование при отладке
        Logger.setDebugLogging((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)));

        // When FileUtils.isNewApiRequired is true, Logger gets a folder Uri from Commons; a null
        // Uri leaves Logger's folder unchanged.
        if (FileUtils.isNewApiRequired()) {
            Uri appfolder_uri = Commons.getLogFolderUri(getApplicationContext());
            if (appfolder_uri != null) {
                Logger.setLogFolder(appfolder_uri);
            }
        }
        //включаем логирование в файл
        Logger.setFileLogging(log_mode);

        //имя файла логов
        Logger.setFileName("rtt");

        //передаем версию приложения
        String appVersion;
        // If the package lookup fails, the error is logged and "n/a" becomes the version string
        // passed to Logger.
        try {
            appVersion = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("Create string","",e,false);
            appVersion = "n/a";
        }

        Logger.setAppVersion(appVersion);

        //контекст приложения
        Logger.setContext(this.getApplicationContext());

        //путь к файлам логов
        String appPath;

        // An empty app_folder is computed once through Commons.getAppPath, stored, and created
        // together with its Log subfolder; a stored folder is only created if missing. Either way
        // appPath ends in "/Log", so "/a/b" gives "/a/b/Log".
        String app_folder = settings.getString("app_folder", "");
        if ((app_folder == null) || (app_folder.equals(""))) {
            appPath = Commons.getAppPath(this);
            editor.putString("app_folder", appPath);
            editor.commit();

            File appPathFile = new File(appPath);
            if (!appPathFile.exists())
                appPathFile.mkdirs();
            appPath = appPath + "/Log";

            File logPathFile = new File(appPath);
            if (!logPathFile.exists())
                logPathFile.mkdirs();
        } else {
            File appPathFile = new File(app_folder);
            if (!appPathFile.exists())
                appPathFile.mkdirs();
            appPath = app_folder + "/Log";
        }

        // Empty, null or exactly "/track" counts as unset; the stored value becomes the app path
        // plus "/track" (for example "/a/b/track"), or an empty string when the app path itself is
        // empty.
        String app_path = settings.getString("track_folder", "");
        if (app_path == null || app_path.isEmpty() || app_path.equals("/track")) {
            app_path = Commons.getAppPath(this);
            editor.putString("track_folder", (!app_path.isEmpty()) ? app_path + "/track" : app_path);
            editor.commit();
        } else {
            File appPathFile = new File(app_path);
            if (!appPathFile.exists())
                appPathFile.mkdirs();
        }

        Logger.d(Tag,"App path is " + appPath,false);
        // Set only after the folders above exist, so Logger writes into a directory that has been
        // created.
        Logger.setFilePath(appPath);


        // The exception handler is installed only when file logging is on, since it writes crashes
        // into those logs.
        if (log_mode)
            //включаем отслеживание исключений для записи в логи
            Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler.inContext(this));

        // Default map folder: before API 30 it is the external storage root plus "/osmdroid", from
        // API 30 the public Documents folder plus "/osmdroid"; it is created and stored only when
        // the preference is empty.
        String map_folder = settings.getString("pref_map_folder", "");
        if ((map_folder == null) || (map_folder.equals(""))) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                map_folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/osmdroid";
            } else {
                map_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/osmdroid";
            }
            File mappathFile = new File(map_folder);
            if (!mappathFile.exists())
                mappathFile.mkdirs();

            editor.putString("pref_map_folder", map_folder);
            editor.commit();
        }

        // Same pattern as the map folder, but the suffix comes from R.string.app_root_folder; a
        // folder that is already stored is left as it is.
        String mapsforge_folder = settings.getString("pref_mapsforge_folder", "");
        if (mapsforge_folder.equals("")) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                mapsforge_folder = Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder);
            } else {
                mapsforge_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
            }

            File mappathFile = new File(mapsforge_folder);
            if (!mappathFile.exists())
                mappathFile.mkdirs();

            editor.putString("pref_mapsforge_folder", mapsforge_folder);
            editor.commit();
        }

        // Each key is a table name and each value the column part of its CREATE statement; the
        // manager receives them with the file name rtt_queue.db.
        Map<String,String> queries = new HashMap<>();
        queries.put("coords_queue","( _id integer primary key autoincrement, coord_string text not null);");
        queries.put("link_table","( _id integer primary key autoincrement, link_address text not null, link_name text not null, link_password text not null, link_date_from text not null, link_date_to text not null, link_time_from text not null, link_time_to text not null, track_deny INTEGER DEFAULT 0, chat INTEGER DEFAULT 0);");
        queries.put("shedulers","( _id integer primary key autoincrement, sc_name text not null, sc_days text not null, sc_state tinyint not null, sc_empty tinyint not null);");
        queries.put("times","( _id integer primary key autoincrement, tm_sc_id integer not null, tm_time text not null, tm_action integer not null, tm_state tinyint not null, tm_empty tinyint not null);");
        queries.put("events_table","( _id integer primary key autoincrement, event_code integer not null, event_param text not null,event_datetime text not null);");
        queries.put("cparams_table","( _id integer primary key autoincrement, cparam_key text not null, cparam_value text not null,cparam_measure text not null);");
        queries.put("screens_table","( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);");

        // Must come before UpdateVersions, whose migrations run raw SQL through
        // SQL_DataBaseWrapper and SQL_DataBaseManager.getInstance().
        SQL_DataBaseManager.initialize(this.getApplicationContext(), "rtt_queue.db",queries, 7);

        // Migrates preferences and tables before any service reads them.
        UpdateVersions(settings);

        Commons.startWifiService(this);

        // Starts or stops the server-control alarm to match the current preferences.
        setServerAlarms(this);

        // Starts the accelerometer only when pref_acc_mode parses to 1: as a service when pref_job
        // is false, or through StartJobService when it is true; a non-numeric value is logged and
        // nothing starts.
        try {
            if (Integer.valueOf(settings.getString("pref_acc_mode", "0")) == 1) {
                if(!settings.getBoolean("pref_job",false)) {
                    CustomTools.start_service(this,new Intent(this, AccelerometerService.class),1);
                }else {
                    CustomTools.start_service(this, "AccelerometerService", null, StartJobService.class,1);
                }
            }
        } catch (NumberFormatException e) {
            Logger.e("", "", e, false);
        }

        Logger.i("app_application", "onCreate",false);

        //передаем в лог настройки на момент старта приложения
        Logger.i("App_Params_On_Start",new Settings_Export(getApplicationContext()).export(false,false,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true,true).toString(),true);

        // super.onCreate comes only after all setup, and RttConfig is created after it, so it sees
        // the migrated preferences.
        super.onCreate();
        rttConfig = new RttConfig(getApplicationContext(),settings);
    }

    /**
     * pref_server_control defaults to true; when it is on and both pref_lgt_login and
     * pref_lgt_passwd are non-empty the alarm is started, when it is on but either is empty
     * nothing is started or stopped, and when it is off the alarm is stopped.
     */
    public static void setServerAlarms(Context context){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean srv = pref.getBoolean("pref_server_control", true);
        if(srv){
            if(!pref.getString("pref_lgt_login", "").equals("") && !pref.getString("pref_lgt_passwd", "").equals(""))
                Commons.startRemoteServerControlAlarm(context, 5, "RTT_Application");
        }else{
            Commons.stopRemoteServerControlAlarm(context, "RTT_Application");
        }
    }

    /**
     * Applies per-start resets, first-install setup and then the old_version chain, committing
     * after each step so a crash mid-way resumes from the last committed version.
     */
    private void UpdateVersions(SharedPreferences settings) {
        SharedPreferences.Editor editor = settings.edit();
        boolean CheckIMEIAndWrite = false;

        int old_version = 0;

        // Stays -1 if the package lookup fails; then no stored old_version is below it and the
        // whole migration chain is skipped.
        int cur_version = -1;
        try {
            cur_version = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // switch_mode is forced to false on every start.
        editor.putBoolean("switch_mode", false);
        editor.commit();
        Logger.i("main", "Swith mode = false",false);

        // Writes the default "10" only when send_interval is empty, so a value the user set is
        // kept.
        if ("".equals(settings.getString("send_interval", ""))) {
            editor.putString("send_interval", "10");
            editor.putString("send_interval", "10");
            editor.commit();
        }

        // Written on every start, replacing any stored server address and port.
        editor.putString("server_ip", "srv1.server.example");
        editor.putInt("server_port", 3349);

        // Added only when absent, so an existing pref_job choice survives.
        if(!settings.contains("pref_job"))
            editor.putBoolean("pref_job",false);

        editor.commit();

        // first_run defaults to true, so this branch runs on a fresh install and, because it ends
        // by committing false, only once.
        if (settings.getBoolean("first_run", true)) {
            Log.v("App_Application", "First run. setup params to default.");
            // A fresh install has no old_version and records the current versionCode; the chain
            // below then finds old_version equal to cur_version (for example 80 and 80) and skips
            // every step.
            old_version = settings.getInt("old_version", 0);
            if (old_version == 0) {
                editor.putInt("old_version", cur_version);
                editor.commit();
            }

            editor.putBoolean("imei_valid", false).commit();

            // Imports the built-in JSON defaults; the long boolean list is passed as written, and
            // later migration steps import the same JSON with a different list.
            Settings_Import si = new Settings_Import(this);
            Log.v("App_Application", "Import default values");

            si.import_settings("{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"monitor\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}",
                    true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true,
                    true, true, true, true, true, true, true, false, false, true, true, true, true, true);

            // Runs after the import and acts only if pref_language is still absent, taking the
            // language from the device.
            setFirstLocale();

            // The device id is filled in only when pref_imei is empty: below API 23 from
            // Commons.getImei, on API 23 to 28 from getImei if READ_PHONE_STATE is granted and
            // otherwise from ANDROID_ID, and from API 29 always from ANDROID_ID; a null or empty
            // result stores nothing.
            CheckIMEIAndWrite = settings.getString("pref_imei", "").equals("");
            if (CheckIMEIAndWrite) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    String imei = Commons.getImei(this);
                    if ((imei != null) && (!imei.equals(""))) {
                        editor.putString("pref_imei", imei);
                        editor.commit();
                    }
                }else{
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)) {
                        String imeiStr = "";

                        if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)){
                            imeiStr = Commons.getImei(this);
                        }else{
                            imeiStr = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        }

                        if ((imeiStr != null) && (!imeiStr.equals(""))) {
                            editor.putString("pref_imei", imeiStr);
                            editor.commit();
                        }
                    } else {
                        String imeiStr = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        if ((imeiStr != null) && (!imeiStr.equals(""))) {
                            editor.putString("pref_imei", imeiStr);
                            editor.commit();
                        }
                    }
                }
            }

            //проверка на авторизацию администратора устройтва
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) this.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // If this app is an active device admin at first run, that admin is removed.
            ComponentName adminComponent = new ComponentName(this, DeviceAdminReceiverImpl.class);

            if (devicePolicyManager.isAdminActive(adminComponent)) {
                devicePolicyManager.removeActiveAdmin(adminComponent);
            }

            // Clears the three blocking flags, resets tarif_type and marks first_run done in a
            // single commit at the end.
            editor.putBoolean("is_main_blocked", false);
            editor.putBoolean("is_settings_blocked", false);
            editor.putBoolean("is_buttons_blocked", false);

            editor.putInt("tarif_type", 0);

            editor.putBoolean("first_run", false);
            editor.commit();
        } else {
            // On every start after the first, first_dlg_run is set to false.
            settings.edit().putBoolean("first_dlg_run",false).commit();
        }

        // The default here is 9, not 0, so an install that never stored old_version is treated as
        // version 9, the oldest case this chain handles.
        old_version = settings.getInt("old_version", 9);
        // Each block below re-reads old_version after the previous commit and writes its own
        // target, so one start walks through every remaining step; the "< N" blocks move values
        // that match no exact step forward, for example a stored 20 fails the == 19 test and is
        // raised to 25 by the next block.
        if (old_version < cur_version) {
            // Only an exact 9 gets these three preferences; it then lands on 19.
            if (old_version == 9) {
                editor.putBoolean("notgps_alert", true);
                editor.putString("custom_sbor_type", String.valueOf(1));
                editor.putString("econom_sbor_type", String.valueOf(1));
                editor.putInt("old_version", 19);
                editor.commit();
            }

            // Values from 10 to 18 jump to 19 without the version-9 changes.
            if (settings.getInt("old_version", 9) < 19) {
                editor.putInt("old_version", 19);
                editor.commit();
            }

            // From 19 the update-notification, auto-check and device-admin preferences are set and
            // the version moves to 25.
            if (settings.getInt("old_version", 9) == 19) {
                editor.putBoolean("pref_update_notification", false);
                editor.putBoolean("pref_auto_check_updates", true);
                editor.putBoolean("pref_devadmin", false);

                editor.putInt("old_version", 25);
                editor.commit();
            }

            if (settings.getInt("old_version", 9) < 25) {
                editor.putInt("old_version", 25);
                editor.commit();
            }

            if (settings.getInt("old_version", 9) == 25) {
                // Turns the stored map name into its index in R.array.mmaps; if the name equals
                // maps[2] the preference becomes "2", and a name that matches no entry is left
                // unchanged.
                String mapsname = settings.getString("pref_smsedit_mapslist", "Yandex maps");

                Resources res = getResources();
                String[] maps = res.getStringArray(R.array.mmaps);
                for (int mp = 0; mp < maps.length; mp++) {
                    if (mapsname.equals(maps[mp])) {
                        editor.putString("pref_smsedit_mapslist", String.valueOf(mp));
                        editor.commit();
                        break;
                    }
                }

                // An empty value or place[0] becomes "0" and place[1] becomes "1"; any other text
                // is left as it is.
                String[] place = res.getStringArray(R.array.text_place);
                String gettextplace = settings.getString("pref_smsedit_textplace", "");
                if (gettextplace.equals("")) {
                    editor.putString("pref_smsedit_textplace", "0");
                } else if (gettextplace.equals(place[0])) {
                    editor.putString("pref_smsedit_textplace", "0");
                } else if (gettextplace.equals(place[1])) {
                    editor.putString("pref_smsedit_textplace", "1");
                }

                editor.putInt("old_version", 26);
                editor.commit();
            }

            // From 26 the server update interval is set to "86400" and the version moves to 27.
            if (settings.getInt("old_version", 9) == 26) {
                editor.putString("pref_server_updates", "86400");

                editor.putInt("old_version", 27);
                editor.commit();
            }

            // From 27 the accelerometer preferences get their defaults, matching the accelerometr
            // section of the default JSON.
            if (settings.getInt("old_version", 9) == 27) {
                editor.putString("pref_acc_sense", "1.0");
                editor.putString("pref_acc_time_sense", "60");
                editor.putString("pref_acc_mode", "0");
                editor.putString("pref_acc_shake", "0");
                editor.putString("pref_acc_sleep", "0");

                editor.putInt("old_version", 28);
                editor.commit();
            }

            // From 28 the accuracy, screen and wakeup preferences get their defaults; brightness
            // is stored as a float, unlike the string values beside it.
            if (settings.getInt("old_version", 9) == 28) {
                editor.putString("accuracy_econom", "1");
                editor.putBoolean("pref_acc_screen", false);
                editor.putBoolean("pref_wakeup_device", false);
                editor.putFloat("pref_brightness", (float) 0.1);
                editor.putString("pref_time_screenon", "0.5");
                editor.putString("pref_wakeup_mode", "0");

                editor.putInt("old_version", 29);
                editor.commit();
            }

            // From 29 the defaults are imported again with only one flag set, then
            // pref_smsedit_mapslist is capped: a stored "4" becomes "2", while "0" and "1" stay
            // and a non-numeric value is left alone.
            if (settings.getInt("old_version", 9) == 29) {
                String default_settings = "{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"monitor\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}";
                Settings_Import imp = new Settings_Import(this);
                imp.import_settings(default_settings, false, false, false, false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false, false, true, false, false, false, false, false, false,
                        false, false, false);

                try {
                    int value = Integer.valueOf(settings.getString("pref_smsedit_mapslist", "0"));
                    Logger.i("app_appl", "value = " + value,false);
                    if (value > 1) {
                        editor.putString("pref_smsedit_mapslist", "2");
                        editor.commit();
                    }
                } catch (NumberFormatException e) {

                }

                editor.putInt("old_version", 30);
                editor.commit();
            }

            // From 30 or 31 the events table is dropped and recreated empty, so stored events are
            // discarded, and the blocking flags are cleared.
            int t1 = settings.getInt("old_version", 9);
            if ((t1 == 30) || (t1 == 31)) {
                SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS events_table");
                SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS events_table( _id integer primary key autoincrement, event_code integer not null, event_param text not null,event_datetime text not null);");

                editor.putBoolean("is_main_blocked", false);
                editor.putBoolean("is_settings_blocked", false);
                editor.putBoolean("is_buttons_blocked", false);

                editor.commit();

                editor.putInt("old_version", 32);
                editor.commit();
            }

            // From 32 or 33 the screens table is created if absent and the defaults are imported
            // with a different pair of flags set.
            if ((settings.getInt("old_version", 9) == 32) || (settings.getInt("old_version", 9) == 33)){
                editor.putInt("tarif_type", 0);
                editor.commit();

                SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS screens_table( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);");

                String default_settings = "{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"monitor\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}";
                Settings_Import imp = new Settings_Import(this);
                imp.import_settings(default_settings, false, false, false, false, false, false, false, false, false, false, false, false, false,
                        false, false, false, false, false, false, false, false, true, true, false, false, false, false,
                        false, false, false);

                // The adaptive-track values are written as strings and match those in the default
                // JSON.
                editor.putBoolean("adaptive_track",false);
                editor.putString("adaptive_angle","3");
                editor.putString("adaptive_acceleration","1");
                editor.putString("adaptive_speed","5");
                editor.commit();

                editor.putInt("old_version", 34);
                editor.commit();
            }

            // widgets_states gains a fourth flag: "00" becomes "000", and any other value gets "1"
            // appended, so "10" becomes "101".
            if (settings.getInt("old_version", 9) == 34){
                String wd_key = settings.getString("widgets_states","111");
                if(wd_key.equals("00")){
                    editor.putString("widgets_states","000");
                    editor.commit();
                }else {
                    editor.putString("widgets_states",wd_key + "1");
                    editor.commit();
                }

                editor.putInt("old_version", 35);
                editor.commit();
            }

            // Below 38 the first-run locale check is repeated, and on API 26 and above every
            // existing notification channel is deleted.
            if (settings.getInt("old_version", 9) < 38) {
                setFirstLocale();

                boolean isOreoOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                if (isOreoOrHigher) {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    List<NotificationChannel> channelList = manager.getNotificationChannels();
                    for (NotificationChannel channel : channelList) {
                        manager.deleteNotificationChannel(channel.getId());
                    }
                }

                editor.putInt("old_version", 38);
                editor.commit();
            }

            // stop_btn_notification is true only when buttons are not blocked and widgets_states
            // starts with '1', so "011" gives false; an empty value is first treated as "111".
            if (settings.getInt("old_version", 9) < 40) {
                String wd_key = settings.getString("widgets_states","111");
                if((wd_key == null) || (wd_key.equals(""))){
                    wd_key = "111";
                }

                boolean pref = !settings.getBoolean("is_buttons_blocked",false) && wd_key.charAt(0) == '1';
                editor.putBoolean("stop_btn_notification",pref);

                editor.putInt("old_version", 40);
                editor.commit();
            }

            // Adds two columns to link_table; a failure is logged, and the version still moves to
            // 43, so the step is not retried.
            if (settings.getInt("old_version", 9) < 43) {
                try {
                    SQL_DataBaseWrapper.ExecuteQuery("ALTER TABLE link_table ADD track_deny INTEGER DEFAULT 0;");
                    SQL_DataBaseWrapper.ExecuteQuery("ALTER TABLE link_table ADD chat INTEGER DEFAULT 0;");
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.e("APP","Update link table faild. Can't create fields.",true);
                }

                editor.putInt("old_version", 43);
                editor.commit();
            }

            // Reads the old screens rows, keeps the availability and first-screen flags of the
            // sos, check, params and empty screens by their localized names, then rebuilds the
            // table with six rows; with no row marked first, sos stays first (first_screen starts
            // at 1).
            if (settings.getInt("old_version", 9) < 44) {
                SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
                Cursor c = db.rawQuery("SELECT * FROM screens_table", null);
                boolean sos_active = false;
                boolean check_active = false;
                boolean empty_active = false;

                // first screen: 1 - sos, 2 - check state, 3 - parameters, 4 - empty screen
                int first_screen = 1;

                // A later row marked first overwrites an earlier one, so the last match wins; for
                // example only the check row marked first gives first_screen 2 and screen_first
                // '1' on the check row alone.
                if (c.moveToFirst()) { // перемещаемся на первый элемент
                    do {
                        // Names are matched against the strings of the current locale, so rows
                        // written in another language match none of these checks.
                        if (c.getString(c.getColumnIndex("screen_name")).equals(getString(R.string.screen_sos))) {
                            if (c.getInt(c.getColumnIndex("screen_available")) == 1) sos_active = true;
                            if (c.getInt(c.getColumnIndex("screen_first")) == 1) first_screen = 1;
                        }
                        if (c.getString(c.getColumnIndex("screen_name")).equals(getString(R.string.screen_check))) {
                            if (c.getInt(c.getColumnIndex("screen_available")) == 1) check_active = true;
                            if (c.getInt(c.getColumnIndex("screen_first")) == 1) first_screen = 2;
                        }
                        if (c.getString(c.getColumnIndex("screen_name")).equals(getString(R.string.screen_params))) {
                            if (c.getInt(c.getColumnIndex("screen_first")) == 1) first_screen = 3;
                        }
                        if (c.getString(c.getColumnIndex("screen_name")).equals(getString(R.string.screen_empty))) {
                            if (c.getInt(c.getColumnIndex("screen_available")) == 1) empty_active = true;
                            if (c.getInt(c.getColumnIndex("screen_first")) == 1) first_screen = 4;
                        }

                    } while (c.moveToNext());
                }

                // The table is dropped and recreated so the new six-row layout replaces whatever
                // rows were there.
                db.execSQL("DROP TABLE IF EXISTS screens_table");
                db.execSQL("CREATE TABLE IF NOT EXISTS screens_table( _id integer primary key autoincrement, screen_name text not null,screen_available tinyint not null,screen_first tinyint not null,screen_class text not null);");

                // The state, parameters and map rows are always available; the state row is never
                // marked first.
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_state) + "','1','0','FragmentOdometr')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_parameters) + "','1','" + (first_screen == 3 ? "1" : "0") + "','ParamsFragment')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_map) + "','1','0','MapFragment')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_sos) + "','" + (sos_active ? "1" : "0") + "','" + (first_screen == 1 ? "1" : "0") + "','FragmentSos')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_check) + "','" + (check_active ? "1" : "0") + "','" + (first_screen == 2 ? "1" : "0") + "','FragmentCheckState')");
                db.execSQL("INSERT INTO screens_table (screen_name,screen_available,screen_first,screen_class) VALUES ('" + getString(R.string.screen_empty) + "','" + (empty_active ? "1" : "0") + "','" + (first_screen == 4 ? "1" : "0") + "','FragmentEmptyScreen')");

                // Pairs with openDatabase above so the manager's open count stays balanced.
                SQL_DataBaseManager.getInstance().closeDatabase();

                // Committed by the editor.commit two lines below.
                editor.putInt("old_version", 44);

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                pref.edit().putBoolean("stat_enabled",true);
                editor.commit();
            }

            // Runs for versions below 53 except exactly 52; a stored 52 skips these steps, and the
            // < 54 block then moves it on.
            if ((settings.getInt("old_version", 9) < 53) && (settings.getInt("old_version", 9) != 52)){
                // A non-empty wifi_actions turns on wifi_switch_enabled.
                if(settings.getString("wifi_actions","").length() != 0){
                    editor.putBoolean("wifi_switch_enabled",true);
                }

                // On API 26 and above these four named channels are deleted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    if (manager != null) {
                        Logger.v("App_Application","Delete old notfication channels",false);
                        manager.deleteNotificationChannel("Service_FakeChecker");
                        manager.deleteNotificationChannel("Service_WiFi");
                        manager.deleteNotificationChannel("FCM Channel");
                        manager.deleteNotificationChannel("PowerService");
                    }
                }

                // With file logging on, the log period becomes 7 and old logs are removed when
                // write permission is granted, using the external storage root when Logger has no
                // path.
                if (settings.getBoolean("pref_log_mode", false)){
                    editor.putInt("pref_log_period", 7).commit();

                    if (Commons.checkWritePermission(this)) {
                        String path = Logger.getFilePath();
                        if (((path == null) || (path.equals("")))) {
                            path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        }

                        Logger.deleteOldLogs(path);
                    }
                }

                // pref_wakeup_device is turned off on every API level except 23.
                if(Build.VERSION.SDK_INT != Build.VERSION_CODES.M) editor.putBoolean("pref_wakeup_device",false);

                // Written through a separate editor and committed at once.
                settings.edit().putBoolean("privacy_policy",true).commit();

                editor.putInt("old_version", 53);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
                pref.edit().putBoolean("stat_enabled",true);

                editor.commit();
            }

            // Below 54, on API 30 and above, each stored folder that is non-empty but not writable
            // is replaced by a path under the public Documents folder and created.
            if (settings.getInt("old_version", 9) < 54){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    String app_folder = settings.getString("app_folder" , "");
                    String map_folder = settings.getString("pref_map_folder", "");
                    String mapsforge_folder = settings.getString("pref_mapsforge_folder", "");

                    if ((app_folder != null) && (app_folder.trim().length() != 0) && (!CustomTools.is_write_access(app_folder))) {
                        app_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
                        editor.putString("app_folder", app_folder);

                        File appPathFile = new File(app_folder);
                        if (!appPathFile.exists()) {
                            // mkdir creates only the last path element, so the folder appears only
                            // when its parent already exists.
                            appPathFile.mkdir();
                        }
                    }

                    if ((map_folder != null) && (map_folder.trim().length() != 0) && (!CustomTools.is_write_access(map_folder))) {
                        map_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + "/osmdroid";
                        editor.putString("pref_map_folder", map_folder);

                        File mappathFile = new File(map_folder);
                        if (!mappathFile.exists()) {
                            mappathFile.mkdir();
                        }
                    }

                    if ((mapsforge_folder != null) && (mapsforge_folder.trim().length() != 0) && (!CustomTools.is_write_access(mapsforge_folder))) {
                        mapsforge_folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath() + getString(R.string.app_root_folder);
                        editor.putString("pref_mapsforge_folder", mapsforge_folder);

                        File mappathFile = new File(mapsforge_folder);
                        if (!mappathFile.exists()) {
                            mappathFile.mkdir();
                        }
                    }
                }
                editor.putInt("old_version", 54);
                editor.commit();
            }

            // pref_alarm is set to the opposite of pref_job.
            if (settings.getInt("old_version", 9) < 65){
                editor.putBoolean("pref_alarm",!settings.getBoolean("pref_job",false));
                editor.putInt("old_version",65);
                editor.commit();
            }

            // pref_sbor_type becomes "0" when adaptive_track is on and "1" otherwise.
            if (settings.getInt("old_version", 9) < 70){
                if(settings.getBoolean("adaptive_track",false)){
                    editor.putString("pref_sbor_type", "0");
                }else{
                    editor.putString("pref_sbor_type", "1");
                }

                editor.putInt("old_version",70);
                editor.commit();
            }

            // Rewrites the screens list with a monitor screen at index 3, deleting all rows and
            // inserting the new list, then logs the new row ids; a null list leaves the table
            // untouched, and the version still moves to 72.
            if (settings.getInt("old_version", 9) < 72){
                List<Screen> screens = Commons.getScreens();
                if(screens != null) {
                    Commons.deleteAllScreens();
                    // List.add at index 3 needs at least three screens in the list, otherwise it
                    // throws IndexOutOfBoundsException.
                    screens.add(3, new Screen(getString(R.string.screen_monitor), 0, 0, "MonitoringFragment"));
                    List<Long> newscreens = Commons.insertScreens(screens);

                    String log = "";
                    for (long screen : newscreens) {
                        log += String.valueOf(screen) + "; ";
                    }

                    Logger.d(Tag, "Add new screen. Screen table changed. Result: " + log, true);
                }

                editor.putInt("old_version",72);
                editor.commit();
            }

            // Any gap left up to the installed version, for example a stored 72 with versionCode
            // 80, clears the update state with show set to true and stores 80, so this runs once
            // for each version upgrade.
            if (settings.getInt("old_version", 9) < cur_version) {
                reset_update(settings,true);

                editor.putInt("old_version", cur_version);
                editor.commit();
            }
        }
    }

    /**
     * Acts only when pref_language is absent: it reads the device language, maps be and uk to
     * Russian, stores the matching entry of R.array.language_int_values and applies that locale to
     * the base context.
     */
    private void setFirstLocale() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!pref.contains("pref_language")) {
            String language = "";
            // Resources.getSystem gives the device configuration rather than this app's, so an
            // earlier override in the app does not affect the result; the first entry of the
            // locale list is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
            } else {
                language = Resources.getSystem().getConfiguration().locale.getLanguage();
            }

            int tmp = 0;
            String locale = "";
            if ((language.equals("ru")) || (language.equals("be")) || (language.equals("uk"))) {
                tmp = Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[1]);
                locale = "ru";
            } else if (language.equals("es")) {
                tmp = Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[2]);
                locale = "es";
            } else if (language.equals("et")) {
                tmp = Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[3]);
                locale = "et";
            } else {
                tmp = Integer.valueOf(getResources().getStringArray(R.array.language_int_values)[0]);
                locale = "en";
            }

            // The stored entry index follows the branch above: en 0, ru 1, es 2, et 3.
            if(locale.equals("en")){
                pref.edit().putString("pref_language",getResources().getStringArray(R.array.language_int_values)[0]).commit();
            }else if(locale.equals("ru")){
                pref.edit().putString("pref_language",getResources().getStringArray(R.array.language_int_values)[1]).commit();
            }else if(locale.equals("es")){
                pref.edit().putString("pref_language",getResources().getStringArray(R.array.language_int_values)[2]).commit();
            }else if(locale.equals("et")){
                pref.edit().putString("pref_language",getResources().getStringArray(R.array.language_int_values)[3]).commit();
            }

            Locale myLocale = new Locale(locale);
            Locale.setDefault(myLocale);
            Configuration config = new Configuration();
            config.locale = myLocale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

    /**
     * Clears the stored update offer (flag, params, timestamp) and sets start_after_update to true
     * and show_update_changes to the argument.
     */
    private void reset_update(SharedPreferences settings, boolean show){
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean("update_available", false);
        editor.putString("update_params", "");
        editor.putLong("update_timestamp", 0);
        editor.putBoolean("start_after_update",true);
        editor.putBoolean("show_update_changes",show);

        editor.commit();
    }


    /**
     * Opens the permissions list on API 23 and above; FLAG_ACTIVITY_NEW_TASK is required when an
     * activity is started from the application context.
     */
    private void set_permissions(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent(getApplicationContext(), Activity_Permissions_List.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }

    /**
     * Returns null until onCreate has created the pool.
     */
    public static ExecutorService getExecutorService(){
        return executorService;
    }

    /**
     * Same object as the public static field; null until onCreate has run.
     */
    public static App_Application getInstance(){
        return instance;
    }

    /**
     * Main-thread queries are allowed on this database.
     */
    public AdaptiveDatabase getAdaptiveDatabase() {
        return adaptiveDatabase;
    }

    /**
     * Room rejects main-thread queries on this database, so callers must use a worker thread, such
     * as one from getExecutorService.
     */
    public LocationDatabase getDatabase(){
        return database;
    }

    public MutableLiveData<Integer> getGpsServiceState() {
        return gpsServiceState;
    }

    public RttConfig getRttConfig(){
        return rttConfig;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public MutableLiveData<Intent> getSendData() {
        return sendData;
    }

    public long getSendTime() {
        return sendTime;
    }

    public MutableLiveData<Intent> getServiceData() {
        return serviceData;
    }

    /**
     * Null until onCreate has run.
     */
    public SharedPreferences getSettings(){
        return settings;
    }

    public boolean isAppStart() {
        return appStart;
    }

    /**
     * Held only in memory; each process starts with false.
     */
    public boolean isWriteCatalogForNewApiChecked() {
        return isWriteCatalogForNewApiChecked;
    }

    public void setAppStart(boolean appStart) {
        this.appStart = appStart;
    }

    public void setWriteCatalogForNewApiChecked(boolean writeCatalogForNewApiChecked) {
        isWriteCatalogForNewApiChecked = writeCatalogForNewApiChecked;
    }
}
