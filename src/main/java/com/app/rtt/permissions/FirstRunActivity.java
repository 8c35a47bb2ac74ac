package com.app.rtt.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.FirstRunActivityLayoutBinding;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

/**
 * First-run wizard: language and privacy-policy consent (pref privacy_policy, read by
 * Commons.isPolicy), then the location permission and the device check. Mode 3 only shows the
 * policy (from About). Finishes with RESULT_OK once the policy is accepted.
 */
public class FirstRunActivity extends AppCompatActivity {
    private static final String Tag = "RTT_FirstRunActivity";

    public static final int MODE_FIRST_RUN = 1;
    public static final int MODE_POLICY = 3;

    private static final int PERMISSION_REQUEST = 10101;
    private static final int DEVICE_CHECK_REQUEST = 10102;

    private FirstRunActivityLayoutBinding binding;
    private SharedPreferences preferences;
    private int mode;

    public static void startForResult(Activity activity, int mode, int requestCode) {
        Intent intent = new Intent(activity, FirstRunActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the base context is attached so resources load in the
        // chosen language. SplitCompat makes installed split modules usable from this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a mode extra, the full wizard runs.
        mode = getIntent().getIntExtra("mode", MODE_FIRST_RUN);

        binding = FirstRunActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.header.setText(R.string.app_name);
        binding.title.setText(R.string.ui_policy_title);
        binding.description.setText(R.string.ui_policy_description);
        binding.progress.setVisibility(View.GONE);
        binding.manualButton.setVisibility(View.GONE);
        binding.countryLayout.setVisibility(View.GONE);
        binding.lang1Layout.setVisibility(View.GONE);
        binding.coordsCard.setVisibility(View.GONE);

        // The policy text is HTML-escaped so characters such as '<' or '&' show literally, and its
        // newlines become <br/>.
        binding.webview.loadDataWithBaseURL(null, "<html><body>" + TextUtils.htmlEncode(getString(R.string.ui_policy_text))
                .replace("\n", "<br/>") + "</body></html>", "text/html", "utf-8", null);
        binding.upFab.setOnClickListener(v -> binding.webview.scrollTo(0, 0));

        initLanguage();

        // A user who already accepted sees the box checked and can continue directly.
        boolean accepted = Commons.isPolicy(this);
        binding.checkPolicy.setChecked(accepted);
        binding.agreeButton.setEnabled(accepted);
        binding.checkPolicy.setOnCheckedChangeListener((button, checked) -> binding.agreeButton.setEnabled(checked));
        binding.agreeButton.setOnClickListener(v -> accept());
    }

    /** Language spinner over the ru/en/es/et codes of R.array.language_int_values. */
    private void initLanguage() {
        if (mode == MODE_POLICY) {
            binding.langLayout.setVisibility(View.GONE);
            return;
        }
        String[] codes = getResources().getStringArray(R.array.language_int_values);
        String[] names = {"English", "Русский", "Español", "Eesti"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.langSpinner.setAdapter(adapter);

        // With no stored language, the first code is selected.
        String current = preferences.getString("pref_language", codes[0]);
        // names must be in the same order as codes. The loop is bounded by both arrays so a length
        // mismatch cannot overrun either one.
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (codes[i].equals(current)) binding.langSpinner.setSelection(i, false);
        }
        binding.langSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-selecting the stored language does nothing, so the spinner's own initial
                // selection callback does not trigger endless recreate() calls.
                if (!codes[position].equals(preferences.getString("pref_language", ""))) {
                    // commit() writes synchronously, so the new language is stored before
                    // recreate() attaches a fresh base context that reads it.
                    preferences.edit().putString("pref_language", codes[position]).commit();
                    Logger.i(Tag, "Language selected: " + codes[position], true);
                    recreate();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void accept() {
        // commit() writes synchronously, so Commons.isPolicy sees the acceptance at once.
        preferences.edit().putBoolean("privacy_policy", true).commit();
        Logger.i(Tag, "Privacy policy accepted", true);
        // Policy mode stops after acceptance. The first run goes on to request permissions, and
        // PermissionActivity skips POST_NOTIFICATIONS where it does not apply.
        if (mode == MODE_POLICY) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        PermissionActivity.startForResult(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission result code is ignored, so the wizard continues whether or not access was
        // granted. The device check runs only when imei_valid is false and reg_state is not 2.
        if (requestCode == PERMISSION_REQUEST) {
            if (!preferences.getBoolean("imei_valid", false) && preferences.getInt("reg_state", -1) != 2) {
                DeviceCheckActivity.startForResult(this, DEVICE_CHECK_REQUEST);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == DEVICE_CHECK_REQUEST) {
            // Any device-check outcome ends the wizard with RESULT_OK, because the policy is
            // already accepted.
            setResult(RESULT_OK);
            finish();
        }
    }
}
