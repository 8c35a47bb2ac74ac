package com.app.lgtlogin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.config.AccountSettings;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in form: checks login and password with the account-info request and stores them on
 * success (RESULT_OK). Extras: reg_not_confirm, start_from_settings, reg_hosting, login_caption.
 */
public class Activity_LoginForm extends AppCompatActivity {

    private static final String Tag = "LGT_LoginForm";
    private static final int PHONE_STATE_REQUEST = 5100;

    private EditText loginEdit;
    private EditText passwordEdit;
    private TextView errorText;
    private ProgressBar progressBar;
    private Button enterButton;

    @Override
    protected void attachBaseContext(Context newBase) {
        // This runs before onCreate, so every resource of this screen resolves in the chosen
        // language.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.login_form_layout);

        TextView captionText = findViewById(R.id.lgt_caption);
        TextView providerText = findViewById(R.id.lgt_provider);
        TextView confirmText = findViewById(R.id.lgt_confirm_hint);
        loginEdit = findViewById(R.id.lgt_login_edit);
        passwordEdit = findViewById(R.id.lgt_password_edit);
        errorText = findViewById(R.id.lgt_error_text);
        progressBar = findViewById(R.id.lgt_progress);
        enterButton = findViewById(R.id.lgt_enter_button);

        String caption = getIntent().getStringExtra("login_caption");
        // A missing or empty extra falls back to the default caption.
        if (caption == null || caption.isEmpty()) {
            caption = getString(R.string.login_form_caption);
        }
        captionText.setText(caption);
        // Hosting users sign in on their provider's platform: name it under the caption.
        if (getIntent().getBooleanExtra("reg_hosting", false)) {
            providerText.setText(getString(R.string.lgt_provider_caption, WebApi.getMonitoringPlatform(this, "")));
            providerText.setVisibility(View.VISIBLE);
        }
        if (getIntent().getBooleanExtra("reg_not_confirm", false)) {
            confirmText.setVisibility(View.VISIBLE);
        }
        if (getSupportActionBar() != null) {
            // The Up arrow is offered only when opened from settings; going Up finishes without
            // setting a result.
            getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("start_from_settings", false));
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only the login is prefilled; the password field always starts empty.
        loginEdit.setText(preferences.getString("pref_lgt_login", ""));

        enterButton.setOnClickListener(v -> signIn());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void signIn() {
        // The login is trimmed, but the password is used exactly as typed, so spaces count.
        final String login = loginEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString();
        errorText.setVisibility(View.GONE);
        if (login.isEmpty()) {
            loginEdit.setError(getString(R.string.field_required));
            return;
        }
        if (password.isEmpty()) {
            passwordEdit.setError(getString(R.string.field_required));
            return;
        }
        // Offline, this returns before the button is disabled, so the user can retry at once.
        if (!CustomTools.haveNetworkConnection(this, Tag)) {
            showError(getString(R.string.no_internet));
            return;
        }
        // The button stays disabled until a reply arrives, so a second tap cannot start a second
        // request.
        progressBar.setVisibility(View.VISIBLE);
        enterButton.setEnabled(false);

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        Connection.TaskAccountInfoThread thread = new Connection.TaskAccountInfoThread(getApplicationContext());
        thread.delegate = output -> {
            // The reply may arrive after the screen is closing; its views are not touched then.
            if (isFinishing()) {
                return;
            }
            progressBar.setVisibility(View.GONE);
            enterButton.setEnabled(true);
            // A null or empty output means the request got no usable reply.
            if (output == null || output.isEmpty()) {
                showError(getString(R.string.lgt_server_error));
                return;
            }
            try {
                JSONObject reply = new JSONObject(output);
                String result = reply.optString("result", "");
                // Only "1000" counts as success. A missing result becomes "" and is shown in the
                // error text as is.
                if (!result.equals("1000")) {
                    Logger.i(Tag, "Sign-in refused, result " + result, true);
                    showError(getString(R.string.lgt_auth_error, result));
                    return;
                }
                Logger.i(Tag, "Signed in as " + login, true);
                AccountSettings account = App_Application.getInstance().getRttConfig().getGeneralSettings().getAccountSettings();
                account.setLogin(login);
                account.setPassword(password);
                SharedPreferences.Editor editor = preferences.edit();
                // The reply is cached like the settings screens cache it; a successful sign-in
                // means the registration is confirmed.
                editor.putString("last_req_" + login, output);
                editor.putInt("reg_state", 0);
                // commit writes synchronously, so the cached reply and reg_state are stored before
                // RESULT_OK reaches the caller.
                editor.commit();
                // This runs after the commit, once the new values are written.
                account.loadPrefItems();
                setResult(RESULT_OK);
                finish();
            } catch (JSONException e) {
                Logger.e(Tag, "Sign-in reply is not JSON", e, false);
                showError(getString(R.string.lgt_server_error));
            }
        };
        // An empty pref_imei is sent as is.
        String imei = preferences.getString("pref_imei", "");
        thread.setParams(login, password, Commons.getCurrentLocale(getApplicationContext()), imei);
        thread.start();
    }

    private void showError(String message) {
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Lets the user take the IMEI or ANDROID_ID as the device identifier (Android 7 to 9), stores
     * it as the primary one and then runs onSelected. Reading the IMEI without READ_PHONE_STATE
     * asks for the permission; the user picks again after granting it.
     */
    public static void selectImeiDialog(final Activity activity, final Runnable onSelected) {
        // The order matters: which == 0 is the IMEI and 1 is ANDROID_ID.
        String[] methods = new String[]{activity.getString(R.string.imei_method), activity.getString(R.string.id_method)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.imei_dialog_title)
                .setItems(methods, (dialog, which) -> {
                    String value;
                    if (which == 0) {
                        if (!CustomTools.check_permission(activity, Manifest.permission.READ_PHONE_STATE)) {
                            // The grant result goes to the activity with PHONE_STATE_REQUEST.
                            // Nothing is stored and onSelected does not run here, so the user
                            // picks again after granting.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_PHONE_STATE}, PHONE_STATE_REQUEST);
                            return;
                        }
                        value = Connection.getImei(activity);
                    } else {
                        value = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    }
                    // Either source can yield nothing. Then only a toast is shown and onSelected
                    // does not run.
                    if (value == null || value.isEmpty()) {
                        CustomTools.ShowToast(activity, activity.getString(R.string.pref_imei_not_exist));
                        return;
                    }
                    App_Application.getInstance().getRttConfig().getServerMonitoring().setPrimaryImei(value);
                    onSelected.run();
                })
                .show();
    }
}
