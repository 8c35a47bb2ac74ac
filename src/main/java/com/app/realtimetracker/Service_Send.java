package com.app.realtimetracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.app.rtt.settings.config.ServerMonitoring;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

public class Service_Send extends LifecycleService {
    private static final String Tag = "RTT_Send_Module";
    private static final String PROTOCOL = "rtt006";
    private MutableLiveData<Intent> serviceData;
    private final Observer<Intent> observer;
    private static SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;

    public Service_Send() {
        coordinatesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null && serviceData != null) {
                    // setValue on the receiving (main) thread: postValue keeps only the last of
                    // several intents posted before the main thread runs, and drops the others
                    serviceData.setValue(intent);
                }
            }
        };
        notifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null && serviceData != null) {
                    serviceData.setValue(intent);
                }
            }
        };
        observer = intent -> {
            if (intent != null && intent.getAction() != null) {
                Logger.i(Tag, "Get message", true);
                if (intent.getAction().equals("coordinate_intent") ||
                        intent.getAction().equals("update_queue_size_intent") ||
                        intent.getAction().equals("inet_connected_intent") ||
                        intent.getAction().equals("send_by_alarm_intent") ||
                        intent.getAction().equals("send_and_quite") ||
                        intent.getAction().equals("android.app.action.APP_BLOCK_STATE_CHANGED") ||
                        intent.getAction().equals("android.app.action.NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED")) {
                    Logger.d(Tag, "ServiceData: getAction is " + intent.getAction(), false);
                    try {
                        int session_num = settings.getInt("service_session", 0);
                        settings_editor.putInt("send_session", session_num);
                        settings_editor.commit();
                    } catch (NullPointerException e) {
                        Logger.i(Tag, "check send null exception", true);
                    }
                    if (intent.getAction().equals("coordinate_intent")) {
                        ArrayList<String> tmp = intent.getStringArrayListExtra("data_to_queue");
                        ArrayList<String> to_send = tmp != null ? new ArrayList<>(tmp) : new ArrayList<>();
                        int type = intent.getIntExtra("tracker_type", 2);
                        is_stop_self = intent.getBooleanExtra("stopself", false);
                        Logger.i(Tag, "stop after send - " + is_stop_self, true);

                        boolean is_stop_event = settings.getBoolean("stopevent", false);
                        if (!isStopEvent) {
                            if (to_send.size() != 0) {
                                if (type == 4) {
                                    Logger.i(Tag, "message from full gps module ", true);
                                    Logger.i(Tag, "request string: " + to_send, false);
                                    settings_editor.putLong("sendtime_session", System.currentTimeMillis());
                                    settings_editor.commit();
                                    // queued before the send starts, as sendOnStart does
                                    handler.postRunnable(() -> {
                                        addToMemory(to_send);
                                        if (!settings.getBoolean("custom_send_all", false)
                                                && !settings.getBoolean("custom_send_dev", false)) {
                                            StartSendData();
                                        }
                                    });
                                } else if (type == 2) {
                                    Logger.i(Tag, "message from one gps module", true);
                                    handler.postRunnable(() -> addToDbOnStart(to_send));
                                    StartSendData();
                                } else if (type == 1 || type == 3) {
                                    Logger.i(Tag, "message from one time request", true);
                                    handler.postRunnable(() -> sendOneTimeStart(to_send));
                                } else {
                                    Logger.i(Tag, "incorrect type - " + type, true);
                                }
                            } else {
                                Logger.i(Tag, "empty content", true);
                            }
                        }
                        if (is_stop_event) {
                            isStopEvent = true;
                            settings_editor.remove("stopevent").commit();
                        }
                    } else if (intent.getAction().equals("send_by_alarm_intent")) {
                        Logger.i(Tag, "Message from CustomSendAlarm. Send data.", true);
                        StartSendData();
                    } else if (intent.getAction().equals("update_queue_size_intent")) {
                        Logger.v(Tag, "Update queue broadcast for package " + intent.getPackage(), false);
                        SetMaxMemoryQueueSize();
                    } else if (intent.getAction().equals("inet_connected_intent")) {
                        if (coord_queue.size() > 0 || SQL_DataBaseWrapper.GetCount("coords_queue") > 0) {
                            Logger.i(Tag, "Internet connection again. Send data.", true);
                            StartSendData();
                        }
                    } else if (intent.getAction().equals("send_and_quite")) {
                        Logger.i(Tag, "Send all data and quite", true);
                        is_stop_self = true;
                        StartSendData();
                    }
                    if (intent.getAction().equals("android.app.action.APP_BLOCK_STATE_CHANGED") ||
                            intent.getAction().equals("android.app.action.NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED")) {
                        Logger.v(Tag, "Change notification policy " + intent.getAction(), false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            showNotifications();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(base));
        SplitCompat.install(this);
    }

    private void addToMemory(ArrayList<String> data_string) {
        for (String value : data_string) {
            AddValueToMemQueue(value);
        }
    }

    private void addToDbOnStart(ArrayList<String> data_string) {
        for (String value : data_string) {
            AddValueToSQLQueue(value, 1);
        }
    }

    private Queue<String> coord_queue = null;

    private final int MAX_QUEUE = 9000;
    private int MAX_MEMORY_QUEUE = 20;

    private Logger.ThreadQueue handler;

    //is stop send data after finish
    private boolean is_stop_self = false;

    private PowerManager.WakeLock wakelock;

    private boolean break_send = false;

    private int creator = -1;
    private boolean is_send_started;
    private SendDataTask send_data;

    BroadcastReceiver coordinatesReceiver;
    BroadcastReceiver notifyReceiver;

    private int sql_for_send_size = 0;
    private static final int CREATOR_MEM = 0;
    private static final int CREATOR_SQL = 1;
    private boolean isFirstRun = true;

    private boolean isStopEvent = false;
    private boolean isCoordinatesReceiver = false;
    private boolean isNotifyReceiver = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.v(Tag, "Create", false);
        Commons.initLocale(this);
        serviceData = App_Application.getInstance().getSendData();
        Logger.v(Tag, "ServiceData: observer installed.", true);
        serviceData.observe(this, observer);
        String wakeLockTag = "com.app.realtimetracker:LOCK";
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            if (Build.MANUFACTURER.equalsIgnoreCase("Huawei")) {
                wakeLockTag = "LocationManagerService:LOCK";
            }
        }
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakelock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
        wakelock.setReferenceCounted(false);
        wakelock.acquire();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotifications();
            sendBroadcast(new Intent("show_notification_intent")
                    .putExtra("sendservice", true)
                    .setPackage(getPackageName()));
        }
        handler = new Logger.ThreadQueue(Tag);
    }

    private void showNotifications() {
        String notification_channel_id = getString(R.string.notification_send_service_channel_id);
        //For showing notification by in fore groundservice
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(notification_channel_id,
                getString(R.string.notification_send_service_channel),
                NotificationManager.IMPORTANCE_LOW);
        channel.setDescription(getString(R.string.notification_send_service_channel_desc));
        notificationManager.createNotificationChannel(channel);

        Intent notificationIntent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName())
                .putExtra(Settings.EXTRA_CHANNEL_ID, getPackageName())
                .setPackage(getPackageName());
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        }
        Notification.Builder notification_builder = new Notification.Builder(getApplicationContext(), notification_channel_id);
        Notification notification = notification_builder
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.bckg_datasend))
                .setContentText(getString(R.string.notification_go_settings))
                .setAutoCancel(false)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setStyle(new Notification.BigTextStyle().bigText(getString(R.string.notification_go_settings)))
                .build();
        startForeground(13377, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showNotifications();
            sendBroadcast(new Intent("show_notification_intent")
                    .putExtra("sendservice", true)
                    .setPackage(getPackageName()));
        }
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals("stop_service")) {
            Logger.v(Tag, "Received Stop Foreground Intent", false);
            stopForeground(true);
            stopSelfResult(startId);
        } else {
            Logger.v(Tag, "Init Send Module startID = " + startId, true);
            if (startId == 1) {
                settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                try {
                    int session_num = settings.getInt("service_session", 0);
                    settings_editor.putInt("send_session", session_num);
                    settings_editor.apply();
                } catch (NullPointerException e) {
                    Logger.i(Tag, "check send null exception", true);
                }

                send_data = new SendDataTask(getApplicationContext());

                is_send_started = false;
                is_stop_self = false;
                break_send = false;

                coord_queue = new LinkedList<>();
                SetMaxMemoryQueueSize();

                //in some cases intent is null
                Bundle b = null;
                if (intent != null) {
                    try {
                        b = intent.getExtras();
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "extras", e, true);
                    }
                }

                ArrayList<String> to_send = new ArrayList<>();
                if (b != null) {
                    try {
                        ArrayList<String> tmp = b.getStringArrayList("data_to_queue");
                        if (tmp != null && tmp.size() != 0) {
                            to_send.addAll(tmp);
                        }
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "to_send", e, true);
                        to_send.clear();
                    }
                }

                int type = 2;
                if (intent != null) {
                    try {
                        type = intent.getIntExtra("tracker_type", 2);
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "type", e, true);
                    }
                }

                //in some cases intent is null
                if (intent != null) {
                    try {
                        is_stop_self = intent.getBooleanExtra("stopself", false);
                    } catch (NullPointerException e) {
                        Logger.e(Tag, "is_stop_self", e, true);
                    }
                }
                try {
                    if (type == 4) {
                        Logger.i(Tag, "bundle message from full gps module ", true);
                        handler.postRunnable(() -> sendOnStart(to_send));
                    } else if (type == 2) {
                        Logger.i(Tag, "bundle message from one time request", true);
                        handler.postRunnable(() -> addToDbOnStart(to_send));
                        StartSendData();
                    } else if (type == 1 || type == 3) {
                        Logger.i(Tag, "bundle one time request", true);
                        handler.postRunnable(() -> sendOneTimeStart(to_send));
                    } else if (type == 5) {
                        Logger.i(Tag, "bundle just send action", true);
                        StartSendData();
                    }
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }

                IntentFilter filter = new IntentFilter("coordinate_intent");
                filter.addAction("update_queue_size_intent");
                filter.addAction("inet_connected_intent");
                filter.addAction("send_by_alarm_intent");
                filter.addAction("send_and_quite");
                ContextCompat.registerReceiver(this, coordinatesReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
                isCoordinatesReceiver = true;

                IntentFilter notify_filter = new IntentFilter();
                notify_filter.addAction("android.app.action.APP_BLOCK_STATE_CHANGED");
                notify_filter.addAction("android.app.action.NOTIFICATION_CHANNEL_BLOCK_STATE_CHANGED");
                registerReceiver(notifyReceiver, notify_filter);
                isNotifyReceiver = true;
            }
        }
        return START_STICKY;
    }

    private void sendOneTimeStart(ArrayList<String> to_send) {
        addToMemory(to_send);
        StartSendData();
    }

    private void sendOnStart(ArrayList<String> to_send) {
        addToMemory(to_send);
        if (isFirstRun) {
            StartSendData();
        } else {
            if (!settings.getBoolean("custom_send_all", false)
                    && !settings.getBoolean("custom_send_dev", false)) {
                StartSendData();
            }
        }
        isFirstRun = false;
    }

    @Override
    public void onDestroy() {
        Logger.i(Tag, "Destroy Send Module", true);

        Intent intent = new Intent();
        intent.setAction("com.app.rtt.changequeue");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

        App_Application app = App_Application.getInstance();
        if (app != null) {
            app.setSendTime(-1);
        }

        try {
            if (isCoordinatesReceiver) {
                unregisterReceiver(coordinatesReceiver);
                isCoordinatesReceiver = false;
            }
        } catch (Exception e) {
            Logger.e(Tag, "", e, true);
        }

        try {
            if (send_data != null) {
                send_data.stop();
            }
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }
        try {
            if (isNotifyReceiver) {
                unregisterReceiver(notifyReceiver);
                Logger.i(Tag, "Unregister notify receiver", true);
                isNotifyReceiver = false;
            }
        }catch (Exception e){
            e.printStackTrace();
            Logger.i(Tag, "Unregister notify receiver error " + e.getMessage(), true);
        }

        try {
            if (coord_queue != null && coord_queue.size() > 0) {
                handler.postRunnable(this::MemQueueToSql, true);
            } else {
                if (handler != null) {
                    handler.recycleQueue();
                }
            }
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }

        if (wakelock != null) {
            wakelock.release();
        }

        if (serviceData != null) {
            Logger.v(Tag, "ServiceData: observer removed.", true);
            serviceData.removeObserver(observer);
            serviceData.postValue(null);
        }
    }

    private void stopSelfService() {
        stopForeground(true);
        stopSelf();
    }

    class SendDataTask implements Runnable {
        private volatile Thread runner;
        private final Context context;

        SendDataTask(Context context) {
            this.context = context;
        }

        public synchronized void start() {
            runner = new Thread(this);
            try {
                runner.start();
                Logger.i(Tag, "The Send Thread start", true);
            } catch (IllegalThreadStateException e) {
                Logger.e(Tag, "The Send Thread has been started before.", e, true);
            }
        }

        public synchronized void stop() {
            if (runner != null) {
                break_send = true;
                runner.interrupt();
                Logger.i(Tag, "The Send Thread end", true);
            }
        }

        @Override
        public void run() {
            Logger.i(Tag, "run begin", false);
            SendData(context);
            Logger.i(Tag, "run end", false);
            if (is_stop_self) {
                Logger.i(Tag, "Send finished. Stop self.", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopSelfService();
                } else {
                    stopSelf();
                }
            } else {
                if (settings.getInt("Service_start_type", -1) == 0) {
                    if (!Service_Manager.isServiceRunning(context, context.getPackageName(),
                            "com.app.realtimetracker.Service_AllTimeGps")
                            && !Service_Manager.isServiceRunning(context, context.getPackageName(),
                            "com.app.realtimetracker.Service_OneTimeGps")) {
                        Logger.i(Tag, "Force stop the service. Tracker stopped.", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            stopSelfService();
                        } else {
                            stopSelf();
                        }
                    }
                }
            }
        }
    }

    private int SendData(Context context) {
        Logger.i(Tag, "Start send data", true);

        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Logger.v(Tag, "Thread is Main", false);
        } else {
            Logger.v(Tag, "Thread is Not main", false);
        }

        DataOutputStream out_stream = null;
        Socket client_socket = null;

        ServerMonitoring options = App_Application.getInstance().getRttConfig().getServerMonitoring();
        String serverName = options.getServerName(ServerMonitoring.ServerType.PRIMARY);
        String serverAddress = options.getServerIp(serverName);

        int serverPort = Integer.parseInt(options.getPrimaryPort());

        if (!serverName.equals("") && serverPort >= 0) {

            try {
                client_socket = new Socket();

                //resolve domain name to ip
                if (serverAddress.length() == 0 || !serverAddress.equals(serverName)) {
                    if (CustomTools.haveNetworkConnection(context, Tag)) {
                        try {
                            InetAddress addr = InetAddress.getByName(serverName);
                            serverAddress = addr.getHostAddress();
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            serverAddress = "";
                        }
                    } else {
                        serverAddress = "";
                    }
                }
                Logger.d(Tag, "Server address = " + serverAddress, false);
                if (serverAddress != null && !serverAddress.isEmpty()) {
                    SocketAddress socketAddress = new InetSocketAddress(serverAddress, serverPort);
                    client_socket.connect(socketAddress, 10000);
                    out_stream = new DataOutputStream(client_socket.getOutputStream());

                    DataInputStream in_stream = new DataInputStream(client_socket.getInputStream());

                    boolean result;
                    String protocol_string;
                    while (!break_send) {

                        protocol_string = CreateServerString();

                        if (protocol_string.equals("")) {
                            break_send = true;
                            Logger.i(Tag, "Protocol string empty or null", true);
                            continue;
                        }

                        Logger.d(Tag, "Protocol string: " + protocol_string, false);

                        result = SendCoordinates(protocol_string, out_stream, in_stream);
                        if (result) {
                            Logger.i(Tag, "Result of sending - true", true);

                            settings_editor.putBoolean("send_failed", false);
                            settings_editor.commit();

                            if (creator == CREATOR_SQL) {
                                long sql_query_size = SQL_DataBaseWrapper.GetCount("coords_queue");
                                if (sql_query_size >= sql_for_send_size) {
                                    sql_query_size = sql_for_send_size;
                                }
                                sql_for_send_size = 0;

                                SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM coords_queue WHERE _id in (SELECT _id FROM coords_queue ORDER BY _id LIMIT " +
                                        sql_query_size + ")");

                                Logger.i(Tag, "creator - SQL, delete " + sql_query_size + "coordinates", true);

                                final Intent in = new Intent("odm_update_queue").setPackage(getPackageName());
                                LocalBroadcastManager.getInstance(this).sendBroadcast(in);
                            }
                        } else {
                            Logger.i(Tag, "Result of sending - fail.", true);

                            break_send = true;

                            settings_editor.putBoolean("send_failed", true);
                            settings_editor.commit();

                            if (creator == CREATOR_MEM) {
                                StringBuilder to_sql_query;
                                Logger.i(Tag, "Move memory queue to sql", true);
                                // strip the 7-digit length prefix and the protocol header
                                String p_string = protocol_string.substring(PROTOCOL.length() + 1);
                                p_string = p_string.replace(PROTOCOL + ";" + settings.getString("pref_imei", "") + ";", "");
                                String[] split_list = p_string.split(";");
                                to_sql_query = new StringBuilder();
                                if (split_list.length > 1) {
                                    for (String item : split_list) {
                                        if (!item.equals("")) {
                                            if (to_sql_query.toString().equals("")) {
                                                to_sql_query = new StringBuilder("INSERT INTO coords_queue SELECT null AS _id," + DatabaseUtils.sqlEscapeString(item) + " AS coord_string");
                                            } else {
                                                to_sql_query.append(" UNION SELECT null,").append(DatabaseUtils.sqlEscapeString(item));
                                            }
                                        }
                                    }
                                }
                                if (split_list.length == 1) {
                                    to_sql_query = new StringBuilder(split_list[0]);
                                }

                                if (!to_sql_query.toString().equals("")) {
                                    Logger.i(Tag, to_sql_query.toString(), false);
                                    AddValueToSQLQueue(to_sql_query.toString(), split_list.length);
                                }
                                MemQueueToSql();
                            }
                        }
                    }

                }
            } catch (UnknownHostException e) {
                Logger.e(Tag, "UnknownHostException", e, true);
                is_send_started = false;
                send_data.stop();
            } catch (IOException e) {
                Logger.e(Tag, "socket IOException", e, true);
                is_send_started = false;
                send_data.stop();
            } finally {
                if (client_socket != null && client_socket.isConnected()) {
                    try {
                        client_socket.shutdownInput();
                        client_socket.shutdownOutput();
                        client_socket.close();
                    } catch (IOException e1) {
                        Logger.e(Tag, "", e1, true);
                    }
                }
            }
            if (out_stream != null) {
                try {
                    out_stream.close();
                } catch (IOException e) {
                    Logger.e(Tag, "", e, true);
                }
            }
            App_Application app = App_Application.getInstance();
            if (app != null) {
                app.setSendTime(System.currentTimeMillis());
            }
        }

        if (options.isSecondaryServerEnable() && !options.getSecondaryServer().equals("")
                && !options.getSecondaryPort().equals("") && !options.getSecondaryImei().equals("")) {
            if (options.getSecondaryProtocol() == 0) {
                ArrayList<ProtocolCache.Cache> cache = ProtocolCache.getAllCacheItems(2, "wialon");
                if (cache.size() != 0) {
                    Wialon wialon = new Wialon(getApplicationContext(), options.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(options.getSecondaryPort()));
                    if (wialon.openConnection() != null) {
                        String result = wialon.sendLoginPacket(options.getSecondaryImei(), options.getWialonPassword());
                        if (wialon.getLoginResult(result) == 1) {
                            if (cache.size() == 1) {
                                result = wialon.sendDataPacket(cache.get(0).data);
                                if (wialon.getDataResult(result) == 6) {
                                    Logger.i(Tag, "Wialon send data ok.", true);
                                    ProtocolCache.deleteAllCacheItems(2, "wialon");
                                } else {
                                    Logger.e(Tag, "Wialon send data error. Data request incorrect, result:" + result, true);
                                }
                            } else {
                                if (cache.size() < 15) {
                                    StringBuilder boxData = new StringBuilder();
                                    for (int size = 0; size < cache.size(); size++) {
                                        if (size > 0) {
                                            boxData.append("|");
                                        }
                                        boxData.append(cache.get(size).data);
                                    }
                                    if (options.getWialonProtocolVersion() == 1 && boxData.length() != 0) {
                                        boxData.append("|");
                                    }
                                    result = wialon.sendBoxPacket(boxData.toString());
                                    if (wialon.getBoxResult(result) == -1) {
                                        Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                    } else {
                                        Logger.i(Tag, "Wialon send box data ok. Completed: " + wialon.getBoxResult(result), true);
                                        if (wialon.getBoxResult(result) == cache.size()) {
                                            ProtocolCache.deleteAllCacheItems(2, "wialon");
                                        } else {
                                            ProtocolCache.deleteCacheItems(2, "wialon", cache.subList(0, wialon.getBoxResult(result)));
                                        }
                                    }
                                } else {
                                    StringBuilder boxData;
                                    ArrayList<ProtocolCache.Cache> boxCache;
                                    do {
                                        boxData = new StringBuilder();
                                        boxCache = new ArrayList<>();
                                        for (int size = 0; size < Math.min(15, cache.size()); size++) {
                                            if (size > 0) {
                                                boxData.append("|");
                                            }
                                            boxData.append(cache.get(size).data);
                                            boxCache.add(cache.get(size));
                                        }
                                        if (options.getWialonProtocolVersion() == 1 && boxData.length() != 0) {
                                            boxData.append("|");
                                        }
                                        result = wialon.sendBoxPacket(boxData.toString());
                                        if (wialon.getBoxResult(result) == -1) {
                                            Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                        } else {
                                            Logger.i(Tag, "Wialon send box data ok. Completed: " + wialon.getBoxResult(result), true);

                                            // only this box's accepted messages: later boxes are not sent yet
                                            ProtocolCache.deleteCacheItems(2, "wialon", boxCache.subList(0, wialon.getBoxResult(result)));

                                        }

                                        cache.removeAll(boxCache);
                                        boxCache.clear();
                                        if (cache.size() != 0) {
                                            result = wialon.sendLoginPacket(options.getSecondaryImei(), options.getWialonPassword());
                                            if (wialon.getLoginResult(result) != 1) {
                                                Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + result, true);
                                                break;
                                            }
                                        }
                                    } while (cache.size() > 0);
                                }
                            }
                        } else {
                            Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + result, true);
                        }
                        wialon.closeConnection();
                    }
                }
            }

            //MT60
            if (options.getSecondaryProtocol() == 1) {
                ArrayList<ProtocolCache.Cache> cache = ProtocolCache.getAllCacheItems(2, "mt_60");
                if (cache.size() != 0) {
                    Mt60 mt60 = new Mt60(getApplicationContext(), options.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(options.getSecondaryPort()));
                    if (mt60.openConnection() != null) {
                        for (ProtocolCache.Cache item : cache) {
                            String result = mt60.sendDataPacket(item.data);
                            if (result.equals("DATA ACCEPT")) {
                                Logger.i(Tag, "MT60 send data complete ok. " + result, true);
                                ProtocolCache.deleteCacheItems(2, "mt_60", Collections.singletonList(item));
                            } else {
                                Logger.e(Tag, "MT60 send data error. " + result, true);
                            }
                        }
                        mt60.closeConnection();
                    }
                }
            }

            //GL200
            if (options.getSecondaryProtocol() == 3) {
                ArrayList<ProtocolCache.Cache> cache = ProtocolCache.getAllCacheItems(2, "gl_200");
                if (cache.size() != 0) {
                    Gl200 gl200 = new Gl200(getApplicationContext(), options.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(options.getSecondaryPort()));
                    if (gl200.openConnection() != null) {
                        for (ProtocolCache.Cache item : cache) {
                            String result = gl200.sendDataPacket(item.data);
                            Logger.i(Tag, "GL200 send data complete ok. " + result, true);
                            ProtocolCache.deleteCacheItems(2, "gl_200", Collections.singletonList(item));
                        }
                        gl200.closeConnection();
                    }
                }
            }

            if (options.getSecondaryProtocol() == 2) {
                ArrayList<ProtocolCache.Cache> cache = ProtocolCache.getAllCacheItems(2, "tk_102");
                if (cache.size() != 0) {
                    Tk102 tk102 = new Tk102(getApplicationContext(), options.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(options.getSecondaryPort()));
                    if (tk102.openConnection() != null) {
                        for (ProtocolCache.Cache item : cache) {
                            String result = tk102.sendDataPacket(item.data);
                            if (result.equals("DATA ACCEPT")) {
                                Logger.i(Tag, "TK102 send data complete ok. " + result, true);
                                ProtocolCache.deleteCacheItems(2, "tk_102", Collections.singletonList(item));
                            } else {
                                Logger.e(Tag, "TK102 send data error. " + result, true);
                            }
                        }
                        tk102.closeConnection();
                    } else {
                        Logger.e(Tag, "TK102 send data error. Connection is close.", true);
                    }
                }
            }
        }

        if (!is_send_started) {
            settings_editor.putBoolean("send_failed", true);
            settings_editor.commit();
        }
        is_send_started = false;
        Logger.i(Tag, "send data finished", true);

        //for minimal timer
        if (Commons.isTimerPrefSelected(getApplicationContext())) {
            Intent intent = new Intent("com.app.realtimetracker.senddata");
            intent.putExtra("time", System.currentTimeMillis());
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }

        return -1;
    }

    private void StartSendData() {
        Logger.i(Tag, "is send already started: " + is_send_started, true);
        boolean have_internet = CustomTools.haveNetworkConnection(this, Tag);
        if (have_internet && !is_send_started) {
            try {
                break_send = false;
                send_data.start();
                is_send_started = true;
            } catch (NullPointerException e) {
                Logger.e(Tag, "", e, true);
            }
        } else if (!have_internet) {
            settings_editor.putBoolean("send_failed", true);
            settings_editor.commit();
            App_Application.getInstance().setSendTime(-1);

            if (is_stop_self) {
                Logger.i(Tag, "Stop self.", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopSelfService();
                } else {
                    stopSelf();
                }
            }
        }
    }

    private String GetServerResponse(DataInputStream in_stream) {
        byte[] b;
        String result = "";
        int read_bytes = -1;
        for (int i = 0; i < 15; i++) {
            Logger.i(Tag, "Wait for server answer", true);
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                Logger.e(Tag, "Sleep thread throw exception: " + e.getMessage(), true);
            }
            try {
                read_bytes = in_stream.available();
            } catch (IOException e) {
                Logger.e(Tag, "", e, true);
            }
            if (read_bytes > 0) {
                b = new byte[1024];
                try {
                    in_stream.read(b);
                } catch (IOException e) {
                    Logger.e(Tag, "", e, true);
                }
                result = new String(b, StandardCharsets.UTF_8);
                Logger.i(Tag, result.trim(), false);
                break;
            }
        }
        return result;
    }

    private String CreateServerString() {
        long sql_query_size;
        String p_string;
        StringBuilder result_str = new StringBuilder();
        StringBuilder temp_string;
        Logger.i(Tag, "Create protocol string", true);
        sql_query_size = SQL_DataBaseWrapper.GetCount("coords_queue");

        if (sql_query_size > 0) {
            Logger.i(Tag, "SQL not empty. Create from SQL", true);
            Logger.i(Tag, "SQL size = " + sql_query_size, true);
            sql_for_send_size = 0;
            p_string = get_protocol_string_from_sql();
            creator = CREATOR_SQL;
        } else {
            Logger.i(Tag, "Mem not empty. Create from Mem", true);
            p_string = get_protocol_string_from_mem();
            creator = CREATOR_MEM;
        }

        if (!p_string.equals("")) {
            Logger.i(Tag, "String not empty", true);
            temp_string = new StringBuilder(String.valueOf(p_string.getBytes().length));
            if (temp_string.length() < 7) {
                int pad_count = 7 - temp_string.length();
                for (int j = 0; j < pad_count; j++) {
                    temp_string.insert(0, "0");
                }
            }
            result_str = temp_string;
        } else {
            Logger.i(Tag, "string for send is empty - " + p_string, true);
        }

        result_str.append(p_string);

        return result_str.toString();
    }

    private boolean SendCoordinates(String coords_string, DataOutputStream out_stream, DataInputStream in_stream) {
        boolean result = true;
        try {
            Logger.v(Tag, "coord_string: " + coords_string, false);
            out_stream.write(coords_string.getBytes());

            String ans_str = GetServerResponse(in_stream);
            Logger.i(Tag, "Server answer - " + ans_str.trim(), false);

            if (ans_str.contains("0\r\n") || ans_str.contains("1\r\n")) {

            } else if (ans_str.contains("2\r\n")) {
                result = false;
            } else if (ans_str.contains("3\r\n")) {
                settings_editor.putInt("tarif_type", 1);
                settings_editor.commit();
            } else if (ans_str.contains("4\r\n")) {
                settings_editor.putInt("tarif_type", 2);
                settings_editor.commit();
                Commons.check_intervals(Service_Send.this, settings, Tag);
                Commons.check_servercontrol(Service_Send.this, settings, Tag);
            } else {
                result = false;
            }

        } catch (IOException e) {
            Logger.e(Tag, "", e, true);
            result = false;
        }
        return result;
    }

    private void SetMaxMemoryQueueSize() {
        int upd_speed = Commons.GetSendTime(getApplicationContext(), settings, "-1");

        if (upd_speed <= 0) {
            MAX_MEMORY_QUEUE = 18;
        } else {
            MAX_MEMORY_QUEUE = (180 / upd_speed);
            if (MAX_MEMORY_QUEUE <= 0 || MAX_MEMORY_QUEUE > 18) {
                MAX_MEMORY_QUEUE = 18;
            }
        }
        Logger.i(Tag, String.valueOf(MAX_MEMORY_QUEUE), false);
    }

    private void AddValueToMemQueue(String to_send_string) {
        if (Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName())) {
            throw new RuntimeException("Start in main thread");
        }
        Logger.i(Tag, "AddValueToMemQueue: coord_queue size = " + coord_queue.size() + " MAX_MEMORY_QUEUE = " + MAX_MEMORY_QUEUE, true);

        if (coord_queue.size() >= MAX_MEMORY_QUEUE) {

            synchronized (this) {
                try {
                    coord_queue.add(to_send_string);
                } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
            }

            MemQueueToSql();
        } else {
            synchronized (this) {
                try {
                    coord_queue.add(to_send_string);
                } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
            }
        }
    }

    private void AddValueToSQLQueue(String to_send_string, int coord_queue_size) {
        try {
            long sql_queue_size = SQL_DataBaseWrapper.GetCount("coords_queue");

            if (sql_queue_size >= MAX_QUEUE) {
                synchronized (this) {
                    SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM coords_queue WHERE _id in (SELECT _id FROM coords_queue ORDER BY _id LIMIT " +
                            coord_queue_size + ")");
                    Logger.i(Tag, "sql_queue_size >= 9000. Delete " + coord_queue_size, true);
                }
            }

            if (coord_queue_size == 1) {
                Logger.i(Tag, "AddValueToSQLQueue, coord_queue_size = 1 Sql queue size = " + sql_queue_size, true);
                SQL_DataBaseWrapper.AddNewValue(to_send_string, "coord_string", "coords_queue");
            } else if (coord_queue_size > 1) {
                Logger.i(Tag, "AddValueToSQLQueue, coord_queue_size = " + coord_queue_size + " Sql queue size = " + sql_queue_size, true);
                SQL_DataBaseWrapper.ExecuteQuery(to_send_string);
            }

            final Intent in = new Intent("odm_update_queue").setPackage(getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, true);
        }
    }

    private void MemQueueToSql() {
        Logger.i(Tag, "MemQueueToSql()", false);
        StringBuilder to_sql_query = new StringBuilder();
        String coord_string;
        int coord_queue_size = coord_queue.size();
        Logger.i(Tag, "MemQueueToSql: coord_queue_size = " + coord_queue_size, true);

        if (coord_queue_size > 1) {
            while (coord_queue.peek() != null) {
                coord_string = coord_queue.peek();
                if (coord_string != null && !coord_string.equals("")) {
                    if (to_sql_query.toString().equals("")) {
                        to_sql_query = new StringBuilder("INSERT INTO coords_queue SELECT null AS _id," + DatabaseUtils.sqlEscapeString(coord_string) + " AS coord_string");
                    } else {
                        to_sql_query.append(" UNION SELECT null,").append(DatabaseUtils.sqlEscapeString(coord_string));
                    }
                }

                try {
                    synchronized (this) {
                        coord_queue.remove();
                    }
                } catch (RuntimeException e) {
                    Logger.e(Tag, "", e, true);
                }
            }
        } else if (coord_queue_size == 1) {
            try {
                synchronized (this) {
                    String single_coord = coord_queue.poll();
                    to_sql_query = new StringBuilder(single_coord != null ? single_coord : "");
                }
            } catch (RuntimeException e) {
                Logger.e(Tag, "", e, true);
            }
        }
        if (to_sql_query != null && !to_sql_query.toString().equals("")) {
            Logger.i(Tag, "MemQueueToSQL: string " + to_sql_query, false);
            AddValueToSQLQueue(to_sql_query.toString(), coord_queue_size);
        }
    }

    private Queue<String> getSQLQueueInMem() {
        String coord_id;

        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
        String[] projection = {
                "coord_string",
        };

        Queue<String> coord = new LinkedList<>();

        Cursor cursor = SQL_DataBaseWrapper.GetValues(db, projection, "1 order by _id LIMIT 20", "coords_queue");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            coord_id = cursor.getString(0);

            synchronized (this) {
                try {
                    coord.add(coord_id);
                } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
            }

            while (cursor.moveToNext()) {
                coord_id = cursor.getString(0);

                synchronized (this) {
                    try {
                        coord.add(coord_id);
                    } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                        Logger.e(Tag, "", e, true);
                    }
                }
            }
        }

        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();

        return coord;
    }

    private void SqlQueueToMem() {
        Logger.i(Tag, "SqlQueueToMem()", false);
        String coord_id;

        Queue<String> tmp_coord = new LinkedList<>();

        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        String[] projection = {
                "coord_string",
        };

        Cursor cursor = SQL_DataBaseWrapper.GetValues(db, projection, "1 order by _id", "coords_queue");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            coord_id = cursor.getString(0);

            synchronized (this) {
                try {
                    tmp_coord.add(coord_id);
                } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            while (cursor.moveToNext()) {
                coord_id = cursor.getString(0);

                synchronized (this) {
                    try {
                        tmp_coord.add(coord_id);
                    } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();

        Queue<String> resultQueue = new LinkedList<>(tmp_coord);

        synchronized (this) {
            try {
                resultQueue.addAll(coord_queue);
                coord_queue.clear();
                coord_queue.addAll(resultQueue);
            } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private String get_protocol_string_from_sql() {
        StringBuilder to_send_string = new StringBuilder();
        String coord_string;
        String imei = settings.getString("pref_imei", "");

        SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();

        String[] projection = {
                "coord_string",
        };

        //create normal protocol string with data from sql
        Cursor cursor = SQL_DataBaseWrapper.GetValues(db, projection, "1 order by _id LIMIT 20", "coords_queue");

        sql_for_send_size = cursor.getCount();
        if (sql_for_send_size > 0) {
            cursor.moveToFirst();
            coord_string = cursor.getString(0);

            synchronized (this) {
                try {
                    to_send_string = new StringBuilder(PROTOCOL + ";" + imei + ";" + coord_string);
                } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                    Logger.e(Tag, "", e, true);
                }
            }

            while (cursor.moveToNext()) {
                coord_string = cursor.getString(0);

                synchronized (this) {
                    try {
                        to_send_string.append(";").append(coord_string);
                    } catch (UnsupportedOperationException | ClassCastException | IllegalArgumentException | NullPointerException e) {
                        Logger.e(Tag, "", e, true);
                    }
                }
            }

        }

        cursor.close();
        SQL_DataBaseManager.getInstance().closeDatabase();

        return to_send_string.toString();
    }

    private String get_protocol_string_from_mem() {
        StringBuilder to_send_string = new StringBuilder();
        String coord_string;
        int c_count = 0;
        String imei = settings.getString("pref_imei", "");
        boolean overflow = false;
        while ((coord_queue.peek() != null) && !overflow) {
            synchronized (this) {
                try {
                    coord_string = coord_queue.poll();
                    if (coord_string != null && !coord_string.equals("")) {
                        Logger.i(Tag, "coord_string = " + coord_string, false);
                        if (to_send_string.toString().equals("")) {
                            to_send_string = new StringBuilder(PROTOCOL + ";" + imei + ";" + coord_string);
                        } else {
                            to_send_string.append(";").append(coord_string);
                        }
                        c_count++;

                        if (c_count == 20) {
                            overflow = true;
                        }
                    } else {
                        Logger.i(Tag, "value in queue is empty", true);
                    }
                } catch (UnsupportedOperationException e) {
                    Logger.e(Tag, "Create string for send. UnsupportedOperationException", e, true);
                } catch (ClassCastException e) {
                    Logger.e(Tag, "Create string for send. ClassCastException", e, true);
                } catch (IllegalArgumentException e) {
                    Logger.e(Tag, "Create string for send. IllegalArgumentException", e, true);
                } catch (NullPointerException e) {
                    Logger.e(Tag, "Create string for send. NullPointerException", e, true);
                }
            }
        }

        return to_send_string.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
