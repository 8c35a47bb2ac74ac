package com.app.realtimetracker;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.app.realtimetracker.databinding.FullScreenChartLayoutBinding;
import com.app.rtt.dao.LocationDao;
import com.app.rtt.fragments.LocationViewModel;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.play.core.splitcompat.SplitCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Full-screen speed or altitude chart of today's track. Extras: "caption" (speed_caption or
 * height_caption, which also picks the series) and "desc" (chart description).
 */
public class FullChartActivity extends AppCompatActivity {
    private FullScreenChartLayoutBinding binding;
    private List<LocationDao.LocationFull> list = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        // Makes the code and resources of installed split modules available to this activity. It
        // has to run here, before onCreate inflates any layout.
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        binding = FullScreenChartLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String caption = getIntent().getStringExtra("caption");
        String desc = getIntent().getStringExtra("desc");
        // A missing caption selects the speed series. Any caption other than speed_caption selects
        // altitude.
        boolean speed = caption == null || caption.equals(getString(R.string.speed_caption));

        binding.legend1Text.setText(caption);
        binding.fullscreen1.setOnClickListener(v -> finish());

        binding.chart.setNoDataText(getString(R.string.nodata_caption));
        binding.chart.getDescription().setText(desc != null ? desc : "");
        binding.chart.getLegend().setEnabled(false);
        XAxis xAxis = binding.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getAxisLabel(float value, AxisBase axis) {
                // X values are indexes into list. Rounding picks the nearest point (2.6 gives 3)
                // and negatives clamp to 0. An index past the end gets an empty label.
                int i = Math.max(0, Math.round(value));
                return i < list.size() ? new SimpleDateFormat("HH:mm", Locale.getDefault()).format(list.get(i).date) : "";
            }
        });
        binding.chart.getAxisRight().setEnabled(false);
        binding.chart.getAxisLeft().setGranularity(1f);

        LocationViewModel viewModel = new ViewModelProvider(this).get(LocationViewModel.class);
        viewModel.getData().observe(this, data -> {
            // Null emissions are ignored, so the previous chart and list stay.
            if (data == null || data.list == null) return;
            // list is replaced before setData so that labels drawn for the new entries index the
            // matching points.
            list = data.list;
            ArrayList<Entry> entries = speed ? data.entriesSpeed : data.entriesAlt;
            LineDataSet set = new LineDataSet(entries, caption);
            set.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            set.setDrawCircles(false);
            set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set.setLineWidth(3f);
            LineData lineData = new LineData(set);
            lineData.setDrawValues(false);
            binding.chart.setData(lineData);
            // This recomputes axis ranges for the replaced data. Without it the chart keeps the
            // old bounds; invalidate then redraws.
            binding.chart.notifyDataSetChanged();
            binding.chart.invalidate();
        });
    }
}
