package com.app.rtt.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.SettingsActivityBinding;
import com.app.rtt.settings.adaptive.AdaptiveModesActivity;
import com.app.rtt.settings.config.ConfigExportActivity;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

/**
 * Settings hub. With the int extra "mode" (ModesSettingsFragment pages: 5 continuous mode, 13
 * economy mode, ...) it opens that page directly, otherwise the list of settings sections.
 * Closed at once while the server has blocked the settings (is_settings_blocked).
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * Log tag of the settings hub.
     */
    private static final String Tag = "RTT_SettingsActivity";

    private Toolbar toolbar;

    public interface OnSettingsPasswordInputListener {
        void onPasswordInput(boolean isSuccess);

        void onPasswordCancel();
    }

    /**
     * Asks for the settings password (pref_passwd) and reports whether the input matches.
     */
    public static void enterPropertiesPasswordDlg(Activity activity, OnSettingsPasswordInputListener listener) {
        // The password is read once, when the dialog opens.
        String password = PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_passwd", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.pref_item_passwd);
        View view = activity.getLayoutInflater().inflate(R.layout.pincode_alert, null);
        builder.setView(view);
        AlertDialog dlg = builder.create();
        dlg.setCancelable(true);
        // The dialog's views exist only after show(), so they are looked up afterwards.
        dlg.show();

        EditText edit = dlg.findViewById(R.id.edit_password);
        Button apply = dlg.findViewById(R.id.passwd_sett_button);
        Button cancel = dlg.findViewById(R.id.passwd_cancel_button);
        // An array so the lambdas can set it. It makes sure exactly one of the two callbacks runs
        // per dialog.
        final boolean[] answered = {false};

        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // Apply stays disabled until something is typed.
        apply.setEnabled(false);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                apply.setEnabled(s.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        apply.setOnClickListener(v -> {
            // Set before dismiss(), so the dismiss listener does not also report a cancel.
            answered[0] = true;
            boolean correct = edit.getText().toString().equals(password);
            Logger.i(Tag, "Settings password entered, correct = " + correct, true);
            dlg.dismiss();
            listener.onPasswordInput(correct);
        });
        // The layout may lack a cancel button. cancel() also goes through the dismiss listener,
        // which reports onPasswordCancel.
        if (cancel != null) cancel.setOnClickListener(v -> dlg.cancel());
        dlg.setOnDismissListener(d -> {
            // The keyboard is hidden however the dialog closes.
            Commons.hideKeyboard(activity);
            if (!answered[0]) {
                answered[0] = true;
                listener.onPasswordCancel();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        // Checked before any layout is set, so a blocked state never shows settings.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_settings_blocked", false)) {
            CustomTools.ShowToast(this, getString(R.string.settingsblocked));
            finish();
            return;
        }

        SettingsActivityBinding binding = SettingsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The toolbar id comes from the updater library's R and may be absent, so every toolbar
        // use is null-checked.
        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }

        // Only on first creation. After recreation the FragmentManager restores the shown
        // fragment.
        if (savedInstanceState == null) {
            int mode = getIntent().getIntExtra("mode", 0);
            // Unknown modes, including the default 0, open the hub.
            if (ModesSettingsFragment.getPageClass(mode) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings, ModesSettingsFragment.newInstance(mode))
                        .commit();
                setTitle(getPageTitle(this, mode));
            } else {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.settings, new HubFragment())
                        .commit();
                setTitle(R.string.notification_go_settings);
            }
        }
        // Back at the hub, the page title is replaced by the hub title.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) setTitle(R.string.notification_go_settings);
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (toolbar != null) toolbar.setTitle(title);
    }

    static String getPageTitle(Context context, int mode) {
        switch (mode) {
            case ModesSettingsFragment.PAGE_CONTINUOUS: return context.getString(R.string.pref_item_alltime);
            case ModesSettingsFragment.PAGE_ECONOMY: return context.getString(R.string.pref_item_onetime);
            case ModesSettingsFragment.PAGE_GENERAL: return context.getString(R.string.nav_app_main);
            case ModesSettingsFragment.PAGE_UPDATES: return context.getString(R.string.nav_info_update);
            case ModesSettingsFragment.PAGE_STABLE: return context.getString(R.string.nav_app_stable);
            case ModesSettingsFragment.PAGE_A6: return context.getString(R.string.pref_item_api23_title);
            case ModesSettingsFragment.PAGE_MAPS: return context.getString(R.string.map_settings_button);
            case ModesSettingsFragment.PAGE_SOS: return context.getString(R.string.sos_notify_title);
            default: return context.getString(R.string.notification_go_settings);
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager mgr = getSupportFragmentManager();
        // A page opened from the hub goes back to the hub first. Otherwise the activity closes.
        if (!mgr.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /**
     * List of the settings sections: the pages of ModesSettingsFragment and the settings screens.
     */
    public static class HubFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            Context ctx = requireContext();
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(ctx);

            int[] pages = {ModesSettingsFragment.PAGE_CONTINUOUS, ModesSettingsFragment.PAGE_ECONOMY,
                    ModesSettingsFragment.PAGE_GENERAL, ModesSettingsFragment.PAGE_UPDATES, ModesSettingsFragment.PAGE_STABLE,
                    ModesSettingsFragment.PAGE_A6, ModesSettingsFragment.PAGE_MAPS, ModesSettingsFragment.PAGE_SOS};
            for (int page : pages) {
                Preference pref = add(screen, getPageTitle(ctx, page));
                pref.setOnPreferenceClickListener(p -> {
                    getParentFragmentManager().beginTransaction()
                            .replace(R.id.settings, ModesSettingsFragment.newInstance(page))
                            .addToBackStack(null)
                            .commit();
                    requireActivity().setTitle(getPageTitle(ctx, page));
                    return true;
                });
            }

            // These entries start their activity through the preference's intent when clicked.
            add(screen, getString(R.string.pref_adaptive_modes_title)).setIntent(new Intent(ctx, AdaptiveModesActivity.class));
            add(screen, getString(R.string.pref_item_file)).setIntent(new Intent(ctx, Activity_Settings_File.class));
            add(screen, getString(R.string.pref_item_events)).setIntent(new Intent(ctx, Activity_Settings_Events.class));
            add(screen, getString(R.string.pref_item_checkstate)).setIntent(new Intent(ctx, Activity_Settings_CheckState.class));
            add(screen, getString(R.string.pref_item_remote_sms)).setIntent(new Intent(ctx, Activity_Settings_SMS.class));
            add(screen, getString(R.string.pref_server_control_title)).setIntent(new Intent(ctx, Activity_Settings_Server_Control.class));
            add(screen, getString(R.string.pref_screens_title)).setIntent(new Intent(ctx, Activity_Settings_Screens.class));
            add(screen, getString(R.string.j10_config_export)).setIntent(new Intent(ctx, ConfigExportActivity.class)
                    .putExtra("type", ConfigExportActivity.TYPE_EXPORT));
            add(screen, getString(R.string.j10_config_import)).setIntent(new Intent(ctx, ConfigExportActivity.class)
                    .putExtra("type", ConfigExportActivity.TYPE_IMPORT));

            setPreferenceScreen(screen);
        }

        private static Preference add(PreferenceScreen screen, String title) {
            Preference pref = new Preference(screen.getContext());
            pref.setTitle(title);
            pref.setIconSpaceReserved(false);
            screen.addPreference(pref);
            return pref;
        }
    }
}
