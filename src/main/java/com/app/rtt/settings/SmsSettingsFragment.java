/*
 * Shows the remote-SMS preference screen and keeps the SMS permissions in step with its enable
 * switch. On API 23 (M) or later, changing the switch either way launches PermissionActivity when
 * any of three SMS permissions is missing. onActivityResult then checks again and, if any
 * permission is still missing, shows a toast and unchecks the switch. Three phone-number fields
 * show their current text as their summary and refresh it on each edit.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.PermissionActivity;
import com.lib.customtools.CustomTools;

public class SmsSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {

    private CheckBoxPreference sms_control_enable;
    private SharedPreferences.Editor editor;
    private final static String Tag = "RTT_Activity_Settings_SMS";
    private SharedPreferences preferences;

    /**
     * Request code that links the PermissionActivity launch to the check in onActivityResult.
     */
    private final int SMS_PERMISSION_REQ_CODE_SUBMIT = 1;

    public SmsSettingsFragment(){
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Commons.initLocale(getContext());
        setPreferencesFromResource(R.xml.remote_sms, rootKey);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(getContext());

        editor = preferences.edit();

        sms_control_enable = findPreference("pref_enable_sms");
        // If the screen has no pref_enable_sms entry, findPreference returns null and the caught
        // NullPointerException skips the listener setup.
        try {
            sms_control_enable.setOnPreferenceChangeListener((preference, newValue) -> {
                // Below API 23 permissions are granted at install time, so no request is made
                // there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // If any one of RECEIVE_SMS, SEND_SMS or READ_SMS is missing, all four listed
                    // permissions are requested. BROADCAST_SMS is requested but is not part of the
                    // check.
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.RECEIVE_SMS)
                            != PackageManager.PERMISSION_GRANTED ||
                            (ContextCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.SEND_SMS)
                                    != PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(getContext(),
                                    Manifest.permission.READ_SMS)
                                    != PackageManager.PERMISSION_GRANTED)) {
                        // Directly ask for the permission.
                        PermissionActivity.startForResult(this,
                                new String[] {Manifest.permission.RECEIVE_SMS,
                                        Manifest.permission.SEND_SMS,
                                        Manifest.permission.READ_SMS,
                                        Manifest.permission.BROADCAST_SMS},
                                SMS_PERMISSION_REQ_CODE_SUBMIT);
                    }
                }
                // Returning true stores the new switch value at once, whether or not the
                // permissions are granted. A refusal is undone later in onActivityResult.
                return true;
            });
        }catch (NullPointerException e){
            //do nothing if failed
        }

        EditTextPreference edittext_num1 = findPreference("master_num1");
        try {
            // The summary starts as the stored text. An unset field gives null, which leaves the
            // summary empty.
            edittext_num1.setSummary(edittext_num1.getText());
            edittext_num1
                    .setOnPreferenceChangeListener((preference, newValue) -> {
                        // The summary mirrors the edited value, and returning true lets the edit
                        // be saved.
                        edittext_num1.setSummary(String.valueOf(newValue));
                        return true;
                    });
        } catch (NullPointerException e) {
            //do nothing if failed
        }

        EditTextPreference edittext_num2 = findPreference("master_num2");
        try {
            edittext_num2.setSummary(edittext_num2.getText());
            edittext_num2
                    .setOnPreferenceChangeListener((preference, newValue) -> {
                        edittext_num2.setSummary(String.valueOf(newValue));
                        return true;
                    });
        } catch (NullPointerException e) {
            //do nothing if failed
        }

        EditTextPreference edittext_num3 = findPreference("master_num3");
        try {
            edittext_num3.setSummary(edittext_num3.getText());
            edittext_num3
                    .setOnPreferenceChangeListener((preference, newValue) -> {
                        edittext_num3.setSummary(String.valueOf(newValue));
                        return true;
                    });
        } catch (NullPointerException e) {
            //do nothing if failed
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object o) {
        // Returns false, which rejects the change on any preference this listener is attached to.
        // The lambdas above handle the switch and the number fields.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to the SMS permission request. The result code is ignored, and the grant
        // state is read directly instead.
        if(requestCode == SMS_PERMISSION_REQ_CODE_SUBMIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED ||
                        (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) ||
                        (ContextCompat.checkSelfPermission(getContext(),
                                Manifest.permission.READ_SMS)
                                != PackageManager.PERMISSION_GRANTED)) {
                    CustomTools.ShowToast(getContext(), getString(R.string.request_permission_sms_error));
                    // Unchecking also stores false, so the saved switch matches the missing
                    // permissions.
                    sms_control_enable.setChecked(false);
                }
            }
        }
    }
}
