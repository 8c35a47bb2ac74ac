/*
 * Edits the five integer parameters of one adaptive mode, chosen by the "modeid" extra. onCreate
 * asks the view model to load that mode on a background thread and fills the fields when the mode
 * LiveData delivers it. Save checks that no field is blank, parses all five values and writes them
 * into the mode object the view model holds, then calls saveMode. When the save LiveData reports
 * true, the activity returns that mode as JSON with RESULT_OK and closes. Until then the result
 * stays RESULT_CANCELED, so leaving by back or the toolbar arrow reports a cancel.
 */
package com.app.rtt.settings.adaptive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.databinding.AdaptiveModeEditActivityLayoutBinding;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lorvito.updater.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class AdaptiveModeEditActivity extends AppCompatActivity {

    private final String Tag = this.getClass().getName();
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextInputEditText angleEdit, accelerationEdit, speedEdit, timeEdit, distanceEdit;
    private AdaptiveModeEditActivityLayoutBinding binding;

    private AdaptiveViewModel viewModel;
    /**
     * -1 means no id was supplied; it stays -1 unless the launching intent carries a "modeid"
     * extra.
     */
    private int modeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        binding = AdaptiveModeEditActivityLayoutBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        viewModel = new ViewModelProvider(this).get(AdaptiveViewModel.class);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Only the "modeid" key is read; any other extras are ignored, and a missing key
                // leaves modeId at -1.
                if (bundle.containsKey("modeid")) {
                    modeId = bundle.getInt("modeid", -1);
                }
            }
        }
        if (modeId == -1)
            finish();

        // LiveData delivers values only once the activity is started, which is after onCreate has
        // assigned the edit fields below, so setFieldValues never sees unassigned views; a null
        // mode skips filling and only hides the progress bar.
        viewModel.getModeData().observe(this, mode -> {
            if (mode != null) {
                toolbar.setTitle(mode.getName(this));
                setFieldValues(mode);
            }
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
        });

        angleEdit = binding.angleEdit;
        accelerationEdit = binding.accelerationEdit;
        speedEdit = binding.speedEdit;
        timeEdit = binding.timeEdit;
        distanceEdit = binding.distanceEdit;
        progressBar = binding.progress;

        TextInputLayout angleLayout = binding.angleLayout;
        TextInputLayout accelerationLayout = binding.accelerationLayout;
        TextInputLayout speedLayout = binding.speedLayout;
        TextInputLayout timeLayout = binding.timeLayout;
        TextInputLayout distanceLayout = binding.distanceLayout;

        Button saveButton = binding.saveButton;
        Button defaultButton = binding.defaultButton;

        // Calls setDefault on the mode object held by the view model and refills the fields from
        // it; saveMode is called only from the Save handler.
        defaultButton.setOnClickListener(v -> {
            AdaptiveMode mode = viewModel.getModeData().getValue();
            if (mode != null) {
                mode.setDefault();
                setFieldValues(mode);
            }
        });
        // Each of the five watchers clears its own layout's error as soon as the text changes, so
        // a "field required" message set by Save disappears once the user types in that field.
        angleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                angleLayout.setError("");
                angleLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        accelerationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                accelerationLayout.setError("");
                accelerationLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        speedEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                speedLayout.setError("");
                speedLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        timeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                timeLayout.setError("");
                timeLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        distanceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                distanceLayout.setError("");
                distanceLayout.setErrorEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        saveButton.setOnClickListener(v -> {
            // Every field is checked instead of stopping at the first blank one, so all empty
            // fields show their errors together before the handler returns.
            boolean notValid = false;
            if (angleEdit.getText().toString().trim().isEmpty()) {
                angleLayout.setErrorEnabled(true);
                angleLayout.setError(getString(com.app.realtimetracker.R.string.field_required));
                notValid = true;
            }
            if (accelerationEdit.getText().toString().trim().isEmpty()) {
                accelerationLayout.setErrorEnabled(true);
                accelerationLayout.setError(getString(com.app.realtimetracker.R.string.field_required));
                notValid = true;
            }
            if (speedEdit.getText().toString().trim().isEmpty()) {
                speedLayout.setErrorEnabled(true);
                speedLayout.setError(getString(com.app.realtimetracker.R.string.field_required));
                notValid = true;
            }
            if (timeEdit.getText().toString().trim().isEmpty()) {
                timeLayout.setErrorEnabled(true);
                timeLayout.setError(getString(com.app.realtimetracker.R.string.field_required));
                notValid = true;
            }
            if (distanceEdit.getText().toString().trim().isEmpty()) {
                distanceLayout.setErrorEnabled(true);
                distanceLayout.setError(getString(com.app.realtimetracker.R.string.field_required));
                notValid = true;
            }
            if (notValid)
                return;
            // Integer.parseInt rejects values that are blank after trimming, signed decimals or
            // out of int range; all values are parsed before any setter changes the mode.
            try {
                // This is the same instance the mode LiveData holds, so the setters change the
                // object that saveMode later reads through getModeData().getValue().
                AdaptiveMode mode = viewModel.getModeData().getValue();
                if (mode != null) {
                    // Parsing uses the raw, untrimmed text: "30" becomes 30, while " 30" or "3.5"
                    // throws and leads to the toast below.
                    int angle = Integer.parseInt(angleEdit.getText().toString());
                    int acceleration = Integer.parseInt(accelerationEdit.getText().toString());
                    int speed = Integer.parseInt(speedEdit.getText().toString());
                    int time = Integer.parseInt(timeEdit.getText().toString());
                    int distance = Integer.parseInt(distanceEdit.getText().toString());
                    mode.setAngle(angle);
                    mode.setAcceleration(acceleration);
                    mode.setSpeed(speed);
                    mode.setTime(time);
                    mode.setDistance(distance);
                }
            } catch (Exception e) {
                // On a parse failure the handler returns before the progress bar is shown, so the
                // user can correct the value and press Save again.
                e.printStackTrace();
                CustomTools.ShowToast(AdaptiveModeEditActivity.this, getString(com.app.realtimetracker.R.string.error_of_parsing_values));
                return;
            }
            // This runs only when every value parsed, so the mode is saved with all new values.
            progressBar.setVisibility(View.VISIBLE);
            // saveMode runs the database update on a worker thread; its outcome comes back only
            // through getSaveData.
            viewModel.saveMode();

        });

        viewModel.getSaveData().observe(AdaptiveModeEditActivity.this, result -> {
            // Only a true result closes the screen; a null value is ignored.
            if (result != null && result) {
                // The "mode" extra carries the saved mode as Gson JSON; the list adapter parses it
                // back and replaces its row with the same id.
                Intent intent = new Intent()
                        .setPackage(getPackageName())
                        .putExtra("mode", new Gson().toJson(viewModel.getModeData().getValue()));
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AdaptiveModeEditActivity.this).edit();
                // apply() writes the "need_sync_adaptive_modes" flag asynchronously; it is set
                // only after a successful save.
                editor.putBoolean("need_sync_adaptive_modes", true).apply();
                setResult(Activity.RESULT_OK, intent);
                AdaptiveModeEditActivity.this.finish();
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        viewModel.getMode(modeId);
        // RESULT_CANCELED is the default result; the save observer replaces it with RESULT_OK just
        // before finishing.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Writes each value as a decimal string; each setText also fires that field's watcher, which
     * clears any error shown on it.
     */
    private void setFieldValues(AdaptiveMode mode) {
        angleEdit.setText(String.valueOf(mode.getAngle()));
        accelerationEdit.setText(String.valueOf(mode.getAcceleration()));
        speedEdit.setText(String.valueOf(mode.getSpeed()));
        timeEdit.setText(String.valueOf(mode.getTime()));
        distanceEdit.setText(String.valueOf(mode.getDistance()));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The base context is wrapped with the app locale before super is called, so this activity's
     * resources resolve in that locale; SplitCompat.installActivity then gives the activity access
     * to code and resources from installed split modules.
     */
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));

        SplitCompat.installActivity(this);
        App_Application app_Application = App_Application.getInstance();
        app_Application.newEventInstace(newBase);
    }

    /**
     * Puts the id under "modeid", the key onCreate reads, and launches through the caller's
     * launcher, so the result goes to that launcher's callback.
     */
    public static void start(Context context, int modeId, ActivityResultLauncher<Intent> launcher) {
        Intent intent = new Intent(context, AdaptiveModeEditActivity.class);
        intent.putExtra("modeid", modeId);
        launcher.launch(intent);
    }


}
