/*
 * Shows all adaptive modes in a vertical list. onCreate builds the adapter over an empty list,
 * observes the view model's list LiveData and starts a background load. When the modes arrive, the
 * progress bar is hidden and the adapter takes the new items. Taps on a row open the editor
 * through a launcher the adapter registers on this activity.
 */
package com.app.rtt.settings.adaptive;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.databinding.AdaptiveActivityLayoutBinding;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.R;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class AdaptiveModesActivity extends AppCompatActivity {

    private final String Tag = this.getClass().getName();
    private Toolbar toolbar;
    private ProgressBar progressBar;

    private RecyclerView adaptiveRV;
    private AdaptiveModesAdapter modeAdapter;
    private List<AdaptiveMode> modesList;

    private AdaptiveViewModel viewModel;

    private AdaptiveActivityLayoutBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        binding = AdaptiveActivityLayoutBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        viewModel = new ViewModelProvider(this).get(AdaptiveViewModel.class);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AdaptiveModesActivity.this.finish();
            }
        });
        progressBar = binding.progress;
        adaptiveRV = binding.recyclerView;
        adaptiveRV.setLayoutManager(new LinearLayoutManager(this));
        modesList = new ArrayList<>();
        // The adapter registers its activity-result launcher in its constructor;
        // registerForActivityResult is only allowed before the activity reaches STARTED, so the
        // adapter has to be built here in onCreate.
        modeAdapter = new AdaptiveModesAdapter(this, modesList);
        adaptiveRV.setAdapter(modeAdapter);

        // The progress bar is hidden whenever a value arrives, even null; a null list leaves the
        // shown rows unchanged.
        viewModel.getAdaptiveModesData().observe(this, adaptiveModes -> {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);
            if (adaptiveModes != null) {
                modeAdapter.setItems(adaptiveModes);
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadAdaptiveModes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set again each time the screen resumes.
        toolbar.setTitle(com.app.realtimetracker.R.string.pref_adaptive_modes_title);
    }

    /**
     * Same locale wrapping and split-module setup as the edit screen, done before the activity's
     * views are created.
     */
    protected void attachBaseContext(Context newBase) {
        Logger.v(Tag, "OnAttach", false);
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));

        SplitCompat.installActivity(this);
        App_Application app_Application = App_Application.getInstance();
        app_Application.newEventInstace(newBase);
    }
}
