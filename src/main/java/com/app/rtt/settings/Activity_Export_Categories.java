/*
 * Lets the user choose which categories of app settings to export to a file, import from a file,
 * or reset from a built-in default JSON, depending on the integer "start_type" extra (0, 1 or 2).
 * Each category is a categorie_info row in a checkable ListView. Export rows come straight from
 * the settings_export_categories string array, while import and default rows are built by
 * load_for_import from the top-level keys of the JSON. On Apply, make_export or make_import turns
 * the rows into one boolean per category by matching row text against that array, and hands the
 * booleans to Settings_Export or Settings_Import. The target file is chosen through selectFile and
 * onActivityResult, which update the shown path, fileName and configFile and rebuild the import
 * list; show_alert then ends the activity.
 */
package com.app.rtt.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.filemanager.FileActivity;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.wear.WearViewModel;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;
import com.lib.tracktools.TrackTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Export_Categories extends AppCompatActivity {

    private static final String Tag = "RTT_Activity_Categories";

    /**
     * Row model for the category list: the text shown, which also serves as the key that
     * make_export and make_import match against the settings_export_categories array, the checkbox
     * state, and whether the row may be toggled at all.
     */
    public static class categorie_info {

        private String categorie_name;
        /**
         * Read by make_export and make_import as the category's flag; a list tap flips it only
         * while is_enabled is true.
         */
        private boolean check_box_state;
        /**
         * False for import rows whose key is absent or JSON null in the source; such rows are
         * drawn grey and unchecked and ignore taps.
         */
        private boolean is_enabled;

        public String get_name() {
            return categorie_name;
        }

        public boolean get_state() {
            return check_box_state;
        }

        public boolean get_enabled() {
            return is_enabled;
        }

        public void set_name(String new_name) {
            categorie_name = new_name;
        }

        public void set_check_box_state(boolean new_state) {
            check_box_state = new_state;
        }

        public void set_enabled(boolean new_state) {
            is_enabled = new_state;
        }
    }

    /**
     * Request code shared by the document picker and FileActivity; onActivityResult handles both
     * under it and tells them apart by FileUtils.isNewApiRequired().
     */
    private final static int CHOOSE_FOLDER_REQUEST = 5000;

    /**
     * Values of the "start_type" intent extra. They decide how rows are built in onCreate, which
     * method Apply runs, and whether show_alert sets a result.
     */
    private static final int TYPE_EXPORT = 0;
    private static final int TYPE_IMPORT = 1;
    private static final int TYPE_DEFAULTS = 2;

    /**
     * Stays export when the extra is missing: getInt returns 0 for an absent key, and a null
     * extras bundle throws a NullPointerException that onCreate catches.
     */
    private int type = TYPE_EXPORT;

    private ListView list;
    /**
     * The adapter is built over this exact list object, so after a new list is assigned the
     * adapter has to be rebuilt, as onActivityResult does.
     */
    private ArrayList<categorie_info> list_items;
    private ArrayAdapter<categorie_info> adapter;
    private Button apply, cancel;
    /**
     * Cleared in onCreate when the package name contains "ext". While true, export hides the last
     * two categories, and both export and import force the odometr_params and sos_mode_params
     * flags to false.
     */
    private boolean isMarket = true;
    private EditText input;
    /**
     * Bare name of the settings file, without folder. It is replaced by the last segment of an
     * import "filename" extra, by the rename dialog and by saved instance state. It is appended to
     * a picked folder and looked up by name in the storage tree.
     */
    private String fileName = "settings.conf";
    private SharedPreferences preferences;
    private ImageView folderButton, fileButton;
    private TextView noData, filePathView;
    private WearViewModel viewModel; //only for import settings on wear
    /**
     * Document for the settings file on the storage-access path. It is set by the tree lookup in
     * onCreate or by a picker result, and load_for_import and make_import read its URI.
     */
    private DocumentFile configFile;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the app locale through Commons after every configuration change, as onCreate
        // does at start.
        Commons.initLocale(this); // Apply Locale.
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the app's locale before the activity uses it, and
        // SplitCompat.installActivity lets this activity reach code and resources from installed
        // on-demand feature splits.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. The mode and file name are settled first, list_items is filled for
        // that mode, and only then is the adapter built over it. filePathView is looked up only
        // after the mode branches have run, so code in those branches must not touch it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_export);

        Commons.initLocale(this); // Apply Locale.
        if (savedInstanceState != null) {
            // Restores the name written by onSaveInstanceState, so a rename or a picked file
            // survives recreation; the mode branches below may still replace it.
            fileName = savedInstanceState.getString("file");
        }
        noData = findViewById(R.id.no_data);
        Bundle extras = null;
        try {
            extras = getIntent().getExtras();
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }
        // getExtras() returns null rather than throwing when the intent carries no extras. That
        // case surfaces as the NullPointerException caught here, which leaves type at TYPE_EXPORT.
        try {
            this.type = extras.getInt("start_type");
        } catch (NullPointerException e) {
            Logger.e(Tag, "", e, false);
        }

        // Only wear builds get the view model. make_import uses its presence to call saveParams
        // and to extend the success message.
        if (getPackageName().contains("wearos")) {
            viewModel = new ViewModelProvider(this).get(WearViewModel.class);
        }

        folderButton = (ImageView) findViewById(R.id.folder_button);
        fileButton = (ImageView) findViewById(R.id.file_button);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        list_items = new ArrayList<categorie_info>();
        // Read once and captured by the Apply listener; make_export and make_import match row text
        // against these entries by index.
        final String[] settings_descriptions = getResources().getStringArray(R.array.settings_export_categories);

        if (getApplicationContext().getPackageName().contains("ext")) {
            isMarket = false;
        }

        apply = (Button) findViewById(R.id.apply_button);

        // Export rows are the array entries themselves, all checked and enabled. For example, with
        // 29 entries a market build lists entries 0 to 26, and a non-market build lists all 29.
        if (this.type == TYPE_EXPORT) {
            int size = 0;
            if (isMarket) {
                size = settings_descriptions.length - 2;
            } else {
                size = settings_descriptions.length;
            }
            for (int i = 0; i < size; i++) {
                categorie_info rec = new categorie_info();
                rec.set_name(settings_descriptions[i]);
                rec.set_check_box_state(true);
                rec.set_enabled(true);
                list_items.add(rec);//push_back
            }

        } else if (this.type == TYPE_IMPORT) {
            String filename = "";
            // An explicit "filename" extra names the file to import. Otherwise the path is
            // app_folder (or the external storage root plus app_root_folder when app_folder is
            // unset) followed by fileName.
            if ((getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("filename"))) {
                filename = getIntent().getExtras().getString("filename");
                // Keeps only the last segment as fileName, so "/storage/rtt/my.conf" gives
                // "my.conf", which the tree lookup below then searches for.
                String[] parts = filename.split("/");
                if ((parts != null) && (parts.length != 0)) {
                    fileName = parts[parts.length - 1];
                }
            } else {
                filename = preferences.getString("app_folder", String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder))) + "/" + fileName;
            }
            // On the storage-access path the file is looked up by name in the saved
            // "app_folder_tree" document tree. With no saved tree the picker opens at once, and
            // its result reloads the list in onActivityResult.
            if (FileUtils.isNewApiRequired()) {
                String path = preferences.getString("app_folder_tree", "");
                if (!path.isEmpty()) {
                    DocumentFile documentFile = DocumentFile.fromTreeUri(this, Uri.parse(path));
                    if (documentFile != null) {
                        configFile = documentFile.findFile(fileName);
                        if (configFile != null) {
                            Logger.v(Tag, "Found default config file. Name is " + configFile.getUri(), false);
                        }
                    }
                } else {
                    selectFile();
                }
            }
            // load_for_import runs whether or not a file was found. An empty result leaves Apply
            // disabled and greyed until a picked file yields rows.
            list_items = load_for_import(filename, 1);
            if (list_items.size() <= 0) {
                apply.setEnabled(false);
                apply.setTextColor(Color.GRAY);
            }
            // Import has no rename button, so that button is hidden and the folder button is
            // pinned to the parent's right edge instead.
            fileButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) folderButton.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        } else if (this.type == TYPE_DEFAULTS) {
            // Defaults are listed from this built-in JSON with source 2, so rows appear only for
            // keys it contains. make_import passes an identical string to
            // Settings_Import.import_settings, and the two copies must stay equal for the rows to
            // match what is applied.
            list_items = load_for_import("{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"monitor\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}", 2);
        }

        // Must follow the mode branches, because the adapter wraps whichever list object
        // list_items holds at this point.
        init_adapter();
        list = (ListView) this.findViewById(R.id.sett_export_categories_list);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(adapter);
        // A tap flips the stored state, and notifyDataSetChanged makes getView redraw the checkbox
        // from it.
        list.setOnItemClickListener((message_list, view, position, id) -> {
            categorie_info rec = (categorie_info) message_list.getItemAtPosition(position);
            if (rec.get_enabled()) {
                rec.set_check_box_state(!rec.get_state());
                adapter.notifyDataSetChanged();
            }
        });

        // Import and defaults share make_import, which branches on type again to choose between
        // loading the file and applying the built-in JSON.
        apply.setOnClickListener((v) -> {
            if (this.type == TYPE_EXPORT) {
                make_export(settings_descriptions);
            } else if ((this.type == TYPE_IMPORT) || (this.type == TYPE_DEFAULTS)) {
                make_import(settings_descriptions);
            }
        });

        // The close button's id comes from the updater module's R class, so the layout must
        // contain a view with that id.
        cancel = (Button) this.findViewById(com.lorvito.updater.R.id.close_button);
        cancel.setOnClickListener((v) -> finish());

        filePathView = findViewById(R.id.file_path);
        // Rename dialog: it edits only the last path segment of the shown path, plus fileName, and
        // keeps the folder part.
        fileButton.setOnClickListener((view) -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, com.lib.logger.R.style.Theme_AppCompat_Dialog_Alert);
            builder.setMessage(getString(R.string.file_name_dialog_title));
            input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setTextColor(getResources().getColor(com.lorvito.updater.R.color.colorWhite));
            input.getBackground().mutate().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
            input.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            String path = filePathView.getText().toString();
            // Prefills the current name, e.g. "settings.conf" from "/storage/rtt/settings.conf".
            // With no slash the whole text is used, because lastIndexOf returns -1 and the
            // substring starts at 0.
            input.setText(path.substring(path.lastIndexOf("/") + 1));
            input.setSelection(input.getText().length());
            builder.setView(input);
            // Cancel and both buttons hide the soft keyboard opened for the EditText.
            builder.setOnCancelListener(dialogInterface -> {
                Commons.hideKeyboard(this);
                dialogInterface.dismiss();
            });
            builder.setPositiveButton(getString(com.lorvito.sheduler.R.string.save), (dialogInterface, i) -> {
                Commons.hideKeyboard(this);
                // Empty input keeps both values. Otherwise "/storage/rtt/settings.conf" renamed to
                // "a.conf" becomes "/storage/rtt/a.conf", and fileName becomes "a.conf".
                if (input.getText().length() != 0) {
                    String oldPath = filePathView.getText().toString();
                    filePathView.setText(oldPath.substring(0, oldPath.lastIndexOf("/") + 1) + input.getText());
                    fileName = input.getText().toString();
                }
            });
            builder.setNegativeButton(getString(com.lorvito.updater.R.string.cancel), (dialogInterface, i) -> Commons.hideKeyboard(this));
            builder.show();
        });
        // Uses the stored "app_folder" preference with no fallback, so an unset preference shows
        // "/" followed by the file name.
        // An import given a "filename" extra on the legacy API shows that full path instead.
        String shownPath = preferences.getString("app_folder", "") + "/" + fileName;
        if ((this.type == TYPE_IMPORT) && !FileUtils.isNewApiRequired() && (getIntent() != null) && (getIntent().getExtras() != null) && (getIntent().getExtras().containsKey("filename"))) {
            shownPath = getIntent().getExtras().getString("filename");
        }
        filePathView.setText(shownPath);
        // The path text and the folder button both open the same picker; its result arrives in
        // onActivityResult.
        filePathView.setOnClickListener(view -> {
            selectFile();
        });
        folderButton.setOnClickListener(view -> {
            selectFile();
        });

        // Defaults use no file in this activity, so the whole file row is hidden.
        if (this.type == TYPE_DEFAULTS) {
            RelativeLayout rl = findViewById(R.id.setting_file);
            rl.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a picker for the settings file under CHOOSE_FOLDER_REQUEST. On the storage-access path
     * it starts the document picker at the app storage tree when FileUtils.getAppStorage returns
     * one, and otherwise with no starting location. On the legacy path FileActivity starts in the
     * folder of the shown path, or in app_folder when nothing is shown.
     */
    private void selectFile() {
        if (FileUtils.isNewApiRequired()) {
            DocumentFile documentFile = null;
            String path = FileUtils.getAppStorage(this);
            if (path.length() != 0) {
                Uri uri = Uri.parse(path);
                documentFile = DocumentFile.fromTreeUri(this, uri);
            }
            if (documentFile != null) {
                FileUtils.openStorageFile(this, documentFile.getUri(), CHOOSE_FOLDER_REQUEST);
            } else {
                FileUtils.openStorageFile(this, CHOOSE_FOLDER_REQUEST);
            }
        } else {
            String path = filePathView.getText().toString();
            if (path.equals("")) {
                FileActivity.start(this, preferences.getString("app_folder", ""), CHOOSE_FOLDER_REQUEST, true);
            } else {
                // Drops the file name, so "/storage/rtt/settings.conf" starts FileActivity in
                // "/storage/rtt".
                FileActivity.start(this, path.substring(0, path.lastIndexOf("/")), CHOOSE_FOLDER_REQUEST, true);
            }
        }
    }

    /**
     * Collects one flag per category from the rows and writes the selected settings through
     * Settings_Export to the shown path. It then reports that path in an alert that closes the
     * activity.
     */
    private void make_export(String[] descriptions) {
        // Every flag starts true, so a category without a matching row stays true. The exceptions
        // are odometr_params and sos_mode_params on a market build.
        boolean settings = true;
        boolean rtt_server = true;
        boolean wialon = true;
        boolean skydata = true;
        boolean wifi_schedule = true;
        boolean gps_params = true;
        boolean sensors = true;
        boolean events = true;
        boolean sms_commands = true;
        boolean not_google_settings = true;
        boolean watchdog_settings = true;
        boolean watchdog = true;
        boolean sms_status = true;
        boolean job_schedule = true;
        boolean power_profile = true;
        boolean imei_setting_a6 = true;
        boolean remote = true;
        boolean password = true;
        boolean accel_start = true;
        boolean params_array = true;
        boolean dynamic_screen_names = true;
        boolean checkstate = true;
        boolean autostart = true;
        boolean gui_settings = true;
        boolean shedules = true;
        boolean states = true;
        boolean show_devinfo = true;
        boolean odometr_params = true;
        boolean sos_mode_params = true;
        // Rows are matched by their text against descriptions[i], so rewording an array entry
        // changes matching too. If two entries had the same text, only the first matching branch
        // would ever be set.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            categorie_info rec = (categorie_info) adapter.getItem(i);
            if (rec.get_name().equals(descriptions[0])) {
                settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[1])) {
                rtt_server = rec.get_state();
            } else if (rec.get_name().equals(descriptions[2])) {
                wialon = rec.get_state();
            } else if (rec.get_name().equals(descriptions[3])) {
                skydata = rec.get_state();
            } else if (rec.get_name().equals(descriptions[4])) {
                wifi_schedule = rec.get_state();
            } else if (rec.get_name().equals(descriptions[5])) {
                gps_params = rec.get_state();
            } else if (rec.get_name().equals(descriptions[6])) {
                sensors = rec.get_state();
            } else if (rec.get_name().equals(descriptions[7])) {
                events = rec.get_state();
            } else if (rec.get_name().equals(descriptions[8])) {
                sms_commands = rec.get_state();
            } else if (rec.get_name().equals(descriptions[9])) {
                not_google_settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[10])) {
                watchdog_settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[11])) {
                watchdog = rec.get_state();
            } else if (rec.get_name().equals(descriptions[12])) {
                sms_status = rec.get_state();
            } else if (rec.get_name().equals(descriptions[13])) {
                job_schedule = rec.get_state();
            } else if (rec.get_name().equals(descriptions[14])) {
                power_profile = rec.get_state();
            } else if (rec.get_name().equals(descriptions[15])) {
                imei_setting_a6 = rec.get_state();
            } else if (rec.get_name().equals(descriptions[16])) {
                remote = rec.get_state();
            } else if (rec.get_name().equals(descriptions[17])) {
                password = rec.get_state();
            } else if (rec.get_name().equals(descriptions[18])) {
                accel_start = rec.get_state();
            } else if (rec.get_name().equals(descriptions[19])) {
                params_array = rec.get_state();
            } else if (rec.get_name().equals(descriptions[20])) {
                dynamic_screen_names = rec.get_state();
            } else if (rec.get_name().equals(descriptions[21])) {
                checkstate = rec.get_state();
            } else if (rec.get_name().equals(descriptions[22])) {
                autostart = rec.get_state();
            } else if (rec.get_name().equals(descriptions[23])) {
                gui_settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[24])) {
                shedules = rec.get_state();
            } else if (rec.get_name().equals(descriptions[25])) {
                show_devinfo = rec.get_state();
            } else if (rec.get_name().equals(descriptions[26])) {
                states = rec.get_state();
            }

            // On a market build these two flags are set false on each pass, regardless of any row.
            if (!isMarket) {
                if (rec.get_name().equals(descriptions[27])) {
                    odometr_params = rec.get_state();
                } else if (rec.get_name().equals(descriptions[28])) {
                    sos_mode_params = rec.get_state();
                }
            } else {
                odometr_params = false;
                sos_mode_params = false;
            }
        }
        Settings_Export set_exp = new Settings_Export(this);
        // Arguments are positional and follow a different order from the descriptions indices, so
        // a new category must be placed by the order of the export parameters. The fifth argument
        // is always true.
        JSONObject export = set_exp.export(settings, wifi_schedule, gps_params, sensors, true, events, sms_commands, watchdog_settings, sos_mode_params, odometr_params, not_google_settings, watchdog, sms_status, job_schedule, power_profile, imei_setting_a6, remote, password, accel_start, params_array, dynamic_screen_names, checkstate, autostart, gui_settings, show_devinfo, shedules, states, rtt_server, wialon, skydata);
        try {
            // Settings may contain passwords, so only the size is logged
            Logger.i(Tag, "Export settings, length " + export.toString(1).length(), false);
            // Uses the shown path if there is one; otherwise the same default folder plus fileName
            // as the import branch of onCreate.
            String filePath = filePathView.getText().toString();
            if (filePath.equals("")) {
                filePath = preferences.getString("app_folder", String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder))) + "/" + fileName;
            }
            set_exp.save_settings_in_file(export.toString(1), filePath);
            // The alert's close button finishes the activity; export sets no result.
            show_alert(getString(R.string.pref_settings_export_ok) + ":\r\n" + filePath);
        } catch (JSONException e) {
            Logger.e(Tag, "", e, false);
        }
    }

    /**
     * Collects the same flags as make_export, then applies the file or the built-in defaults
     * through Settings_Import and shows a success alert. Import rows come from load_for_import, so
     * each row's text is the description of a JSON key. For example, a file with "server1" yields
     * a row named descriptions[1], which here sets rtt_server.
     */
    private void make_import(String[] descriptions) {
        boolean settings = true;
        boolean rtt_server = true;
        boolean wialon = true;
        boolean skydata = true;
        boolean wifi_schedule = true;
        boolean gps_params = true;
        boolean sensors = true;
        boolean events = true;
        boolean sms_commands = true;
        boolean not_google_settings = true;
        boolean watchdog_settings = true;
        boolean watchdog = true;
        boolean sms_status = true;
        boolean job_schedule = true;
        boolean power_profile = true;
        boolean imei_setting_a6 = true;
        boolean remote = true;
        boolean password = true;
        boolean accel_start = true;
        boolean params_array = true;
        boolean dynamic_screen_names = true;
        boolean checkstate = true;
        boolean autostart = true;
        boolean gui_settings = true;
        boolean shedules = true;
        boolean states = true;
        boolean show_devinfo = true;
        boolean odometr_params = true;
        boolean sos_mode_params = true;
        // Rows arrive in JSON key order rather than array order, but matching is by text, so order
        // does not matter here. Rows for absent keys are disabled and unchecked, which gives
        // false.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            categorie_info rec = (categorie_info) adapter.getItem(i);
            if (rec.get_name().equals(descriptions[0])) {
                settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[1])) {
                rtt_server = rec.get_state();
            } else if (rec.get_name().equals(descriptions[2])) {
                wialon = rec.get_state();
            } else if (rec.get_name().equals(descriptions[3])) {
                skydata = rec.get_state();
            } else if (rec.get_name().equals(descriptions[4])) {
                wifi_schedule = rec.get_state();
            } else if (rec.get_name().equals(descriptions[5])) {
                gps_params = rec.get_state();
            } else if (rec.get_name().equals(descriptions[6])) {
                sensors = rec.get_state();
            } else if (rec.get_name().equals(descriptions[7])) {
                events = rec.get_state();
            } else if (rec.get_name().equals(descriptions[8])) {
                sms_commands = rec.get_state();
            } else if (rec.get_name().equals(descriptions[9])) {
                not_google_settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[10])) {
                watchdog_settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[11])) {
                watchdog = rec.get_state();
            } else if (rec.get_name().equals(descriptions[12])) {
                sms_status = rec.get_state();
            } else if (rec.get_name().equals(descriptions[13])) {
                job_schedule = rec.get_state();
            } else if (rec.get_name().equals(descriptions[14])) {
                power_profile = rec.get_state();
            } else if (rec.get_name().equals(descriptions[15])) {
                imei_setting_a6 = rec.get_state();
            } else if (rec.get_name().equals(descriptions[16])) {
                remote = rec.get_state();
            } else if (rec.get_name().equals(descriptions[17])) {
                password = rec.get_state();
            } else if (rec.get_name().equals(descriptions[18])) {
                accel_start = rec.get_state();
            } else if (rec.get_name().equals(descriptions[19])) {
                params_array = rec.get_state();
            } else if (rec.get_name().equals(descriptions[20])) {
                dynamic_screen_names = rec.get_state();
            } else if (rec.get_name().equals(descriptions[21])) {
                checkstate = rec.get_state();
            } else if (rec.get_name().equals(descriptions[22])) {
                autostart = rec.get_state();
            } else if (rec.get_name().equals(descriptions[23])) {
                gui_settings = rec.get_state();
            } else if (rec.get_name().equals(descriptions[24])) {
                shedules = rec.get_state();
            } else if (rec.get_name().equals(descriptions[25])) {
                show_devinfo = rec.get_state();
            } else if (rec.get_name().equals(descriptions[26])) {
                states = rec.get_state();
            }

            // Import rows can carry the texts of descriptions[27] and [28] on any build, since
            // load_for_import does not trim the array, but a market build still forces these flags
            // false.
            if (!isMarket) {
                if (rec.get_name().equals(descriptions[27])) {
                    odometr_params = rec.get_state();
                } else if (rec.get_name().equals(descriptions[28])) {
                    sos_mode_params = rec.get_state();
                }
            } else {
                odometr_params = false;
                sos_mode_params = false;
            }
        }
        if (this.type == TYPE_IMPORT) {
            String filePath = "";
            // The storage-access path uses configFile's URI, and leaves filePath empty when no
            // file was found or picked.
            if (FileUtils.isNewApiRequired()) {
                if (configFile != null) {
                    filePath = configFile.getUri().toString();
                }
            } else {
                // Legacy path: the shown path, or the default folder plus fileName when nothing is
                // shown.
                filePath = filePathView.getText().toString();
                if (filePath.equals("")) {
                    filePath = preferences.getString("app_folder", String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath() + getString(R.string.app_root_folder))) + "/" + fileName;
                }
            }
            Settings_Import set_imp = new Settings_Import(this);
            set_imp.load_from_file(filePath, settings, wifi_schedule, gps_params, sensors, true, events, sms_commands, watchdog_settings, sos_mode_params, odometr_params, not_google_settings, watchdog, sms_status, job_schedule, power_profile, imei_setting_a6, remote, password, accel_start, params_array, dynamic_screen_names, checkstate, autostart, gui_settings, show_devinfo, shedules, states, rtt_server, wialon, skydata);
        } else if (this.type == TYPE_DEFAULTS) {
            Settings_Import set_imp = new Settings_Import(this);
            // Same JSON text as the one listed in onCreate; the category flags limit which parts
            // of it are applied.
            set_imp.import_settings("{\"language\":\"0\",\"job_schedule\": false,\"stop_button\": true,\"sos_mode\":{\"number1\":\"\",\"number2\":\"\",\"number3\":\"\",\"sos_sms\": {\"save_outcome\":false,\"coordinate\":false,\"map_link\":true,\"map\": \"2\",\"custom_text_state\":false,\"custom_text_text\":\"\",\"custom_text_possition\":\"0\"}},\"sms_control\":{\"state\":false,\"number1\":\"\",\"number2\":\"\",\"number3\":\"\"},\"update_po\": {\"indicator\": true,\"check_updates\": true},\"widgets\": \"111\",\"indicator\": true,\"imei\": \"\",\"server1\": {\"address\": \"0\",\"port\": \"3349\",\"protocol\": \"0\"},\"imei2\": \"\",\"server2\": {\"enable\": \"false\",\"address\": \"\",\"port\": \"\",\"protocol\": \"0\",\"version\": \"1\",\"password\": \"\"},\"authorization\": {\"password\": \"\",\"server\": \"\",\"login\": \"\",\"coded\": false},\"eco_mode\": {\"sbor_time\": \"310\",\"sbor_type\": \"1\",\"accuracy\": \"1\",\"wait_time\": \"180\"},\"log\": false,\"write_file_mode\": {\"lbs_data\": false,\"state\": false,\"offline_mode\": false,\"create_file\": \"1\",\"file_format\": \"0\"},\"full_time_mode\": {\"foreground_mode\": false,\"sbor_time\": \"10\",\"sbor_and_send_time\": \"10\",\"sbor_type\": \"1\",\"sbor_and_send\": false,\"adaptive_track\":{\"adaptive\":false,\"angle\":3,\"acceleration\":1,\"speed\":5}},\"gps_off_alert\": false,\"schedule\": {},\"settings_password\": {\"password\": \"\",\"coded\": false},\"charge\": {\"chargeon\": \"0\",\"chargeoff\": 0},\"admin_mode\": false,\"start_after_reboot\": \"1\",\"remote\":{\"remote_control\":false,\"update_time\":\"86400\"},\"accelerometr\":{\"sense\":\"1.0\",\"time\":\"60\",\"acc_mode\":\"0\",\"acc_shake\":\"0\",\"acc_sleep\":\"0\",\"screen_on_state\": false},\"a6settings\":{\"wakeup\":false,\"brightness\":\"0.1\",\"screen_on_time\":\"0.5\",\"modes\":\"0\"},\"events\":{\"event_start\":true,\"event_stop\":true,\"event_change_mode\":true,\"event_charge_on\":false,\"event_charge_off\":false,\"event_settings_change\":false,\"event_screen_on\":false,\"event_screen_off\":false,\"event_internet_on\":false,\"event_internet_off\":false,\"event_gps_off\":false,\"event_gps_on\":false,\"event_gps_lost\":false,\"event_gps_accuire\":false},\"screens\":{\"screens_array\":[{\"name\":\"odometr\",\"available\":1,\"first\":1},{\"name\":\"parameters\",\"available\":1,\"first\":0},{\"name\":\"map\",\"available\":1,\"first\":0},{\"name\":\"monitor\",\"available\":1,\"first\":0},{\"name\":\"sos\",\"available\":1,\"first\":0},{\"name\":\"check_state\",\"available\":0,\"first\":0},{\"name\":\"empty\",\"available\":0,\"first\":0}]},\"check_state\":{\"time_wait\": 10,\"time_before\":0,\"sound\":\"\",\"vibro\":false}}", settings, wifi_schedule, gps_params, sensors, true, events, sms_commands, watchdog_settings, sos_mode_params, odometr_params, not_google_settings, watchdog, sms_status, job_schedule, power_profile, imei_setting_a6, remote, password, accel_start, params_array, dynamic_screen_names, checkstate, autostart, gui_settings, show_devinfo, shedules, states, rtt_server, wialon, skydata);
            // The defaults carry an empty "imei", so the device IMEI from Commons.getImei, when
            // one is returned, is stored under pref_imei. commit writes synchronously, before the
            // alert appears.
            String imei = Commons.getImei(this);
            if (imei != null && !imei.equals("")) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("pref_imei", imei);
                editor.commit();
            }
            // The locale is reset to the default only when the GUI settings category was applied.
            if (gui_settings) {
                Commons.setDefaultLocale(this);
            }
        }
        String message = getString(R.string.pref_settings_import_ok);
        // Wear builds save all params through the view model and add a note to the message.
        if (viewModel != null) {
            Logger.v(Tag, "Import settings completed. Save all params on wear.", true);
            viewModel.saveParams();
            message += " " + getString(R.string.wear_imported_message);
        }
        // Shown for import and defaults alike; closing it sets result 10009 and finishes.
        show_alert(message);
    }

    // Загрузить из файла.
    private ArrayList<categorie_info> load_for_import(String filename, int source) {
        // Builds the category rows for import or defaults. With source 1 it reads the settings
        // file: on the storage-access path through configFile or a name search in app storage,
        // ignoring filename, and otherwise from the filename path. With source 2, filename itself
        // is the JSON text. A missing file, empty content or invalid JSON gives an empty list.
        ArrayList<categorie_info> list = new ArrayList<>();
        String content = "";
        if (source == 1) {
            if (FileUtils.isNewApiRequired()) {
                // The file found here is used only for reading, the field is not updated
                DocumentFile configFile = this.configFile;
                // With no file located yet, lists the app storage tree and takes the first child
                // whose name equals fileName.
                if (configFile == null) {
                    String path = FileUtils.getAppStorage(getApplicationContext());
                    if ((path.length() != 0)) {
                        Uri uri = Uri.parse(path);
                        DocumentFile documentFile = DocumentFile.fromTreeUri(getApplicationContext(), uri);
                        if ((documentFile != null) && documentFile.canRead()) {
                            DocumentFile[] documentFiles = documentFile.listFiles();
                            if ((documentFiles != null) && (documentFiles.length != 0)) {
                                for (DocumentFile file : documentFiles) {
                                    if (file.getName().equals(fileName)) {
                                        configFile = file;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                if (configFile != null) {
                    // readConfigFile gets the URI as a string. If no file was found, content stays
                    // empty and the list comes back empty.
                    content = FileUtils.readConfigFile(getApplicationContext(), configFile.getUri().toString());
                }
            } else {
                try {
                    content = TrackTools.read_file_as_string(filename);
                    // Settings may contain passwords, so only the size is logged
                    Logger.i(Tag, "Settings file read, length " + (content != null ? content.length() : 0), false);
                } catch (IOException e) {
                    // On a read failure content stays as it was before the call, so an empty
                    // string gives no rows.
                    Logger.e(Tag, "", e, true);
                }
            }
        } else {
            // Any source other than 1 or 2 leaves content empty.
            if (source == 2) {
                content = filename;
            }
        }
        if (content != null && !content.equals("")) {
            JSONObject import_params = null;
            try {
                // Invalid JSON is logged and import_params stays null, so no rows are built.
                import_params = new JSONObject(content);
            } catch (JSONException e) {
                Logger.e(Tag, "", e, true);
            }
            if (import_params != null) {
                getResources().getStringArray(R.array.settings_export_categories);
                // Top-level keys that can become rows; their order here is the row order.
                // gps_off_alert has no description in getParamDescription, so at most 29 rows are
                // built.
                String[] settings_elements = new String[]{"imei", "server1", "imei2", "server2", "authorization", "schedule", "charge", "gps_off_alert", "full_time_mode", "eco_mode", "settings_password", "write_file_mode", "sms_control", "sos_mode", "start_after_reboot", "indicator", "log", "admin_mode", "widgets", "update_po", "remote", "accelerometr", "a6settings", "events", "screens", "check_state", "language", "job_schedule", "stop_button", "wifi_schedule"};
                // The bound 30 is the length of settings_elements and must change with it.
                for (int i = 0; i < 30; i++) {
                    categorie_info rec = new categorie_info();
                    // Keys without a description are skipped.
                    if (!getParamDescription(settings_elements[i]).equals("")) {
                        rec.set_name(getParamDescription(settings_elements[i]));
                        // isNull is true for a key that is missing or holds JSON null, so such a
                        // category is shown unchecked and disabled. For example, the built-in
                        // defaults have no "wifi_schedule" key, so that row is disabled, while
                        // "schedule": {} is not null and stays enabled.
                        rec.set_check_box_state(!import_params.isNull(settings_elements[i]));
                        rec.set_enabled(!import_params.isNull(settings_elements[i]));
                        list.add(rec);
                    }
                }
            }
        }
        // The no-data label is shown only for an empty file result (source equals TYPE_IMPORT, 1).
        // An empty result from source 2 leaves the label as it was, and any rows hide it.
        if (list.size() == 0) {
            if (source == TYPE_IMPORT) {
                noData.setVisibility(View.VISIBLE);
            }
        } else {
            noData.setVisibility(View.GONE);
        }
        return list;
    }

    /**
     * Maps a JSON key to its display text by a fixed index into settings_export_categories, and
     * returns "" for unknown keys. These indices differ from the ones make_export and make_import
     * use, so the text of one entry links a JSON key to a flag: "imei" maps to entry 0, which sets
     * the settings flag. The array needs at least 29 entries for "sms_control" to be read.
     */
    private String getParamDescription(String param) {
        String display = "";
        if (param.equals("imei")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[0];
        }
        if (param.equals("server1")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[1];
        }
        if (param.equals("imei2")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[2];
        }
        if (param.equals("server2")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[3];
        }
        if (param.equals("authorization")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[4];
        }
        if (param.equals("schedule")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[5];
        }
        if (param.equals("charge")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[6];
        }
        if (param.equals("full_time_mode")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[7];
        }
        if (param.equals("eco_mode")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[8];
        }
        if (param.equals("settings_password")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[9];
        }
        if (param.equals("write_file_mode")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[10];
        }
        if (param.equals("start_after_reboot")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[11];
        }
        if (param.equals("indicator")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[12];
        }
        if (param.equals("log")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[13];
        }
        if (param.equals("admin_mode")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[14];
        }
        if (param.equals("widgets")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[15];
        }
        if (param.equals("update_po")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[16];
        }
        if (param.equals("remote")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[17];
        }
        if (param.equals("accelerometr")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[18];
        }
        if (param.equals("a6settings")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[19];
        }
        if (param.equals("events")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[20];
        }
        if (param.equals("screens")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[21];
        }
        if (param.equals("check_state")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[22];
        }
        if (param.equals("language")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[23];
        }
        if (param.equals("stop_button")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[24];
        }
        if (param.equals("job_schedule")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[25];
        }
        if (param.equals("wifi_schedule")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[26];
        }
        if (param.equals("sos_mode")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[27];
        }
        if (param.equals("sms_control")) {
            display = getResources().getStringArray(R.array.settings_export_categories)[28];
        }
        return display;
    }

    /**
     * Shows a one-button alert whose close button also ends the activity, which makes it the last
     * step of make_export and make_import.
     */
    private void show_alert(String message_text) {
        final Dialog dialog = Commons.init_alert(this, this, R.layout.alert_message_ok);
        TextView text = (TextView) dialog.findViewById(R.id.textview_message);
        text.setText(message_text);
        Button btn = (Button) dialog.findViewById(R.id.btn_alert_close);
        btn.setOnClickListener((View.OnClickListener) (view) -> {
            dialog.dismiss();
            // Import and defaults return result code 10009 with an empty intent to the caller;
            // export leaves the default result.
            if (Activity_Export_Categories.this.type == Activity_Export_Categories.TYPE_IMPORT || Activity_Export_Categories.this.type == Activity_Export_Categories.TYPE_DEFAULTS) {
                setResult(10009, new Intent());
            }
            Activity_Export_Categories.this.finish();
        });
        dialog.show();
    }

    /**
     * Wraps list_items in an adapter that draws each row from checked_list_row as a caption plus a
     * checkbox, reusing recycled views.
     */
    private void init_adapter() {
        adapter = new ArrayAdapter<categorie_info>(this, R.layout.checked_list_row, list_items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // inflate the row layout if it's not already there
                if (convertView == null) {
                    LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = vi.inflate(R.layout.checked_list_row, parent, false);
                }
                categorie_info rec = this.getItem(position);

                // get the TextView
                final TextView listItem_name = (TextView) convertView.findViewById(R.id.textview_caption);
                listItem_name.setText(rec.get_name());
                CheckBox chb = (CheckBox) convertView.findViewById(R.id.chekbox_selected);
                // Disabled rows are always drawn unchecked and grey, whatever their stored state;
                // enabled rows show the stored state in white with an active checkbox.
                if (rec.get_enabled()) {
                    chb.setChecked(rec.get_state());
                    listItem_name.setTextColor(Color.WHITE);
                    chb.setEnabled(true);
                } else {
                    chb.setChecked(false);
                    listItem_name.setTextColor(Color.GRAY);
                    chb.setEnabled(false);
                }

                return convertView;
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps fileName across recreation; onCreate reads it back under the same key.
        outState.putString("file", fileName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the picker result for both storage paths. Results under other request codes, and
        // non-OK results, change nothing here.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHOOSE_FOLDER_REQUEST) {
            if (FileUtils.isNewApiRequired()) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // The picked document becomes configFile, which make_import and
                    // load_for_import then use instead of the tree lookup.
                    configFile = DocumentFile.fromSingleUri(getApplicationContext(), uri);
                    // The URI is converted to a full path for display.
                    String path = FileUtils.getFullPathFromTreeUri(getApplicationContext(), configFile.getUri());
                    filePathView.setText(path);
                    if (type == TYPE_IMPORT) {
                        // Clearing the old list also empties the adapter still attached to the
                        // ListView, before a new list object replaces it.
                        list_items.clear();
                        // On this path load_for_import reads configFile, so the path argument
                        // plays no part in the read.
                        list_items = load_for_import(path, 1);
                        // onActivityResult already runs on the main thread, so runOnUiThread runs
                        // this at once.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A new adapter is needed because the old one still wraps the
                                // previous list object.
                                init_adapter();
                                list.setAdapter(adapter);
                                // Apply is enabled only when the picked file produced rows.
                                if (list_items.size() <= 0) {
                                    apply.setEnabled(false);
                                    apply.setTextColor(Color.GRAY);
                                } else {
                                    apply.setEnabled(true);
                                    apply.setTextColor(Color.WHITE);
                                }
                            }
                        });
                    }
                }
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    String fullPath;
                    // FileActivity returns either a chosen "file" or a "folder". A folder gets the
                    // current fileName appended, so "/storage/rtt" becomes
                    // "/storage/rtt/settings.conf".
                    if (data.getExtras().containsKey("file")) {
                        fullPath = data.getExtras().getString("file");
                    } else {
                        fullPath = data.getExtras().getString("folder") + File.separator + fileName;
                    }
                    // For export only the shown path changes, and make_export later writes to it.
                    filePathView.setText(fullPath);
                    if (type == TYPE_IMPORT) {
                        list_items.clear();
                        // Same reload as the storage-access branch, except that load_for_import
                        // reads the file at fullPath.
                        list_items = load_for_import(fullPath, 1);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                init_adapter();
                                list.setAdapter(adapter);
                                if (list_items.size() <= 0) {
                                    apply.setEnabled(false);
                                    apply.setTextColor(Color.GRAY);
                                } else {
                                    apply.setEnabled(true);
                                    apply.setTextColor(Color.WHITE);
                                }
                            }
                        });
                    }
                }
            }
        }
    }
}
