/*
 * Builds the remote-server settings screen from an XML resource and wires its preferences to
 * alarms, login screens and push-token handling. What a click on the server-control checkbox does
 * depends on the stored tarif_type. A login started from this screen comes back through
 * onActivityResult, which calls reloadAccout. reloadAccout fetches account info, stores the
 * tariff, IMEI validity and app password, caches the reply and recreates the activity so the
 * checkbox is wired again for the new tariff. The push-code preference shows the token state and
 * fetches a Firebase token on click. A receiver registered in onCreatePreferences and unregistered
 * in onPause refreshes that summary.
 */
package com.app.rtt.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.gcm.GCMIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the change listener only for the update-interval list, pref_server_updates; the
 * server-control checkbox gets its own lambdas.
 */
public class ServerFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener{

    private static final String Tag = "ServerFragment";
    /**
     * Request code used by both login dialogs; onActivityResult reloads the account for this code
     * whatever the result code is.
     */
    private final int AUTH_REQUEST = 1000;
    private SharedPreferences preferences;
    /**
     * Shared editor, written only by the Firebase token callback.
     */
    private SharedPreferences.Editor editor;
    /**
     * Assigned only in the tarif_type 1 branch without a pincode block, and only on Android S and
     * later; otherwise it stays null.
     */
    private ActivityResultLauncher<Intent> alarmLauncher = null;

    @Override
    public boolean onPreferenceChange(Preference pref, Object newValue) {
        if (pref.getKey().equals("pref_server_updates")) {
            try {
                int value = Integer.valueOf(newValue.toString());
                pref.setSummary(translate_push_update(value));

                Logger.i(Tag, "new value = " + value, false);
                // The alarm is restarted only when both login and password are stored.
                if(!preferences.getString("pref_lgt_login", "").equals("")
                        && !preferences.getString("pref_lgt_passwd", "").equals("")) {
                    Commons.startRemoteServerControlAlarm(requireContext(), value, Tag);
                }
            }
            catch(NumberFormatException ex) {
                Logger.e(Tag, "", ex, false);
            }
        }

        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Runs before the XML is inflated and before any summaries are set.
        Commons.initLocale(getContext());
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.remote_server, rootKey);

        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = preferences.edit();
        // Must follow the preferences assignment, because it reads push_code and push_code_sync
        // from it.
        set_push_notification_code();
        // Delivers "sync_push_code" broadcasts to a receiver that redraws the push-code summary;
        // onPause unregisters it.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("sync_push_code"));

        final CheckBoxPreference pref = (CheckBoxPreference) findPreference("pref_server_control");
        // Covers every tarif_type other than 1, including the default 0. Here a click never leaves
        // the box checked: it either offers a login or shows the tariff warning.
        if (preferences.getInt("tarif_type", 0) != 1) {
            pref.setOnPreferenceClickListener(pref1 -> {
                // reg_state 2 with stored credentials gets a login offer that adds the
                // reg_not_confirm flag.
                if (preferences.getInt("reg_state", -1) == 2
                        && !preferences.getString("pref_lgt_login", "").equals("")
                        && !preferences.getString("pref_lgt_passwd", "").equals("")
                    ) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getString(R.string.mainscreen_share_nosettings_title));
                    alert.setMessage(getString(R.string.mainscreen_share_noconfirm));
                    alert.setPositiveButton(getString(com.lorvito.updater.R.string.yes), (dialog, which) -> {
                        boolean isHosting = false;
                        Intent intent = Commons.get_login_form_params(getContext(), App_Application.getInstance().getRttConfig().getServerMonitoring().getPrimaryServer());
                        intent.putExtra("reg_not_confirm", true);

                        // The caption defaults to the platform-named text; hosting users get the
                        // generic caption, and reg_hosting is set to true.
                        String str = getString(R.string.login_form_caption_lgt, com.lib.customtools.WebApi.getMonitoringPlatformName(getContext()));
                        if (Commons.isHostingUser(getContext())) {
                            str = getString(R.string.login_form_caption);
                            isHosting = true;
                        }

                        intent.putExtra("reg_hosting", isHosting);
                        intent.putExtra("login_caption", str);
                        // The result returns through onActivityResult under AUTH_REQUEST.
                        startActivityForResult(intent, AUTH_REQUEST);
                    });

                    alert.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());

                    alert.show();
                } else {
                    // Credentials are present but reg_state is not 2, so only the tariff
                    // explanation is shown.
                    if(!preferences.getString("pref_lgt_login", "").equals("")
                            && !preferences.getString("pref_lgt_passwd", "").equals("")) {
                        showWarinigTariff();
                    } else {
                        // No credentials, so the login offer is built the same way but without
                        // reg_not_confirm.
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle(getString(R.string.mainscreen_share_nosettings_title));
                        alert.setMessage(getString(R.string.mainscreen_share_nosettings));
                        alert.setPositiveButton(getString(com.lorvito.updater.R.string.yes), (dialog, which) -> {
                            boolean isHosting = false;
                            Intent intent = Commons.get_login_form_params(getContext(), App_Application.getInstance().getRttConfig().getServerMonitoring().getPrimaryServer());
                            String str = getString(R.string.login_form_caption_lgt, com.lib.customtools.WebApi.getMonitoringPlatformName(getContext()));
                            if (Commons.isHostingUser(getContext())) {
                                str = getString(R.string.login_form_caption);
                                isHosting = true;
                            }

                            intent.putExtra("reg_hosting", isHosting);
                            intent.putExtra("login_caption", str);

                            startActivityForResult(intent, AUTH_REQUEST);
                        });

                        alert.setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.dismiss());

                        alert.show();
                    }
                }
                // show() does not block, so the box is cleared right away whatever the user later
                // chooses in the dialog.
                pref.setChecked(false);

                return true;
            });
        } else {
            // On tarif_type 1 with control locked by pincode, the box is forced checked and each
            // click only shows the pincode error.
            if (new Commons.PincodeParams(getContext()).isControlDeny()) {
                pref.setChecked(true);
                pref.setOnPreferenceClickListener(pref12 -> {
                    Commons.showAlertDialog(getActivity(), getString(com.app.lgtregistration.R.string.pincode_error));
                    pref.setChecked(true);

                    return true;
                });
            } else {
                // Registered here, while the fragment is still being created, as
                // registerForActivityResult requires. On return from the alarm settings, the alarm
                // starts with 2 if alarms are now allowed; otherwise a warning is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    alarmLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                        if(CustomTools.isAlarmEnabled(requireContext()))
                            Commons.startRemoteServerControlAlarm(requireContext(), 2, Tag);
                        else {
                            new AlertDialog.Builder(requireActivity())
                                    .setTitle(com.lorvito.updater.R.string.warning_title)
                                    .setMessage(R.string.remote_auto_error_message)
                                    .setPositiveButton(com.lorvito.updater.R.string.i_agree_button, null)
                                    .show();
                        }
                    });
                }

                // Checking starts the alarm with 2. When pref_job is false, the alarm permission
                // is checked first and the alarm settings screen is opened if needed. Unchecking
                // stops the alarm.
                pref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if ((Boolean) newValue) {
                        if (!preferences.getBoolean("pref_job", false)) {
                            if(CustomTools.isAlarmEnabled(requireContext()))
                                Commons.startRemoteServerControlAlarm(requireContext(), 2, Tag);
                            else
                                Commons.startAlarmActivity(requireContext(), Tag, alarmLauncher);
                        } else {
                            Commons.startRemoteServerControlAlarm(requireContext(), 2, Tag);
                        }
                    } else {
                        Commons.stopRemoteServerControlAlarm(requireContext(), Tag);
                    }

                    // Returning true lets the new checked state be saved.
                    return true;
                });
            }
        }

        final Preference check_server = (Preference) findPreference("pref_check_on_server");
        // On a phone this sends a "cmd" message with show_result to GCMIntentService, as a
        // foreground service from Android O on. On a companion device the check is handed to the
        // wear side and a dialog says so.
        check_server.setOnPreferenceClickListener(preference -> {
            if (!Commons.isCompanion(requireContext())) {
                Intent intent = new Intent(requireContext(), GCMIntentService.class);
                intent.putExtra("message", "cmd");
                intent.putExtra("show_result", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    CustomTools.startForegroundService(requireContext(), intent);
                } else
                    requireActivity().startService(intent);
            }else {
                Commons.checkRemoteServerOnWear(requireContext(), Tag, true);

                new MaterialAlertDialogBuilder(requireActivity())
                        .setTitle(R.string.pref_server_updates)
                        .setMessage(R.string.send_to_wear)
                        .setPositiveButton(com.lorvito.updater.R.string.i_agree_button, null)
                        .show();

            }
            return true;
        });

        final ListPreference server_updates = (ListPreference) findPreference("pref_server_updates");
        try
        {
            // With nothing stored, the default "86400" maps to array entry 4. Any caught exception
            // here also skips the next line, so the list is left without a change listener.
            server_updates.setSummary(translate_server_updates(Integer.valueOf(preferences.getString("pref_server_updates", "86400"))));
            server_updates.setOnPreferenceChangeListener(this);
        }
        catch (NullPointerException | NumberFormatException| ArrayIndexOutOfBoundsException ex)
        {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AUTH_REQUEST)
            reloadAccout(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver is
        // not registered, for example on a second pause.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        catch(Exception ex) {
        }
    }

    /**
     * Only fetches when login and password are both stored and reg_state is at most 0 (the default
     * is -1); it then returns true and the reply is handled asynchronously in the delegate. If
     * both credentials are empty, the tariff is reset to 0. If only one is empty, nothing changes.
     */
    private boolean reloadAccout(final boolean onAuth) {
        int reg_state = preferences.getInt("reg_state", -1);
        final String auth_login = preferences.getString("pref_lgt_login", "");
        String auth_psswd = preferences.getString("pref_lgt_passwd", "");
        boolean result = false;

        if (!auth_login.equals("") && !auth_psswd.equals("") && reg_state <= 0)
        {
            Connection.TaskAccountInfoThread task_mainscreen_service = new Connection.TaskAccountInfoThread(getContext());
            task_mainscreen_service.delegate = s -> {
                String json_str = s;
                // An empty or null reply falls back to the last cached reply for this login, so
                // the stored state is rebuilt from it offline.
                if(s == null || s.equals(""))
                    json_str = preferences.getString("last_req_" + auth_login, "");

                if(json_str != null && !json_str.equals("")) {
                    try {
                        JSONObject result_obj = new JSONObject(json_str);
                        // Tariff fields are read only when result is "1000". tarfree 4 gives
                        // tarif_type 2, tarfree 3 gives 1, any other number gives 0, and text that
                        // is not a number also gives 0.
                        if (result_obj.getString("result").equals("1000")) {
                            try {
                                if (Integer.valueOf(result_obj.getString("tarfree")) == 4) {
                                    preferences.edit().putInt("tarif_type", 2).commit();

                                    Commons.check_servercontrol(getContext(), preferences, Tag);
                                } else if (Integer.valueOf(result_obj.getString("tarfree")) == 3) {
                                    // Read before the overwrite so a first switch to tariff 1 can
                                    // be told apart from a repeat.
                                    final int old_tarif_type = preferences.getInt("tarif_type", 0);

                                    preferences.edit().putInt("tarif_type", 1).commit();
                                    //при первоначальной установке тарифа автоматически включается режим "сервер управляет"
                                    if (onAuth && old_tarif_type != 1) {
                                        preferences.edit().putBoolean("pref_server_control", true).commit();

                                        //добавляем алармы для проверки времени и выполнения серверных команд управления
                                        Commons.startRemoteServerControlAlarm(requireContext(), 10, Tag);
                                    }
                                }
                                else {
                                    //базовый тариф
                                    preferences.edit().putInt("tarif_type", 0).commit();
                                }
                            } catch (NumberFormatException ex) {
                                Logger.e(Tag, "unavailable format tarfree", true);

                                preferences.edit().putInt("tarif_type", 0).commit();
                            }
                        }

                        // Read whatever the result code is. 1102 marks the IMEI valid, 1103 and
                        // 1104 mark it invalid, and any other code leaves the flag unchanged.
                        if(!result_obj.isNull("checkimei")) {
                            final int imei_check_res = result_obj.getInt("checkimei");
                            Logger.v(Tag, "IMEI check result: " + imei_check_res, false);
                            if(imei_check_res == 1102)
                                preferences.edit().putBoolean("imei_valid", true).commit();
                            else if(imei_check_res == 1103 || imei_check_res == 1104)
                                preferences.edit().putBoolean("imei_valid", false).commit();
                        }

                        String app_pass = "";
                        if(!result_obj.isNull("apppass")) {
                            String tmp = result_obj.getString("apppass");

                            // left-pad the app password with zeros to 9 digits
                            int add_zero = 9 - tmp.length();
                            for(int i=0; i<add_zero; i++)
                                app_pass += "0";

                            app_pass += tmp;

                            preferences.edit().putString("apppass", app_pass).commit();
                        } else {
                            // A missing apppass is stored as "0".
                            preferences.edit().putString("apppass", "0").commit();
                        }

                        //Запуск алармов для управления сервером, если запрещен вход в управление сервером без пинкода
                        final Commons.PincodeParams pinParams = new Commons.PincodeParams(getContext());
                        // Turns control on only if it is not already on, so repeated replies do
                        // not restart the alarm.
                        if (pinParams.isControlDeny() && !preferences.getBoolean("pref_server_control", false))
                        {
                            preferences.edit().putBoolean("pref_server_control", true).commit();

                            //добавляем алармы для проверки времени и выполнения серверных команд управления
                            Commons.startRemoteServerControlAlarm(requireContext(), 2, Tag);
                        }

                        // Reached only when parsing succeeded, so a malformed reply never replaces
                        // the cached one. A reply taken from the cache is written back unchanged.
                        preferences.edit().putString("last_req_" + auth_login, json_str).commit();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The activity, if still attached, is recreated whenever a non-empty reply, live or cached, was
                    // processed, even after a JSONException. This rebuilds the screen so the
                    // listener set in onCreatePreferences matches the new tarif_type.
                    if (getActivity() != null)
                        getActivity().recreate();
                }
            };

            final String locale = Commons.getCurrentLocale(getContext());

            // The stored IMEI is passed, or an empty string if none is stored.
            task_mainscreen_service.setParams(auth_login, auth_psswd, locale, preferences.getString("pref_imei", ""));
            task_mainscreen_service.start();
            result = true;
        } else {
            if(preferences.getString("pref_lgt_login", "").equals("") &&
                    preferences.getString("pref_lgt_passwd", "").equals("")) {
                preferences.edit().putInt("tarif_type", 0).commit();
            }
        }
        return result;
    }

    /**
     * Maps the five accepted values to entries 0 to 4 of the server_updates array, for example
     * 43200 to entry 3. Any other value, or an array that is too short, gives an empty summary.
     */
    private String translate_server_updates(int value) {
        String[] str = getResources().getStringArray(R.array.server_updates);
        String res_str = "";
        try {
            if (value == 900) res_str = str[0];
            else if (value == 1800) res_str = str[1];
            else if (value == 3600) res_str = str[2];
            else if (value == 43200) res_str = str[3];
            else if (value == 86400) res_str = str[4];
        } catch (IndexOutOfBoundsException ex){}

        return res_str;
    }

    /**
     * Uses the themed wrapper so the dialog takes the AlertDialogCustom style; the empty Close
     * handler just lets the button dismiss it.
     */
    private void showWarinigTariff() {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), com.app.lgtregistration.R.style.AlertDialogCustom));
        alert.setTitle(getString(R.string.pref_tariff_info_title));
        alert.setMessage(getString(R.string.pref_tariff_info_hint));
        alert.setPositiveButton(getString(R.string.close), (dialog, which) -> {

        });

        alert.show();
    }

    private void set_push_notification_sate() {
        final int isPlayInstalled = isGoogelPlayInstalled(getContext());
        final String pushCode = preferences.getString("push_code", "");

        final Preference push_state = (Preference) findPreference("pref_push_notification_state");
        try {
            String title;
            String summary;

            if (isPlayInstalled > 0) {
                title = getString(R.string.push_error);
                summary = getString(R.string.push_error2);
            } else if(pushCode.equals("")) {
                title = getString(R.string.push_error);
                summary = getString(R.string.push_error3) + "\r\n" + getString(R.string.push_ok_summary);
            } else {
                title = getString(R.string.push_ok);
                summary = getString(R.string.push_ok_summary);
            }

            push_state.setTitle(title);
            push_state.setSummary(summary);
        } catch (NullPointerException ex) {

        }
    }


    /**
     * The summary is chosen in this order: Play services unavailable, then an empty code, then the
     * push_code_sync flag. When Play services are unavailable, no click listener is attached.
     */
    private void set_push_notification_code() {
        final int isPlayInstalled = isGoogelPlayInstalled(getContext());
        final String pushCode = preferences.getString("push_code", "");

        Preference push_code = findPreference("pref_push_notification_update");
        if (isPlayInstalled > 0)
            push_code.setSummary(getString(R.string.push_code_disabled));
        else {
            if(pushCode == null || pushCode.equals(""))
                push_code.setSummary(getString(R.string.push_code_empty));
            else {
                if(preferences.getBoolean("push_code_sync", false))
                    push_code.setSummary(getString(R.string.push_code_filled));
                else
                    push_code.setSummary(getString(R.string.push_code_filled_not_synced));
            }

            push_code.setOnPreferenceClickListener(preference -> {
                // The token arrives asynchronously. On failure the error is logged and the stored
                // code and summary stay as they were.
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Logger.v("RTT_Server_control", "getInstanceId failed", task.getException(), true);

                        return;
                    }
                    final String token = task.getResult();

                    // Save and log
                    editor.putString("push_code", token);
                    editor.commit();
                    // A new non-empty token that the server has not yet synced schedules the alarm
                    // with 10.
                    if(!token.equals("") && !preferences.getBoolean("push_code_sync", false)) {
                        Commons.startRemoteServerControlAlarm(requireContext(), 10, Tag);
                    }

                    // Redraws the summary and re-attaches this click listener with the new code.
                    set_push_notification_code();

                    Log.d("RTT_Server_control", token);
                });

                return true;
            });

        }
    }

    /**
     * Redraws the push-code summary on each broadcast, and shows a toast when the "code" extra is
     * "1003".
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            set_push_notification_code();
            if (intent.getExtras() != null && intent.getExtras().getString("code").equals("1003"))
                CustomTools.ShowToast(getContext(), getString(R.string.push_text_1003));
        }
    };

    /**
     * Same mapping as translate_server_updates; it is used for the summary after the interval is
     * changed.
     */
    private String translate_push_update(int value) {
        String[] str = getResources().getStringArray(R.array.server_updates);
        String res_str = "";
        try {
            if (value == 900) res_str = str[0];
            else if (value == 1800) res_str = str[1];
            else if (value == 3600) res_str = str[2];
            else if (value == 43200) res_str = str[3];
            else if (value == 86400) res_str = str[4];
        } catch (IndexOutOfBoundsException ex){}

        return res_str;
    }

    /**
     * Returns 0 only for ConnectionResult.SUCCESS and 2 for any other status; callers treat
     * anything above 0 as unavailable.
     */
    public int isGoogelPlayInstalled(Context context) {
        final int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if(result == ConnectionResult.SUCCESS)
            return 0;
        else
            return 2;
    }


}
