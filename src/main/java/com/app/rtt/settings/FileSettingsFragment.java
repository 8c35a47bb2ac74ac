/*
 * Settings screen for recording tracks to files: it shows and stores the file change type, file
 * format, time zone format and track folder, and switches file writing on and off. Most preference
 * changes go through onPreferenceChange, which refreshes summaries and saves the offline flag. For
 * the activate-write checkbox it either starts or stops TrackTools file writing, or asks for write
 * access through writeFileLauncher. On a companion device the folder entry is hidden and a wear
 * entry asks the watch for its track list; the WearViewModel reply opens a bottom sheet for
 * picking files to fetch. onResume and onPause pair up to register the transfer-finished receiver
 * and set TransferServerThread.isFragmentStarted.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.settings.ModesSettingsFragment.FilesAdapter;
import com.app.rtt.wear.TransferServerThread;
import com.app.rtt.wear.WearViewModel;
import com.app.rtt.wear.WearViewModel.LogFileInfo;
import com.app.rtt.wear.WearViewModel.WearMesssage;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.util.ArrayList;
import java.util.List;

public class FileSettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
    /**
     * Used as the log tag and passed to Commons calls as the caller's tag.
     */
    private static final String Tag = "FileSettingsFragment";
    /**
     * Values for folder_type; the track folder click sets TYPE_TRACK.
     */
    private static final int TYPE_APP = 1;
    private static final int TYPE_TRACK = 2;
    private SharedPreferences preferences;
    /**
     * Shared editor; every write below is followed by commit(), so values are saved synchronously.
     */
    private SharedPreferences.Editor editor;
    private ListPreference file_change_type;
    private ListPreference file_format;
    private Preference track_folder;
    private Preference getTrackWear;
    /**
     * Request code passed to FileActivity.start and matched again in onActivityResult.
     */
    private static final int CHOOSE_FOLDER_REQUEST = 5000;
    private static final int WRITE_FILE_REQUEST = 5001;
    /**
     * Stays 0 until the track folder entry is clicked.
     */
    private int folder_type = 0;
    private WearViewModel viewModel;
    private ListPreference timeZonePref;

    /**
     * Receives results from both permission paths: the app-folder dialog on the new API and
     * PermissionActivity on older ones. Only an OK result that carries data hands the returned Uri
     * to Commons on the new API.
     */
    private ActivityResultLauncher<Intent> writeFileLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (FileUtils.isNewApiRequired()) {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        Commons.writeAppFolderOnGrantPermission(requireContext(),
                                result.getResultCode(),
                                result.getData().getData(),
                                Tag);
                    }
                }

                // Checked after either path, so a refused or cancelled request unchecks the
                // activate checkbox that onPreferenceChange had already accepted.
                if (!Commons.checkWritePermission(requireContext())) {
                    CustomTools.ShowToast(getContext(), getString(R.string.request_permission_write_map_error));
                    CheckBoxPreference preference = findPreference("pref_file_activate_write");
                    // findPreference may return null; the resulting NullPointerException is
                    // swallowed.
                    try {
                        preference.setChecked(false);
                    } catch (NullPointerException e) {
                    }
                }
            });

    /**
     * Always returns true, so each new value is accepted even when write permission is missing.
     * The keys are distinct, so at most one branch runs.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        if (preference.getKey().equals("file_change_type")) {
            try {
                int value;
                // For example, newValue "2" gives translateFileChange(2), which is the second
                // caption. A non-numeric value leaves the summary unchanged.
                value = Integer.valueOf(newValue.toString());
                String translated = translateFileChange(value);
                preference.setSummary(translated);
            } catch (NumberFormatException e) {
            }
        }
        if (preference.getKey().equals("file_format")) {
            try {
                int value;
                value = Integer.valueOf(newValue.toString());
                String translated = translateFileFormat(value);
                preference.setSummary(translated);
            } catch (NumberFormatException e) {
            }
        }

        if (preference.getKey().equals("pref_file_offline")) {
            boolean value = Boolean.valueOf(newValue.toString());
            // Written and committed at once, under the same key as the checkbox.
            editor.putBoolean("pref_file_offline", value);
            editor.commit();
        }


        if (preference.getKey().equals("pref_file_activate_write")) {


            // Without permission the checkbox change still goes through, and the branch further
            // down requests access instead.
            if (Commons.checkWritePermission(requireContext())) {
                boolean value = Boolean.valueOf(newValue.toString());
                String translated;

                // Writing is only started or stopped here when this stored int is 2 or 4.
                int mode = preferences.getInt("Service_start_type", 0);

                if (value) {
                    // Fills empty keys before the summaries are rebuilt. With fresh preferences,
                    // file_change_type "1" and file_format "0" both map to caption [0].
                    set_defaults();
                    try {
                        translated = translateFileChange(Integer.valueOf(preferences.getString("file_change_type", "")).intValue());
                        file_change_type.setSummary(translated);
                        translated = translateFileFormat(Integer.valueOf(preferences.getString("file_format", "")).intValue());
                        file_format.setSummary(translated);
                        String folder = preferences.getString("track_folder", "");
                        track_folder.setSummary(folder);
                    } catch (NullPointerException | NumberFormatException e) {
                    }

                    if (mode == 4 || mode == 2) {
                        if (Commons.checkWritePermission(requireContext())) {
                            Commons.init_file(getContext());
                            // When switch_mode is false, a new prefix is made from the current
                            // time before writing starts; when true, the existing prefix is kept.
                            boolean append_mode = preferences.getBoolean("switch_mode", false);
                            if (!append_mode) {
                                String time = CustomTools.get_current_time();
                                TrackTools.setFilePrefix(time);
                            }
                            TrackTools.start_file_write();
                        }

                    }
                } else {
                    if (mode == 4 || mode == 2) {

                        // Stopping requires the STORAGE permission group, which is checked
                        // separately from checkWritePermission.
                        if (CustomTools.check_permission(getContext(), Manifest.permission_group.STORAGE)) {
                            TrackTools.stop_file_write();
                        }
                    }


                }

            } else {
                if (FileUtils.isNewApiRequired()) {

                    // The folder-tree dialog's result comes back through writeFileLauncher. A
                    // negative button or a cancel shows the share-mode error instead.
                    Commons.showAppFolderDialog(requireActivity(), "app_folder_tree",
                            getString(R.string.api31_app_folder_message),
                            writeFileLauncher, new CustomTools.OnFolderSelectListener() {
                                @Override
                                public void onPositivButtonClick() {

                                }

                                @Override
                                public void onNegativeButtonClick() {
                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }

                                @Override
                                public void onCancelDialog() {
                                    Commons.showAppFolderError(requireActivity(), R.string.share_mode_error);
                                }

                            });
                } else {
                    // On older APIs PermissionActivity requests WRITE_EXTERNAL_STORAGE, and its
                    // result reaches the same launcher.
                    writeFileLauncher.launch(PermissionActivity.getIntent(requireActivity(),
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}));
                }
            }

        }
        return true;
    }


    /**
     * Order matters: the locale is set before the XML is inflated, and preferences and editor must
     * exist before set_defaults. set_defaults runs before the list values are read, so the
     * summaries have values to show.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        Commons.initLocale(this.getContext());
        setPreferencesFromResource(R.xml.file_mode, rootKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        editor = preferences.edit();
        set_defaults();
        file_change_type = (ListPreference) findPreference("file_change_type");
        try {
            int change_file_index;
            // ListPreference stores its value as a string; a null value or a non-number leaves the
            // summary empty.
            change_file_index = Integer.valueOf(file_change_type.getValue());
            String translated = translateFileChange(change_file_index);
            file_change_type.setSummary(translated);
        } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
        }


        try {
            // Each listener is registered inside a try, so a preference missing from the XML is
            // skipped.
            file_change_type.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }


        file_format = (ListPreference) findPreference("file_format");
        try {
            int format;
            format = Integer.valueOf(file_format.getValue());
            String translated = translateFileFormat(format);
            file_format.setSummary(translated);
        } catch (NullPointerException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
        }


        try {

            file_format.setOnPreferenceChangeListener(this);

        } catch (NullPointerException e) {
        }

        timeZonePref = findPreference("timezone_format");
        if (timeZonePref != null) {


            try {
                // The stored value is used directly as an index into time_zone_types, so "1" shows
                // timezones[1]. parseInt(null) also throws NumberFormatException, which is caught
                // here.
                int timezone_type = Integer.parseInt(timeZonePref.getValue());
                String[] timezones = getResources().getStringArray(R.array.time_zone_types);
                timeZonePref.setSummary(timezones[timezone_type]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            // Time zone changes use their own lambda instead of onPreferenceChange and only update
            // the summary.
            timeZonePref.setOnPreferenceChangeListener((preference, newValue) -> {
                String[] timezones = getResources().getStringArray(R.array.time_zone_types);
                timeZonePref.setSummary(timezones[Integer.parseInt((String) newValue)]);
                return true;
            });

        }

        CheckBoxPreference write_lbs = (CheckBoxPreference) findPreference("pref_file_write_lbs");
        try {
            // onPreferenceChange has no branch for this key, so changes are only accepted.
            write_lbs.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        CheckBoxPreference activate_write = (CheckBoxPreference) findPreference("pref_file_activate_write");
        try {
            activate_write.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }


        CheckBoxPreference offline_checkbox = (CheckBoxPreference) findPreference("pref_file_offline");
        try {
            offline_checkbox.setOnPreferenceChangeListener(this);
        } catch (NullPointerException e) {
        }

        // The preference key differs from the storage key "track_folder", which holds the chosen
        // path.
        track_folder = findPreference("pref_track_folder");


        try {

            String folder = preferences.getString("track_folder", "");
            track_folder.setSummary(folder);
            // Opens FileActivity at the current folder; the choice arrives in onActivityResult
            // under CHOOSE_FOLDER_REQUEST.
            track_folder.setOnPreferenceClickListener(preferenceClickListener -> {
                folder_type = TYPE_TRACK;
                FileActivity.start(FileSettingsFragment.this, preferences.getString("track_folder", ""), CHOOSE_FOLDER_REQUEST, false);
                return true;
            });


        } catch (NullPointerException e) {
        }

        // On a companion device tracks are fetched from the watch instead of a local folder
        getTrackWear = findPreference("pref_track_wear");
        if (Commons.isCompanion(requireContext())) {
            if (track_folder != null) {
                track_folder.setVisible(false);
            }
            if (getTrackWear != null) {
                getTrackWear.setVisible(true);
            }
        } else {
            if (track_folder != null)
                track_folder.setVisible(true);
            if (getTrackWear != null) {
                getTrackWear.setVisible(false);
            }
        }

        // Sends "get_track_list" to the watch; the reply comes back through the viewModel observer
        // below.
        if (getTrackWear != null)
            getTrackWear.setOnPreferenceClickListener(preference -> {

                WearMesssage messsage = new WearMesssage("get_track_list", "");
                Commons.sendWearMesasage(requireContext(), messsage, Tag);
                return true;
            });

        // Scoped to this fragment; the observer follows the fragment's lifecycle.
        viewModel = new ViewModelProvider(this).get(WearViewModel.class);
        viewModel.getReceivedData().observe(this, messageEvent -> {

            // Only messages on "/rtt_phone" are handled. Their bytes are decoded with the platform
            // default charset into a JSON WearMesssage.
            if (messageEvent != null && messageEvent.getPath().equals("/rtt_phone")) {


                String msg = new String(messageEvent.getData());
                if (msg.length() != 0) {
                    WearMesssage messsage = new Gson().fromJson(msg, WearMesssage.class);

                    if (messsage != null) {
                        if (messsage.getType().equals("get_track_list")) {
                            // The payload is a JSON array of LogFileInfo. A null result becomes an
                            // empty list, so the dialog still opens and shows the no-files text.
                            ArrayList<LogFileInfo> logFiles = new Gson().fromJson(messsage.getMessage(),
                                    new TypeToken<ArrayList<LogFileInfo>>() {
                                    }.getType());

                            if (logFiles == null)
                                logFiles = new ArrayList<>();
                            Logger.v(Tag, "List of track files was uploaded. Count of files = " + logFiles.size(), false);
                            BottomSheetDialog dialog = new BottomSheetDialog(requireActivity());
                            dialog.setContentView(R.layout.log_files_wear_bottom_layout);
                            Button button = (Button) dialog.findViewById(R.id.save_button);
                            TextView txt = dialog.findViewById(R.id.no_files_text);
                            if (txt != null) {
                                txt.setText(R.string.no_track_files_wear);
                            }
                            RecyclerView recyclerView = dialog.findViewById(R.id.files_recyclerview);
                            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));

                            if (logFiles.size() != 0) {
                                dialog.findViewById(R.id.no_files_text).setVisibility(View.GONE);

                            } else {
                                dialog.findViewById(R.id.no_files_text).setVisibility(View.VISIBLE);

                            }
                            FilesAdapter adapter = new FilesAdapter(logFiles);
                            // The same button reads save while any item is selected and cancel
                            // otherwise; the initial text below follows the same rule.
                            adapter.setFileSelectListener((chSelect, size) -> {
                                if (chSelect.getSelectedItems().size() != 0) {
                                    button.setText(com.app.lgtregistration.R.string.button_save);
                                } else {
                                    button.setText(com.lorvito.updater.R.string.cancel);
                                }
                            });
                            if (adapter.getSelectedItems().size() != 0) {
                                button.setText(com.app.lgtregistration.R.string.button_save);
                            } else {
                                button.setText(com.lorvito.updater.R.string.cancel);
                            }
                            recyclerView.setAdapter(adapter);
                            // The click always dismisses the dialog; a request is sent only when
                            // at least one file is selected.
                            button.setOnClickListener(view1 -> {
                                dialog.dismiss();
                                SparseBooleanArray selectedItems = adapter.getSelectedItems();
                                if (selectedItems.size() != 0) {
                                    List<LogFileInfo> selectedFiles = new ArrayList<>();
                                    for (int i = 0; i < adapter.getItemCount(); i++) {
                                        // SparseBooleanArray.get returns false for positions never
                                        // set, so only ticked adapter positions are collected.
                                        if (selectedItems.get(i)) {
                                            selectedFiles.add((LogFileInfo) adapter.getItems().get(i));

                                        }
                                    }

                                    if (selectedFiles.size() != 0 && viewModel != null) {
                                        // The "track" channel is registered before the request
                                        // goes to the watch.
                                        TransferServerThread.registerChannel(requireActivity(), "track");
                                        viewModel.sendLogRequestToWear(selectedFiles);
                                        CustomTools.ShowToast(requireActivity(), getString(R.string.map_begin_load));
                                    }
                                }
                            });
                            // Skipping the collapsed state opens the sheet fully expanded.
                            dialog.getBehavior().setSkipCollapsed(true);
                            dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                            dialog.show();
                            // Clears the LiveData so a re-activated observer, which receives the
                            // last value, does not reopen the dialog; the null check above ignores
                            // it.
                            viewModel.getReceivedData().postValue(null);
                        }
                    }
                }

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with the reset in onPause.
        TransferServerThread.isFragmentStarted = true;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.app.rtt.send_file");
        // Registered on every resume and unregistered in onPause.
        requireActivity().registerReceiver(wearReceiver, filter);
        // Unchecks writing if the permission was revoked while the screen was away.
        if (!Commons.checkWritePermission(requireContext())) {
            CheckBoxPreference activate_write = (CheckBoxPreference) findPreference("pref_file_activate_write");
            try {
                activate_write.setChecked(false);
            } catch (NullPointerException ignored) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);


        String folder;

        // Both conditions are evaluated with the non-short-circuit &; only an OK result for the
        // folder picker is handled.
        if (requestCode == CHOOSE_FOLDER_REQUEST & resultCode == Activity.RESULT_OK) {


            Bundle res = data.getExtras();


            folder = res.getString("folder");

            // The folder is stored and handed to TrackTools only if it is writable; otherwise a
            // toast is shown and the old value stays.
            if (CustomTools.is_write_access(folder)) {

                try {
                    editor.putString("track_folder", folder);
                    editor.commit();
                    track_folder.setSummary(folder);
                    TrackTools.setFilePath(folder);
                } catch (NullPointerException e) {
                    Logger.e(Tag, "", e, true);

                }
            } else {
                CustomTools.ShowToast(getContext(), getString(R.string.pref_folder_error));
            }

        }


    }


    /**
     * Values 1–3 map to captions 0–2, so 3 gives file_change_caption[2]. Any other value, or an
     * array too short for the index, returns "".
     */
    private String translateFileChange(int type) {
        String[] file_change_caption = getResources().getStringArray(R.array.file_change_caption);

        String result = "";
        try {
            if (type == 1) {
                result = file_change_caption[0];
            } else if (type == 2) {
                result = file_change_caption[1];
            } else if (type == 3) {
                result = file_change_caption[2];
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return result;

    }

    /**
     * Values 0–3 map to the caption at the same index; anything else, or a short array, returns
     * "".
     */
    private String translateFileFormat(int type) {
        String[] file_format_caption = getResources().getStringArray(R.array.file_format_caption);

        String result = "";
        try {
            if (type == 0) {
                result = file_format_caption[0];
            } else if (type == 1) {
                result = file_format_caption[1];
            } else if (type == 2) {
                result = file_format_caption[2];
            } else if (type == 3) {
                result = file_format_caption[3];
            }
        } catch (IndexOutOfBoundsException e) {
        }
        return result;

    }

    @Override
    public void onPause() {
        super.onPause();
        TransferServerThread.isFragmentStarted = false;
        try {
            // Wrapped in a try because unregistering a receiver that is not registered throws.
            requireActivity().unregisterReceiver(wearReceiver);
        } catch (Exception ignored) {

        }
    }

    /**
     * Writes only keys that are missing or empty, so existing choices are never overwritten.
     */
    private void set_defaults() {

        if (preferences.getString("file_change_type", "") == null || preferences.getString("file_change_type", "").equals("")) {
            editor.putString("file_change_type", "1");
            editor.commit();
        }
        if (preferences.getString("file_format", "") == null || preferences.getString("file_format", "").equals("")) {
            editor.putString("file_format", "0");
            editor.commit();
        }

        if (preferences.getString("track_folder", "") == null || preferences.getString("track_folder", "").equals("")) {
            // The default derives from "app_folder": "/x" gives "/x/track", and a missing
            // app_folder gives "/track".
            editor.putString("track_folder", preferences.getString("app_folder", "") + "/track");
            editor.commit();
        }


    }

    /**
     * Shows the folder from the "path" extra when a watch transfer finishes; a missing extra is
     * shown as "".
     */
    private BroadcastReceiver wearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.app.rtt.send_file")) {
                String folder = intent.getStringExtra("path");
                if (folder == null) {
                    folder = "";
                }
                new MaterialAlertDialogBuilder(requireActivity())
                        .setTitle(R.string.upload_wear_logs)
                        .setMessage(getString(R.string.upload_wear_logs_finished, folder))
                        .setPositiveButton(R.string.close, null)
                        .show();
            }
        }
    };
}
