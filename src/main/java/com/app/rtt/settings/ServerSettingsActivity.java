/*
 * Edits the connection settings used to report to a primary and a secondary tracking server. For
 * the primary server these are the device identifier, protocol, port and server choice; the
 * secondary server adds a host, an identifier and protocol-specific fields. Most edits are written
 * straight into the shared ServerMonitoring object from RttConfig by text watchers and spinner
 * listeners. The primary identifier and primary server are stored only after a network reply
 * accepts them. Switching or disabling the secondary protocol first consults that protocol's
 * ProtocolCache table, and cacheAlertDialog and sendData then flush, drop or keep the queued rows.
 * Network work runs on plain threads and posts its results back through a main-looper Handler.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.AddDeviceActivity;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.rtt.location.LocationData;
import com.app.rtt.location.LocationHelper;
import com.app.rtt.permissions.DeviceCheckActivity;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.protocols.Gl200;
import com.app.rtt.protocols.Mt60;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.protocols.Server;
import com.app.rtt.protocols.Tk102;
import com.app.rtt.protocols.Wialon;
import com.app.rtt.settings.config.RttConfig;
import com.app.rtt.settings.config.ServerMonitoring;
import com.app.rtt.wear.WearViewModel;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSettingsActivity extends AppCompatActivity {
    /**
     * Log tag, also passed to CustomTools.haveNetworkConnection by every network check in this
     * activity.
     */
    private static final String Tag = "ServerSettings";
    /**
     * Server id last accepted as primary. The server spinner listener compares the selected
     * server's id with it to show or hide the apply/reset buttons. The reply handlers, a
     * successful apply, and onCreate each reset it to params.getPrimaryServer().
     */
    private int oldServer1Value;
    private SharedPreferences preferences;
    private Toolbar toolbar;
    /**
     * Request code for the login form started when the secondary server is enabled without
     * credentials. onActivityResult tests the literal 1000, which equals this value.
     */
    private final int AUTH_REQUEST = 1000;
    /**
     * Permission request code for READ_PHONE_STATE started from the primary identifier button.
     * onActivityResult uses it to fill imei1Edit.
     */
    private static final int IMEI_REQUEST = 5000;
    /**
     * Same as IMEI_REQUEST, but the result fills imei2Edit; the two codes are how the permission
     * result finds its target field.
     */
    private static final int IMEI_REQUEST1 = 5001;
    /**
     * Parsed from the last cached account reply for the current login. It stays null when nothing
     * is cached, so every use checks for null first.
     */
    private Connection.Account accountInfo;
    private AppCompatCheckBox enableCheck;
    private TextInputEditText imei1Edit;
    private TextInputEditText imei2Edit;
    private AppCompatSpinner protocol1Spinner;
    private AppCompatSpinner protocol2Spinner;
    private TextInputEditText port1Edit;
    private TextInputEditText port2Edit;
    private AppCompatSpinner server1Spinner;
    private TextInputEditText server2Edit;
    private Button set1Button;
    private Button set2Button;
    private TextInputLayout imei1Layout;
    private TextInputLayout imei2Layout;
    private TextInputLayout port2Layout;
    private TextInputLayout server2Layout;
    private Button testButton;
    /**
     * True when a monitoring platform is configured and differs from the main domain.
     * setServerAdapter then lists server addresses instead of server names.
     */
    private boolean hosting;
    /**
     * Set once in onCreate when either tracking service is running. onResume then locks every
     * editor and shows denyDialog.
     */
    private boolean isServiceRunning;
    /**
     * Read from the "tarid" preference with a default of 4. Values 4 and 5 stop a logged-in,
     * non-hosting user from enabling the secondary server; onActivityResult re-reads it after a
     * login.
     */
    private int userTariff = 4;
    private RadioGroup wialonGroup;
    private TextInputEditText wialonPassEdit;
    private RadioButton v1Button;
    private RadioButton v2Button;
    private CardView wialonCard;
    private ScrollView onlineLayout;
    private RelativeLayout offlineLayout;
    private RelativeLayout server1ButtonsLayout;
    private Button server1ApplyButton;
    private Button server1ResetButton;
    private WearViewModel viewModel;
    /**
     * Created on each test-button press that has coarse location permission. The location callback
     * uses it to stop updates once a fix has arrived.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Fastest interval in milliseconds for test-button location updates. UPDATE_INTERVAL below is
     * the normal interval of 2000 ms.
     */
    private static final long FASTEST_INTERVAL = 1000L;
    private static final long UPDATE_INTERVAL = 2000L;
    /**
     * Shared by sendTestRequest and sendData. Each call replaces it, and the posted result handler
     * dismisses whichever dialog was stored last.
     */
    private ProgressDialog progressDialog;
    private ProgressBar progressBar;
    private Button applyImeiButton;
    private Button cancelImeiButton;
    private RttConfig rttConfig;
    /**
     * The secondary-server and primary-server state that every listener, worker thread and dialog
     * reads and writes. Its values are not copied into local fields, so changes here are visible
     * to sendData and sendTestRequest at once.
     */
    private ServerMonitoring params;
    private ImageView reloadButton;


    /**
     * Wraps the base context with the app locale before super attaches it.
     * SplitCompat.installActivity then runs on this activity after its base context is set, so
     * resources from installed splits resolve under that locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    /**
     * Reloads the configuration, binds every view, and fills the fields from preferences and
     * params. It then attaches the listeners that keep params in step with the UI. Fields are
     * filled before their watchers are attached, so the initial setText calls write nothing back
     * into params and show no apply/cancel buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        Commons.initLocale(getApplicationContext());
        setContentView(R.layout.server_settings_layout);
        rttConfig = App_Application.getInstance().getRttConfig();
        // Reload before reading getServerMonitoring so the screen shows the stored values rather
        // than ones left over in the shared App_Application instance.
        rttConfig.reload();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        params = rttConfig.getServerMonitoring();
        userTariff = preferences.getInt("tarid", 4);
        String login = preferences.getString("pref_lgt_login", "");
        // The cached reply is keyed as "last_req_" plus the login. The primary-identifier apply
        // handler writes under the same key, so a later open of this screen sees the newest reply.
        String lastReq = preferences.getString("last_req_" + login, "");
        // Gson returns null for an empty string, which is the case when nothing has been cached
        // for this login; accountInfo is then null.
        accountInfo = new Gson().fromJson(lastReq, Connection.Account.class);
        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        progressBar = findViewById(com.lorvito.updater.R.id.progress);
        // The toolbar arrow saves the wear view model's parameters, if it exists, and finishes
        // directly. Unlike onBackPressed, this path runs no unsaved-identifier or required-field
        // prompts.
        toolbar.setNavigationOnClickListener(v -> {
            if (viewModel != null)
                viewModel.saveParams();
            finish();
        });

        wialonGroup = findViewById(R.id.wialon_group);
        v1Button = findViewById(R.id.v1_button);
        v2Button = findViewById(R.id.v2_button);
        wialonCard = findViewById(R.id.wialon_card);
        wialonPassEdit = findViewById(R.id.password_edit);

        server1Spinner = findViewById(R.id.server1_spinner);
        protocol1Spinner = findViewById(R.id.protocol1_spinner);
        server2Edit = findViewById(R.id.server2_edit);
        protocol2Spinner = findViewById(R.id.protocol2_spinner);
        port1Edit = findViewById(R.id.port_edit);
        port2Edit = findViewById(R.id.port2_edit);
        imei1Edit = findViewById(R.id.imei_edit);
        imei2Edit = findViewById(R.id.imei2_edit);
        enableCheck = findViewById(R.id.server2_enable_check);
        set1Button = findViewById(R.id.set_imei_button);
        set2Button = findViewById(R.id.set_imei2_button);
        testButton = findViewById(R.id.test_button);

        imei2Layout = findViewById(R.id.imei2_layout);
        imei1Layout = findViewById(R.id.imei_layout);
        server2Layout = findViewById(R.id.server2_layout);
        port2Layout = findViewById(R.id.port2_layout);
        applyImeiButton = findViewById(R.id.apply_imei_button);
        cancelImeiButton = findViewById(R.id.reset_imei_button);

        onlineLayout = findViewById(R.id.online_layout);
            offlineLayout = findViewById(R.id.offline_layout);

        server1ButtonsLayout = findViewById(R.id.server1_buttons_layout);
        server1ApplyButton = findViewById(R.id.apply_s1_button);
        server1ResetButton = findViewById(R.id.reset_s1_button);
        reloadButton = findViewById(R.id.reload_button);

        // Submits the typed primary identifier for checking. A signed-in account with registration
        // state of 0 or below asks the account-info endpoint and passes the identifier along. Any
        // other state sends an add-device request in "check" mode without credentials. In both
        // cases the identifier is copied into params only for result codes the handler accepts.
        applyImeiButton.setOnClickListener(v -> {
            // Blank or whitespace-only input shows a required-field error on imei1Layout and sends
            // nothing.
            if (imei1Edit.getText() != null && imei1Edit.getText().toString().trim().length() != 0) {
                if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                    progressBar.setVisibility(View.VISIBLE);
                    String login1 = rttConfig.getGeneralSettings().getAccountSettings().getLogin();
                    String password = rttConfig.getGeneralSettings().getAccountSettings().getPassword();
                    int regState = rttConfig.getGeneralSettings().getAccountSettings().getRegistrationState();
                    Commons.hideKeyboard(this);
                    imei1Edit.clearFocus();

                    // The choice between account-info and add-device requests depends on both the
                    // sign-in flag and the registration state: a signed-in account with state 1
                    // still takes the add-device path.
                    if (rttConfig.getGeneralSettings().getAccountSettings().isSignIn() && regState <= 0) {
                        final Connection.TaskAccountInfoThread askThread = new Connection.TaskAccountInfoThread(getApplicationContext());
                        askThread.delegate = output -> {
                            if (output != null && !output.equals("")) {
                                try {
                                    JSONObject jsonAccountInfo = new JSONObject(output);

                                    // The server list and primary server are taken from the reply
                                    // before its result code is checked, so any non-empty reply
                                    // that parses as a JSON object updates them.
                                    params.setServers(output);
                                    params.setPrimaryServer(output);

                                    // The result is compared as the string "1000". A reply without
                                    // a result key throws JSONException, which the outer catch
                                    // only prints, so the preference cache and adapter below are
                                    // skipped.
                                    if (jsonAccountInfo.getString("result").equals("1000")) {
                                        try {
                                            if (!jsonAccountInfo.isNull("checkimei")) {
                                                int res = jsonAccountInfo.getInt("checkimei");
                                                if (accountInfo != null)
                                                    accountInfo.setCheckimei(res);
                                                Logger.v(Tag, "IMEI check result: " + res, false);

                                                // Checkimei 1102 stores imei_valid true, adopts the
                                                // typed identifier, and hides the apply/cancel
                                                // buttons. Codes 1103 to 1105 also adopt it and hide
                                                // the buttons, but store false and open the device
                                                // check screen. Any other code leaves the stored
                                                // identifier unchanged and the buttons visible.
                                                if (res == 1102) {
                                                    preferences.edit().putBoolean("imei_valid", true).commit();
                                                    params.setPrimaryImei(imei1Edit.getText().toString());
                                                    if (viewModel != null)
                                                        viewModel.setImei(params.getPrimaryImei());
                                                    applyImeiButton.setVisibility(View.GONE);
                                                    cancelImeiButton.setVisibility(View.GONE);
                                                } else if (res == 1103 || res == 1104 || res == 1105) {
                                                    // The device check screen is launched before the
                                                    // identifier is stored, but it only starts an
                                                    // activity, so the lines below still run at once.
                                                    showImeiErrorDialog(this, res);
                                                    preferences.edit().putBoolean("imei_valid", false).commit();
                                                    params.setPrimaryImei(imei1Edit.getText().toString());
                                                    if (viewModel != null)
                                                        viewModel.setImei(params.getPrimaryImei());
                                                    applyImeiButton.setVisibility(View.GONE);
                                                    cancelImeiButton.setVisibility(View.GONE);
                                                }
                                            }
                                        } catch (NumberFormatException exception) {
                                            Logger.e(Tag, "unavailable json format", true);
                                        }
                                    }
                                    // Caches the full reply under the key onCreate reads, so
                                    // accountInfo on the next visit reflects this check.
                                    preferences.edit().putString("last_req_" + login1, output).commit();
                                    // The adapter is rebuilt from the new server list first, and
                                    // then the baseline id is reset. This way the selection made
                                    // by setServerAdapter matches oldServer1Value and the
                                    // apply/reset buttons end hidden.
                                    setServerAdapter();
                                    oldServer1Value = params.getPrimaryServer();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.imei_invalid_update));
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            // The test_tracker_created flag is removed whatever the reply was,
                            // including an empty one.
                            preferences.edit().remove("test_tracker_created").commit();
                        };
                        String lang = Commons.getCurrentLocale(getApplicationContext());
                        askThread.setParams(login1, password, lang, imei1Edit.getText().toString());
                        askThread.start();
                    } else {
                        final Connection.TaskAddDeviceThread addDevThread = new Connection.TaskAddDeviceThread(getApplicationContext());
                        addDevThread.delegate = output -> {
                            if (output != null && output.length() != 0) {
                                int result = 0;
                                try {
                                    // The add-device reply is a JSON array whose first object
                                    // holds result, optional cc, and either a server array [id,
                                    // name, address, second address] or a bare server_id. For
                                    // example, {"result":1102,"server":[7,"Main","host-a",""]}
                                    // yields Server(7, "Main", "host-a", cc, "").
                                    JSONArray array = new JSONArray(output);
                                    JSONObject jObject = array.getJSONObject(0);
                                    String cc = "";
                                    int serverId = -1;
                                    String serverIp = "";
                                    String serverName = "";
                                    String serverIp2 = "";
                                    if (jObject != null) {
                                        if (!jObject.isNull("result")) {
                                            result = jObject.getInt("result");
                                        } else
                                            result = 0;
                                        if (!jObject.isNull("cc"))
                                            cc = jObject.getString("cc");
                                        if (!jObject.isNull("server")) {
                                            JSONArray serverArray = jObject.getJSONArray("server");
                                            if (serverArray != null) {
                                                serverId = serverArray.getInt(0);
                                                serverName = serverArray.getString(1);
                                                serverIp = serverArray.getString(2);
                                                serverIp2 = serverArray.getString(3);
                                            }
                                        } else {
                                            if (!jObject.isNull("server_id"))
                                                serverId = jObject.getInt("server_id");
                                        }
                                        Server server;
                                        // When the fourth server entry is empty, cc fills that
                                        // constructor slot instead. With only server_id present,
                                        // the name and addresses stay empty and the id comes from
                                        // server_id.
                                        if (!serverIp2.isEmpty())
                                            server = new Server(serverId, serverName, serverIp, serverIp2, "");
                                        else
                                            server = new Server(serverId, serverName, serverIp, cc, "");
                                        ArrayList<Server> list = new ArrayList<>();
                                        list.add(server);
                                        // Replaces the whole server list with the single server
                                        // from this reply, so the spinner shows one entry and
                                        // setServerAdapter disables it.
                                        App_Application.getInstance().getRttConfig().getServerMonitoring().setServers(list);
                                        App_Application.getInstance().getRttConfig().getServerMonitoring().setPrimaryServer(serverId);
                                    }
                                } catch (JSONException e) {
                                    // A parse failure before any result was read counts as 1104,
                                    // which still adopts the identifier below. A failure after the
                                    // result was read keeps that result.
                                    if (result == 0)
                                        result = 1104;
                                    e.printStackTrace();
                                }
                                // Results 1101 and 1102 mark the identifier valid and adopt it.
                                // Every other result marks it invalid and opens the device check
                                // screen. Of those, only 1104 and 1105 still adopt the identifier,
                                // so for example a missing result key (0) leaves the old
                                // identifier and the apply/cancel buttons in place.
                                if (result == 1101 || result == 1102) {
                                    params.setImeiValid(true);
                                    params.setPrimaryImei(imei1Edit.getText().toString());
                                    if (viewModel != null)
                                        viewModel.setImei(params.getPrimaryImei());
                                    applyImeiButton.setVisibility(View.GONE);
                                    cancelImeiButton.setVisibility(View.GONE);
                                } else {
                                    params.setImeiValid(false);
                                    showImeiErrorDialog(this, result);
                                    if (result == 1104 || result == 1105) {
                                        params.setPrimaryImei(imei1Edit.getText().toString());
                                        if (viewModel != null)
                                            viewModel.setImei(params.getPrimaryImei());
                                        applyImeiButton.setVisibility(View.GONE);
                                        cancelImeiButton.setVisibility(View.GONE);
                                    }
                                }
                            } else
                                CustomTools.ShowToast(getApplicationContext(), getString(R.string.imei_invalid_update));
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            preferences.edit().remove("test_tracker_created").commit();
                            setServerAdapter();
                        };
                        // The empty strings and "1" pass no credentials; the last argument selects
                        // "check", the same mode reloadButton uses.
                        addDevThread.setParams("", "", imei1Edit.getText().toString(), "1", "check");
                        addDevThread.start();
                    }
                } else {
                    CustomTools.ShowToast(getApplicationContext(), getString(R.string.imei_invalid_update));
                }
            } else {
                imei1Layout.setErrorEnabled(true);
                imei1Layout.setError(getString(R.string.field_required));
            }
        });

        // Refreshes the primary server list through the same two request paths as the apply
        // button. It never changes the identifier or its validity. It still sends the identifier
        // currently typed in imei1Edit, even if that text has not been applied.
        reloadButton.setOnClickListener(v -> {
            if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                progressBar.setVisibility(View.VISIBLE);
                        String login12 = rttConfig.getGeneralSettings().getAccountSettings().getLogin();
                        String password1 = rttConfig.getGeneralSettings().getAccountSettings().getPassword();
                int regState = rttConfig.getGeneralSettings().getAccountSettings().getRegistrationState();
                Commons.hideKeyboard(this);
                imei1Edit.clearFocus();
                // The same sign-in and registration-state test as the apply button decides which
                // endpoint is asked.
                if (rttConfig.getGeneralSettings().getAccountSettings().isSignIn() && regState <= 0) {
                    final Connection.TaskAccountInfoThread askThread = new Connection.TaskAccountInfoThread(getApplicationContext());
                    askThread.delegate = output -> {
                        if (output != null && !output.equals("")) {
                            // Unlike the apply path, this reply is not parsed here before use, so
                            // params receives it whatever its result code is.
                            params.setServers(output);
                            params.setPrimaryServer(output);
                            preferences.edit().putString("last_req_" + login12, output).commit();
                            oldServer1Value = params.getPrimaryServer();
                            setServerAdapter();
                        } else
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_send_data_error));
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        preferences.edit().remove("test_tracker_created").commit();
                    };
                    String lang = Commons.getCurrentLocale(getApplicationContext());
                    askThread.setParams(login12, password1, lang, imei1Edit.getText().toString());
                    askThread.start();
                } else {
                    final Connection.TaskAddDeviceThread addDevThread = new Connection.TaskAddDeviceThread(getApplicationContext());
                    addDevThread.delegate = output -> {
                        if (output != null && output.length() != 0) {
                            try {
                                JSONArray array = new JSONArray(output);
                                JSONObject jObject = array.getJSONObject(0);
                                String cc = "";
                                int serverId = -1;
                                String serverIp = "";
                                String serverName = "";
                                String serverIp2 = "";
                                // This parsing repeats the apply handler's, except that result is
                                // not read. A successful parse therefore always replaces the
                                // server list, whatever the server reported.
                                if (jObject != null) {
                                    if (!jObject.isNull("cc"))
                                        cc = jObject.getString("cc");
                                    if (!jObject.isNull("server")) {
                                        JSONArray serverArray = jObject.getJSONArray("server");
                                        if (serverArray != null) {
                                            serverId = serverArray.getInt(0);
                                            serverName = serverArray.getString(1);
                                            serverIp = serverArray.getString(2);
                                            serverIp2 = serverArray.getString(3);
                                        }
                                    } else {
                                        if (!jObject.isNull("server_id"))
                                            serverId = jObject.getInt("server_id");
                                    }
                                    Server server;
                                    if (!serverIp2.isEmpty())
                                        server = new Server(serverId, serverName, serverIp, serverIp2, "");
                                    else
                                        server = new Server(serverId, serverName, serverIp, cc, "");
                                    ArrayList<Server> list = new ArrayList<>();
                                    list.add(server);
                                    App_Application.getInstance().getRttConfig().getServerMonitoring().setServers(list);
                                    App_Application.getInstance().getRttConfig().getServerMonitoring().setPrimaryServer(serverId);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_send_data_error));
                        if (progressBar != null)
                            progressBar.setVisibility(View.GONE);
                        // The baseline id and adapter are refreshed even when the reply was empty
                        // or failed to parse; they then show whatever params already held.
                        oldServer1Value = params.getPrimaryServer();
                        setServerAdapter();
                    };
                    addDevThread.setParams("", "", imei1Edit.getText().toString(), "1", "check");
                    addDevThread.start();
                }
            } else {
                CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
            }
        });

        // Restores the stored identifier. The watcher then sees text equal to
        // params.getPrimaryImei(), and the explicit hides leave the buttons gone either way.
        cancelImeiButton.setOnClickListener(v -> {
            imei1Edit.setText(params.getPrimaryImei());
            applyImeiButton.setVisibility(View.GONE);
            cancelImeiButton.setVisibility(View.GONE);
            Commons.hideKeyboard(this);
            imei1Edit.clearFocus();
        });

        // Computed once here for setServerAdapter. The secondary-enable listener recomputes its
        // own local copy at toggle time.
        hosting = !WebApi.getMonitoringPlatform(this, "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(this, ""));

        // Either tracking service running is enough. The flag is not re-checked in onResume, so a
        // service started or stopped while this screen is open does not change it.
        if (Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_AllTimeGps") ||
                Service_Manager.isServiceRunning(this, getPackageName(), "com.app.realtimetracker.Service_OneTimeGps"))
            isServiceRunning = true;

        // This first fill of the server spinner happens before oldServer1Value is set below. The
        // spinner's listener is attached later, so this selection causes no comparison yet.
        setServerAdapter();

        String[] server1 = getResources().getStringArray(R.array.server1_protocol);
        ArrayAdapter<String> protocola1 = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, server1);
        protocola1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protocol1Spinner.setAdapter(protocola1);

        String[] server2 = getResources().getStringArray(R.array.server2_protocol);
        ArrayAdapter<String> protocola2 = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, server2);
        protocola2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        protocol2Spinner.setAdapter(protocola2);
        // With no saved value, port 1 shows "3349" and port 2 is empty. These strings reach params
        // only through the watchers attached later, so an untouched field leaves params unchanged.
        String portStr1 = preferences.getString("server1_port", "3349");
        port1Edit.setText(portStr1);
        String portStr2 = preferences.getString("server2_port", "");
        port2Edit.setText(portStr2);
        imei1Edit.setText(preferences.getString("pref_imei", ""));
        imei2Edit.setText(preferences.getString("pref_imei2", ""));
        if (imei1Edit.getText() == null || imei1Edit.getText().toString().length() == 0)
            set1Button.callOnClick();

        // Both identifier buttons share clickListener, which uses the view id to decide which
        // field receives the value.
        set1Button.setOnClickListener(clickListener);
        set2Button.setOnClickListener(clickListener);

        server2Edit.setText(params.getSecondaryServer());
        // Selections are restored before the protocol listeners are attached. A Spinner still
        // reports its selection to the listener after layout, so the protocol 1 listener will then
        // write this position into params.
        protocol1Spinner.setSelection(preferences.getInt("server1_protocol", 0));
        protocol2Spinner.setSelection(preferences.getInt("server2_protocol", 0));

        // Baseline for the server spinner listener: only a selection with a different server id
        // shows the apply/reset buttons.
        oldServer1Value = params.getPrimaryServer();

        // Applies the selected primary server to the device record on the server. It sends
        // "param_set_server" with the new id for the stored primary identifier. Only result 1000
        // commits the new id to params and the baseline; any other result leaves both and shows
        // the error text for that code.
        server1ApplyButton.setOnClickListener(v -> {
            if (CustomTools.haveNetworkConnection(this, Tag)) {
                // The server id is read on the main thread at tap time, so a selection change
                // during the request does not alter what is committed.
                int newServerId = params.getServers().get(server1Spinner.getSelectedItemPosition()).getServerId();
                progressBar.setVisibility(View.VISIBLE);
                new Thread(() -> {
                    String value = Commons.updateDeviceParam(this, rttConfig.getServerMonitoring().getPrimaryImei(), "param_set_server", String.valueOf(newServerId), Commons.getCurrentLocale(this));
                    int resultCode = 0;
                    if (value != null && !value.isEmpty()) {
                        try {
                            // 1000 is the only code treated as success. A reply that is not JSON
                            // leaves the code at 0.
                            resultCode = new JSONArray(value).getJSONObject(0).getInt("result");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    int finalResultCode = resultCode;
                    // The Handler on the main looper moves the view updates off the worker thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(() -> {
                        if (finalResultCode == 1000) {
                            server1ButtonsLayout.setVisibility(View.GONE);
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            params.setPrimaryServer(newServerId);
                            oldServer1Value = newServerId;
                        } else {
                            if (progressBar != null)
                                progressBar.setVisibility(View.GONE);
                            CustomTools.ShowToast(this, Commons.getTparamError(this, finalResultCode));
                        }
                    });
                }).start();
            } else
                CustomTools.ShowToast(this, getString(R.string.no_internet));
        });

        // Setting the selection fires the spinner listener, which finds the id equal to
        // oldServer1Value and hides the apply/reset buttons. The loop keeps scanning after a
        // match, so with duplicate ids the last matching position is chosen.
        server1ResetButton.setOnClickListener(v -> {
            // oldServer1Value is a server id: select the position of that server.
            for (int i = 0; i < rttConfig.getServerMonitoring().getServers().size(); i++)
                if (rttConfig.getServerMonitoring().getServers().get(i).getServerId() == oldServer1Value)
                    server1Spinner.setSelection(i);
        });

        // The position indexes params.getServers() directly, which relies on setServerAdapter
        // listing the servers in the same order as getServers.
        server1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (rttConfig.getServerMonitoring().getServers().get(position).getServerId() != oldServer1Value)
                    server1ButtonsLayout.setVisibility(View.VISIBLE);
                else
                    server1ButtonsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Every edit goes into params at once. Setting an empty error string replaces any
        // required-field message once the field is non-empty; an emptied field gets no new error
        // until the test button or back press checks it.
        server2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                params.setSecondaryServer(s.toString());
                if (s.toString().length() != 0)
                    server2Layout.setError("");
            }
        });

        // The position in the server1_protocol array is stored as the primary protocol with no
        // further checks or cache handling.
        protocol1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                params.setPrimaryProtocol(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Changing the secondary protocol first checks the cache table of the stored protocol (0
        // wialon, 1 mt_60, 2 tk_102, 3 gl_200). Queued rows open cacheAlertDialog and leave params
        // on the old protocol until the user chooses. An empty table is dropped, the new protocol
        // is stored, and its table is created. For example, with 1 stored and 3 picked while mt_60
        // is empty, mt_60 is dropped, 3 is stored and gl_200 is created.
        protocol2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (params.getSecondaryProtocol() != position) {
                    // oldPos is a local captured before any branch runs. setSecondaryProtocol
                    // inside one branch therefore cannot make a later if match, and at most one of
                    // the four runs.
                    int oldPos = params.getSecondaryProtocol();
                    if (oldPos == 0) {
                        boolean notEmpty = ProtocolCache.getCacheCount(2, "wialon") != 0;
                        if (notEmpty) {
                            cacheAlertDialog(oldPos, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "wialon");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }
                    if (oldPos == 1) {
                        boolean notEmpty = ProtocolCache.getCacheCount(2, "mt_60") != 0;
                        if (notEmpty) {
                            cacheAlertDialog(oldPos, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "mt_60");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }
                    if (oldPos == 2) {
                        boolean notEmpty = ProtocolCache.getCacheCount(2, "tk_102") != 0;
                        if (notEmpty) {
                            cacheAlertDialog(oldPos, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "tk_102");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }
                    if (oldPos == 3) {
                        boolean notEmpty = ProtocolCache.getCacheCount(2, "gl_200") != 0;
                        if (notEmpty) {
                            cacheAlertDialog(oldPos, 1);
                        } else {
                            ProtocolCache.dropCacheTable(2, "gl_200");
                            params.setSecondaryProtocol(position);
                            createTable(position);
                        }
                    }
                }
                // The card follows the spinner even while a change is pending in cacheAlertDialog,
                // so it can show Wialon fields while params still holds another protocol.
                if (position == 0)
                    wialonCard.setVisibility(View.VISIBLE);
                else
                    wialonCard.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Restored before the listener below is attached, so the initial check state runs none of
        // the gating or cache logic.
        enableCheck.setChecked(preferences.getBoolean("server2_enabled", false));
        if (enableCheck.isChecked()) {
            set2Button.setEnabled(true);
            imei2Edit.setEnabled(true);
            server2Edit.setEnabled(true);
            port2Edit.setEnabled(true);
            protocol2Spinner.setEnabled(true);
            testButton.setEnabled(true);
            enableEditColor(true);
        } else {
            set2Button.setEnabled(false);
            imei2Edit.setEnabled(false);
            server2Edit.setEnabled(false);
            port2Edit.setEnabled(false);
            protocol2Spinner.setEnabled(false);
            testButton.setEnabled(false);
            enableEditColor(false);
        }

        // Enabling passes two gates. A logged-in, non-hosting account on tariff 4 or 5 gets an
        // info dialog. An account with no login and no password is offered the login form. Each
        // gate unchecks the box, and that re-enters this listener's disable branch, including its
        // cache check. Disabling stores false in params and flushes or drops the current
        // protocol's cache.
        enableCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The spinner position, not params, chooses the table, so both branches act on the
            // protocol currently shown.
            int selectedPosition = protocol2Spinner.getSelectedItemPosition();
            if (isChecked) {
                // Recomputed on every toggle and shadows the field, so a platform change made
                // since onCreate is seen here.
                boolean hosting = !WebApi.getMonitoringPlatform(getApplicationContext(), "").equals("") && !WebApi.equalMainDomain(WebApi.getMonitoringPlatform(getApplicationContext(), ""));
                if (preferences.getString("pref_lgt_login", "").length() != 0 &&
                        preferences.getString("pref_lgt_passwd", "").length() != 0 && !hosting) {
                    if (userTariff == 4 || userTariff == 5) {
                        AlertDialog.Builder ad = new AlertDialog.Builder(this);
                        ad.setTitle(getString(R.string.pref_tariff_info_title));
                        ad.setMessage(getString(R.string.server2_tarr_error));
                        ad.setPositiveButton(R.string.close, (dialog, which) -> {
                        });
                        AlertDialog alert = ad.create();
                        alert.show();
                        enableCheck.setChecked(false);
                        return;
                    }
                }
                // Both the login and the password must be empty for the login offer. If only one
                // is empty, the code falls through to the enable branch.
                if (preferences.getString("pref_lgt_login", "").length() == 0 &&
                        preferences.getString("pref_lgt_passwd", "").length() == 0) {
                    AlertDialog.Builder ad = new AlertDialog.Builder(this);
                    ad.setTitle(getString(R.string.pref_tariff_info_title));
                    ad.setMessage(getString(R.string.server2_auth_error));
                    ad.setPositiveButton(R.string.auth_button, (dialog, which) -> {
                        // Registration state 2 is forwarded as reg_not_confirm; hosting users get
                        // the plain caption and reg_hosting true.
                        int regState = preferences.getInt("reg_state", -1);
                        Intent loginIntent = Commons.get_login_form_params(this, params.getPrimaryServer());
                        loginIntent.putExtra("reg_not_confirm", regState == 2);
                        loginIntent.putExtra("start_from_settings", true);
                        String title = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(getApplicationContext()));
                        boolean hosting1 = false;
                        if (Commons.isHostingUser(getApplicationContext())) {
                            title = getString(R.string.login_form_caption);
                            hosting1 = true;
                        }
                        loginIntent.putExtra("reg_hosting", hosting1);
                        loginIntent.putExtra("login_caption", title);
                        startActivityForResult(loginIntent, AUTH_REQUEST);
                    });
                    ad.setNegativeButton(com.lorvito.updater.R.string.cancel, (dialog, which) -> {

                    });
                    AlertDialog alert = ad.create();
                    alert.show();
                    enableCheck.setChecked(false);
                } else {
                    // Enabling creates the cache table for the shown protocol, so later sends to
                    // the secondary server have a table to queue into.
                    set2Button.setEnabled(true);
                    imei2Edit.setEnabled(true);
                    server2Edit.setEnabled(true);
                    port2Edit.setEnabled(true);
                    protocol2Spinner.setEnabled(true);
                    testButton.setEnabled(true);
                    params.setSecondaryServerEnable(isChecked);
                    enableEditColor(true);
                    createTable(selectedPosition);
                }
            } else {
                set2Button.setEnabled(false);
                imei2Edit.setEnabled(false);
                server2Edit.setEnabled(false);
                port2Edit.setEnabled(false);
                protocol2Spinner.setEnabled(false);
                testButton.setEnabled(false);
                // The disable flag is stored before the cache check. sendData refuses to send
                // while it is false, which is why cacheAlertDialog re-checks the box before
                // sending.
                params.setSecondaryServerEnable(isChecked);
                enableEditColor(false);
                // Only the table of the shown protocol is examined. Queued rows open
                // cacheAlertDialog with sendType 0; otherwise the table is dropped at once.
                if (selectedPosition == 0) {
                    boolean notEmpty = ProtocolCache.getCacheCount(2, "wialon") != 0;
                    if (notEmpty)
                        cacheAlertDialog(selectedPosition, 0);
                    else
                        ProtocolCache.dropCacheTable(2, "wialon");
                }
                if (selectedPosition == 1) {
                    boolean notEmpty = ProtocolCache.getCacheCount(2, "mt_60") != 0;
                    if (notEmpty)
                        cacheAlertDialog(selectedPosition, 0);
                    else
                        ProtocolCache.dropCacheTable(2, "mt_60");
                }
                if (selectedPosition == 2) {
                    boolean notEmpty = ProtocolCache.getCacheCount(2, "tk_102") != 0;
                    if (notEmpty)
                        cacheAlertDialog(selectedPosition, 0);
                    else
                        ProtocolCache.dropCacheTable(2, "tk_102");
                }
                if (selectedPosition == 3) {
                    boolean notEmpty = ProtocolCache.getCacheCount(2, "gl_200") != 0;
                    if (notEmpty)
                        cacheAlertDialog(selectedPosition, 0);
                    else
                        ProtocolCache.dropCacheTable(2, "gl_200");
                }
            }
        });

        // The primary identifier is never written to params here; only the apply path commits it.
        // The watcher only toggles the apply/cancel buttons by comparing the text with the stored
        // identifier.
        imei1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equals(params.getPrimaryImei())) {
                    applyImeiButton.setVisibility(View.VISIBLE);
                    cancelImeiButton.setVisibility(View.VISIBLE);
                } else {
                    applyImeiButton.setVisibility(View.GONE);
                    cancelImeiButton.setVisibility(View.GONE);
                }
                // Clearing and disabling the error happens only for non-empty text, so deleting
                // the identifier keeps any earlier required-field message.
                if (s.toString().length() != 0) {
                    imei1Layout.setError("");
                    imei1Layout.setErrorEnabled(false);
                }
            }
        });

        // Unlike the primary identifier, the secondary identifier goes straight into params with
        // no server check.
        imei2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                params.setSecondaryImei(s.toString());
                if (s.toString().length() != 0)
                    imei2Layout.setError("");
            }
        });

        // The port text is stored as typed, and an empty string is stored too.
        port1Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                params.setPrimaryPort(s.toString());
            }
        });

        port2Edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                params.setSecondaryPort(s.toString());
                if (s.toString().length() != 0)
                    port2Layout.setError("");
            }
        });

        // A test needs the secondary server enabled and the server, port and identifier all filled
        // in. Each empty field gets a required-field error. If only the enable flag is false, no
        // error is shown and nothing happens.
        testButton.setOnClickListener(v -> {
            if (!params.isSecondaryServerEnable() || params.getSecondaryServer().equals("") || params.getSecondaryPort().equals("") ||
                    params.getSecondaryImei().equals("")) {
                if (params.getSecondaryServer().equals(""))
                    server2Layout.setError(getString(R.string.field_required));
                if (params.getSecondaryPort().equals(""))
                    port2Layout.setError(getString(R.string.field_required));
                if (params.getSecondaryImei().equals(""))
                    imei2Layout.setError(getString(R.string.field_required));
            } else {
                // Takes the last non-null location in the batch. It removes the updates before
                // sending, so one press produces at most one test packet.
                locationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        Location loc = null;
                        for (Location location : locationResult.getLocations()) {
                            if (location != null) {
                                loc = location;
                            }
                        }
                        if (loc != null) {
                            if (fusedLocationProviderClient != null) {
                                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                            }
                            sendTestRequest(loc);
                        }
                    }
                };
                // High-accuracy updates every 2000 ms, and no faster than every 1000 ms. They are
                // requested only when no last known location exists.
                locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                locationRequest.setInterval(UPDATE_INTERVAL);
                locationRequest.setFastestInterval(FASTEST_INTERVAL);
                // Without coarse location permission the press does nothing further. Live updates
                // additionally require fine location permission, so with coarse only and no cached
                // fix nothing is sent.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());
                    fusedLocationProviderClient.getLastLocation().addOnSuccessListener(this, location -> {
                        if (location != null) {
                            sendTestRequest(location);
                        } else {
                            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
                            }
                        }
                    });
                }
            }
        });

        // A stored version of 0 checks the v1 button and any other value checks v2. This runs
        // before the group listener is attached, so nothing is written back.
        if (params.getWialonProtocolVersion() == 0)
            v1Button.setChecked(true);
        else
            v2Button.setChecked(true);

        if (params.getSecondaryProtocol() == 0)
            wialonCard.setVisibility(View.VISIBLE);
        else
            wialonCard.setVisibility(View.GONE);

        wialonPassEdit.setText(params.getWialonPassword());
        // Any checked id other than v1_button stores version 1.
        wialonGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.v1_button)
                params.setWialonProtocolVersion(0);
            else
                params.setWialonProtocolVersion(1);
        });

        wialonPassEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                params.setWialonPassword(s.toString());
            }
        });

        // Only builds whose package name contains "wearos" get a view model. Every viewModel use
        // in this class checks for null, so phone builds skip the watch messaging.
        if (getPackageName().contains("wearos")) {
            viewModel = new ViewModelProvider(this).get(WearViewModel.class);
            viewModel.getReceivedData().observe(this, messageEvent -> {
                // Only messages on the "/rtt_phone" path are read. A "set_imei" message replaces
                // the primary identifier text, and the watcher then shows the apply/cancel buttons
                // if it differs from the stored one.
                if (messageEvent != null && messageEvent.getPath().equals("/rtt_phone")) {
                    // The payload bytes are decoded with the platform default charset before Gson
                    // parses them.
                    String msg = new String(messageEvent.getData());
                    if (msg.length() != 0) {
                        WearViewModel.WearMesssage wearMesssage = new Gson().fromJson(msg, WearViewModel.WearMesssage.class);
                        if (wearMesssage != null && wearMesssage.getType().equals("set_imei")) {
                            imei1Edit.setText(wearMesssage.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the primary server spinner from params, listing names, or addresses when hosting is
     * true. It selects the entry for the stored primary server id. A single entry disables the
     * spinner, because there is nothing to switch to.
     */
    private void setServerAdapter() {
        ArrayAdapter<String> server1A = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_white_row, !hosting ? params.getServerNameArray()
                : params.getServerIpArray());
        server1A.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        server1Spinner.setAdapter(server1A);
        // setSelection fires the spinner listener once it is attached. The listener compares the
        // id at that position with oldServer1Value, which callers reset around this call.
        server1Spinner.setSelection(params.getPrimaryServerPosition(params.getPrimaryServer()));
        if (server1A.getCount() == 1)
            server1Spinner.setEnabled(false);
        else
            server1Spinner.setEnabled(true);
    }

    /**
     * Picks a device identifier for whichever identifier button was pressed. On wear builds it
     * asks the view model, and the reply arrives through the observer in onCreate, which only
     * fills the primary field. On phones the source depends on the API level: up to 23 it uses the
     * IMEI if READ_PHONE_STATE is granted, otherwise ANDROID_ID; from 24 to 28 it lets the user
     * choose; from 29 on it uses ANDROID_ID.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getPackageName().contains("wearos")) {
                if (viewModel != null)
                    viewModel.getImei();
            } else {
                String imei = "";
                // For example, API 26 returns early into selectImeiDialog, and API 30 reads
                // ANDROID_ID.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                    if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE))
                        imei = Commons.getImei(ServerSettingsActivity.this);
                    else
                        imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                } else if (Build.VERSION.SDK_INT <= 28) {
                    selectImeiDialog(v);
                    return;
                } else
                    imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                // A null or empty value only shows a toast and leaves both fields unchanged.
                if (imei == null || imei.equals("")) {
                    CustomTools.ShowToast(ServerSettingsActivity.this, getString(R.string.pref_imei_not_exist));
                } else {
                    // Any view other than set_imei_button is treated as the secondary button.
                    if (v.getId() == R.id.set_imei_button) {
                        imei1Edit.setText(imei);
                        imei1Edit.setSelection(imei.length());
                    } else {
                        imei2Edit.setText(imei);
                        imei2Edit.setSelection(imei.length());
                    }
                }
            }
        }
    };

    /**
     * Greys or whitens the secondary server's text fields and enables or disables the Wialon
     * password and version controls. It does not change whether the identifier, server and port
     * fields are enabled; callers do that separately.
     */
    private void enableEditColor(boolean enable) {
        if (!enable) {
            imei2Edit.setTextColor(Color.GRAY);
            server2Edit.setTextColor(Color.GRAY);
            port2Edit.setTextColor(Color.GRAY);
            wialonPassEdit.setEnabled(false);
            wialonPassEdit.setTextColor(Color.GRAY);
            wialonGroup.setEnabled(false);
            v1Button.setEnabled(false);
            v2Button.setEnabled(false);
        } else {
            imei2Edit.setTextColor(Color.WHITE);
            server2Edit.setTextColor(Color.WHITE);
            port2Edit.setTextColor(Color.WHITE);
            wialonPassEdit.setEnabled(true);
            wialonPassEdit.setTextColor(Color.WHITE);
            wialonGroup.setEnabled(true);
            v1Button.setEnabled(true);
            v2Button.setEnabled(true);
        }
    }

    /**
     * Runs on every resume. While a tracking service is running, every editor and the enable box
     * are disabled and denyDialog appears again each time. In offline mode the settings are
     * swapped for the offline layout, whose button can clear that mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        toolbar.setTitle(getString(R.string.server_title));
        if (isServiceRunning) {
            imei1Edit.setEnabled(false);
            imei2Edit.setEnabled(false);
            server1Spinner.setEnabled(false);
            server2Edit.setEnabled(false);
            port1Edit.setEnabled(false);
            port2Edit.setEnabled(false);
            protocol1Spinner.setEnabled(false);
            protocol2Spinner.setEnabled(false);
            set1Button.setEnabled(false);
            set2Button.setEnabled(false);
            testButton.setEnabled(false);
            enableCheck.setEnabled(false);
            denyDialog();
        }

        if (rttConfig.getMainModes().getTrackFile().isOfflineMode()) {
            offlineLayout.setVisibility(View.VISIBLE);
            onlineLayout.setVisibility(View.GONE);
            // The click listener is set on each resume, and each call replaces the previous one.
            findViewById(R.id.offline_button).setOnClickListener(v -> {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this)
                        .setTitle(com.lorvito.updater.R.string.warning_title)
                        .setMessage(R.string.cleart_offline_mode)
                        .setNegativeButton(R.string.no, null)
                        .setPositiveButton(com.lorvito.updater.R.string.yes, (dialog, which) -> {
                            // After leaving offline mode, the primary identifier is submitted
                            // again through the apply button. That does nothing more than show a
                            // required-field error if imei1Edit is blank.
                            rttConfig.getMainModes().getTrackFile().setOfflineMode(false);
                            offlineLayout.setVisibility(View.GONE);
                            onlineLayout.setVisibility(View.VISIBLE);
                            applyImeiButton.callOnClick();
                        });
                builder.show();
            });
        }
    }

    /**
     * Sends one packet built from the given fix to the secondary server, using the protocol stored
     * in params, and reports the outcome in a dialog. Nothing is queued in ProtocolCache; the
     * single packet is wrapped in a one-item list only to match the send loops. Without a network
     * connection it only shows a toast.
     */
    private void sendTestRequest(Location location) {
        if (CustomTools.haveNetworkConnection(this, Tag)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_send_package));
            progressDialog.show();
            new Thread(() -> {
                int sendResult = 0;
                LocationData result = new LocationData();
                LocationHelper locationHelper = new LocationHelper(getApplicationContext());
                result.setLocation(location);
                // The test record carries fixed values: one satellite, GPS status 0, location type
                // "A", and the device's current time rather than the fix's own time.
                result.setSatellites(1);
                result.setTime(System.currentTimeMillis());
                result.setGPSStatus(0);
                result.setLbsInfo(locationHelper.createLbsInfo());
                result.setLocationType("A");

                // The protocol is read from params on the worker thread, so a change made after
                // the tap but before this line decides which protocol is used.
                if (params.getSecondaryProtocol() == 0) {
                    Wialon wialon = new Wialon(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                    StringBuilder packetCache = new StringBuilder();
                    packetCache.append(wialon.createDataPacket(result, "", "", "", "", new ArrayList<>()));
                    // The enable and required-field checks are repeated here for Wialon only; the
                    // other protocols send without them.
                    if (params.isSecondaryServerEnable() && !params.getSecondaryServer().equals("") && !params.getSecondaryPort().equals("") && !params.getSecondaryImei().equals("")) {
                        if (params.getSecondaryProtocol() == 0) {
                            ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                            cacheItems.add(new ProtocolCache.Cache(0, packetCache.toString()));
                            String output;
                            // A null from openConnection skips the send and leaves sendResult at
                            // 0, so the failure message is shown.
                            if (wialon.openConnection() != null) {
                                output = wialon.sendLoginPacket(params.getSecondaryImei(), params.getWialonPassword());
                                // Login result 1 lets the data go out. With exactly one item,
                                // success needs a data result of 6.
                                if (wialon.getLoginResult(output) == 1) {
                                    if (cacheItems.size() == 1) {
                                        output = wialon.sendDataPacket(cacheItems.get(0).data);
                                        if (wialon.getDataResult(output) != 6) {
                                            sendResult = 0;
                                            Logger.e(Tag, "Wialon send data error. Data request incorrect, result:" + output, true);
                                        } else {
                                            Logger.i(Tag, "Wialon send data ok.", true);
                                            sendResult = 1;
                                        }
                                    } else {
                                        StringBuilder boxCacheBuffer = new StringBuilder();
                                        for (int i = 0; i < cacheItems.size(); i++) {
                                            if (i > 0)
                                                boxCacheBuffer.append("|");
                                            String data = cacheItems.get(i).data;
                                            boxCacheBuffer.append(data);
                                        }
                                        if (params.getWialonProtocolVersion() == 1 && boxCacheBuffer.length() != 0)
                                            boxCacheBuffer.append("|");
                                        output = wialon.sendBoxPacket(boxCacheBuffer.toString());
                                        if (wialon.getBoxResult(output) == -1) {
                                            sendResult = 0;
                                            Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                        } else {
                                            Logger.i(Tag,
                                                    "Wialon send box data ok. Completed: " + wialon.getBoxResult(output), true);
                                            sendResult = 1;
                                        }
                                    }
                                } else {
                                    sendResult = 0;
                                    Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + "0", true);
                                }
                                wialon.closeConnection();
                            }
                        }
                    }
                }
                // MT60 passes the secondary identifier twice along with fixed "S" and "Timer"
                // arguments. Only the exact reply "DATA ACCEPT" sets sendResult to 1.
                if (params.getSecondaryProtocol() == 1) {
                    Mt60 mt60 = new Mt60(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                    StringBuilder packetCache = new StringBuilder();
                    packetCache.append(mt60.createDataPacket(params.getSecondaryImei(), params.getSecondaryImei(), "S", result, "Timer"));
                    if (params.getSecondaryProtocol() == 1) {
                        ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                        cacheItems.add(new ProtocolCache.Cache(0, packetCache.toString()));
                        String response;
                        if (mt60.openConnection() != null) {
                            for (ProtocolCache.Cache item : cacheItems) {
                                response = mt60.sendDataPacket(item.data);
                                if (response.equals("DATA ACCEPT")) {
                                    Logger.i(Tag, "MT60 send data complete ok. " + response, true);
                                    sendResult = 1;
                                } else {
                                    Logger.e(Tag, "MT60 send data error. " + response, true);
                                }
                            }
                            mt60.closeConnection();
                        }
                    }
                }
                if (params.getSecondaryProtocol() == 3) {
                    Gl200 gl200 = new Gl200(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                    StringBuilder packetCache = new StringBuilder();
                    packetCache.append(gl200.createDataPacket(params.getSecondaryImei(), result));
                    if (params.getSecondaryProtocol() == 3) {
                        ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                        cacheItems.add(new ProtocolCache.Cache(0, packetCache.toString()));
                        String response;
                        if (gl200.openConnection() != null) {
                            for (ProtocolCache.Cache item : cacheItems) {
                                response = gl200.sendDataPacket(item.data);
                                Logger.i(Tag, "GL200 send data complete ok. " + response, true);
                                sendResult = 1;
                            }
                            gl200.closeConnection();
                        }
                    }
                }
                // Protocol 2 is tested after protocol 3; since the stored protocol matches only
                // one value, at most one branch sends.
                if (params.getSecondaryProtocol() == 2) {
                    Tk102 tk102 = new Tk102(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                    StringBuilder packetCache = new StringBuilder();
                    packetCache.append(tk102.createDataPacket(params.getSecondaryImei(), result, ""));
                    if (params.getSecondaryProtocol() == 2) {
                        ArrayList<ProtocolCache.Cache> cacheItems = new ArrayList<>();
                        cacheItems.add(new ProtocolCache.Cache(0, packetCache.toString()));
                        String response;
                        if (tk102.openConnection() != null) {
                            for (ProtocolCache.Cache item : cacheItems) {
                                response = tk102.sendDataPacket(item.data);
                                if (response.equals("DATA ACCEPT")) {
                                    Logger.i(Tag, "TK102 send data complete ok. " + response, true);
                                    sendResult = 1;
                                } else {
                                    Logger.e(Tag, "TK102 send data error. " + response, true);
                                }
                            }
                            tk102.closeConnection();
                        }
                    }
                }

                int finalSendResult = sendResult;
                Handler handler = new Handler(Looper.getMainLooper());
                // The result is shown on the main thread. The dialog is built only while the
                // activity is not finishing, because showing one on a closing window would fail.
                handler.post(() -> {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    String message;
                    if (finalSendResult == 1)
                        message = getString(R.string.package_sended);
                    else
                        message = getString(R.string.package_sended_fail);
                    if (!isFinishing()) {
                        androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(ServerSettingsActivity.this);
                        alert_box.setTitle(getString(R.string.package_sended_title));
                        alert_box.setMessage(message);
                        alert_box.setPositiveButton(R.string.ok, (dialog, which) -> {
                        });
                        alert_box.create().show();
                    }
                });

            }).start();
        } else
            CustomTools.ShowToast(this, getString(R.string.no_internet));
    }

    /**
     * Flushes the cached rows of the stored secondary protocol to the secondary server before that
     * cache is dropped. sendType 0 comes from disabling the secondary server and 1 from a protocol
     * change. On success the old table is dropped. For sendType 0 the box is then unchecked; for
     * sendType 1 the spinner's protocol is stored and its table created. On failure a dialog
     * offers send again, delete, or cancel.
     */
    private void sendData(final int sendType) {
        if (CustomTools.haveNetworkConnection(this, Tag)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.progress_send_package));
            progressDialog.show();
            new Thread(() -> {
                int sendResult = 0;
                // Nothing is sent unless the enable flag is true and the server, port and
                // identifier are all filled. This is why callers with sendType 0 re-check the box,
                // which sets the flag again, before calling here.
                if (params.isSecondaryServerEnable() && !params.getSecondaryServer().equals("") && !params.getSecondaryPort().equals("") && !params.getSecondaryImei().equals("")) {
                    if (params.getSecondaryProtocol() == 0) {
                        // All rows are read once, up front; rows queued while the send runs are
                        // not part of this pass.
                        ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "wialon");
                        if (cacheItems.size() != 0) {
                            Wialon wialon = new Wialon(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                            String output;
                            if (wialon.openConnection() != null) {
                                output = wialon.sendLoginPacket(params.getSecondaryImei(), params.getWialonPassword());
                                if (wialon.getLoginResult(output) == 1) {
                                    // A single row goes out as a plain data packet, and a data
                                    // result of 6 clears the whole table.
                                    if (cacheItems.size() == 1) {
                                        output = wialon.sendDataPacket(cacheItems.get(0).data);
                                        if (wialon.getDataResult(output) != 6) {
                                            sendResult = 0;
                                            Logger.e(Tag, "Wialon send data error. Data request incorrect, result:" + output, true);
                                        } else {
                                            Logger.i(Tag, "Wialon send data ok.", true);
                                            ProtocolCache.deleteAllCacheItems(2, "wialon");
                                            sendResult = 1;
                                        }
                                    } else if (cacheItems.size() >= 15) {
                                        // Send the cache in boxes of at most 15 messages, logging in again before each box
                                        do {
                                            // For example, 32 rows go out as boxes of 15, 15 and
                                            // 2, with a new login before the second and third box.
                                            // A rejected box leaves its rows in the table, but
                                            // they are removed from the list here, so they are not
                                            // retried in this pass.
                                            StringBuilder boxCacheBuffer = new StringBuilder();
                                            ArrayList<ProtocolCache.Cache> cacheBoxItems = new ArrayList<>();
                                            for (int i = 0; i < Math.min(15, cacheItems.size()); i++) {
                                                if (i > 0)
                                                    boxCacheBuffer.append("|");
                                                String data = cacheItems.get(i).data;
                                                boxCacheBuffer.append(data);
                                                cacheBoxItems.add(cacheItems.get(i));
                                            }
                                            // Protocol version 1 adds a trailing separator. For
                                            // example, rows a, b, c become "a|b|c|" under version
                                            // 1 and "a|b|c" under version 0.
                                            if (params.getWialonProtocolVersion() == 1 && boxCacheBuffer.length() != 0)
                                                boxCacheBuffer.append("|");
                                            output = wialon.sendBoxPacket(boxCacheBuffer.toString());
                                            if (wialon.getBoxResult(output) == -1) {
                                                sendResult = 0;
                                                Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                            } else {
                                                Logger.i(Tag,
                                                        "Wialon send box data ok. Completed: " + wialon.getBoxResult(output), true);
                                                // Only the rows of this box are deleted, whether the
                                                // server confirms the whole box or part of it.
                                                ProtocolCache.deleteCacheItems(2, "wialon", cacheBoxItems);
                                                sendResult = 1;
                                            }
                                            cacheItems.removeAll(cacheBoxItems);
                                            cacheBoxItems.clear();
                                            if (cacheItems.size() != 0) {
                                                output = wialon.sendLoginPacket(params.getSecondaryImei(), params.getWialonPassword());
                                                // A failed re-login stops the loop; the rows not yet
                                                // sent stay in the table, and sendResult keeps the
                                                // value from the last box.
                                                if (wialon.getLoginResult(output) != 1) {
                                                    Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + output, true);
                                                    break;
                                                }
                                            }
                                        } while (cacheItems.size() > 0);
                                    } else {
                                        // Between 2 and 14 rows go out as one box. If the
                                        // confirmed count equals the row count, the whole table is
                                        // cleared; otherwise the rows read at the start are
                                        // deleted.
                                        StringBuilder boxCacheBuffer = new StringBuilder();
                                        for (int i = 0; i < cacheItems.size(); i++) {
                                            if (i > 0)
                                                boxCacheBuffer.append("|");
                                            String data = cacheItems.get(i).data;
                                            boxCacheBuffer.append(data);
                                        }
                                        if (params.getWialonProtocolVersion() == 1 && boxCacheBuffer.length() != 0)
                                            boxCacheBuffer.append("|");
                                        output = wialon.sendBoxPacket(boxCacheBuffer.toString());
                                        if (wialon.getBoxResult(output) == -1) {
                                            sendResult = 0;
                                            Logger.e(Tag, "Wialon send box data error. Data request incorrect", true);
                                        } else {
                                            Logger.i(Tag,
                                                    "Wialon send box data ok. Completed: " + wialon.getBoxResult(output), true);
                                            if (wialon.getBoxResult(output) == cacheItems.size())
                                                ProtocolCache.deleteAllCacheItems(2, "wialon");
                                            else
                                                ProtocolCache.deleteCacheItems(2, "wialon", cacheItems);
                                            sendResult = 1;
                                        }
                                    }
                                } else {
                                    sendResult = 0;
                                    Logger.e(Tag, "Wialon send data error. Login request incorrect, result:" + output, true);
                                }
                                wialon.closeConnection();
                            }
                        }
                    }
                    // MT60 rows are sent one by one over a single connection. sendResult is 1 if
                    // at least one row was accepted, even when others were refused.
                    if (params.getSecondaryProtocol() == 1) {
                        ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "mt_60");
                        if (cacheItems.size() != 0) {
                            Mt60 mt60 = new Mt60(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                            String response;
                            if (mt60.openConnection() != null) {
                                for (ProtocolCache.Cache item : cacheItems) {
                                    response = mt60.sendDataPacket(item.data);
                                    // Only the exact text "DATA ACCEPT" counts as accepted. An
                                    // accepted packet deletes only its own cached row.
                                    if (response.equals("DATA ACCEPT")) {
                                        Logger.i(Tag, "MT60 send data complete ok. " + response, true);
                                        ProtocolCache.deleteCacheItems(2, "mt_60", Collections.singletonList(item));
                                        sendResult = 1;
                                    } else {
                                        Logger.e(Tag, "MT60 send data error. " + response, true);
                                    }
                                }
                                mt60.closeConnection();
                            }
                        }
                    }
                    if (params.getSecondaryProtocol() == 3) {
                        ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "gl_200");
                        if (cacheItems.size() != 0) {
                            Gl200 gl200 = new Gl200(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                            String response;
                            if (gl200.openConnection() != null) {
                                for (ProtocolCache.Cache item : cacheItems) {
                                    response = gl200.sendDataPacket(item.data);
                                    Logger.i(Tag, "GL200 send data complete ok. " + response, true);
                                    ProtocolCache.deleteCacheItems(2, "gl_200", cacheItems);
                                    sendResult = 1;
                                }
                                gl200.closeConnection();
                            }
                        }
                    }
                    if (params.getSecondaryProtocol() == 2) {
                        ArrayList<ProtocolCache.Cache> cacheItems = ProtocolCache.getAllCacheItems(2, "tk_102");
                        if (cacheItems.size() != 0) {
                            Tk102 tk102 = new Tk102(getApplicationContext(), params.getServerName(ServerMonitoring.ServerType.SECONDARY), Integer.parseInt(params.getSecondaryPort()));
                            String response;
                            if (tk102.openConnection() != null) {
                                for (ProtocolCache.Cache item : cacheItems) {
                                    response = tk102.sendDataPacket(item.data);
                                    if (response.equals("DATA ACCEPT")) {
                                        Logger.i(Tag, "TK102 send data complete ok. " + response, true);
                                        ProtocolCache.deleteCacheItems(2, "tk_102", cacheItems);
                                        sendResult = 1;
                                    } else {
                                        Logger.e(Tag, "TK102 send data error. " + response, true);
                                    }
                                }
                                tk102.closeConnection();
                            } else {
                                Logger.e(Tag, "TK102 send data error. ", true);
                            }
                        }
                    }

                } else
                    sendResult = 0;

                // When the gate at the top fails, sendResult is still 0 here, so the failure
                // dialog appears although nothing was sent.
                int finalSendResult = sendResult;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    // Read on the main thread after the send. For sendType 1, params still holds
                    // the old protocol, because the protocol listener did not store the new one
                    // while rows were pending.
                    int oldPos = params.getSecondaryProtocol();
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (finalSendResult == 1) {
                        if (sendType == 0) {
                            // Unchecking re-enters the enable listener's disable branch, which
                            // checks the same table once more before the explicit drop below.
                            enableCheck.setChecked(false);
                            if (oldPos == 0)
                                ProtocolCache.dropCacheTable(2, "wialon");
                            if (oldPos == 1)
                                ProtocolCache.dropCacheTable(2, "mt_60");
                            if (oldPos == 2)
                                ProtocolCache.dropCacheTable(2, "tk_102");
                            if (oldPos == 3)
                                ProtocolCache.dropCacheTable(2, "gl_200");
                        } else {
                            if (oldPos == 0)
                                ProtocolCache.dropCacheTable(2, "wialon");
                            if (oldPos == 1)
                                ProtocolCache.dropCacheTable(2, "mt_60");
                            if (oldPos == 2)
                                ProtocolCache.dropCacheTable(2, "tk_102");
                            if (oldPos == 3)
                                ProtocolCache.dropCacheTable(2, "gl_200");
                            // Only a protocol change adopts the spinner's position and creates its
                            // table; sendType 0 leaves the protocol as it was.
                            if (sendType == 1) {
                                params.setSecondaryProtocol(protocol2Spinner.getSelectedItemPosition());
                                createTable(protocol2Spinner.getSelectedItemPosition());
                            }
                        }
                    } else if (sendType == 1 && isFinishing()) {
                        protocol2Spinner.setSelection(params.getSecondaryProtocol());
                    }
                    String message;
                    if (finalSendResult == 1)
                        message = getString(R.string.package_sended1);
                    else
                        message = getString(R.string.package_sended_fail2);
                    if (!isFinishing()) {
                        androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(ServerSettingsActivity.this);
                        alert_box.setTitle(getString(R.string.package_sended_title));
                        alert_box.setMessage(message);
                        // On failure the buttons match cacheAlertDialog's: send again, delete the
                        // queued rows, or cancel the change.
                        if (finalSendResult == 1) {
                            alert_box.setPositiveButton(R.string.ok, (dialog, which) -> {
                            });
                        } else {
                            alert_box.setPositiveButton(com.app.lgtregistration.R.string.send_button, (dialog, which) -> {
                                // Re-checking the box runs the enable branch of the listener,
                                // which sets the enable flag back to true. Without that flag,
                                // sendData would refuse to send again.
                                if (sendType == 0) {
                                    enableCheck.setChecked(true);
                                }
                                sendData(sendType);
                            });

                            // Deleting drops the table of the protocol read above. For sendType 1
                            // it then stores the spinner's position as the new protocol, as a
                            // successful send would.
                            alert_box.setNegativeButton(R.string.menu_delete, (dialog, which) -> {
                                if (oldPos == 0)
                                    ProtocolCache.dropCacheTable(2, "wialon");
                                if (oldPos == 1)
                                    ProtocolCache.dropCacheTable(2, "mt_60");
                                if (oldPos == 2)
                                    ProtocolCache.dropCacheTable(2, "tk_102");
                                if (oldPos == 3)
                                    ProtocolCache.dropCacheTable(2, "gl_200");
                                if (sendType == 1) {
                                    params.setSecondaryProtocol(protocol2Spinner.getSelectedItemPosition());
                                    createTable(protocol2Spinner.getSelectedItemPosition());
                                }
                            });

                            // Cancel keeps the old state. For sendType 0 the secondary server is
                            // switched back on; for sendType 1 the old protocol is restored in
                            // params and the spinner. The spinner listener then sees no change and
                            // does nothing.
                            alert_box.setNeutralButton(com.lorvito.updater.R.string.cancel, (dialog, which) -> {
                                if (sendType == 0)
                                    enableCheck.setChecked(true);
                                else {
                                    if (sendType == 1) {
                                        params.setSecondaryProtocol(oldPos);
                                        protocol2Spinner.setSelection(oldPos);
                                    }
                                }
                            });
                        }
                        alert_box.create().show();
                    }
                });
            }).start();
        } else {
            CustomTools.ShowToast(this, getString(R.string.no_internet));
            // Without a network connection a protocol change is undone by moving the spinner back
            // to the stored protocol. For sendType 0 the box stays unchecked and the rows stay
            // queued.
            if (sendType == 1) {
                protocol2Spinner.setSelection(params.getSecondaryProtocol());
            }
        }
    }

    /**
     * Informational dialog telling the user the settings cannot be changed now; its OK button only
     * closes it.
     */
    private void denyDialog() {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.pref_tariff_info_title));
        ad.setMessage(getString(R.string.param_deny_change));
        ad.setPositiveButton(R.string.ok, (dialog, which) -> {
        });
        AlertDialog alert = ad.create();
        alert.show();
    }

    /**
     * Saves the wear parameters first, then runs up to two checks before leaving. An edited,
     * unapplied primary identifier asks whether to discard it: yes restores the stored identifier
     * and finishes, no stays. An enabled secondary server with an empty server, port or identifier
     * asks to complete them: enter marks each empty field, quit disables the secondary server and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (viewModel != null)
            viewModel.saveParams();
        if (imei1Edit.getText() != null && !params.getPrimaryImei().equals(imei1Edit.getText().toString())) {
            androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(this);
            alert_box.setTitle(getString(com.lorvito.updater.R.string.warning_title));
            alert_box.setMessage(getString(R.string.imei_not_saved));
            alert_box.setPositiveButton(com.lorvito.updater.R.string.yes, (dialog, which) -> {
                imei1Edit.setText(params.getPrimaryImei());
                finish();
            });
            alert_box.setNegativeButton(R.string.no, (dialog, which) -> {
            });
            alert_box.create().show();

        } else {
            // A disabled secondary server leaves at once, whatever its fields contain.
            if (!params.isSecondaryServerEnable())
                super.onBackPressed();
            else {
                if (!params.getSecondaryServer().equals("") && !params.getSecondaryPort().equals("") && !params.getSecondaryImei().equals(""))
                    super.onBackPressed();
                else {
                    androidx.appcompat.app.AlertDialog.Builder alert_box = new androidx.appcompat.app.AlertDialog.Builder(this);
                    alert_box.setTitle(getString(com.lorvito.updater.R.string.warning_title));
                    alert_box.setMessage(getString(R.string.field_require_message));
                    alert_box.setPositiveButton(R.string.enter_button, (dialog, which) -> {
                        if (params.getSecondaryServer().equals("")) server2Layout.setError(getString(R.string.field_required));
                        if (params.getSecondaryPort().equals("")) port2Layout.setError(getString(R.string.field_required));
                        if (params.getSecondaryImei().equals("")) imei2Layout.setError(getString(R.string.field_required));
                    });
                    alert_box.setNegativeButton(R.string.quit_button, (dialog, which) -> {
                        params.setSecondaryServerEnable(false);
                        finish();
                    });
                    alert_box.create().show();
                }
            }
        }
    }

    /**
     * Maps protocol positions 0 to 3 to their cache table names for the secondary server. Any
     * other position creates no table.
     */
    private void createTable(int protocol) {
        if (protocol == 0)
            ProtocolCache.createCacheTable(2, "wialon");
        if (protocol == 1)
            ProtocolCache.createCacheTable(2, "mt_60");
        if (protocol == 2)
            ProtocolCache.createCacheTable(2, "tk_102");
        if (protocol == 3)
            ProtocolCache.createCacheTable(2, "gl_200");
    }

    /**
     * Asks what to do with queued rows before a protocol change or a disable. oldPos names the
     * table to drop, and sendType tells sendData which flow it is finishing. Send flushes the rows
     * first; for sendType 0 it first re-checks the box so the enable flag is true again. Delete
     * drops the old table and, for sendType 1, stores and creates the spinner's protocol. Cancel
     * keeps the old state.
     */
    private void cacheAlertDialog(final int oldPos, final int sendType) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(getString(R.string.pref_tariff_info_title));
        ad.setMessage(getString(R.string.cache_not_empty));
        ad.setPositiveButton(com.app.lgtregistration.R.string.send_button, (dialog, which) -> {
            if (sendType == 0)
                enableCheck.setChecked(true);
            sendData(sendType);
        });
        ad.setNegativeButton(R.string.menu_delete, (dialog, which) -> {

            if (oldPos == 0)
                ProtocolCache.dropCacheTable(2, "wialon");
            if (oldPos == 1)
                ProtocolCache.dropCacheTable(2, "mt_60");
            if (oldPos == 2)
                ProtocolCache.dropCacheTable(2, "tk_102");
            if (oldPos == 3)
                ProtocolCache.dropCacheTable(2, "gl_200");
            if (sendType == 1) {
                params.setSecondaryProtocol(protocol2Spinner.getSelectedItemPosition());
                createTable(protocol2Spinner.getSelectedItemPosition());
            }
        });
        ad.setNeutralButton(com.lorvito.updater.R.string.cancel, (dialog, which) -> {
            // Re-checking the box runs the enable branch and its tariff and login gates again, so
            // a gate can still leave the server disabled.
            if (sendType == 0)
                enableCheck.setChecked(true);
            else {
                if (sendType == 1) {
                    // Restoring params before moving the spinner makes the protocol listener see
                    // equal positions, so it opens no second dialog.
                    params.setSecondaryProtocol(oldPos);
                    protocol2Spinner.setSelection(oldPos);
                }
            }
        });
        AlertDialog alert = ad.create();
        alert.show();
    }

    /**
     * Lets the user take either the IMEI or ANDROID_ID for the pressed identifier button; it is
     * reached only from clickListener on API levels 24 to 28. Choosing the IMEI without
     * READ_PHONE_STATE starts PermissionActivity with a request code for the pressed button, and
     * onActivityResult finishes the job. Within that API range the inner version checks always
     * hold.
     */
    private void selectImeiDialog(final View v) {
        String[] methods = new String[]{getString(R.string.imei_method), getString(R.string.id_method)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(R.string.imei_dialog_title);
        builder.setItems(methods, (dialog, which) -> {
            String val = "";
            if (which == 0) {
                if (!CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    if (v.getId() == R.id.set_imei_button)
                        PermissionActivity.startForResult(ServerSettingsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, IMEI_REQUEST);
                    else
                        PermissionActivity.startForResult(ServerSettingsActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, IMEI_REQUEST1);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
                        if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE))
                            val = Commons.getImei(this);
                        // A null or empty IMEI only shows a toast and leaves both fields
                        // unchanged.
                        if (val == null || val.equals(""))
                            CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));
                        else {
                            if (v.getId() == R.id.set_imei_button) {
                                imei1Edit.setText(val);
                                imei1Edit.setSelection(val.length());
                            } else {
                                imei2Edit.setText(val);
                                imei2Edit.setSelection(val.length());
                            }
                        }
                    }
                }
            }
            if (which == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
                val = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                if (val == null || val.equals(""))
                    CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));
                else {
                    if (v.getId() == R.id.set_imei_button) {
                        imei1Edit.setText(val);
                        imei1Edit.setSelection(val.length());
                    } else {
                        imei2Edit.setText(val);
                        imei2Edit.setSelection(val.length());
                    }
                }
            }

        });
        builder.show();
    }

    /**
     * Handles three results. The two permission codes fill the matching identifier field, but only
     * once READ_PHONE_STATE is actually granted; a denial changes nothing. Code 1000 is the login
     * form. It runs whatever resultCode the form returned: the tariff is re-read, account info is
     * refreshed, and the remote server control alarm is started if that feature is on and the
     * account is signed in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IMEI_REQUEST && CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
                String val = "";
                if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE))
                    val = Commons.getImei(this);
                if (val == null || val.equals(""))
                    CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));
                else {
                    imei1Edit.setText(val);
                    imei1Edit.setSelection(val.length());
                }
            }
        }
        if (requestCode == IMEI_REQUEST1 && CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT <= 28) {
                String val = "";
                if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE))
                    val = Commons.getImei(this);
                if (val == null || val.equals(""))
                    CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));
                else {
                    imei2Edit.setText(val);
                    imei2Edit.setSelection(val.length());
                }
            }
        }
        if (requestCode == 1000) {
            userTariff = preferences.getInt("tarid", 4);
            getAccountInfo();
            if (rttConfig.getRemoteSettings().getRemoteServerSettings().isRemoteControlEnabled() && rttConfig.getGeneralSettings().getAccountSettings().isSignIn()) {
                Commons.startRemoteServerControlAlarm(getApplicationContext(), 5, Tag);
            }
        }
    }

    /**
     * Refreshes tariff and account data after a login, using the credentials in preferences rather
     * than rttConfig. It runs only when both are non-empty and the registration state is 0 or
     * below. The reply updates tarif_type, the identifier validity flag, the app password and the
     * server control flag.
     */
    private void getAccountInfo() {
        int regState = rttConfig.getGeneralSettings().getAccountSettings().getRegistrationState();
        String login = "";
        String password = "";
        login = preferences.getString("pref_lgt_login", "");
        password = preferences.getString("pref_lgt_passwd", "");

        if (!login.equals("") && !password.equals("") && regState <= 0) {
            final Connection.TaskAccountInfoThread askThread = new Connection.TaskAccountInfoThread(getApplicationContext());
            askThread.delegate = output -> {
                if (output != null && !output.equals("")) {
                    try {
                        JSONObject jsonAccountInfo = new JSONObject(output);
                        // A tarfree of 4 stores tarif_type 2 and runs check_servercontrol, 3
                        // stores 1, and any other number stores 0. A non-numeric value is only
                        // logged.
                        if (jsonAccountInfo.getString("result").equals("1000")) {
                            try {
                                if (Integer.parseInt(jsonAccountInfo.getString("tarfree")) == 4) {
                                    preferences.edit().putInt("tarif_type", 2).commit();
                                    Commons.check_servercontrol(this, preferences, Tag);
                                } else if (Integer.parseInt(jsonAccountInfo.getString("tarfree")) == 3) {
                                    preferences.edit().putInt("tarif_type", 1).commit();
                                } else {
                                    preferences.edit().putInt("tarif_type", 0).commit();
                                }
                            } catch (NumberFormatException exception) {
                                Logger.e(Tag, "unavailable format tarfree", true);
                            }

                            if (!jsonAccountInfo.isNull("checkimei")) {
                                int res = jsonAccountInfo.getInt("checkimei");
                                if (accountInfo != null)
                                    accountInfo.setCheckimei(res);
                                Logger.v(Tag, "IMEI check result: " + res, false);

                                // Unlike the apply handler, 1105 is not handled here, so it leaves
                                // imei_valid unchanged.
                                if (res == 1102) {
                                    preferences.edit().putBoolean("imei_valid", true).commit();
                                } else if (res == 1103 || res == 1104) {
                                    preferences.edit().putBoolean("imei_valid", false).commit();
                                }
                            }

                            if (!jsonAccountInfo.isNull("apppass")) {
                                // For example, "4821" gets five zeros and becomes "000004821". A
                                // value of nine or more characters is stored as it is, and a
                                // missing apppass stores "0".
                                String tmp = jsonAccountInfo.getString("apppass");
                                StringBuilder buffer = new StringBuilder();
                                // Left-pad the app password with zeros to 9 digits
                                for (int i = 0; i < 9 - tmp.length(); i++)
                                    buffer.append("0");
                                buffer.append(tmp);
                                preferences.edit().putString("apppass", buffer.toString()).commit();
                            } else {
                                preferences.edit().putString("apppass", "0").commit();
                            }
                            Commons.PincodeParams codeParams = new Commons.PincodeParams(getApplicationContext());
                            // Server control is switched on and its alarm started only once: later
                            // replies find pref_server_control already true.
                            if (codeParams.isControlDeny() && !preferences.getBoolean("pref_server_control", false)) {
                                preferences.edit().putBoolean("pref_server_control", true).commit();
                                Commons.startRemoteServerControlAlarm(getApplicationContext(), 2, Tag);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            String lang = Commons.getCurrentLocale(getApplicationContext());
            askThread.setParams(login, password, lang, preferences.getString("pref_imei", ""));
            askThread.start();
        }
    }

    /**
     * Opens the device check screen for the given result code through deviceLauncher. Nothing
     * opens when tracks are both written to file and kept in offline mode.
     */
    private void showImeiErrorDialog(Activity activity, int code) {
        String login = rttConfig.getGeneralSettings().getAccountSettings().getLogin();
        String password = rttConfig.getGeneralSettings().getAccountSettings().getPassword();
        int regState = rttConfig.getGeneralSettings().getAccountSettings().getRegistrationState();
        if (!login.equals("") && !password.equals("")) {
        }
        if ((rttConfig.getMainModes().getTrackFile().isWriteToFile() && rttConfig.getMainModes().getTrackFile().isOfflineMode())) {
            return;
        }
        Intent intent = DeviceCheckActivity.getIntentWithoutFlags(activity, code);
        deviceLauncher.launch(intent);
    }

    /**
     * Registered in a field initializer, so it exists before the activity is started, as the
     * activity result API requires. Whatever the device check screen returns, the reload button's
     * click is replayed to refresh the primary server list.
     */
    private final ActivityResultLauncher<Intent> deviceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            activityResult -> {
                reloadButton.callOnClick();
            });

    /**
     * Opens the add-device screen only when there is a network connection and the cached account
     * reply reported checkimei 1104. Any other cached code, or no cached reply, does nothing;
     * without a network connection a toast is shown.
     */
    private void addNewDeviceDialog() {
        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
            if (accountInfo != null && accountInfo.getCheckimei() == 1104) {
                AddDeviceActivity.startActivityForResult(this, "", false, params.getDefaultServerId(), -100);
            }
        } else {
            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
        }
    }
}
