/*
 * A preference whose seekbar widget picks a screen brightness in steps of 0.1 from the progress
 * value. It shows the value, persists it as a float on every change, and has a test button that
 * applies the value to the host activity's window for one second. setBrightness and setText seed
 * what the next bind displays. set_activity must be called before the test button is tapped.
 */
package com.app.rtt.settings.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.app.realtimetracker.R;
import com.lib.logger.Logger;

import java.math.BigDecimal;

public class SeekbarPreference extends Preference {
    private SeekBar seekBar;
    private TextView brightness_val;
    private Activity base_activity;
    /**
     * Label shown in brightness_val; onProgressChanged keeps it in step with the seekbar.
     */
    private String text ="0.1";

    /**
     * Brightness matching the seekbar as progress×0.1; the bind converts it back with ×10.
     */
    private float progress_val = 0.1f;
    private float new_value = 0.1f;
    public SeekbarPreference(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SeekbarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWidgetLayoutResource(R.layout.seekbar);
    }



    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        seekBar = (SeekBar)holder.findViewById(com.lib.logger.R.id.seekbar);
        // Reset to 0 before the listener exists, so this call triggers no persist; the setProgress
        // at the end of the bind does run the listener when the value is not 0.
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Logger.i("", "progress " + progress,false);
                // Progress 7 gives 0.70000005f, which BigDecimal rounds half-up to one decimal,
                // giving 0.7. Progress 0 gives 0.0, which is replaced by 0.01, so zero is never
                // stored.
                new_value=progress*0.1f;
                new_value=(new BigDecimal(new_value).setScale(1, BigDecimal.ROUND_HALF_UP)).floatValue();
                if (new_value==0.0f){new_value=0.01f;}
                progress_val=new_value;
                text=String.valueOf(new_value);
                brightness_val.setText(String.valueOf(new_value));
                Logger.i("","seekbar "+new_value,false);

                // Persists on every change, including the one caused by setProgress during
                // binding.
                SeekbarPreference.this.persistFloat(new_value);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Must be assigned before the final setProgress, because that call runs onProgressChanged,
        // which writes to this view.
        brightness_val = (TextView)holder.findViewById(R.id.brightness_val);

        TextView test_btn = (TextView)holder.findViewById(R.id.brightness_test);
        test_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves the window's current brightness, applies new_value, then restores the
                // saved value through the same params object 1000 ms later. Handler() binds to the
                // clicking thread's looper.
                WindowManager.LayoutParams params = base_activity.getWindow().getAttributes();
                final float base_screenBrightness = params.screenBrightness;

                params.screenBrightness = SeekbarPreference.this.new_value;
                base_activity.getWindow().setAttributes(params);

                // restore the previous brightness after a second
                Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    public void run() {
                        params.screenBrightness = base_screenBrightness;
                        base_activity.getWindow().setAttributes(params);
                    }
                },1000);
            }
        });

        brightness_val.setText(text);
        // Turns the stored value back into a progress step: 0.5 gives 5.0 and progress 5; the int
        // cast truncates any fraction.
        float progress=progress_val*10;
        seekBar.setProgress((int)progress);
    }


    /**
     * Only stored; the seekbar and label change on the next bind.
     */
    public void setBrightness(float brightness){
        this.progress_val = brightness;
    }
    public void setText(String text){
        this.text = text;
    }
    public void set_activity(Activity a){base_activity = a;}
}
