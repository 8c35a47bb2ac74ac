/*
 * Tracks the device position from GPS through LocationManager, from a fused last-known location
 * through Google Play services, and from a cell-tower lookup built from TelephonyManager data, and
 * keeps the newest result in one shared LocationData object. GPS status callbacks and listener
 * updates flip has_gps_fix, and each periodic getLocation call uses it to choose between a GPS
 * packet, a cell-based packet or a ping built from saved coordinates. Accepted points can be
 * written to the location history database on a background executor, announced by package-local
 * broadcasts and forwarded through LocationEventListener. checkLastLocationTime acts as a
 * watchdog: it counts read cycles and compares service timestamps, and it stops and restarts the
 * tracker when coordinates or sends stall. initLocationObject must run before init_gps_mode and
 * before any GPS callback, because those write into last_location without a null check.
 */
package com.app.rtt.location;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Alarm_AllTimeGpsChecker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Service_AllTimeGps;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.realtimetracker.ThreadComplete;
import com.app.rtt.dao.LocationDao;
import com.app.rtt.dao.LocationHistory;
import com.app.rtt.events.EventHandler;
import com.app.rtt.events.EventMessage;
import com.app.rtt.events.Events;
import com.app.rtt.jobs.JobSendBroadcast;
import com.app.rtt.sensors.AccelerometerListener;
import com.app.rtt.sensors.LinearAcceleration;
import com.app.rtt.settings.adaptive.AdaptiveHandler;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Receives cell-lookup results through ThreadComplete, fused-client connection events through the
 * GoogleApiClient callbacks, and satellite events through GpsStatus.Listener on devices below API
 * 24.
 */
public class LocationHelper implements ThreadComplete,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, GpsStatus.Listener {

    private final static String Tag = "RTT_LocationHelper";
    /**
     * Serves as the broadcast action of the 30-second timeout alarm or job started by startLBS, as
     * the job tag used to cancel that job, and as the filter action for lbsReceiver.
     */
    private final static String LBS_CHECK = "lbs_check";
    private TelephonyManager mTelManager;
    private PhoneStateListener mSignalListener;
    /**
     * Holds the latest value computed in onSignalStrengthsChanged. createLbsInfo uses it as the
     * strength only when cell data comes from the older GsmCellLocation API.
     */
    private int mStrength;
    /**
     * Works together with external_gps so that the first GPS update after init_gps_mode marks a
     * fix once.
     */
    private boolean isFirstStart = true;
    /**
     * Guards against re-entry in save_location. A call made while another save is in progress is
     * dropped.
     */
    private boolean create_string = false;
    private LocationListener locationListener;
    private LocationListener network_locationlistener;
    private SharedPreferences.Editor settings_editor;
    private LocationManager lm = null;
    /**
     * Holds the single LocationData shared by every path. getLocation and getLocationWithoutSend
     * alias it rather than copy it, so their edits change this object.
     */
    private LocationData last_location;
    private boolean isAcceleratorSupported = false;
    /**
     * Holds the last shake force from the accelerometer. Without a sensor, init_acceleration sets
     * it to the current adaptive mode's acceleration plus 1.
     */
    private float acceleration = 0;
    private float old_direction = 0;
    private GoogleApiClient locationClient;
    /**
     * Is set when a GPS packet is due, either by getLocation while a fix exists or by adaptive
     * acceptance. The next GPS update saves and sends the point and then clears the flag. While it
     * is set, the watchdog's overdue read check is skipped.
     */
    private boolean save_gps_location = false;
    /**
     * Is static and is reassigned by every constructor, so all instances share the last loaded
     * preferences.
     */
    private static SharedPreferences settings;
    /**
     * Is the package-local "read_intent" broadcast that the watchdog sends to force a coordinate
     * save. The same intent is also used to ask whether a matching alarm is already set.
     */
    private Intent readIntent;
    private final AdaptiveHandler adaptiveHandler;
    /**
     * Holds -1 until the first satellite report arrives. The change-location broadcast sends 0 in
     * that case, while save_location copies the raw value.
     */
    private int Satellites = -1;
    private final Context context;
    /**
     * Is the central switch for packet type. It is set only by GPSFixAcuired and cleared by
     * GPSFixLost, GPSOutOfService and GPSInService.
     */
    private boolean has_gps_fix = false;
    /**
     * Is set by startLBS. The first fused, network or lookup result consumes it: that result is
     * forwarded to LocationEventListener and the flag is cleared.
     */
    private boolean send_lbs_location = false;
    /**
     * Holds the elapsedRealtime of the latest GPS update, first fix or AVAILABLE status.
     * Satellite-status events treat the fix as live only while this is under 10000 ms old.
     */
    private long last_location_millis;
    /**
     * Is seeded in the constructor from the "fake_status" preference. Each GPS or network update
     * compares against it and raises event 122 only when the mock state changes.
     */
    private boolean mockLocationState = false;
    /**
     * Makes the first GPS or network point after construction, or after setFirstCoord(true), be
     * saved and sent whatever the other flags say.
     */
    private boolean isFirstCoord = true;
    /**
     * Lets stopLBS unregister lbsReceiver only after startLBS has registered it.
     */
    private boolean lbsReceiverRegistered = false;
    /**
     * Holds permission snapshots that are refreshed on every GPS update and used only for logging,
     * except storage, which also drives the change event.
     */
    private boolean alarm, storage, locBackground, locApp;
    /**
     * Becomes true once the read alarm is found, after which the watchdog no longer queries for
     * it.
     */
    private boolean isCheckerStarted = false;
    /**
     * Holds the elapsedRealtime mark of the last healthy cycle. A value of 0 means the watchdog
     * has not started yet.
     */
    private long lastcoordtime = 0;
    /**
     * Is created only on API 24 and above. Older devices use onGpsStatusChanged instead.
     */
    private GnssStatus.Callback gnssStatusCallback = null;

    /**
     * Runs when the 30-second timeout fires before the fused client has answered. It tears down
     * the fused request and falls back to a cell-tower lookup.
     */
    BroadcastReceiver lbsReceiver = new BroadcastReceiver() { // lbs check broadcast receiver
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals(LBS_CHECK)) {
                    Logger.e(Tag, "check lbs", true);
                    stopLBS();
                    startLBSAPI();
                }
            }

        }
    };
    /**
     * Is true from init_gps_mode until the first fix or start event. While it is true, the first
     * GPS update marks a fix and onStatusChanged events are acted on.
     */
    private boolean external_gps;
    /**
     * Marks the first history row written by this instance. That row is stored with isStart set
     * and is always marked valid.
     */
    private boolean isStart = true;

    /**
     * Loads preferences, prepares the read intent, restores the mock state, builds the GNSS
     * callback and loads adaptive modes. It registers no listeners, which is left to the init
     * methods.
     */
    public LocationHelper(Context context) {
        this.context = context;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        readIntent = new Intent("read_intent");
        readIntent.setPackage(context.getPackageName());

        // Restores the mock state only for start type 2. For other start types, mockLocationState
        // stays false until the first update.
        int startType = settings.getInt("Service_start_type", 0);
        if (startType == 2) {
            String esFakeValue = settings.getString("fake_status", "");
            if (esFakeValue != null && esFakeValue.length() != 0) {
                // The preference value has the form "millis|code" and is accepted only when it
                // splits into exactly two parts. For "12345|3", parts[1] is "3", which is not "0",
                // so the state counts as mocked.
                String[] parts = esFakeValue.split("\\|");
                if (parts != null && parts.length == 2) {
                    String status = parts[1];
                    mockLocationState = !status.equals("0");
                }
            }
        }
        // The GnssStatus.Callback API exists from API 24. Older versions reach the same fix logic
        // through onGpsStatusChanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onStarted() {
                    super.onStarted();
                    Logger.v(Tag, "GnsCallback onStrated", false);
                    GPSInService();
                }

                @Override
                public void onStopped() {
                    super.onStopped();
                    Logger.v(Tag, "GnsCallback onStoped", false);
                    GPSOutOfService();
                }

                @Override
                public void onFirstFix(int ttffMillis) {
                    super.onFirstFix(ttffMillis);
                    Logger.v(Tag, "GnsCallback onFirstFix", false);
                    // Stamps the fix time so that the next satellite-status event sees a fresh fix
                    // instead of reporting it lost.
                    last_location_millis = SystemClock.elapsedRealtime();
                    GPSFixAcuired();
                    // Clearing this stops the first-update fix marking and makes onStatusChanged
                    // ignore later provider status changes.
                    external_gps = false;
                }

                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    super.onSatelliteStatusChanged(status);
                    Logger.v(Tag, "GnsCallback onSatelliteStatusChanged. Sat count: " + status.getSatelliteCount(), false);
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Logger.i(Tag, "Not GPS permission", true);
                    }
                    // Takes the total count of satellites reported, whereas the legacy path counts
                    // only satellites used in the fix.
                    Satellites = status.getSatelliteCount();
                    if (last_location != null) {
                        // The fix stays live while the last GPS update is under 10 s old. For
                        // example, an update 12000 ms ago calls GPSFixLost, and one 4000 ms ago
                        // keeps or restores the fix.
                        if (SystemClock.elapsedRealtime() - last_location_millis < 10000) {
                            Logger.v(Tag, "gnssStatusCallback. GPS fixed.", false);
                            GPSFixAcuired();
                        } else {
                            Logger.v(Tag, "gnssStatusCallback. GPS lost.", false);
                            GPSFixLost();
                        }
                    }
                }
            };
        }
        //адаптивный режим трекинга
        adaptiveHandler = new AdaptiveHandler(context);
        adaptiveHandler.loadAdaptiveModes();
        // The listener only logs. Mode changes take effect through the handler's own state.
        adaptiveHandler.setOnAdaptiveModeChanged(mode -> {
            Logger.v(Tag, "On Adaptive mode changed.", false);
        });
    }

    /**
     * Registers the GPS listener for updates every 1000 ms with a 0 m minimum distance, and
     * records the provider state in last_location: 0 when enabled, 1 when disabled and 2 without
     * fine location permission.
     */
    public void init_gps_mode() {  //инициализируем настройки gps и проверяем его
        if (CustomTools.check_permission(context, Manifest.permission.ACCESS_FINE_LOCATION)) { //проверяем наличие разрешения
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Stays true until the first fix or a start event, so the first update can mark a fix
            // even if no status event arrives.
            external_gps = true;
            isFirstStart = true;
            locationListener = new MyLocationListener();
            // Must run after lm is assigned, because the status listener registration dereferences
            // it.
            init_gps_statatus_listener();
            // This check only logs. It does not stop the registration that follows.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Logger.i(Tag, "Not GPS permission", true);
            }
            // This overload delivers updates on the calling thread's Looper, so the method must be
            // called from a thread that has one.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Logger.i(Tag, "GPS not enabled.", true);
                last_location.setGPSStatus(1);
            } else {
                last_location.setGPSStatus(0);
            }
        } else {
            Logger.i(Tag, "Not GPS permition. Stop self", true);
            last_location.setGPSStatus(2);
        }
    }

    /**
     * Prepares a GoogleApiClient when Play services are available, or otherwise only a network
     * LocationListener. Nothing connects or registers here; startLBS connects the client and
     * onConnected issues the request.
     */
    public void init_lbs_mode() { //инициализируем настройки lbs
        if (CustomTools.check_permission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {//проверяем наличие разрешения
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                LocationRequest lr = LocationRequest.create();
                lr.setInterval(1000);
                lr.setFastestInterval(1000);
                lr.setPriority(LocationRequest.PRIORITY_LOW_POWER);
                lr.setNumUpdates(1);
                // Routes connection success and failure back to this object's onConnected and
                // onConnectionFailed.
                locationClient = new GoogleApiClient.Builder(context)
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this).build();

            } else {
                // Sets up the fallback network listener. In this case stopLBS removes this
                // listener's updates instead of disconnecting a client.
                lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                network_locationlistener = new MyNetworkLocationListener();
            }
        } else {
            Logger.i(Tag, "Not Network permition.", true);
        }
    }

    /**
     * Acts only when adaptive mode is enabled. With a linear acceleration sensor it calibrates
     * with 9.8; without one it fixes a default acceleration.
     */
    public void init_acceleration() {
        if (adaptiveHandler != null && adaptiveHandler.isAdaptiveModeEnabled()) {
            //инициализируем настройки акселерометра
            if (LinearAcceleration.isSupported(context)) { //проверяем наличие акселерометра
                isAcceleratorSupported = true;
                LinearAcceleration.configure_calibration(9.8f);
            } else {
                isAcceleratorSupported = false;
                // Without a sensor, acceleration becomes the current mode's value plus 1, or 2
                // when there is no mode. For example, a mode acceleration of 3 gives 4.
                acceleration = 2;
                try {
                    if (adaptiveHandler != null) {
                        if (adaptiveHandler.getCurrentMode() != null) {
                            acceleration = adaptiveHandler.getCurrentMode().getAcceleration() + 1;
                        } else {
                            acceleration = 2;
                        }
                    } else acceleration = 2;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                GPSInService();
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                GPSOutOfService();
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                Logger.e(Tag, "First Fix / Refix", true);
                // Stamps the fix time so that the following satellite-status events treat the fix
                // as live.
                last_location_millis = SystemClock.elapsedRealtime();
                GPSFixAcuired();
                external_gps = false;
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Logger.i(Tag, "Not GPS permission", true);
                }
                // Recounts from 0 on each event, counting only satellites used in the fix. When
                // getGpsStatus returns null, the previous count is kept.
                GpsStatus gpsStatus = lm.getGpsStatus(null);
                if (gpsStatus != null) {

                    Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                    Satellites = 0;
                    for (GpsSatellite satellite : satellites) {
                        if (satellite.usedInFix()) {
                            Satellites++;
                        }
                    }
                }
                if (last_location != null) {
                    // Uses the same 10-second freshness rule as the API 24+ callback: under 10000
                    // ms since the last GPS update keeps the fix, and anything older drops it.
                    if (SystemClock.elapsedRealtime() - last_location_millis < 10000) {
                        GPSFixAcuired();
                    } else {
                        GPSFixLost();
                    }
                }
                break;
        }
    }

    /**
     * Returns silently without fine location permission. It needs lm to be set, which
     * init_gps_mode does before calling it.
     */
    public void init_gps_statatus_listener() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (gnssStatusCallback != null) {
                lm.registerGnssStatusCallback(gnssStatusCallback);
            }
        } else {
            lm.addGpsStatusListener(this);
        }

    }

    /**
     * Builds the signal listener and subscribes it only on devices with telephony. Without
     * telephony, mTelManager stays null and createLbsInfo reports "na" with zero values.
     */
    public void initTelephonyManager() {
        mSignalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthChanged(int asu) {
                super.onSignalStrengthChanged(asu);
            }

            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                Logger.d(Tag, "onSignalStrengthsChanged", false);
                int dbm = -1;
                if (signalStrength.isGsm()) {
                    int asu = signalStrength.getGsmSignalStrength();
                    // Converts GSM ASU to dBm with 2·asu − 113. For example, asu 20 gives −73.
                    mStrength = 2 * asu - 113;
                    Logger.i(Tag, "\u21161 " + mStrength, false);
                } else {
                    // Prefers the EVDO reading when it is negative, then the CDMA reading. If
                    // neither is negative, dbm stays −1 and mStrength keeps its old value.
                    if (signalStrength.getEvdoDbm() < 0) {
                        dbm = signalStrength.getEvdoDbm();
                    } else if (signalStrength.getCdmaDbm() < 0) {
                        dbm = signalStrength.getCdmaDbm();
                    }
                    Logger.i(Tag, "\u21162 " + dbm, false);

                    if (dbm < 0) {
                        // Maps dBm back to an ASU-style scale with (dbm + 113) / 2, rounded. For
                        // example, −85 dBm gives 14.
                        mStrength = Math.round((dbm + 113.0f) / 2.0f);
                    }

                }
                super.onSignalStrengthsChanged(signalStrength);
            }
        };
        // Only devices that report the telephony feature get a TelephonyManager subscription.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            mTelManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelManager != null) {
                mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        }
    }

    private int lastReadRequest = 0;

    private int broadFailedCount = 0;

    /**
     * Проверяем входящую локацию на время ее создания и перезапускаем трекер при простое
     *
     * @param location - входящая локация
     */
    private void checkLastLocationTime(Location location) {
        {
            // Runs three checks in order: a five-minute stall timer, an overdue-read counter for
            // the alarm-driven save, and, for start type 4, idle checks on the send and all-time
            // services.
            Logger.i(Tag, "Check valid location time", false);
            if (location == null) {
                Logger.i(Tag, "Location is null", false);
            }
            // A null update with the timer running restarts the tracker once more than 300000 ms
            // have passed since the mark. For example, a mark 320000 ms old triggers StopTracker
            // and then startPostDelayd.
            if (location == null && lastcoordtime != 0) {
                if (Math.abs(SystemClock.elapsedRealtime() - lastcoordtime) > 5 * 60 * 1000) {
                    Logger.i(Tag, "Location service is hold. Restart service...", true);
                    // Resets the mark before restarting so that the next null update does not
                    // trigger another restart straight away.
                    lastcoordtime = SystemClock.elapsedRealtime();
                    Commons.StopTracker(context, true, Tag, "0");
                    Commons.startPostDelayd(context, Tag, 0, "6");
                }
            } else if (location == null && lastcoordtime == 0) {
                // Starts the timer on the first call, whether or not a location arrived.
                lastcoordtime = SystemClock.elapsedRealtime();
            } else if (location != null && lastcoordtime == 0) {
                lastcoordtime = SystemClock.elapsedRealtime();
            } else if (location != null) {
                // Refreshes the mark only when the difference between the location's time and the
                // mark is under 300000 ms; otherwise the mark is left unchanged.
                if (Math.abs(location.getTime() - lastcoordtime) < 5 * 60 * 1000) {
                    lastcoordtime = SystemClock.elapsedRealtime();
                }
            }

            // Counts read cycles only when the timer preference is off and the service is not
            // running on jobs. Null updates are not counted.
            if (!Commons.isTimerPrefSelected(context)) {
                if (!settings.getBoolean("pref_job", false) && location != null) {
                    lastReadRequest++;
                    if (!isCheckerStarted) {
                        isCheckerStarted = Commons.isAlarmStarted(context, readIntent);
                    }
                    // The overdue threshold is three times the send time, read from preferences
                    // with a default of 10 and raised to the adaptive mode's time when that is
                    // larger. For example, with sendTime 10 the branch runs on the 31st call since
                    // the last reset.
                    int sendTime = 10;
                    try {
                        sendTime = Commons.GetSendTime(context, settings, "10");
                    } catch (NumberFormatException ex) {
                        sendTime = 10;
                    }
                    if (adaptiveHandler != null && adaptiveHandler.isAdaptiveModeEnabled() && adaptiveHandler.getCurrentMode() != null) {
                        sendTime = Math.max(sendTime, adaptiveHandler.getCurrentMode().getTime());
                    }
                    Logger.v(Tag, "Alarm for save coords set state = " + isCheckerStarted, true);
                    Logger.v(Tag, "Last read of coords cycles ago:  " + lastReadRequest, true);
                    // Skips the check while a GPS save is pending. Otherwise it resets the counter
                    // and either forces a save or escalates.
                    if (!save_gps_location && lastReadRequest > sendTime * 3) {
                        lastReadRequest = 0;

                        // Every third overdue period escalates to a full restart. The two periods
                        // before it only broadcast the read intent.
                        broadFailedCount++;
                        if (broadFailedCount >= 3) {
                            Logger.i(Tag, "Location service is hold (alarm stopped). Restart service...", true);
                            lastcoordtime = SystemClock.elapsedRealtime();
                            broadFailedCount = 0;
                            // The "attempts" preference starts at 1 and grows with each restart.
                            // Trace: count 1 stores 2, count 2 stores 3, and count 3 removes the
                            // key, switches pref_job on and restarts with delay 10. After that,
                            // this whole block is skipped because pref_job is true.
                            int count = settings.getInt("attempts", 1);
                            int delay = 0;
                            if (count == 3) {
                                settings_editor.remove("attempts");
                                //activate jobs if ALARMS was stopped
                                settings_editor.putBoolean("pref_job", true);
                                settings_editor.apply();

                                Logger.v(Tag, "Alarms was killed by system. Enabled ScheduleJob.", true);
                                delay = 10;
                            } else {
                                Logger.v(Tag, "Alarms was killed by system. Attempt of restart: " + count, true);
                                settings_editor.putInt("attempts", count + 1).apply();
                                delay = 0;
                            }

                            Commons.StopTracker(context, true, Tag, "0");
                            Commons.startPostDelayd(context, Tag, delay, "6");
                        } else {
                            Logger.v(Tag, "Saving gps coords by interval elapsed.", true);
                            // Forces a coordinate save by broadcasting read_intent, then for start
                            // type 4 restarts the checker alarm if it is not set.
                            context.sendBroadcast(readIntent);
                            //looking for checker and trying start it
                            boolean startStat = Commons.isAlarmStarted(context, Alarm_AllTimeGpsChecker.class);
                            int start_type = settings.getInt("Service_start_type", 0);
                            if (!startStat && start_type == 4) {
                                Logger.v(Tag, "Alarm_AllTimeGpsChecker start state: " + startStat, false);
                                Commons.StartStopAlarm(context, settings, false);
                            }
                        }
                    }
                } else {
                    if (settings.getBoolean("pref_job", false)) {
                        Logger.v(Tag, "Alarm check skipped. Service worked on Jobs", true);
                    }
                    if (location == null) {
                        Logger.v(Tag, "Alarm check skipped. Location is null", true);
                    }
                }
            }

            // Is set when this call has already scheduled a restart from the send-service check,
            // so that the all-time service check does not schedule a second one.
            boolean isTrackerAlive = false;
            int startType = settings.getInt("Service_start_type", 0);
            // The service idle checks run only for start type 4.
            if (startType == 4) {
                //check send service
                boolean isSendServiceRunning = Service_Manager
                        .isServiceRunning(context,
                                context.getPackageName(),
                                "com.app.realtimetracker.Service_Send");
                if (isSendServiceRunning) {
                    Logger.v(Tag, "Check send service on idle. Service is running.", true);
                    App_Application app_application = App_Application.getInstance();
                    if (app_application != null) {
                        long lastTime = app_application.getSendTime();

                        int interval = 10;
                        // Reads the interval from "send_interval_custom", or from
                        // "custom_send_time_all" when "custom_send_all" is true. Empty or
                        // unparsable strings keep the default of 10.
                        if (!settings.getBoolean("custom_send_all", false)) {
                            String timeDef = String.valueOf(10);
                            String intervalStr = settings.getString("send_interval_custom", timeDef);
                            if (!intervalStr.isEmpty()) {

                                try {
                                    interval = Integer.parseInt(intervalStr);
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            String timeDef = String.valueOf(10);
                            String intervalAllStr = settings.getString("custom_send_time_all", timeDef);
                            if (!intervalAllStr.isEmpty()) {
                                try {
                                    interval = Integer.parseInt(intervalAllStr);
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }
                            }

                        }
                        int maxIdle = 0;
                        // In adaptive mode the limit is twice the larger of the interval and the
                        // handler's maximum time. Otherwise it is interval × 3000; for example, an
                        // interval of 10 gives 30000, compared against an idle time in
                        // milliseconds.
                        if (adaptiveHandler != null && adaptiveHandler.isAdaptiveModeEnabled()) {
                            maxIdle = Math.max(interval, adaptiveHandler.getMaxTime()) * 2;
                        } else {
                            maxIdle = interval * 3000;
                        }

                        long idleTime = 0;
                        // A lastTime of −1 means no send has been recorded yet. idleTime then
                        // stays 0 and the restart is skipped.
                        if (lastTime != -1) {
                            idleTime = Math.abs(System.currentTimeMillis() - lastTime);
                        }
                        Logger.v(Tag, "Set max interval of idle to restart is " + maxIdle + ". Current expired time interval for send is " + idleTime, true);
                        // An idle send service is restarted only when a network connection exists,
                        // so a device that is simply offline is left alone.
                        if (lastTime != -1 && idleTime > maxIdle && CustomTools.haveNetworkConnection(context, Tag)) {

                            Logger.v(Tag, "Time of idle is elapsed. Stop tracker and restart.", true);
                            Commons.StopTracker(context, true, Tag, "0");
                            //проверка существует ли после остановки запущеный сервис
                            boolean isServiceRunning = Service_Manager
                                    .isServiceRunning(context,
                                            context.getPackageName(),
                                            "com.app.realtimetracker.Service_Send");
                            // если сервис существует, пытаемся остановить через intent
                            if (isServiceRunning) {
                                Logger.v(Tag, "Service send not stoped. Stop manually", true);
                                Intent intent = new Intent(context, Service_Send.class);
                                intent.setPackage(context.getPackageName());
                                context.stopService(intent);
                            }
                            //перезапускаем сервис
                            Handler handler = new Handler();
                            handler.postDelayed(
                                    () -> Commons.startPostDelayd(
                                            context,
                                            Tag,
                                            0,
                                            "6"), 3000);

                            isTrackerAlive = true;
                        }
                    }
                }
                //check all time service
                boolean isGpsAllTimeServiceRunning = Service_Manager
                        .isServiceRunning(context,
                                context.getPackageName(),
                                "com.app.realtimetracker.Service_AllTimeGps");

                if (isGpsAllTimeServiceRunning) {
                    Logger.v(Tag, "Check all time service on idle. Service is running.", true);
                    App_Application app_application = App_Application.getInstance();
                    if (app_application != null) {
                        long lastTime = app_application.getSaveTime();

                        // The all-time service may stay idle for 300000 ms, or for the adaptive
                        // maximum time when that is larger, measured from the last save time.
                        int maxIdle = 5 * 60 * 1000;
                        if (adaptiveHandler != null && adaptiveHandler.isAdaptiveModeEnabled()) {
                            maxIdle = Math.max(maxIdle, adaptiveHandler.getMaxTime());
                        }

                        long idleTime = 0;
                        if (lastTime != -1) {
                            idleTime = Math.abs(System.currentTimeMillis() - lastTime);
                        }
                        Logger.v(Tag, "Set max interval of idle to restart is " + maxIdle + ". Current expired time interval is " + idleTime, true);

                        // Skips this restart when the send-service check has already queued one
                        // during this call.
                        if (lastTime != -1 && idleTime > maxIdle && !isTrackerAlive) {

                            Logger.v(Tag, "Time of idle is elapsed. Stop tracker and restart.", true);
                            Commons.StopTracker(context, true, Tag, "0");
                            //проверка существует ли после остановки запущеный сервис
                            boolean isServiceRunning = Service_Manager
                                    .isServiceRunning(context,
                                            context.getPackageName(),
                                            "com.app.realtimetracker.Service_AllTimeGps");
                            // если сервис существует, пытаемся остановить через intent
                            if (isServiceRunning) {
                                Logger.v(Tag, "Service all time not stopped. Stop manually", true);
                                Intent intent = new Intent(context, Service_AllTimeGps.class);
                                intent.setPackage(context.getPackageName());
                                context.stopService(intent);
                            }
                            //check send service
                            isSendServiceRunning = Service_Manager
                                    .isServiceRunning(context,
                                            context.getPackageName(),
                                            "com.app.realtimetracker.Service_Send");
                            // если сервис существует, пытаемся остановить через intent
                            if (isSendServiceRunning) {
                                Logger.v(Tag, "Service send not stopped. Stop manually", true);
                                Intent intent = new Intent(context, Service_Send.class);
                                intent.setPackage(context.getPackageName());
                                context.stopService(intent);
                            }
                            //перезапускаем сервис
                            Handler handler = new Handler();
                            handler.postDelayed(
                                    () -> Commons.startPostDelayd(
                                            context,
                                            Tag,
                                            0,
                                            "6"), 3000);
                        }

                    }

                }
            }
        }


    }

    /**
     * Is the watchdog variant for LocationData, called from getLocation and
     * getLocationWithoutSend. It has no service idle checks, and it also restarts when a non-null
     * point's time is more than five minutes from the mark. The argument itself must not be null.
     */
    private void checkLastLocationTime(LocationData location) {
        {
            Logger.i(Tag, "Check last valid location time", false);
            if (location.getLocation() == null) {
                Logger.i(Tag, "Location is null", false);
            }
            // A LocationData without a Location restarts the tracker after more than 300000 ms
            // since the mark, with the same reset-then-restart order as the Location variant.
            if (location.getLocation() == null && lastcoordtime != 0) {
                if (Math.abs(SystemClock.elapsedRealtime() - lastcoordtime) > 5 * 60 * 1000) {
                    Logger.i(Tag, "Location service is hold. Restart service...", true);
                    lastcoordtime = SystemClock.elapsedRealtime();
                    Commons.StopTracker(context, true, Tag, "0");
                    Commons.startPostDelayd(context, Tag, 0, "6");
                }
            } else if (location.getLocation() == null && lastcoordtime == 0) {
                lastcoordtime = SystemClock.elapsedRealtime();
            } else if (location.getLocation() != null && lastcoordtime == 0) {
                lastcoordtime = SystemClock.elapsedRealtime();
            } else if (location.getLocation() != null) {
                // The callers stamp the object with the current elapsedRealtime just before this
                // call, so the difference is the age of the mark. Under 300000 ms it refreshes the
                // mark.
                if (Math.abs(location.getTime() - lastcoordtime) < 5 * 60 * 1000) {
                    lastcoordtime = SystemClock.elapsedRealtime();
                } else if (location.getLocation() != null) {
                    // A mark older than 300000 ms resets the timer and restarts the tracker. For
                    // example, after 6 minutes without a refresh the tracker is stopped and queued
                    // to start again.
                    if (Math.abs(location.getTime() - lastcoordtime) > 5 * 60 * 1000) {
                        Logger.i(Tag, "Location service is hold. Restart service...", true);
                        lastcoordtime = SystemClock.elapsedRealtime();
                        Commons.StopTracker(context, true, Tag, "0");
                        Commons.startPostDelayd(context, Tag, 0, "6");
                    }
                }
            }

            // Uses the same overdue-read counting and escalation as the Location variant: three
            // times the send time per period, and a restart on every third period.
            if (!Commons.isTimerPrefSelected(context)) {
                if (!settings.getBoolean("pref_job", false)) {
                    if (location != null) {
                        lastReadRequest++;
                        if (!isCheckerStarted) {
                            isCheckerStarted = Commons.isAlarmStarted(context, readIntent);
                        }
                        int sendTime = 10;
                        try {
                            sendTime = Commons.GetSendTime(context, settings, "10");
                        } catch (NumberFormatException ex) {
                            sendTime = 10;
                        }
                        if (adaptiveHandler != null && adaptiveHandler.isAdaptiveModeEnabled() && adaptiveHandler.getCurrentMode() != null) {
                            sendTime = Math.max(sendTime, adaptiveHandler.getCurrentMode().getTime());
                        }
                        Logger.v(Tag, "Alarm for save coords set state = " + isCheckerStarted, true);
                        Logger.v(Tag, "Last read of coords cycles ago:  " + lastReadRequest, true);
                        // Uses the same thresholds as above. With sendTime 10, the 31st call since
                        // the last reset broadcasts read_intent, and the third such overdue period
                        // restarts the tracker.
                        if (!save_gps_location && lastReadRequest > sendTime * 3) {
                            lastReadRequest = 0;

                            broadFailedCount++;
                            if (broadFailedCount >= 3) {
                                Logger.i(Tag, "Location service is hold (alarm stopped). Restart service...", true);
                                lastcoordtime = SystemClock.elapsedRealtime();
                                broadFailedCount = 0;
                                int count = settings.getInt("attempts", 1);
                                int delay = 0;
                                // Switches to job mode with delay 10 when the third recorded
                                // attempt fails, exactly as in the Location variant.
                                if (count == 3) {
                                    settings_editor.remove("attempts");
                                    //activate jobs if ALARMS was stopped
                                    settings_editor.putBoolean("pref_job", true);
                                    settings_editor.apply();

                                    Logger.v(Tag, "Alarms was killed by system. Enabled ScheduleJob.", true);
                                    delay = 10;
                                } else {
                                    Logger.v(Tag, "Alarms was killed by system. Attempt of restart: " + count, true);
                                    settings_editor.putInt("attempts", count + 1).apply();
                                    delay = 0;
                                }

                                Commons.StopTracker(context, true, Tag, "0");
                                Commons.startPostDelayd(context, Tag, delay, "6");
                            } else {
                                Logger.v(Tag, "Saving gps coords by interval elapsed.", true);
                                context.sendBroadcast(readIntent);
                                //looking for checker and trying start it
                                boolean startStat = Commons.isAlarmStarted(context, Alarm_AllTimeGpsChecker.class);
                                int start_type = settings.getInt("Service_start_type", 0);
                                if (!startStat && start_type == 4) {
                                    Logger.v(Tag, "Alarm_AllTimeGpsChecker start state: " + startStat, false);
                                    Commons.StartStopAlarm(context, settings, false);
                                }
                            }
                        }
                    }
                } else {
                    if (settings.getBoolean("pref_job", false)) {
                        Logger.v(Tag, "Alarm check skipped. Service worked on Jobs", true);
                    }
                    if (location == null) {
                        Logger.v(Tag, "Alarm check skipped. Location is null", true);
                    }
                }
            }

        }

    }

    /**
     * Queues a history insert on the shared executor. Nothing happens when the location is null or
     * no executor is available.
     */
    public void saveLocationHistory(Location location, boolean isUploaded) {
        if (location != null) {

            ExecutorService service = App_Application.getExecutorService();
            if (service != null) {
                service.execute(() -> {
                    LocationDao locationDao = App_Application
                            .getInstance()
                            .getDatabase()
                            .locationDao();

                    //Проверяем на нулевое значение
                    LocationHistory lastHistory = locationDao.getLastLocation();
                    // With an empty history table, a point equal to the 0.123/0.123 fallback from
                    // getDefaultLocation is dropped while fine location permission is granted. No
                    // row is written and no broadcast is sent.
                    if (lastHistory == null &&
                            location.getLatitude() == 0.123 &&
                            location.getLongitude() == 0.123 &&
                            CustomTools.check_permission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {

                        Logger.v(Tag, "Incorrect location, coordinate was skipped. lat = " + location.getLatitude() + " lon = " + location.getLongitude(), false);
                    } else {
                        LocationHistory history = new LocationHistory();
                        if (location != null) {
                            // A point with zero latitude or longitude gets no row, but the
                            // change-location broadcast below is still sent.
                            if (location.getLatitude() != 0 && location.getLongitude() != 0) {
                                history.latitude = location.getLatitude();
                                history.longitude = location.getLongitude();
                                history.altitude = location.hasAltitude() ? location.getAltitude() : 0.0d;
                                history.azimtuh = location.hasBearing() ? location.getBearing() : 0.0d;
                                history.speed = location.hasSpeed() ? location.getSpeed() : 0.0d;
                                // A point with no timestamp (0) is dated with the current
                                // wall-clock time.
                                history.date = location.getTime() == 0 ? System.currentTimeMillis() : location.getTime();
                                history.isStart = isStart;
                                history.isValid = isUploaded;
                                if (location.hasBearing()) {
                                    // Persists the bearing so that later code can read the last
                                    // direction from preferences.
                                    settings_editor.putFloat("bearing", location.getBearing()).apply();
                                }
                                // The first row written by this instance is always marked valid,
                                // whatever isUploaded is.
                                if (isStart) {
                                    history.isValid = true;
                                }
                                isStart = false;
                                try {
                                    locationDao.insert(history);
                                } catch (Exception ex) {
                                    Logger.e(Tag, "Can't insert location point to db. Error: " + ex.getMessage(), true);
                                    ex.printStackTrace();
                                }
                            }
                        }

                        // The broadcast carries the satellite count, with −1 mapped to 0. Its
                        // "gps" extra is "gps" while a fix exists, "none" when last_location is
                        // older than 180000 ms, and "lbs" otherwise. This runs on the executor
                        // thread and reads last_location, which must already be initialised.
                        Intent s = new Intent();
                        s.setAction("com.com.app.realtimetracker.changelocation");
                        s.putExtra("sat", Satellites == -1 ? 0 : Satellites);
                        s.setPackage(context.getPackageName());
                        if (has_gps_fix) {
                            s.putExtra("gps", "gps");
                        } else if (SystemClock.elapsedRealtime() - last_location.getTime() > 3 * 60 * 1000) {
                            s.putExtra("gps", "none");
                        } else {
                            s.putExtra("gps", "lbs");
                        }
                        context.sendBroadcast(s);

                        // The map-change broadcast follows only rows stored as uploaded.
                        if (isUploaded) {
                            Intent mapIntent = new Intent("com.com.app.realtimetracker.changemap");
                            mapIntent.setPackage(context.getPackageName());
                            context.sendBroadcast(mapIntent);
                        }
                    }
                });
            }
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.i(Tag, "Connection failed, error code " + connectionResult.getErrorCode(), true);
        stopLBS();
    }


    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.i(Tag, "onConnected", true);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.i(Tag, "Not GPS permission", true);
        }


        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

        client.getLastLocation().addOnSuccessListener(onSuccessListener);

    }

    /**
     * Handles a fused last-location result. It cancels the 30-second timeout, stores the point as
     * type "V" when there is no GPS fix, and finally calls stopLBS. A null location makes
     * save_location fall back to the default coordinates, and saveLocationHistory ignores it.
     */
    private final OnSuccessListener<Location> onSuccessListener = new OnSuccessListener<Location>() {
        @Override
        public void onSuccess(Location location) {
            Logger.i(Tag, "Client Location Listener works", true);
            Intent intent = new Intent();
            intent.setAction(LBS_CHECK);
            intent.setPackage(context.getPackageName());
            boolean isJob = settings.getBoolean("pref_job", false);


            // Cancels the same kind of timeout that startLBS created: an alarm normally, or a job
            // when pref_job is on.
            if (!isJob) {
                CustomTools.stop_alarm(context, intent, Tag);
            } else {
                CustomTools.stop_job(context, JobSendBroadcast.class, LBS_CHECK);
            }
            // Without a GPS fix, the fused point replaces last_location and is forwarded only when
            // startLBS asked for a send. With a fix, it only goes to history.
            if (!has_gps_fix) {

                save_location(location, "V");
                if (send_lbs_location) {
                    send_lbs_location = false;
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(location, false);
                    }
                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(location, false);
                    }
                }

            } else {
                if (settings.getBoolean("stat_enabled", true)) {
                    saveLocationHistory(location, false);
                }

            }
            stopLBS();
        }
    };

    @Override
    public void processFinish(String output) {

    }

    @Override
    public void processYandexFinish(boolean all_ok) {
        // Receives the cell-lookup result. save_location gets null, so its coordinates come from
        // the last_lat and last_lon preferences through getDefaultLocation. Success stores type
        // "V"; failure stores a "P" ping.
        if (all_ok) {
            if (!has_gps_fix) {

                save_location(null, "V");
                if (send_lbs_location) {
                    send_lbs_location = false;
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(last_location.getLocation(), false);
                    }
                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(last_location.getLocation(), false);
                    }
                }
            }
        } else {
            // On failure without a fix, a requested send stores its history row with isUploaded
            // true, so saveLocationHistory also sends the map-change broadcast.
            if (!has_gps_fix) {

                save_location(null, "P");
                if (send_lbs_location) {
                    send_lbs_location = false;
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(last_location.getLocation(), true);
                    }
                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(last_location.getLocation(), false);
                    }
                }
            } else {
                if (settings.getBoolean("stat_enabled", true)) {
                    saveLocationHistory(last_location.getLocation(), false);
                }

            }
        }
    }

    /**
     * Инициализируем обхект локации
     */
    public void initLocationObject() {
        // Time is set to now, so getLocation treats the object as fresh for 180000 ms. Type "P",
        // the stored fallback coordinates and zero satellites make it a ping until real data
        // arrives.
        last_location = new LocationData();
        last_location.setTime(SystemClock.elapsedRealtime());
        last_location.setLocationType("P");
        last_location.setLocation(getDefaultLocation());
        last_location.setSatellites(0);

        // Needs initTelephonyManager to have run first for real cell data. Otherwise the info
        // holds "na" and zeros.
        last_location.setLbsInfo(createLbsInfo());

        last_location.setGPSStatus(getGPSStatus());
    }

    /**
     * заглушка локации
     *
     * @return возвращаем обхект локации с последними сохранёнными координатами
     */
    public Location getDefaultLocation() {
        // Uses the last saved coordinates, with "0.123" as the default. saveLocationHistory
        // recognises that default and skips it. A stored string that is not a number makes
        // Double.parseDouble throw NumberFormatException, which is not caught here.
        Location location = new Location("gps");
        location.setLatitude(Double.parseDouble(settings.getString("last_lat", "0.123")));
        location.setLongitude(Double.parseDouble(settings.getString("last_lon", "0.123")));
        location.setAccuracy(0.0f);
        location.setAltitude(0.0);
        location.setBearing(0.0f);
        location.setSpeed(0.0f);
        return location;
    }

    /**
     * сбрасываем счетчик пингов и локаций
     */
    public void resetReadRequest() {
        // Clears both watchdog counters and the restart-attempt preference, so escalation to job
        // mode starts again from attempt 1.
        lastReadRequest = 0;
        broadFailedCount = 0;
        settings_editor.remove("attempts").apply();
    }

    /**
     * вызываем сохранение локации или пинга
     */
    public void getLocation() {
        EventHandler eventHandler = App_Application.getInstance().getEventHandler();
        if (SystemClock.elapsedRealtime() - last_location.getTime() > 3 * 60 * 1000) {
            Logger.i(Tag, "ping packet", true);
            // ping is last_location itself, so restamping it also resets the age check. A second
            // call within 3 minutes, without a fix, takes the cell-based branch instead.
            LocationData ping = last_location;
            ping.setLocationType("P");
            ping.setTime(SystemClock.elapsedRealtime());
            if (settings.getBoolean("stat_enabled", true)) {
                saveLocationHistory(ping.getLocation(), false);
            }

            LocationEventListener.getInstance().sendLocation(ping);

            if (ping != null) {
                checkLastLocationTime(ping);
            }

            // Reports GPS_LOST when the GPS provider is enabled and fine permission is granted,
            // and GPS_OFF otherwise. The event is queued in the handler, or posted statically when
            // there is none.
            if (eventHandler != null) {

                if (isGPSAvailable() && isLocationPermission()) {
                    eventHandler.add(
                            new EventMessage(
                                    context,
                                    EventMessage.Event.GPS_LOST_PING_PACKET));
                } else {
                    eventHandler.add(
                            new EventMessage(
                                    context,
                                    EventMessage.Event.GPS_OFF_PING_PACKET));
                }
            } else {
                if (isGPSAvailable() && isLocationPermission())
                    EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_LOST_PING_PACKET));
                else
                    EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_OFF_PING_PACKET));
            }
        } else if (!has_gps_fix) {
            Logger.i(Tag, "lbs packet", true);
            LocationData lbs = last_location;
            lbs.setTime(SystemClock.elapsedRealtime());
            // A stored GPS point ("A") is relabeled "V" because the fix is gone, and it is sent
            // again with a fresh timestamp.
            if (last_location.getLocationType().equals("A")) {
                lbs.setLocationType("V");
            }
            if (settings.getBoolean("stat_enabled", true)) {
                saveLocationHistory(lbs.getLocation(), false);
            }
            LocationEventListener.getInstance().sendLocation(lbs);
            if (settings.getBoolean("stat_enabled", true)) {
                saveLocationHistory(lbs.getLocation(), false);
            }

            if (lbs != null) {
                checkLastLocationTime(lbs);
            }

            if (eventHandler != null) {
                if (eventHandler.getLastMessage() != null) {

                    // Skips adding the event when the handler's last message has error code 1003.
                    if (eventHandler.getLastMessage().getErrorCode() != 1003)
                        eventHandler.add(
                                new EventMessage(
                                        context,
                                        isGPSAvailable() && isLocationPermission() ?
                                                EventMessage.Event.GPS_LOST_PING_PACKET : EventMessage.Event.GPS_OFF_PING_PACKET));
                } else {
                    eventHandler.add(
                            new EventMessage(
                                    context,
                                    isGPSAvailable() && isLocationPermission() ?
                                            EventMessage.Event.GPS_LOST_PING_PACKET : EventMessage.Event.GPS_OFF_PING_PACKET));

                }
            } else {
                EventHandler.postMessage(
                        context,
                        new EventMessage(
                                context,
                                isGPSAvailable() && isLocationPermission() ?
                                        EventMessage.Event.GPS_LOST_PING_PACKET
                                        : EventMessage.Event.GPS_OFF_PING_PACKET));
            }
        } else if (has_gps_fix) {
            Logger.i(Tag, "gps packet", true);
            if (last_location != null) checkLastLocationTime(last_location);
            int start_type = settings.getInt("Service_start_type", 0);
            // Nothing is sent here. The flag makes the next GPS update in MyLocationListener save
            // the point as "A" and send it.
            save_gps_location = true;
            if (eventHandler != null) {
                // The "pref_file_offline" preference chooses between GPS_GET_COORDS and
                // GPS_GET_COORDS_SEND_BLOCK. A repeat of the handler's last event is not queued
                // again.
                if (!settings.getBoolean("pref_file_offline", false)) {
                    if (eventHandler.getLastMessage() != null) {
                        if (eventHandler.getLastMessage().getEvent() != EventMessage.Event.GPS_GET_COORDS) {
                            eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS));
                        }
                    } else {
                        eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS));
                    }
                } else {
                    if (eventHandler.getLastMessage() != null) {
                        if (eventHandler.getLastMessage().getEvent() != EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK) {
                            eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK));
                        }
                    } else {
                        eventHandler.add(new EventMessage(context, EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK));
                    }
                }
            } else {
                // The condition reduces to "not both write and offline": for example, write true
                // and offline false posts GPS_GET_COORDS, while write true and offline true posts
                // the SEND_BLOCK event.
                if (settings.getBoolean("pref_file_activate_write", false) && !settings.getBoolean("pref_file_offline", false) || !settings.getBoolean("pref_file_activate_write", false)) {
                    EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_GET_COORDS));
                } else {
                    EventHandler.postMessage(context, new EventMessage(context, EventMessage.Event.GPS_GET_COORDS_SEND_BLOCK));
                }
            }
        }
    }


    /**
     * Makes the same three-way choice as getLocation but sends nothing and raises no events. Only
     * the cell-based branch writes history, and the GPS branch does not set save_gps_location.
     */
    public void getLocationWithoutSend() {
        Logger.i(Tag, "Get coords without sending to server", true);
        if (SystemClock.elapsedRealtime() - last_location.getTime() > 3 * 60 * 1000) {
            Logger.i(Tag, "ping packet", true);
            LocationData ping = last_location;
            ping.setLocationType("P");
            ping.setTime(SystemClock.elapsedRealtime());
            // Restamps the shared object, then runs the watchdog with the current time as its
            // reference.
            if (ping != null) {
                checkLastLocationTime(ping);
            }
        } else if (!has_gps_fix) {
            Logger.i(Tag, "lbs packet", true);
            LocationData lbs = last_location;
            lbs.setTime(SystemClock.elapsedRealtime());
            if (last_location.getLocationType().equals("A")) {
                lbs.setLocationType("V");
            }
            if (settings.getBoolean("stat_enabled", true)) {
                saveLocationHistory(lbs.getLocation(), false);
            }

            if (lbs != null) {
                checkLastLocationTime(lbs);
            }
        } else if (has_gps_fix) {
            Logger.i(Tag, "gps packet", true);
            if (last_location != null) checkLastLocationTime(last_location);
        }
    }


    /**
     * Fetches the LocationManager lazily, so this also works before init_gps_mode.
     */
    public boolean isGPSAvailable() {
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks fine location only. Coarse permission alone counts as no permission here.
     */
    public boolean isLocationPermission() {
        return CustomTools.check_permission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }


    /**
     * Acts only on the change from no fix to fix, so repeated calls are harmless. It starts the
     * accelerometer when one is supported, or else sets the default acceleration on the adaptive
     * handler.
     */
    private void GPSFixAcuired() {
        if (!has_gps_fix) {
            Logger.e(Tag, "Fix acuired", true);
            has_gps_fix = true;
            LocationEventListener.getInstance().fixAcuired();
            if (isAcceleratorSupported) {
                if (!LinearAcceleration.isListening()) {
                    LinearAcceleration.startListening(linearAcceleration);
                }
            } else {
                setAccelerationDefault();
            }
        }
    }

    /**
     * Gives the handler the current mode's acceleration plus 1. For example, 2 becomes 3. It does
     * nothing when no mode is active.
     */
    private void setAccelerationDefault() {
        if (adaptiveHandler != null) {
            AdaptiveMode adaptiveMode = adaptiveHandler.getCurrentMode();
            if (adaptiveMode != null) {
                adaptiveHandler.setAcceleration(adaptiveMode.getAcceleration() + 1);
            }
        }
    }

    /**
     * Acts only on the change from fix to no fix. It stops the accelerometer if it is listening.
     */
    private void GPSFixLost() {
        if (has_gps_fix) {
            Logger.e(Tag, "Fix lost", true);
            has_gps_fix = false;
            LocationEventListener.getInstance().fixLost();
            if (isAcceleratorSupported)
                if (LinearAcceleration.isListening()) {
                    LinearAcceleration.stopListening();
                }
        }
    }

    /**
     * Runs unconditionally. It clears the fix, marks the GPS status as 1 in last_location and
     * stops the accelerometer.
     */
    private void GPSOutOfService() {
        Logger.e(Tag, "GPS stopped", true);
        has_gps_fix = false;
        last_location.setGPSStatus(1);
        LocationEventListener.getInstance().GPSOutOfService();
        if (isAcceleratorSupported)
            if (LinearAcceleration.isListening()) {
                LinearAcceleration.stopListening();
            }
    }

    /**
     * A provider start clears any old fix, so a fix must be earned again by a fix event or a fresh
     * update. It also ends the external_gps window and sets the GPS status to 0.
     */
    private void GPSInService() {
        Logger.e(Tag, "Event Started", true);
        has_gps_fix = false;
        external_gps = false;
        last_location.setGPSStatus(0);
        LocationEventListener.getInstance().GPSInService();
        if (isAcceleratorSupported) {
            if (!LinearAcceleration.isListening()) {
                LinearAcceleration.startListening(linearAcceleration);
            }
        }
    }

    /**
     * Feeds each shake force to the adaptive handler, where it is also stored for the next GPS
     * update.
     */
    private final AccelerometerListener linearAcceleration = new AccelerometerListener() {
        @Override
        public void onShake(float force) {
            acceleration = force;
            if (adaptiveHandler != null) {
                adaptiveHandler.setAcceleration(acceleration);
            }
        }

        @Override
        public void onAccelerationChanged(float x, float y, float z) {
        }
    };

    /**
     * Overwrites last_location in place with the given type, the current elapsedRealtime, the
     * satellite count (which may still be −1) and a fresh GPS status. A null location is replaced
     * by the saved fallback coordinates.
     */
    private void save_location(Location location, String data_type) {
        if (!create_string) {
            create_string = true;
            Logger.i(Tag, "Save location data. Packet type is " +
                    (data_type.equals("A") ? "GPS" : data_type.equals("P") ? "PING" : data_type.equals("V") ? "LBS" : ""), true);
            last_location.setTime(SystemClock.elapsedRealtime());
            last_location.setLocationType(data_type);
            if (location != null) {
                last_location.setLocation(location);
            } else {
                last_location.setLocation(getDefaultLocation());
            }
            last_location.setSatellites(Satellites);
            last_location.setGPSStatus(getGPSStatus());
            create_string = false;
        }
    }

    /**
     * Removes the GPS listener and the status callback. If init_gps_mode never ran, lm is null and
     * the catch blocks absorb the resulting exceptions. The accelerometer is stopped only in
     * adaptive mode.
     */
    public void stopGPS() {
        if (locationListener != null)
            try {
                lm.removeUpdates(locationListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                if (gnssStatusCallback != null) {
                    lm.unregisterGnssStatusCallback(gnssStatusCallback);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                lm.removeGpsStatusListener(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (adaptiveHandler != null && adaptiveHandler.isAdaptiveModeEnabled() && LinearAcceleration.isListening()) {
            LinearAcceleration.stopListening();
        }
    }

    /**
     * Registers the timeout receiver and then picks a source. With a network and no fix, it uses
     * the fused client when Play services and a client exist, or a cell lookup otherwise. With a
     * fix, it does nothing; with no network, it sends a ping.
     */
    public void startLBS(boolean send) { //включаем поиск локации lbs
        send_lbs_location = send;
        IntentFilter lbsFilter = new IntentFilter();
        lbsFilter.addAction(LBS_CHECK);
        ContextCompat.registerReceiver(context, lbsReceiver, lbsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        lbsReceiverRegistered = true;
        if (CustomTools.haveNetworkConnection(context, Tag) && !has_gps_fix) {
            boolean playServicesAvailable;
            try {
                playServicesAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
                        == ConnectionResult.SUCCESS;
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
                playServicesAvailable = false;
            }
            // The client is null when init_lbs_mode was not called or Play services were missing
            // at that time; both cases go straight to the cell lookup.
            if (!playServicesAvailable || locationClient == null)
                startLBSAPI();
            else {
                if (!locationClient.isConnected()) { //включаем клиент если отключен
                    Logger.i(Tag, "connect", true);
                    // Connecting is asynchronous. onConnected issues the request when the
                    // connection completes.
                    locationClient.connect();
                } else { //делаем запрос если активен

                    Logger.i(Tag, "request", true);
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Logger.i(Tag, "Not GPS permission", true);
                    }

                    FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

                    client.getLastLocation().addOnSuccessListener(onSuccessListener);
                }
                // Arms a 30-second timeout on the fused path only. The alarm gets id 13 and 30,
                // and the job gets 30000 ms. When it fires, lbsReceiver switches to a cell lookup.
                int timeTriger = 30; //Самостоятельно фиксируем время срабатывания
                boolean isJob = settings.getBoolean("pref_job", false);
                if (!isJob) {
                    Intent startAlarm = new Intent();
                    startAlarm.setAction(LBS_CHECK);
                    startAlarm.setPackage(context.getPackageName());
                    CustomTools.start_alarm(context, startAlarm, Tag, 13, timeTriger);
                } else {
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString("intent", LBS_CHECK);
                    long timeJob = TimeUnit.SECONDS.toMillis(30);
                    CustomTools.start_job(context, JobSendBroadcast.class, bundle, timeJob, LBS_CHECK);
                }
            }
        } else {
            if (has_gps_fix) {
                Logger.i(Tag, "gps fix. start lbs canceled", true);
            } else {
                Logger.i(Tag, "lbs mode, internet off", true);
                // With no network and no fix, sends a ping built from the saved fallback
                // coordinates.
                save_location(null, "P");

                if (settings.getBoolean("stat_enabled", true)) {
                    saveLocationHistory(last_location.getLocation(), false);
                }

                LocationEventListener.getInstance().sendLocation(last_location); //отправляем пинг

            }
        }
    }

    /**
     * Cancels the timeout alarm or job and unregisters the receiver. A connected client gets one
     * more last-location request before it disconnects; without Play services, the network
     * listener's updates are removed instead. Illegal-argument, illegal-state and null-pointer
     * failures are only logged.
     */
    public void stopLBS() {
        Logger.i(Tag, "stop lbs", true);
        Intent intent = new Intent();
        intent.setAction(LBS_CHECK);
        intent.setPackage(context.getPackageName());
        if (!settings.getBoolean("pref_job", false)) {
            CustomTools.stop_alarm(context, intent, Tag);
        } else {
            CustomTools.stop_job(context, JobSendBroadcast.class, LBS_CHECK);
        }
        try {
            if (lbsReceiverRegistered) {
                context.unregisterReceiver(lbsReceiver);
                lbsReceiverRegistered = false;
            }
        } catch (Exception e) {
            Logger.e(Tag, "unregister lbsReceiver", e, false);
        }
        try {
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
                    == ConnectionResult.SUCCESS) {
                if (locationClient != null && locationClient.isConnected()) {
                    FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(context);

                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Logger.v(Tag, "Location access denied", true);
                    }

                    client.getLastLocation().addOnSuccessListener(onSuccessListener);

                    locationClient.disconnect();
                }
            } else {
                lm.removeUpdates(network_locationlistener);
            }
        } catch (IllegalArgumentException e) {
            Logger.e(Tag, "", e, false);
        } catch (IllegalStateException e) {
            Logger.e(Tag, "", e, false);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

    }

    /**
     * Starts a cell-tower lookup for GSM phones with a usable cell id. Any other case sends a ping
     * from the fallback coordinates, unless a GPS fix exists.
     */
    public void startLBSAPI() {
        Commons.lbs_info info = createLbsInfo();
        if (info.getPhoneType().equals("gsm")) { //тип телефона gsm
            // Accepts cell ids from 1 to 65534. 65535 is what createLbsInfo stores for an unknown
            // LTE or WCDMA id, so those are excluded.
            if (info.getCell() > 0 && info.getCell() != 65535) { //проверяем на валидность cell
                Commons.GetLBSCoordinatesTask lbstask = new Commons.GetLBSCoordinatesTask(context, info);
                // Sets this instance as the task's delegate before the task runs on the shared
                // executor.
                lbstask.delegate = this;
                ExecutorService service = App_Application.getExecutorService();
                service.execute(lbstask);
            } else { //не валидный cell или нет симкарты
                Logger.i(Tag, "no simcart or gsm not valid", true);
                if (!has_gps_fix) {
                    save_location(null, "P");
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(last_location.getLocation(), false);
                    }

                    LocationEventListener.getInstance().sendLocation(last_location); //отправлаем пинг
                }
            }
        } else { //тип телефона не gsm
            Logger.i(Tag, "phone type no gsm", true);
            if (!has_gps_fix) {
                save_location(null, "P");
                if (settings.getBoolean("stat_enabled", true)) {
                    saveLocationHistory(last_location.getLocation(), false);
                }

                LocationEventListener.getInstance().sendLocation(last_location);
            }
        }
    }

    public void stopTelephony() {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            try {
                if (mTelManager != null) {
                    mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
                }
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, false);
            }
        }
    }

    /**
     * Fills phone type, cell id, area code, signal strength, MCC and MNC from the
     * TelephonyManager. Without a TelephonyManager, every field is "na", "0" or 0.
     */
    public Commons.lbs_info createLbsInfo() {
        Commons.lbs_info info = new Commons.lbs_info();
        if (mTelManager != null) {
            int type = mTelManager.getPhoneType();
            switch (type) {
                case TelephonyManager.PHONE_TYPE_CDMA: {
                    info.setPhoneType("cdma");
                    break;
                }
                case TelephonyManager.PHONE_TYPE_GSM: {
                    info.setPhoneType("gsm");
                    break;
                }
                default: {
                    info.setPhoneType("na");
                }
            }
            // Below API 23 only the older cell location API is used. Both fine and coarse
            // permission are required; otherwise the values fall to zero.
            if (Build.VERSION.SDK_INT < 23) {
                CellLocation location = null;
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        location = mTelManager.getCellLocation();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
                if (location instanceof GsmCellLocation) {
                    GsmCellLocation gsmLocation = (GsmCellLocation) location;
                    // Keeps the low 16 bits of the GSM cell id. For example, 0x12345 becomes
                    // 0x2345. Strength comes from the phone-state listener.
                    info.setCell(gsmLocation.getCid() & 0xffff);
                    info.setLac(gsmLocation.getLac());
                    info.setStrength(mStrength);
                } else {
                    info.setCell(0);
                    info.setLac(0);
                    info.setStrength(0);
                }
            } else {
                List<CellInfo> list = null;
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    try {
                        list = mTelManager.getAllCellInfo();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // Only the first entry of getAllCellInfo is used. The type checks are independent,
                // so exactly the branch that matches that entry fills the fields.
                if (list != null && list.size() > 0 && list.get(0) != null) {

                    CellInfo info_cell = list.get(0);
                    if (info_cell instanceof CellInfoGsm) {
                        CellInfoGsm gsm = (CellInfoGsm) info_cell;
                        CellSignalStrengthGsm s = gsm.getCellSignalStrength();
                        CellIdentityGsm c = gsm.getCellIdentity();
                        info.setCell(c.getCid() & 0xffff);
                        info.setLac(c.getLac());
                        info.setStrength(s.getDbm());
                    }
                    if (info_cell instanceof CellInfoLte) {
                        CellInfoLte lte = (CellInfoLte) info_cell;
                        CellSignalStrengthLte strlet = lte.getCellSignalStrength();
                        CellIdentityLte cellIdentityLte = lte.getCellIdentity();
                        // An unknown LTE cell identity, Integer.MAX_VALUE, becomes 0xffff; other
                        // values are kept whole, without masking. The tracking area code stands in
                        // for the area code.
                        info.setCell(cellIdentityLte.getCi() == Integer.MAX_VALUE ? 0xffff : cellIdentityLte.getCi());
                        info.setLac(cellIdentityLte.getTac());
                        info.setStrength(strlet.getDbm());
                    }
                    if (info_cell instanceof CellInfoWcdma) {
                        CellInfoWcdma wcdma = (CellInfoWcdma) info_cell;
                        CellIdentityWcdma cell_wcdma = wcdma.getCellIdentity();
                        CellSignalStrengthWcdma w = wcdma.getCellSignalStrength();
                        // Uses the same unknown-id rule as LTE: Integer.MAX_VALUE becomes 0xffff.
                        info.setCell(cell_wcdma.getCid() == Integer.MAX_VALUE ? 0xffff : cell_wcdma.getCid());
                        info.setLac(cell_wcdma.getLac());
                        info.setStrength(w.getDbm());
                    }
                    if (info_cell instanceof CellInfoCdma) {

                        CellInfoCdma cdma = (CellInfoCdma) info_cell;
                        CellIdentityCdma cell_cdma = cdma.getCellIdentity();
                        CellSignalStrengthCdma cdma_2 = cdma.getCellSignalStrength();
                        // For CDMA, the base station id is masked to 16 bits and the area code is
                        // 0.
                        info.setCell(cell_cdma.getBasestationId() & 0xffff);
                        info.setLac(0);
                        info.setStrength(cdma_2.getDbm());
                    }
                } else {
                    // An empty or null cell list falls back to the older cell location API, with
                    // the same masking and zero defaults as the pre-23 path.
                    CellLocation location = null;
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            if (mTelManager != null) {
                                location = mTelManager.getCellLocation();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.v(Tag, "Error of init phone manager with error mesaage " + e.getMessage(), true);
                        }
                    }
                    if (location instanceof GsmCellLocation) {
                        GsmCellLocation gsmLocation = (GsmCellLocation) location;
                        if (gsmLocation != null) {
                            info.setCell(gsmLocation.getCid() & 0xffff);
                            info.setLac(gsmLocation.getLac());
                        } else {
                            info.setCell(0);
                            info.setLac(0);
                        }
                        info.setStrength(mStrength);
                    } else {
                        info.setCell(0);
                        info.setLac(0);
                        info.setStrength(0);
                    }
                }
            }
            // Splits the operator string after three characters into MCC and MNC. For example,
            // "12345" gives "123" and "45". A string shorter than three characters throws and is
            // caught, and both values become "0".
            String networkOperator = mTelManager.getNetworkOperator();
            if (networkOperator != null && !networkOperator.equals("")) {
                try {
                    info.setMcc(networkOperator.substring(0, 3));
                    info.setMnc(networkOperator.substring(3));
                } catch (StringIndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                    info.setMcc("0");
                    info.setMnc("0");
                }

            } else {
                info.setMcc("0");
                info.setMnc("0");
            }
        } else {
            // Without a TelephonyManager, every field is set to its neutral value.
            info.setPhoneType("na");
            info.setCell(0);
            info.setLac(0);
            info.setStrength(0);
            info.setMcc("0");
            info.setMnc("0");
        }
        return info;
    }
    /*
    0 - gps & lbs
    1 - gps lbs disable
    2 - gps permission denied
     */

    private int getGPSStatus() {
        int gps_status = 0;
        if (!isGPSAvailable() && !isGPSAvailable()) {
            gps_status = 1;
        }
        return gps_status;
    }

    public AdaptiveHandler getAdaptiveHandler() {
        return adaptiveHandler;
    }

    /**
     * Returns the number of watchdog cycles since the last reset. The overdue check fires once
     * this exceeds three times the send time.
     */
    public long getLastReadRequest() {
        return lastReadRequest;
    }

    /**
     * Returns the live shared object, not a copy, so callers see and cause every later change.
     */
    public LocationData getLocationObject() {
        return last_location;
    }

    /**
     * Handles GPS updates: refreshes the permission snapshots, runs the watchdog, tracks mock
     * state, feeds adaptive mode, writes history, and sends the point when it is the first one or
     * a save is pending.
     */
    public class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            Logger.i(Tag, "Location inside", true);
            Logger.v(Tag, "Thread is " + (Looper.getMainLooper().getThread() == Thread.currentThread() ? "Main" : "Not main"), false);
            locApp = CustomTools.check_permission(context, Manifest.permission.ACCESS_FINE_LOCATION);
            locBackground = CustomTools.check_permission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            alarm = CustomTools.isAlarmEnabled(context);
            // Storage permission is rechecked only until it is granted, then treated as granted
            // for the rest of this instance's life.
            if (!storage) {
                storage = Commons.checkWritePermission(context);
            }
            Logger.v(Tag, "Current location permissions: \n" +
                    "Write external storage - " + (storage ? "GRANTED" : "DENIED") + "\n" +
                    "Application location - " + (locApp ? "GRANTED" : "DENIED") + "\n" +
                    "Background location - " + (locBackground ? "GRANTED" : "DENIED") + "\n" +
                    "Alarm and reminds - " + (alarm ? "GRANTED" : "DENIED"), true);

            // The watchdog runs on every update, including null ones, before the null check below.
            checkLastLocationTime(loc);

            // Raises event 123 only when storage permission differs from the stored value. Because
            // the stored default is false, the first grant always fires it.
            if (storage != settings.getBoolean("permission_storage_last_value", false)) {
                int start_type = settings.getInt("Service_start_type", 0);
                Events.makeEvent(context, start_type, 123, storage ? "18" : "19");
                Logger.v(Tag, "Send storage permission changed event: " + (storage ? "18" : "19"), true);
                settings_editor.putBoolean("permission_storage_last_value", storage).apply();
            }
            if (loc != null) {
                boolean mock = Commons.isMock(context, loc);
                Logger.v(Tag, "GPS detected location fake state = " + mock, true);
                // Writes "millis|code" with code "3" or "0". The constructor reads this format
                // back for start type 2.
                settings_editor.putString("fake_status", System.currentTimeMillis() + "|" + (mock ? "3" : "0")).apply();
                if (mockLocationState != mock) {
                    mockLocationState = mock;
                    int start_type = settings.getInt("Service_start_type", 0);
                    Events.makeEvent(context, start_type, 122, mock ? "3" : "0");
                    Logger.v(Tag, "Send fake event with status: " + (mock ? "3" : "0"), true);
                }
                // Records when the last GPS point arrived, for the 10-second freshness check in
                // the satellite-status callbacks.
                last_location_millis = SystemClock.elapsedRealtime();
                // The first update after init_gps_mode counts as a fix only while external_gps is
                // still set, that is, before any fix or start event has cleared it.
                if (isFirstStart) {
                    if (external_gps) {
                        GPSFixAcuired();
                        isFirstStart = false;
                    }
                }
                Logger.v(Tag, "Adaptive track module state: " + (adaptiveHandler != null ? adaptiveHandler.isAdaptiveModeEnabled() : "unknown"), true);
                if (adaptiveHandler != null && adaptiveHandler.isAdaptiveModeEnabled()) {
                    adaptiveHandler.setLocation(loc);
                    adaptiveHandler.setAcceleration(acceleration);
                    // When the handler accepts the point, a GPS save is flagged and read_intent is
                    // broadcast with getlog set to false.
                    if (adaptiveHandler.isAccepted()) {
                        save_gps_location = true;
                        Intent saveIntent = new Intent("read_intent");
                        saveIntent.setPackage(context.getPackageName());
                        saveIntent.putExtra("getlog", false);
                        context.sendBroadcast(saveIntent);
                    }
                }
                boolean statEnabled = settings.getBoolean("stat_enabled", true);
                Logger.v(Tag, "Statistic mode enabled state: " + statEnabled, true);
                if (statEnabled) {
                    saveLocationHistory(loc, false);
                }

                // Saves the point as "A" and sends it only for the first coordinate or when a save
                // is pending. Both flags are cleared, so later updates only go to history until
                // the next request.
                if (isFirstCoord || save_gps_location) {
                    isFirstCoord = false;
                    save_gps_location = false;
                    old_direction = loc.getBearing();
                    save_location(loc, "A");
                    LocationEventListener.getInstance().sendLocation(last_location);
                }
                // Pushes raw values to the UI through LocalBroadcastManager, which stays inside
                // the app process.
                if (settings.getBoolean("update_ui", false)) {
                    Logger.i(Tag, "update ui", false);
                    Intent intent = new Intent("odm_update_data");
                    intent.putExtra("odm_lat_value", loc.getLatitude());
                    intent.putExtra("odm_lon_value", loc.getLongitude());
                    intent.putExtra("odm_speed_value", loc.getSpeed());
                    intent.putExtra("odm_altitude_value", loc.getAltitude());
                    intent.putExtra("odm_bearing_value", loc.getBearing());
                    intent.putExtra("odm_satts_value", Satellites);
                    intent.setPackage(context.getPackageName());

                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        }

        @Override
        public void onProviderDisabled(String arg0) {
            Logger.v(Tag, "Location OUT_OF_SERVICE", false);
        }

        @Override
        public void onProviderEnabled(String arg0) {
            // Treats re-enabling the provider like a GPS start, clearing the fix until a new one
            // arrives.
            Logger.v(Tag, "Location In_SERVICE", true);
            GPSInService();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Status changes are acted on only during the external_gps window. Once a fix or start
            // event clears it, they are ignored.
            if (external_gps) {
                Logger.i(Tag, "onStatusChanged", true);
                if (status == LocationProvider.OUT_OF_SERVICE) {
                    Logger.v(Tag, "Location OUT_OF_SERVICE", true);
                    GPSOutOfService();
                }
                if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                    Logger.v(Tag, "Location TEMPORARILY_UNAVAILABLE", true);

                    GPSFixLost();
                }
                if (status == LocationProvider.AVAILABLE) {
                    Logger.v(Tag, "Location AVAILABLE", true);
                    // Stamps the fix time before marking the fix, so the next satellite-status
                    // event keeps it live.
                    last_location_millis = SystemClock.elapsedRealtime();
                    GPSFixAcuired();
                }
            }
        }
    }

    /**
     * Is created only when Play services are unavailable in init_lbs_mode. It handles one network
     * fix like the fused path, adding a mock check, and ends with stopLBS.
     */
    public class MyNetworkLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location loc) {
            Logger.i(Tag, "Network Location Listener works", true);
            Intent intent = new Intent();
            intent.setAction(LBS_CHECK);
            intent.setPackage(context.getPackageName());


            boolean mock = Commons.isMock(context, loc);
            Logger.v(Tag, "LBS detected location fake state = " + mock, true);
            settings_editor.putString("fake_status", System.currentTimeMillis() + "|" + (mock ? "3" : "0")).apply();
            if (mockLocationState != mock) {
                mockLocationState = mock;
                int start_type = settings.getInt("Service_start_type", 0);
                Events.makeEvent(context, start_type, 122, mock ? "3" : "0");
                Logger.v(Tag, "Send fake event with status: " + (mock ? "3" : "0"), true);
            }

            if (!settings.getBoolean("pref_job", false)) {
                CustomTools.stop_alarm(context, intent, Tag);
            } else {
                CustomTools.stop_job(context, JobSendBroadcast.class, LBS_CHECK);
            }
            if (!has_gps_fix) {
                save_location(loc, "V");

                // Here the first coordinate also forces a send, as well as the send flag set by
                // startLBS.
                if (isFirstCoord || send_lbs_location) {
                    isFirstCoord = false;
                    send_lbs_location = false;

                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(loc, false);
                    }

                    LocationEventListener.getInstance().sendLocation(last_location);
                } else {
                    if (settings.getBoolean("stat_enabled", true)) {
                        saveLocationHistory(loc, false);
                    }
                }

            } else {
                if (settings.getBoolean("stat_enabled", true)) {
                    saveLocationHistory(loc, false);
                }

            }

            stopLBS();
        }

        @Override
        public void onProviderDisabled(String arg0) {
        }

        @Override
        public void onProviderEnabled(String arg0) {
        }

        @Override
        public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

        }
    }

    /**
     * Setting this to true makes the next GPS or network point be saved and sent immediately.
     */
    public void setFirstCoord(boolean isFirstCoord) {
        this.isFirstCoord = isFirstCoord;
    }
}
