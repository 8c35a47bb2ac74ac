package com.app.lgtlogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.config.AccountSettings;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Adds the device identifier to the signed-in account; RESULT_OK when the server reports it added.
 * Extras: imei (empty = the stored primary one), reg_hosting.
 */
public class AddDeviceActivity extends AppCompatActivity {

    private static final String Tag = "LGT_AddDevice";

    private String imei;
    private TextView statusText;
    private ProgressBar progressBar;
    private Button addButton;

    // The device request carries no server id: the account decides the server.
    public static Intent getIntent(Context context, String imei, boolean hosting, int serverId) {
        return new Intent(context, AddDeviceActivity.class)
                .putExtra("imei", imei)
                .putExtra("reg_hosting", hosting);
    }

    public static void startActivityForResult(Activity activity, String imei, boolean hosting, int serverId, int requestCode) {
        activity.startActivityForResult(getIntent(activity, imei, hosting, serverId), requestCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.add_device_layout);

        TextView imeiText = findViewById(R.id.add_dev_imei_text);
        TextView providerText = findViewById(R.id.add_dev_provider);
        statusText = findViewById(R.id.add_dev_status_text);
        progressBar = findViewById(R.id.add_dev_progress);
        addButton = findViewById(R.id.add_dev_button);
        Button cancelButton = findViewById(R.id.add_dev_cancel_button);

        imei = getIntent().getStringExtra("imei");
        if (imei == null || imei.isEmpty()) {
            // A missing or empty extra falls back to the stored pref_imei. That may be empty too,
            // and is then shown and sent as is.
            imei = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_imei", "");
        }
        imeiText.setText(getString(R.string.imei_title) + ": " + imei);
        if (getIntent().getBooleanExtra("reg_hosting", false)) {
            providerText.setText(getString(R.string.lgt_provider_caption, WebApi.getMonitoringPlatform(this, "")));
            providerText.setVisibility(View.VISIBLE);
        }

        addButton.setOnClickListener(v -> addDevice());
        cancelButton.setOnClickListener(v -> finish());
    }

    private void addDevice() {
        // Offline, this returns before the button is disabled.
        if (!CustomTools.haveNetworkConnection(this, Tag)) {
            showStatus(getString(R.string.no_internet));
            return;
        }
        statusText.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        addButton.setEnabled(false);

        // The credentials are read when the button is tapped, so they are the ones stored by the
        // last successful sign-in.
        AccountSettings account = App_Application.getInstance().getRttConfig().getGeneralSettings().getAccountSettings();
        Connection.TaskAddDeviceThread thread = new Connection.TaskAddDeviceThread(getApplicationContext());
        thread.delegate = output -> {
            // The reply may arrive after the screen is closing; its views are not touched then.
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            addButton.setEnabled(true);
            if (output == null || output.isEmpty()) {
                showStatus(getString(R.string.lgt_server_error));
                return;
            }
            // The result stays 0 when the reply is not a JSON array, is empty or has no "result".
            // Code 0 ends in the generic error, shown as "0".
            int result = 0;
            try {
                result = new JSONArray(output).getJSONObject(0).optInt("result", 0);
            } catch (JSONException e) {
                Logger.e(Tag, "Add device reply is not a JSON array", e, false);
            }
            Logger.i(Tag, "Add device result: " + result, true);
            // 1101 added now, 1102 already on this account.
            if (result == 1101 || result == 1102) {
                setResult(RESULT_OK);
                finish();
            } else if (result == 1103) {
                showStatus(getString(R.string.imei_added_another_login_message, imei));
            } else if (result == 1105) {
                showStatus(getString(R.string.imei_not_active_message, imei, WebApi.getDomain(getApplicationContext())));
            } else {
                showStatus(getString(R.string.add_device_error, String.valueOf(result)));
            }
        };
        // The last argument "add" makes this an add request; DeviceViewModel sends "check" through
        // the same thread class.
        thread.setParams(account.getLogin(), account.getPassword(), imei, "1", "add");
        thread.start();
    }

    private void showStatus(String message) {
        statusText.setText(message);
        statusText.setVisibility(View.VISIBLE);
    }
}
