/*
 * Presents the accelerometer settings screen from the accelerometer preference XML and reacts to
 * each change. It rewrites summaries from string arrays indexed by the stored value, enables or
 * disables the shake and sleep lists according to the mode, and starts or stops
 * AccelerometerService on the device. onCreatePreferences must run first, because it sets the
 * preferences, the editor and the two list fields that onPreferenceChange and the result callback
 * use. When Commons.isCompanion is true, service control is skipped, and after each change the
 * five accelerometer values are sent to the wearable as JSON. A test entry opens
 * AccelerometerDemo, whose result updates the sensitivity and may restart the service.
 */
package com.app.rtt.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.StartJobService;
import com.app.rtt.sensors.AccelerometerDemo;
import com.app.rtt.sensors.AccelerometerManager;
import com.app.rtt.sensors.AccelerometerService;
import com.app.rtt.wear.WearViewModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.HashMap;

/**
 * One instance is the change listener for the time, mode, shake, sleep and screen preferences, so
 * a single callback has to tell them apart by key.
 */
public class AccelFragment extends PreferenceFragmentCompat  implements Preference.OnPreferenceChangeListener {

    private static final String Tag = "RTT_Activity_Settings_Accelerometer";
    /**
     * Set in onCreatePreferences; onPreferenceChange and the demo result callback read and write
     * through these, so both rely on that setup having run.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Looked up once in onCreatePreferences and kept, because mode and shake changes toggle the
     * sleep and shake lists and replace their entries.
     */
    private ListPreference pref_acc_shake,pref_acc_sleep;

    /**
     * Branches test different keys, so at most one runs per call. The framework calls this before
     * storing newValue, which is why summaries are built from newValue and not from preferences.
     * Returning false keeps newValue from being stored; only the clamped interval returns false.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean persist = true;
        if(preference.getKey().equals("pref_acc_time_sense")) {
            // An entry that does not parse logs the exception and falls back to 30 for the summary
            // and the live listener interval.
            int tm_inp=30;
            try {
                tm_inp = Integer.parseInt((String) newValue);
            } catch (NumberFormatException e1) {
                Logger.e(Tag,"",e1,true);
            }
            // A value below the minimum is stored as "30" instead of what was typed, and the
            // summary and the live listener use the clamped value too.
            if(tm_inp < 30) {
                CustomTools.ShowToast(getContext(), getString(R.string.pref_acc_min_interval));
                tm_inp = 30;
                ((EditTextPreference) preference).setText("30");
                // setText above has already stored "30", so returning false keeps the typed value
                // from overwriting it.
                persist = false;
            }
            preference.setSummary(String.valueOf(tm_inp));
            // Only a listener that is already running is reconfigured, and the interval is passed
            // in milliseconds, e.g. 45 becomes 45000.
            if(AccelerometerManager.isListening())
                AccelerometerManager.configure_interval(tm_inp * 1000);
        }
        if(preference.getKey().equals("pref_acc_mode")) {
            // The chosen mode indexes acc_mode for the summary. Mode 0 turns off shake, sleep and
            // the service, mode 1 starts the service if needed, and mode 2 acts on
            // Service_start_type.
            String[] acc_mode = getResources().getStringArray(R.array.acc_mode);
            int acc_mode_select = Integer.parseInt(newValue.toString());
            preference.setSummary(acc_mode[acc_mode_select]);

            if(acc_mode_select==0){
                pref_acc_shake.setEnabled(false);
                pref_acc_sleep.setEnabled(false);
                // The service counts as running if either the in-process listener flag is set or
                // the service is found by class name, so both cases get stopped.
                if(!Commons.isCompanion(requireActivity()) && (AccelerometerManager.isListening() || Service_Manager.isServiceRunning(requireContext(), requireActivity().getPackageName(),"com.app.rtt.sensors.AccelerometerService")))
                {
                    Logger.v(Tag,"Accelerometer service will be stopped.",false);
                    requireActivity().stopService(new Intent(requireContext(), AccelerometerService.class));
                }
            }else
            {
                pref_acc_shake.setEnabled(true);
                pref_acc_sleep.setEnabled(true);
            }

            // Starts only on the device and only when nothing is listening, marking the first run
            // beforehand; pref_job chooses a start through StartJobService over a direct service
            // intent.
            if(acc_mode_select==1&& !Commons.isCompanion(requireActivity()) && !AccelerometerManager.isListening()){
                AccelerometerManager.configure_first_run(true);
                if(!preferences.getBoolean("pref_job",false))
                    CustomTools.start_service(requireContext(),new Intent(getContext(), AccelerometerService.class),1);
                else
                    CustomTools.start_service(requireContext(),"AccelerometerService", null, StartJobService.class, 1);
            }
            if(acc_mode_select==2){
                if(!Commons.isCompanion(requireActivity())) {
                    // A stored Service_start_type of 0 stops a running service, 2 and 4 start it
                    // when not listening, and any other value leaves it alone.
                    int Service_start_type = preferences.getInt("Service_start_type", 0);
                    switch (Service_start_type) {
                        case 0:
                            if (AccelerometerManager.isListening() || Service_Manager.isServiceRunning(requireContext(), requireActivity().getPackageName(), "com.app.rtt.sensors.AccelerometerService")) {
                                requireActivity().stopService(new Intent(requireActivity(), AccelerometerService.class));
                            }
                            break;
                        case 4:
                        case 2:
                            if (!AccelerometerManager.isListening()) {
                                CustomTools.start_service(requireContext(), new Intent(requireContext(), AccelerometerService.class), 1);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Mode 2 loads the short sleep entries and values, and a stored sleep value of 2
                // is reset to "0", with the summary and selection moved to the first entry.
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode_short));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values_short));
                if(Integer.parseInt(preferences.getString("pref_acc_sleep","0"))==2) {
                    editor.putString("pref_acc_sleep", "0");
                    // commit writes synchronously, so the sync message and later reads already see
                    // "0".
                    editor.commit();
                    String[] acc_sleep_mode = getResources().getStringArray(R.array.acc_sleep_mode_short);
                    pref_acc_sleep.setSummary(acc_sleep_mode[0]);
                    pref_acc_sleep.setValueIndex(0);
                }
            }else{
                // Any mode other than 2 restores the full sleep entries and values.
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values));
            }
            // The stored shake value is read here because this change concerns the mode. Shake
            // mode 2 keeps sleep disabled in any non-zero mode, while mode 0 was already disabled
            // above.
            if(Integer.parseInt(preferences.getString("pref_acc_shake","0"))==2 && acc_mode_select!=0)
                pref_acc_sleep.setEnabled(false);
            else if(acc_mode_select!=0)
                pref_acc_sleep.setEnabled(true);
        }

        if(preference.getKey().equals("pref_acc_shake")) {
            String[] acc_shake_mode = getResources().getStringArray(R.array.acc_shake_mode);
            int acc_shake_mode_select = Integer.parseInt(newValue.toString());
            preference.setSummary(acc_shake_mode[acc_shake_mode_select]);

            // Choosing shake mode 2 disables the sleep list and stores "0" for it, taking the
            // summary from the first entry of the full sleep array.
            if(acc_shake_mode_select==2) {
                pref_acc_sleep.setEnabled(false);
                editor.putString("pref_acc_sleep", "0");
                editor.commit();
                String[] acc_sleep_mode = getResources().getStringArray(R.array.acc_sleep_mode);
                pref_acc_sleep.setSummary(acc_sleep_mode[0]);
            }
            else
                pref_acc_sleep.setEnabled(true);
        }

        if(preference.getKey().equals("pref_acc_sleep")) {
            String[] acc_sleep_mode = getResources().getStringArray(R.array.acc_sleep_mode);
            // The chosen value is used directly as an index into acc_sleep_mode, e.g. "1" shows
            // its second entry.
            int acc_sleep_mode_select = Integer.parseInt(newValue.toString());
            preference.setSummary(acc_sleep_mode[acc_sleep_mode_select]);
        }

        // sendSyncData reads stored values rather than newValue, so the 500 ms delay lets the
        // framework store the change first and the message carries it.
        if(Commons.isCompanion(requireActivity())) {
            new Handler().postDelayed(this::sendSyncData, 500);
        }
        return persist;
    }

    /**
     * Builds a map of the five accelerometer settings from stored values, using the same defaults
     * as elsewhere, with pref_acc_screen as a Boolean and the rest as strings. The map is sent as
     * JSON under the "acc_params" message type.
     */
    private void sendSyncData() {
        HashMap<String,Object> mapParams = new HashMap<>();
        mapParams.put("pref_acc_mode",preferences.getString("pref_acc_mode","0"));
        mapParams.put("pref_acc_time_sense",preferences.getString("pref_acc_time_sense","30"));
        mapParams.put("pref_acc_shake",preferences.getString("pref_acc_shake","0"));
        mapParams.put("pref_acc_sleep",preferences.getString("pref_acc_sleep","0"));
        mapParams.put("pref_acc_screen",preferences.getBoolean("pref_acc_screen",false));

        WearViewModel.WearMesssage messsage = new WearViewModel.WearMesssage("acc_params",new Gson().toJson(mapParams));
        Commons.sendWearMesasage(requireActivity(),messsage,Tag);
    }

    /**
     * Order matters: the XML must load before any findPreference call, and preferences and editor
     * must be set before a listener can fire. The time, mode, shake, sleep and screen setup blocks
     * catch NullPointerException and log it.
     */
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Commons.initLocale(requireContext());
        setPreferencesFromResource(R.xml.accelerometer, rootKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());
        editor = preferences.edit();
        EditTextPreference timeSense = (EditTextPreference)findPreference("pref_acc_time_sense");
        if (timeSense != null) {
            try {
                // The summary starts as the stored text; onPreferenceChange keeps it current after
                // edits.
                timeSense.setSummary(timeSense.getText());
                timeSense.setOnPreferenceChangeListener(this);

                // On click, a stored interval below 30 is rewritten to "30" before the editor
                // opens, which corrects values stored below the minimum by earlier versions.
                timeSense.setOnPreferenceClickListener(preference -> {
                    EditTextPreference time_sense = (EditTextPreference) findPreference("pref_acc_time_sense");
                    String tm = preferences.getString("pref_acc_time_sense", "30");
                    if (!tm.equals("")) {
                        int tm_int = 30;
                        try {
                            tm_int = Integer.parseInt(tm);
                        } catch (NumberFormatException e) {
                            Logger.e(Tag,"",e,false);
                        }
                        if (tm_int < 30) {
                            if (time_sense != null)
                                time_sense.setText("30");
                        }
                    }
                    return true;
                });

            } catch (NullPointerException e) {
                Logger.e(Tag,"",e,false);
            }
        }

        ListPreference mode = (ListPreference)findPreference("pref_acc_mode");
        try {
            // Summaries use the stored value as an array index, e.g. a stored mode "1" shows
            // acc_mode[1].
            int acc_mode_select = Integer.parseInt(preferences.getString("pref_acc_mode","0"));
            String[] acc_mode = getResources().getStringArray(R.array.acc_mode);
            if (mode != null) {
                mode.setSummary(acc_mode[acc_mode_select]);
                mode.setOnPreferenceChangeListener(this);
            }
        } catch (NullPointerException e) {
            Logger.e(Tag,"",e,false);
        }

        pref_acc_shake = (ListPreference)findPreference("pref_acc_shake");
        try {
            int acc_shake_mode_select = Integer.parseInt(preferences.getString("pref_acc_shake","0"));
            String[] acc_shake_mode = getResources().getStringArray(R.array.acc_shake_mode);
            pref_acc_shake.setSummary(acc_shake_mode[acc_shake_mode_select]);
            pref_acc_shake.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag,"",e,false);
        }

        pref_acc_sleep = (ListPreference)findPreference("pref_acc_sleep");
        try {
            // Sleep entries follow the stored mode in the same way as a mode change, so the list
            // matches whichever mode was saved.
            if(Integer.parseInt(preferences.getString("pref_acc_mode","0"))==2){
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode_short));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values_short));
            }else {
                pref_acc_sleep.setEntries(getResources().getStringArray(R.array.acc_sleep_mode));
                pref_acc_sleep.setEntryValues(getResources().getStringArray(R.array.acc_sleep_mode_values));
            }
            int acc_sleep_mode_select = Integer.parseInt(preferences.getString("pref_acc_sleep","0"));
            String[] acc_sleep_mode = getResources().getStringArray(R.array.acc_sleep_mode);
            pref_acc_sleep.setSummary(acc_sleep_mode[acc_sleep_mode_select]);
            pref_acc_sleep.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
            Logger.e(Tag,"",e,false);
        }

        // Replays the enable rules of a mode and shake change against the stored values, so the
        // screen opens in the state a change would have left it in.
        int acc_mode_select = Integer.parseInt(preferences.getString("pref_acc_mode","0"));
        if(acc_mode_select==0) {
            pref_acc_shake.setEnabled(false);
            pref_acc_sleep.setEnabled(false);
        }
        else {
            pref_acc_shake.setEnabled(true);
            pref_acc_sleep.setEnabled(true);
        }

        if(Integer.parseInt(preferences.getString("pref_acc_shake","0"))==2 && acc_mode_select!=0)
            pref_acc_sleep.setEnabled(false);
        else if(acc_mode_select!=0)
            pref_acc_sleep.setEnabled(true);

        final Preference pref_acc_test = findPreference("pref_acc_test");
        if (pref_acc_test != null) {
            // On the device, any running service is stopped before the demo starts. is_serv_start
            // records whether the listener was active, and the result callback reads it back from
            // the returned data to decide on a restart.
            pref_acc_test.setOnPreferenceClickListener(preference -> {
                if(!Commons.isCompanion(requireContext())) {
                    Intent intent = new Intent(getContext(), AccelerometerDemo.class);
                    intent.putExtra("is_serv_start", AccelerometerManager.isListening());
                    if (AccelerometerManager.isListening() || Service_Manager.isServiceRunning(requireContext(), requireActivity().getPackageName(), "com.app.rtt.sensors.AccelerometerService"))
                        requireActivity().stopService(new Intent(getContext(), AccelerometerService.class));
                    accTestLauncher.launch(intent);
                }else{
                    // On a companion, the wearable gets an "acc_install" message with an empty
                    // body, and a dialog is shown in place of the demo.
                    WearViewModel.WearMesssage messsage = new WearViewModel.WearMesssage("acc_install","");
                    Commons.sendWearMesasage(requireContext(),messsage,Tag);

                    new MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(R.string.pref_accelerometer_text)
                            .setMessage(R.string.accel_wear_message)
                            .setPositiveButton(com.lorvito.updater.R.string.i_agree_button, null)
                            .show();
                }
                return true;
            });
        }
        CheckBoxPreference pref_acc_screen = (CheckBoxPreference) findPreference("pref_acc_screen");
        if (pref_acc_screen != null) {
            try {
                // The checkbox has no branch in onPreferenceChange; registering it still lets its
                // changes reach the companion sync.
                pref_acc_screen.setOnPreferenceChangeListener(this);
            } catch (NullPointerException e) {
                Logger.e(Tag,"",e,false);
            }
        }
    }

    /**
     * Saves the sensitivity chosen in the demo, then restarts the service only when the demo
     * reports that it was listening before. Only the demo's own result code (10010) carries a
     * value; a cancelled demo changes nothing.
     */
    private final ActivityResultLauncher<Intent> accTestLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == 10010 && result.getData() != null) {
                    Intent tmpIntent = result.getData();
                    String new_sense_str = tmpIntent.getStringExtra("new_sense");
                    // If the extra is absent, getStringExtra gives null, and putString with null
                    // removes pref_acc_sense.
                    editor.putString("pref_acc_sense", new_sense_str);
                    editor.commit();
                    boolean is_serv_start = tmpIntent.getBooleanExtra("is_serv_start", false);
                    if (is_serv_start) {
                        if (!preferences.getBoolean("pref_job", false)) {
                            CustomTools.start_service(requireContext(), new Intent(requireContext(), AccelerometerService.class), 1);
                        } else {
                            CustomTools.start_service(requireContext(), "AccelerometerService", null, StartJobService.class, 1);
                        }
                    }
                }
            });

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume with the fragment's view and the byte 1.
        Commons.showBlockNotification(requireContext(), requireView(), (byte) 1);
    }
}
