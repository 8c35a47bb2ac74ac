/*
 * Shows a live trip dashboard for a location tracker. onCreateView registers an observer on the
 * activity's LocationViewModel, and each update fills text fields with position, speed, altitude,
 * azimuth, distances, timers and fix source, using a start/stop timer kept in SharedPreferences.
 * The same update redraws two line charts on a background thread, at most once every 9 seconds,
 * and drawChart hands the final UI work back to the main thread. A BroadcastReceiver is registered
 * in onResume and unregistered in onPause, and it refreshes the network label. Click handlers open
 * full-screen charts, enable or show the map screen, and share or copy the current position.
 */
package com.app.rtt.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.DeviceViewModel;
import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.FullChartActivity;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Receiver_NetworkChange;
import com.app.realtimetracker.Wear;
import com.app.rtt.dao.LocationDao;
import com.app.rtt.dao.LocationHistory;
import com.app.rtt.settings.SettingsActivity;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class FragmentOdometr extends Fragment {


    /**
     * Log tag used by every Logger call here, and also passed to
     * CustomTools.haveNetworkConnection.
     */
    static final String Tag = "RTT_FragmentOdometr";


    /**
     * These views are bound in onCreateView after the observer is registered; LiveData delivers to
     * a view-lifecycle observer only once that owner is started, so the views are assigned before
     * the lambda first runs.
     */
    private TextView locationText, speedText,altText,azimuthText, distText,distAllText, satText, gpsText, timeText, inetText,
                     timeAllText, maxSpeedText, maxSpeedStartText, maxAltText, maxAltStartText;

    private LineChart speedChart, altChart;

    /**
     * legend1 belongs to the speed chart and legend2 to the altitude chart; the selection listener
     * in drawChart rewrites them.
     */
    private TextView legend1, legend2;

    /**
     * Latest location from the view model, replaced on each non-null update and read only inside
     * the observer.
     */
    private LocationHistory location;


    private SharedPreferences preferences;

    private DeviceViewModel viewModel;

    /**
     * Time of the last chart redraw in milliseconds; 0 forces a redraw on the next update, and the
     * full-screen buttons set it back to 0.
     */
    private long chartTimer = 0;

    /**
     * Layout variant from the "type" argument; -1 means none was given, 2 also hides the position
     * title, and any other value is passed to Wear.setWearFragment.
     */
    private int wearType = -1;



    ///List for history data
    private List<LocationDao.LocationFull> locationList;



    /**
     * Treats each x value as an index into locationList and labels it with that point's local
     * HH:mm time. For example 4.6 rounds to 5 and shows the time of element 5; negative values
     * clamp to 0; an index past the end gives an empty label; a null or empty list shows the
     * current time.
     */
    private class MyCustomFormatter extends ValueFormatter {

        @Override
        public String getAxisLabel(float value, AxisBase axis) {
            // The superclass result is discarded; only the label built below is returned.
            super.getAxisLabel(value, axis);
            // No time zone is set, so labels use the device's local zone, unlike the elapsed-time
            // formatters below, which use UTC.
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String res;
            if(locationList == null || locationList.size() == 0) {
                res = formatter.format(System.currentTimeMillis());
            } else {
                int i = Math.round(value);
                if(i< 0) i = 0;
                if (i < locationList.size()) {
                    res = formatter.format(locationList.get(i).date);
                } else {
                    res = "";
                }
            }

            return res;
        }
    }


    /**
     * Reads the "type" argument, wires the observer to the view models, inflates the layout, binds
     * the views and installs the click handlers. The wear variant is applied last, so it sees the
     * fully configured view.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                              ViewGroup container, Bundle savedInstanceState) {
        Logger.i(Tag,"onCreateView", false);

        preferences = PreferenceManager.getDefaultSharedPreferences(requireContext());


        Bundle args = getArguments();
        if(args != null) {
            if(args.containsKey("type")){
                wearType = args.getInt("type");
            }
        }


        // The layout resource is chosen by Wear rather than hard-coded here, so the same fragment
        // code serves several layouts that must all contain the ids bound below.
        int id = Wear.getOdometrFragmentLayout();


        // Activity-scoped, so it is shared with other fragments; here it is used only to request
        // the map on wearables.
        viewModel = new ViewModelProvider(requireActivity()).get(DeviceViewModel.class);

        LocationViewModel locViewModel = new ViewModelProvider(requireActivity()).get(LocationViewModel.class);

        // A null value resets every field to "-". Otherwise the update is applied only while the
        // fragment is added, because the code below calls requireContext and getString.
        locViewModel.getData().observe(getViewLifecycleOwner(), data -> {
                if(data == null) {
                    locationText.setText("-");
                    speedText.setText("-");
                    altText.setText("-");
                    azimuthText.setText("-");
                    distAllText.setText("-");
                    distText.setText("-");
                    timeAllText.setText("-");
                    timeText.setText("-");
                    gpsText.setText("-");
                    satText.setText("-");
                    maxSpeedText.setText("-");
                    maxSpeedStartText.setText("-");
                    maxAltText.setText("-");
                    maxAltStartText.setText("-");

                } else if(isAdded()){


                    location = data.location;      ///LocationHistory
                    locationList = data.list;      ///List<LocationFull> list


                    Logger.d(Tag, "OnPostExcecute data start time: " + System.currentTimeMillis(), false);


                    // The timer's start time in milliseconds; 0 means it has never been started,
                    // and gpsText shows "-" in that case.
                    long l = preferences.getLong("start_time",0); ///Значение времени старта таймера

                    // A stop time of 0 means the timer is running: live speed, altitude and
                    // azimuth are shown, and elapsed time counts up to now.
                    long le = preferences.getLong("stop_time",0); ///Значение времени остановки таймера

                    // The calendar is cut to local midnight today; a start_time earlier than that
                    // is moved to midnight so the counters restart each day, unless the timer was
                    // stopped before midnight.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.HOUR_OF_DAY, 0); // ! clear would not reset the hour of day !
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Example: with today's midnight M, a start time of yesterday 22:00 and a stop
                    // time of 0, start becomes M and is persisted synchronously with commit. If
                    // the timer was stopped yesterday at 23:00 (before M), nothing is reset and
                    // the stopped session keeps showing.
                    if(calendar.getTimeInMillis() > l && (le == 0 || le >= calendar.getTimeInMillis())){
                        ///Если l (время старта таймера меньше полуночи), то сбрасываем
                        Logger.d(Tag,"Reset time counter to 00:00 on next day", false);
                        l = calendar.getTimeInMillis();
                        preferences.edit().putLong("start_time",l).commit();
                    }

                    if (location != null) {
                        // Six decimals each; the comma replacement forces a dot separator in
                        // locales that format decimals with a comma, so the text stays usable when
                        // shared or copied.
                        locationText.setText(String.format("%.6f", location.latitude).replace(",", ".") + ", " + String.format("%.6f", location.longitude).replace(",", "."));
                        // Multiplying by 3.6 turns metres per second into km/h, e.g. 10 → 36.
                        // Speed, altitude and azimuth show "-" once the timer is stopped.
                        speedText.setText((le == 0) ? String.valueOf(Math.round(location.speed * 3.6)) : "-");
                        altText.setText((le == 0) ? String.format("%.1f", location.altitude) : "-");
                        azimuthText.setText((le == 0) ? String.valueOf(Math.round(location.azimtuh)) : "-");
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        // UTC keeps a millisecond duration from being shifted by the local offset:
                        // 3 723 000 ms formats as 01:02:03. Spans of 24 hours or more wrap around.
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));


                        if (le == 0) {
                            // While running, elapsed time is now minus start; after a stop it
                            // freezes at stop minus start.
                            timeText.setText(formatter.format(System.currentTimeMillis() - l));
                        } else {
                            timeText.setText(formatter.format(le - l));
                        }
                    } else {
                        locationText.setText("-");
                        speedText.setText("-");
                        altText.setText("-");
                        azimuthText.setText("-");
                        timeText.setText("00:00:00");
                    }

                    if (locationList != null && locationList.size() != 0) {
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // Total time is the larger of the view model's timeAll and the current
                            // session span, so it never shows less than the session itself.
                            timeAllText.setText(formatter.format(Math.max(data.timeAll, (le == 0) ? System.currentTimeMillis() - l : le - l)));


                            // The last list element's maxSpeed and maxAlt are shown as the running
                            // maxima.
                            maxSpeedText.setText(String.valueOf(Math.round(locationList.get(locationList.size() - 1).maxSpeed * 3.6)));
                            maxAltText.setText(String.format("%.1f", locationList.get(locationList.size() - 1).maxAlt));
                            // These come from the update object rather than the list, converted
                            // the same way as live speed.
                            maxSpeedStartText.setText(String.valueOf(Math.round(data.speed * 3.6)));
                            maxAltStartText.setText(String.format("%.1f", data.alt));
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        timeAllText.setText("00:00:00");
                        maxSpeedText.setText("0");
                        maxAltText.setText("0");
                        maxSpeedStartText.setText((le == 0) ? "0" : "-");
                        maxAltStartText.setText((le == 0) ? "0" : "-");
                    }


                    // Distances are divided by 1000 with two decimals, e.g. 12345 → 12.35, using
                    // the default locale's separator.
                    distAllText.setText(String.format("%.2f", data.distAll / 1000.0));
                    distText.setText(String.format("%.2f", data.dist / 1000.0));

                    // The fix source comes from the update's intent extras: "sat" holds the
                    // satellite count, and "gps" holds one of "gps", "lbs" or "none".
                    if (data.intent != null && data.intent.getExtras() != null) {
                        Logger.v(Tag, "Set connection type to GPS/LBS", false);

                        satText.setText(String.valueOf(data.intent.getExtras().getInt("sat")));

                        String gps = data.intent.getExtras().getString("gps");
                        if (gps != null) {
                            if (gps.equals("gps")) {
                                gpsText.setText((l != 0) ? (requireContext().getString(R.string.gps_text).toUpperCase()) : "-");
                            }
                            if (gps.equals("lbs")) {
                                gpsText.setText((l != 0) ? (requireContext().getString(R.string.lbs_text).toUpperCase()) : "-");

                                // Network-based (lbs) and "none" fixes force the satellite count
                                // to 0, overriding the extra written just above.
                                satText.setText("0");
                            }
                            if (gps.equals("none")) {
                                gpsText.setText((l != 0) ? (requireContext().getString(R.string.no).toUpperCase()) : "-");
                                satText.setText("0");
                            }
                        }
                    } else if (preferences.getInt("Service_start_type", 0) == 0) {
                        Logger.v(Tag, "Set connection type to -", false);
                        satText.setText("-");
                        gpsText.setText("-");
                    }

                    // The network label is refreshed on every data update as well as by the
                    // broadcast receiver.
                    setValues();



                    // Throttle: after a draw at time t, an update at t+5 s is skipped and one at
                    // t+9 s redraws. If the list is null, no chart is drawn.
                    if ((chartTimer == 0) || (System.currentTimeMillis() - chartTimer >= 9000)) {
                        if (data.list != null) {
                            // drawChart must run off the main thread. Each chart is in its own try
                            // block, so a failure drawing speed does not prevent the altitude
                            // chart.
                            new Thread(() -> {
                                if(isAdded() && isVisible()) {

                                    Logger.d(Tag, "Chart speed start time: " + System.currentTimeMillis(), false);
                                    try {
                                        drawChart(speedChart, data.list, data.entriesSpeed, "Скорость", getString(R.string.speed_caption));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    Logger.d(Tag, "Chart speed stop time: " + System.currentTimeMillis(), false);

                                    Logger.d(Tag, "Chart alt start time: " + System.currentTimeMillis(), false);
                                    try {
                                        drawChart(altChart, data.list, data.entriesAlt, "Высота", getString(R.string.height_caption));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    Logger.d(Tag, "Chart alt stop time: " + System.currentTimeMillis(), false);

                                    // chartTimer only advances while the timer runs; after a stop
                                    // it keeps its last value, so each later update that arrives 9
                                    // s or more after it redraws.
                                    if(le == 0) {
                                        chartTimer = System.currentTimeMillis();
                                    }
                                }
                            }).start();
                        }
                    }

                    Logger.d(Tag, "OnPostExcecute data stop time: " + System.currentTimeMillis(), false);
                }

        });





        // Inflated after the observer is registered; the field assignments below complete before
        // any delivery can occur.
        View view = inflater.inflate(id, container, false);


        locationText = (TextView) view.findViewById(R.id.pos_text);
        speedText = (TextView) view.findViewById(R.id.speed_text);
        altText = (TextView) view.findViewById(R.id.alt_text);
        azimuthText = (TextView) view.findViewById(R.id.azimuth_text);
        distAllText = (TextView) view.findViewById(R.id.dist_all_text);

        distText = (TextView) view.findViewById(R.id.dist_text);
        timeAllText = (TextView) view.findViewById(R.id.time_all_text);
        timeText = (TextView) view.findViewById(R.id.time_text);
        gpsText = (TextView) view.findViewById(R.id.loc_text);
        satText = (TextView) view.findViewById(R.id.sat_text);
        inetText = (TextView) view.findViewById(R.id.internet_text);
        maxSpeedText = (TextView) view.findViewById(R.id.max_speed_text);
        maxSpeedStartText = (TextView) view.findViewById(R.id.max_speed_start_text);
        maxAltText = (TextView) view.findViewById(R.id.max_alt_text);
        maxAltStartText = (TextView) view.findViewById(R.id.max_alt_start_text);


        speedChart = (LineChart) view.findViewById(R.id.speed_line_chart);
        altChart = (LineChart) view.findViewById(R.id.alt_line_chart);
        legend1 = (TextView) view.findViewById(R.id.legend1_text);
        legend2 = (TextView) view.findViewById(R.id.legend2_text);

        RelativeLayout pos_title = view.findViewById(R.id.pos_title);
        ImageView speed_full_screen_img = view.findViewById(R.id.fullscreen1);
        ImageView alt_full_screen_img = view.findViewById(R.id.fullscreen2);

        ImageView map_icon = (ImageView) view.findViewById(R.id.map_icon);


        // Opens FullChartActivity with the caption and description strings. Resetting chartTimer
        // makes the next update redraw the charts here on return.
        speed_full_screen_img.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), FullChartActivity.class);
            intent.putExtra("caption", getString(R.string.speed_caption));
            intent.putExtra("desc", getString(R.string.odm_speed_title));
            startActivity(intent);
            chartTimer = 0;
        });

        alt_full_screen_img.setOnClickListener((v) -> {
            Intent intent = new Intent(getContext(), FullChartActivity.class);
            intent.putExtra("caption", getString(R.string.height_caption));
            intent.putExtra("desc", getString(R.string.odm_altitude_title));
            startActivity(intent);
            chartTimer = 0;
        });

        // On phones, row _id 3 of screens_table decides the action: 0 means the map screen is off,
        // so it is turned on and the view pager is rebuilt (after a correct password if
        // "pref_passwd" is set); any other value switches to the map fragment. On wearables, it
        // only sets the view model's map visibility.
        map_icon.setOnClickListener((v) -> {

                if(!Commons.isWearable(requireContext())) {
                    SQLiteDatabase db = SQL_DataBaseManager.getInstance().openDatabase();
                    Cursor cs = db.rawQuery("SELECT screen_available FROM screens_table WHERE _id = 3", null);
                    Activity_RealTimeTracker activity = (Activity_RealTimeTracker) getActivity();

                    if (cs.moveToFirst()) {
                        int tmp = cs.getInt(0);
                        if (tmp == 0) {
                            String pref_pass = preferences.getString("pref_passwd", "");
                            if (pref_pass != null && (!pref_pass.isEmpty())) {
                                // The database update and pager rebuild run only inside the
                                // callback, after the password is confirmed; cancelling does
                                // nothing.
                                SettingsActivity.enterPropertiesPasswordDlg(getActivity(), new SettingsActivity.OnSettingsPasswordInputListener() {
                                    @Override
                                    public void onPasswordInput(boolean is_password_correct) {
                                        if (is_password_correct) {
                                            db.execSQL("UPDATE screens_table SET screen_available = 1 WHERE _id == 3");
                                            CustomTools.ShowToast(getContext(), getString(R.string.map_screen_on));

                                            if (activity != null) {
                                                activity.initViewPager(true, true);
                                            }
                                        } else {
                                            CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                                        }
                                    }

                                    @Override
                                    public void onPasswordCancel() {

                                    }
                                });
                            } else {
                                // With no password set, the map screen is enabled directly,
                                // following the same steps as the confirmed-password path.
                                db.execSQL("UPDATE screens_table SET screen_available = 1 WHERE _id == 3");
                                CustomTools.ShowToast(getContext(), getString(R.string.map_screen_on));

                                if (activity != null) {
                                    activity.initViewPager(true, true);
                                }
                            }
                        } else if (activity != null) {
                            activity.setMapFragment();
                        }
                    }
                } else {
                    viewModel.getMapVisible().setValue(true);
                }

        });





        // "-" in the position field means there is no coordinate yet, so a toast is shown instead
        // of the copy/share dialog.
        pos_title.setOnClickListener(v -> {

            if(locationText.getText().toString().equals("-")) {
                CustomTools.ShowToast(getContext(), getString(R.string.loc_share_error));
            } else {
                String[] items = {getString(R.string.copy_clipboard),getString(R.string.menu_link_send)};
                ArrayList<String> listItems=new ArrayList<String>();
                Collections.addAll(listItems, items);
                final Dialog dialog = Commons.init_alert(requireActivity(), requireActivity(), R.layout.dlg_list_with_apply);
                ArrayAdapter<String> adapter=new ArrayAdapter<String>(dialog.getContext(), R.layout.simple_list_text_row, listItems) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position,convertView,parent);
                        ViewGroup.LayoutParams params = view.getLayoutParams();
                        // Each row takes a third of the list's height.
                        params.height = parent.getHeight()/3;
                        view.setLayoutParams(params);
                        return view;
                    }
                };

                Button ok_button = (Button)dialog.findViewById(R.id.apply_btn_dlg);
                ok_button.setText(getString(R.string.close));
                ok_button.setOnClickListener((btn) -> {
                    dialog.dismiss();
                });

                ListView lView=(ListView)dialog.findViewById(R.id.list_dlg);
                lView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                lView.setAdapter(adapter);

                // The tapped row is identified by its text: the copy label puts the coordinates on
                // the clipboard, and any other row builds an ACTION_SEND share.
                lView.setOnItemClickListener((adapterView, itemView, i, l) -> {
                    String item = adapterView.getItemAtPosition(i).toString();
                    if(item.equals(getString(R.string.copy_clipboard))) {
                        ClipboardManager clipboard = ( ClipboardManager ) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(getString(org.osmdroid.bonuspack.R.string.my_location), locationText.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        CustomTools.ShowToast(getContext(), getString(R.string.copy_clipboard_complete));
                        dialog.dismiss();
                    } else {
                        Intent sendInt = new Intent(Intent.ACTION_SEND);
                        sendInt.setType("text/plain");
                        sendInt.putExtra(Intent.EXTRA_SUBJECT, getString(org.osmdroid.bonuspack.R.string.my_location));

                        String versionName = "";

                        try {
                            // If the package is not found, versionName stays empty and is still
                            // inserted into the text.
                            versionName = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The share body has two variants, chosen by whether the configured
                        // monitoring platform matches the main domain: one with the store link and
                        // the HTTPS site path, the other with the plain http domain.
                        String domain = WebApi.getMonitoringPlatform(requireContext(), "");
                        sendInt.putExtra(Intent.EXTRA_TEXT, getString(org.osmdroid.bonuspack.R.string.my_location) + ": " + locationText.getText().toString() + "\n\n" +
                                (WebApi.equalMainDomain(domain) ? getString(R.string.mainscreen_share_body_p2, versionName)  + "\n" + "https://play.google.com/store/apps/details?id=com.app.realtimetracker&hl=ru"
                                        : getString(R.string.mainscreen_share_body_p10, versionName))
                                + "\n\n" + (WebApi.equalMainDomain(domain) ? getString(R.string.service_site_http, WebApi.getMonitoringPlatformName(requireContext()) + "\n" + WebApi.getHttpsDomainPath(requireContext()))
                                : getString(R.string.service_hositng_http, WebApi.getMonitoringPlatformName(requireContext()) + " http://" + domain)));
                        sendInt.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                        startActivity(Intent.createChooser(sendInt, getString(R.string.share_content_description)));
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });

        // Variant 2 hides the position title, which also removes the share dialog.
        if(wearType == 2){
            pos_title.setVisibility(View.GONE);
        }


        if (wearType != -1) {
            Wear.setWearFragment(view, wearType);
        }
        return view;
    }




    /**
     * Configures the axes, builds one cubic line dataset from entries, then posts to the UI thread
     * to set the data, scroll to the end and install a selection listener that writes the matching
     * legend. The x values are read as indices into list both by MyCustomFormatter and by the
     * listener.
     */
    private void drawChart(final LineChart chart, List<LocationDao.LocationFull> list, ArrayList<Entry> entries, String desc, final String caption){

        Logger.v(Tag, "Draw chart. Count of data = " + list.size(), false);

        // Precondition check: this compares the current thread's name with the main looper
        // thread's name and throws if they are the same.
        if(Looper.getMainLooper().getThread().getName().equals(Thread.currentThread().getName())) {
            throw new RuntimeException("Must not be invoked from the main thread.");
        }


        chart.setNoDataText(getString(R.string.nodata_caption));
        chart.getDescription().setText(desc);


        YAxis yAxisLeft = chart.getAxisLeft();
        yAxisLeft.setTextColor(Color.WHITE);

        chart.getLegend().setEnabled(false);


        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new MyCustomFormatter());
        xAxis.setAxisLineWidth(3f);
        xAxis.setAxisLineColor(getResources().getColor(com.lorvito.updater.R.color.colorWhite));


        // The right axis is disabled; only the left axis is shown.
        YAxis leftAxis = chart.getAxisRight();
        leftAxis.setGranularity(1f);
        leftAxis.setEnabled(false);


        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setGranularity(1f);
        axisLeft.setAxisLineColor(getResources().getColor(R.color.colorAccent));
        axisLeft.setAxisLineWidth(3f);
        // The later call overrides the accent color set two lines above, so the left axis line
        // ends up white.
        axisLeft.setAxisLineColor(getResources().getColor(com.lorvito.updater.R.color.colorWhite));

        // With fewer than two points, the y range is fixed at 0–100 so an empty or single-point
        // chart still has a scale; otherwise the bounds are auto-computed from the data.
        if(list.size() < 2) {
            axisLeft.setAxisMaximum(100f);
            axisLeft.setAxisMinimum(0f);
        } else {
            axisLeft.resetAxisMaximum();
            axisLeft.resetAxisMinimum();
        }

        final ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        LineDataSet set1 = new LineDataSet(entries, caption);
        set1.setColor(ContextCompat.getColor(requireActivity(), R.color.colorAccent));
        set1.setValueTextColor(ContextCompat.getColor(requireActivity(), com.lorvito.updater.R.color.colorWhite));
        set1.setDrawCircles(false);
        set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set1.setLineWidth(3f);

        final LineData data = new LineData(set1);
        data.setDrawValues(false);
        dataSets.add(set1);





        // Chart mutation must happen on the UI thread. The work is skipped if the fragment is no
        // longer visible by the time it runs.
        requireActivity().runOnUiThread(() -> {
            if(chart != null) {
                if(isVisible()) {

                    chart.setData(new LineData(dataSets));
                    chart.animateX(100);
                    chart.setScaleMinima( 1f, 1f);

                    data.notifyDataChanged();


                    chart.notifyDataSetChanged();

                    // Scrolls so the newest point, at x equal to the entry count, is in view.
                    chart.moveViewToX(data.getEntryCount());

                    chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                        @Override
                        public void onValueSelected(Entry e, Highlight h) {
                            // The selected x is rounded to a list index; an empty list or an index
                            // past the end returns without changing the legend.
                            int i = Math.round(e.getX());
                            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                            String data;
                            if(list.size() == 0 || i >= list.size()) return;


                            // The caption string decides which legend to write: the speed chart
                            // shows km/h with two decimals, and the altitude chart shows one
                            // decimal.
                            if(caption.equals(getString(R.string.speed_caption))) {
                                data = String.format("%.2f ", list.get(i).speed * 3.6) + getString(R.string.speed_vlt_text);
                                legend1.setText(getString(R.string.speed_caption) + " (" + String.format("%.6f", list.get(i).latitude) + "; " + String.format("%.6f", list.get(i).longitude) + "; " + formatter.format(list.get(i).date) + " - " + data + ")");
                            } else {
                                data = String.format("%.1f ", list.get(i).altitude) + getString(R.string.alt_vlt_text);

                                legend2.setText(getString(R.string.height_caption) + " (" + String.format("%.6f", list.get(i).latitude) + "; " + String.format("%.6f", list.get(i).longitude) + "; " + formatter.format(list.get(i).date) + " - " + data + ")");
                            }
                        }

                        @Override
                        public void onNothingSelected() {
                            // Deselecting restores the plain caption in the matching legend.
                            if(caption.equals(getString(R.string.speed_caption))) {
                                legend1.setText(getString(R.string.speed_caption));
                            } else {
                                legend2.setText(getString(R.string.height_caption));
                            }
                        }
                    });

                }
            }
        });
    }


    /**
     * Called from onResume and from each data update; currently it only refreshes the network
     * label.
     */
    private void setValues(){
        setNetworkValue();
    }


    /**
     * The label is shown only when Service_start_type is non-zero, otherwise "-". A connectivity
     * status of 1 shows "WI-FI", any other connected state shows the network class from Commons,
     * and no connection shows the "no" string; the result is upper-cased.
     */
    private void setNetworkValue(){
        long l = preferences.getLong("stop_time", 0);
        l = preferences.getLong("start_time",0);

        if (preferences.getInt("Service_start_type", 0) != 0) {
            String res;
            if (CustomTools.haveNetworkConnection(requireActivity(), Tag)) {

                if (Receiver_NetworkChange.NetworkUtil.getConnectivityStatus(requireActivity()) == 1) {
                    res = "WI-FI";
                } else {
                    res = Commons.getNetworkClass(requireActivity());
                }
            } else {
                res = getString(R.string.no);
            }
            inetText.setText(res.toUpperCase());
        } else {
            inetText.setText("-");
        }
    }



    /**
     * Refreshes the label at once, then listens for location, connectivity, Wi-Fi, network-usage
     * and mode broadcasts until onPause unregisters the receiver.
     */
    @Override
    public void onResume() {
        super.onResume();
        setValues();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.com.app.realtimetracker.changelocation");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_MANAGE_NETWORK_USAGE);
        filter.addAction("com.app.rtt.changemode");
        requireActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, so the exception is caught and printed.
            requireActivity().unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Of the registered actions, only the three network-related ones are handled; location-change
     * and mode broadcasts are ignored here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                if(intent.getAction() != null) {

                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                            || intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)
                            || intent.getAction().equals(Intent.ACTION_MANAGE_NETWORK_USAGE)) {
                        setNetworkValue();
                    }
                }
            }
        }
    };


    /**
     * Stores type under "type", the key that onCreateView reads into wearType.
     */
    @NonNull
    public static FragmentOdometr newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);

        FragmentOdometr fragment = new FragmentOdometr();
        fragment.setArguments(args);
        return fragment;
    }

}
