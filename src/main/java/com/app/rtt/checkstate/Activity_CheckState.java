package com.app.rtt.checkstate;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.ActcheckstateBinding;
import com.app.rtt.fragments.FragmentCheckState;

/**
 * The "are you OK" alarm screen. It hosts FragmentCheckState, which switches to alarm mode in
 * this activity (countdown, sound, vibration, lock-screen flags; "I am OK" cancels the alarm and
 * closes the screen).
 */
public class Activity_CheckState extends AppCompatActivity {

    /**
     * Locale is applied to the base context before any resources are read, so strings of the
     * screen come in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        ActcheckstateBinding binding = ActcheckstateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // On recreation the fragment manager has already restored FragmentCheckState; adding it
        // again would stack a second copy over it.
        if (getSupportFragmentManager().findFragmentById(R.id.LinearLayout1) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.LinearLayout1, new FragmentCheckState())
                    .commit();
        }
    }
}
