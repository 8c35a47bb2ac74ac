/*
 * Lets the user see live accelerometer readings and tune the shake threshold before saving it.
 * While the screen is visible, AccelerometerManager runs in test mode and sends readings to this
 * activity. A reading turns the panel black when the change from the previous reading is below the
 * threshold, and a shake turns it red. The seekbar sets the threshold in tenths. The close button
 * either saves the value, restarts the service and tells the phone, or returns the value to the
 * caller. onPause stops listening and onResume starts it again.
 */
package com.app.rtt.sensors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.StartJobService;
import com.app.realtimetracker.Wear;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.R;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class AccelerometerDemo extends AppCompatActivity  implements AccelerometerListener, SeekBar.OnSeekBarChangeListener
{
    private Toolbar toolbar;

    /**
     * The default preferences. They hold pref_acc_sense as a string and, for the back key,
     * pref_job.
     */
    private SharedPreferences settings;

    private static final String Tag = "RTT_AccelerometerDemo";

    private TextView sense_value;
    /**
     * Both the live comparison value and the value sent to AccelerometerManager. It starts at 1.0
     * when the preference cannot be used.
     */
    private float threshold = 1.0f;


    /**
     * The previous reading on each axis. It starts at zero, so the first reading is compared
     * against 0.
     */
    private float last_force_x = 0.0f;
    private float last_force_y = 0.0f;
    private float last_force_z = 0.0f;

    /**
     * Set by onCreate so that the onResume which follows right after it does not configure and
     * start listening a second time.
     */
    private boolean is_oncreate = false;

    private final boolean first_time = true;

    /**
     * Taken from the launching intent. It decides whether closing the screen restarts the
     * accelerometer service.
     */
    private boolean is_serv_start = false;


    /**
     * Wraps the base context with the app locale, then installs split-module code and resources
     * for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    /**
     * Applies the locale again after a configuration change, so text stays in the chosen language.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        Commons.initLocale(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Commons.initLocale(this);

        setContentView(Wear.getAccelDemoLayout());

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(v -> finish());


        Logger.i(Tag, "onCreate", false);

        is_oncreate = true;

        // With no extras, getExtras returns null and getBoolean throws NullPointerException. That
        // exception is caught, so is_serv_start stays false.
        Bundle extras= null;

        try
        {
            extras = getIntent().getExtras();
        }
        catch (NullPointerException e){}

        try
        {
            is_serv_start =  extras.getBoolean("is_serv_start");
        }
        catch (NullPointerException e){}

        settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        if (AccelerometerManager.isSupported(this))
        {
            Logger.i(Tag, "Accelerometer Supported", false);
            try
            {
                // Float.valueOf accepts a trailing "f", so the default "1.0f" parses as 1.0. Any
                // other bad text falls back to 1.
                threshold = Float.valueOf(settings.getString("pref_acc_sense", "1.0f"));
            }
            catch (NumberFormatException e)
            {
                Logger.e(Tag, "",e, false);
                threshold = 1f;
            }
            // Test mode and a 10 interval are set before listening starts, and this same setup is
            // repeated in onResume.
            AccelerometerManager.configure_threshold(threshold);
            AccelerometerManager.configure_interval(10);
            AccelerometerManager.configure_test_mode(true);

            if (!AccelerometerManager.isListening())
            {
                AccelerometerManager.startListening(this);
            }
        }

        sense_value = (TextView) findViewById(com.app.realtimetracker.R.id.sense_value);
        // Shows the raw preference text, which can read "1.0f" until the seekbar first moves.
        sense_value.setText(settings.getString("pref_acc_sense", "1.0f"));

        final SeekBar sense_seekbar = (SeekBar)findViewById(com.app.realtimetracker.R.id.sense_seekbar);
        // Progress is in tenths, so a threshold of 1.5 sets 15.
        sense_seekbar.setProgress((int)(threshold * 10));
        sense_seekbar.setOnSeekBarChangeListener(this);


        TextView accel_close_test = (TextView) findViewById(com.app.realtimetracker.R.id.acc_close_test);
        accel_close_test.setOnClickListener(v -> {

            if(Commons.isWearable(AccelerometerDemo.this))
            {
                // commit writes the text synchronously, before the service is restarted and the
                // phone is told.
                settings.edit().putString("pref_acc_sense", sense_value.getText().toString()).commit();

                if (is_serv_start)
                {
                    // Which way the service starts is chosen by the job mode in the stable
                    // settings.
                    if (!App_Application.getInstance().getRttConfig().getStableSettings().isJobMode())
                    {
                        CustomTools.start_service(getApplicationContext(), new Intent(getApplicationContext(), AccelerometerService.class), 1);
                    }
                    else
                    {
                        CustomTools.start_service(getApplicationContext(), "AccelerometerService", null, StartJobService.class, 1);
                    }
                }

                // Sends the new threshold to the phone under the key "acc_install".
                WearViewModel.WearMesssage wm = new WearViewModel.WearMesssage("acc_install", sense_value.getText().toString());
                Commons.sendPhoneMesasage(getApplicationContext(), wm, Tag);

            }
            else
            {

                // Off the watch, nothing is saved here. The caller gets result 10010 with
                // new_sense and is_serv_start and handles them itself.
                Intent data = new Intent();
                data.putExtra("new_sense", sense_value.getText().toString());
                data.putExtra("is_serv_start", is_serv_start);
                setResult(10010, data);
            }


            finish();
        });

    }


    @Override
    public void onAccelerationChanged(float x, float y, float z)
    {
        TextView tv;
        Logger.i(Tag, "onAccelerationChanged", false);

        tv = (TextView) findViewById(com.app.realtimetracker.R.id.force_x);
        tv.setText("x : " + x);

        tv = (TextView) findViewById(com.app.realtimetracker.R.id.force_y);
        tv.setText("y : " + y);

        tv = (TextView) findViewById(com.app.realtimetracker.R.id.force_z);
        tv.setText("z : " + z);

        // Compares the sum of the axes, not each axis. For example, going from (0,0,9.8) to
        // (1,0,9.8) gives 1.0.
        float force_summ = Math.abs((x + y + z) - last_force_x - last_force_y - last_force_z);
        tv = (TextView) findViewById(com.app.realtimetracker.R.id.textview_force_summ);
        // The displayed value is rounded up to one decimal, so 0.72 shows as 0.8.
        tv.setText(String.valueOf(new BigDecimal(force_summ).setScale(1, RoundingMode.UP)));

        // Only a change below the threshold turns the panel black. With a threshold of 1.0, a
        // change of exactly 1.0 leaves the colour as it was, including red from onShake.
        if (Float.compare(force_summ, threshold) < 0)
        {
            ((RelativeLayout) findViewById(com.app.realtimetracker.R.id.xyz_layout)).setBackgroundColor(0xFF000000);
        }

        // These are stored after the comparison, so the next reading is measured against this one.
        last_force_x = x;
        last_force_y = y;
        last_force_z = z;
    }

    @Override
    public void onShake(float force)
    {
        Logger.i(Tag, "onShake", false);
        RelativeLayout layout = (RelativeLayout) findViewById(com.app.realtimetracker.R.id.xyz_layout);

        // The panel stays red until a reading below the threshold turns it black again.
        layout.setBackgroundColor(0xFFFF0000);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress is in tenths, for example 15 gives 1.5. Rounding to the nearest tenth
        // removes float noise such as 1.5000001.
        threshold = new BigDecimal(progress * 0.1f).setScale(1, RoundingMode.HALF_UP).floatValue();
        // Shows the rounded value and passes it to the manager, which affects shake detection at
        // once. The value is only saved on close.
        sense_value.setText(String.valueOf(threshold));
        AccelerometerManager.configure_threshold(threshold);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Logger.i(Tag, "onResume", false);


        // This branch runs only when coming back from a pause. It reuses the current threshold
        // field and does not read the preference again.
        if (!is_oncreate)
        {
            settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

            if (AccelerometerManager.isSupported(this))
            {
                Logger.i(Tag, "Accelerometer Supported", false);

                AccelerometerManager.configure_threshold(threshold);
                AccelerometerManager.configure_interval(10);
                AccelerometerManager.configure_test_mode(true);

                if (!AccelerometerManager.isListening())
                {
                    AccelerometerManager.startListening(this);
                }

            }
        }
        else
        {
            is_oncreate = false;

        }

        // The title is set on every resume, after the locale has been applied.
        toolbar.setTitle(getString(com.app.realtimetracker.R.string.pref_acc_sense_text));

    }


    @Override
    public void onPause()
    {
        super.onPause();

        Logger.i(Tag, "onPause", false);

        // Stops the sensor whenever the screen is not in front, so readings never reach a paused
        // activity.
        if (AccelerometerManager.isListening())
        {
            AccelerometerManager.stopListening();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        Logger.v(Tag, "onKeyDown", false);

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Only the back key turns test mode off. The close button leaves the setting as it
                // is.
                AccelerometerManager.configure_test_mode(false);

                if (is_serv_start)
                {
                    // On this path the way the service starts is chosen by the pref_job
                    // preference.
                    if (!settings.getBoolean("pref_job", false))
                    {
                        CustomTools.start_service(AccelerometerDemo.this, new Intent(AccelerometerDemo.this, AccelerometerService.class), 1);
                    }
                    else
                    {
                        CustomTools.start_service(AccelerometerDemo.this, "AccelerometerService", null, StartJobService.class, 1);
                    }
                }
                // Marks the result as cancelled, so the caller gets no new value. The super call
                // then handles back as usual.
                setResult(RESULT_CANCELED, new Intent());
                break;
        }

        Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }

}
