/*
 * Activity listing the runtime permissions the app asks for, each row showing whether it is
 * granted right now. Location is always listed, phone state only up to API 28, and storage only
 * when FileUtils.isNewApiRequired() is false. Tapping an ungranted row requests that permission,
 * and tapping a granted one opens the app's system details screen. The tapped row position is
 * saved in default SharedPreferences before the request and read back in
 * onRequestPermissionsResult to update that row. The dialog layout height comes from the "size"
 * intent extra.
 */
package com.app.rtt.permissions;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.logger.Logger;

import java.util.ArrayList;

public class Activity_Permissions_List extends ListActivity {

    private static final String Tag = "RTT_Permissions_List";

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on GPS_BACK
     * and PHONE_BACK, and SMS_BACK and PERMISSIONS_REQUEST are not referenced here.
     */
    private static final int GPS_BACK = 123456;
    private static final int SMS_BACK = 123457;
    private static final int PHONE_BACK = 123458;
    private static final int STORAGE_BACK = 123459;
    private final static int PERMISSIONS_REQUEST = 1000;

    /**
     * Same list object the adapter is built on, so fill_array and UpdateData act on the rows
     * shown.
     */
    private ArrayList<permission_info> data;
    private Adapter_Permissions_List adapter;
    private Button lateButton;
    /**
     * True from onCreate until the first onResume or onPause; it only picks which log line
     * onResume writes.
     */
    private boolean is_oncreate = false;
    private SharedPreferences settings;
    private SharedPreferences.Editor settings_editor;

    /**
     * Portrait height for the dialog layout, in pixels; 0 means no extra was passed and the layout
     * height is left alone.
     */
    private int size = 0;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Commons.initLocale(this);
        Logger.v(Tag, "Set layout height. New value = " + size, false);
        int orientation = this.getResources().getConfiguration().orientation;
        LinearLayout ll = findViewById(R.id.dialog_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll.getLayoutParams();
        // In landscape the dialog takes the window's decor height less 100 px, for example 1080 -
        // 100 = 980; in portrait the passed size is reused when it is set.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            params.height = this.getWindow().getDecorView().getHeight() - 100;
        else {
            if (size != 0) params.height = size;
        }
        ll.setLayoutParams(params);
    }

    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Wrapping the base context with Commons' locale before the activity attaches makes
        // resources load in that locale.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        // SplitCompat.installActivity makes resources from installed feature splits available to
        // this activity.
        SplitCompat.installActivity(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_list);
        Logger.i(Tag, "onCreate", false);
        Commons.initLocale(this);
        is_oncreate = true;

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        settings_editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // getInt returns 0 when the extra is missing, which the height code treats as unset.
        if (getIntent().getExtras() != null)
            size = getIntent().getExtras().getInt("size");

        // lateButton must be found before fill_array, which sets its text when any permission is
        // already granted.
        lateButton = findViewById(R.id.apply);
        data = new ArrayList<>();
        fill_array();

        lateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter = new Adapter_Permissions_List(this, R.layout.checked_list_row_hint, data);
        ListView lv = getListView();
        lv.setAdapter(adapter);
        lv.setChoiceMode(ListView.CHOICE_MODE_NONE);
        lv.setOnItemClickListener((a, v, position, id) -> {
            permission_info pi = (permission_info) a.getItemAtPosition(position);
            // The position is committed synchronously before the request, because the result
            // callback receives only a request code and reads the row back from preferences.
            settings_editor.putInt("item_position", position);
            settings_editor.commit();
            if (!pi.permission_checked) {
                String permission = pi.get_group();
                int back = 0;
                // The request code follows the row's permission; since the list holds only these
                // three, the 0 default is never used for a row built by fill_array.
                if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION))
                    back = GPS_BACK;
                else if (permission.equals(Manifest.permission.READ_PHONE_STATE))
                    back = PHONE_BACK;
                else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    back = STORAGE_BACK;
                ActivityCompat.requestPermissions(this, new String[]{permission}, back);
            } else {
                // A row that is already granted cannot be revoked by a request, so this opens the
                // app's details screen in system settings instead.
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }
        });
    }

    private permission_info fill_data(String title, String summary, String permission_group, boolean state) {
        permission_info pi = new permission_info();
        pi.set_title(title);
        pi.set_summary(summary);
        pi.set_permission_group(permission_group);
        pi.set_checked(state);
        return pi;
    }

    /**
     * Rebuilds the rows from scratch, reading each permission's current grant state with
     * CustomTools.check_permission.
     */
    private void fill_array() {
        if (data == null) data = new ArrayList<>();
        else data.clear();
        data.add(fill_data(getString(R.string.permission_GPS_title), getString(R.string.permission_GPS_summary),
                Manifest.permission.ACCESS_FINE_LOCATION, CustomTools.check_permission(this, Manifest.permission.ACCESS_FINE_LOCATION)));
        // Phone state is listed only up to API 28.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P)
            data.add(fill_data(getString(R.string.permission_Phone_title), getString(R.string.permission_Phone_summary),
                    Manifest.permission.READ_PHONE_STATE, CustomTools.check_permission(this, Manifest.permission.READ_PHONE_STATE)));
        if (!FileUtils.isNewApiRequired()) {
            data.add(fill_data(getString(R.string.permission_Storage_title), getString(R.string.permission_Storage_summary),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, CustomTools.check_permission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        }

        // The button label becomes the ready text if at least one row is granted; otherwise its
        // layout text is kept.
        for (permission_info pi : data) {
            if (pi.permission_checked) lateButton.setText(getString(R.string.ready_button));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.i(Tag, "onPause", false);
        is_oncreate = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.i(Tag, "onResume", false);

        if (!is_oncreate) {
            Logger.i(Tag, "onResume. Create false", false);
        } else {
            Logger.i(Tag, "onResume. Create true", false);
            is_oncreate = false;
        }
        Logger.v(Tag, "Set layout height. New value = " + size, false);
        // Reapplies the passed portrait height on each resume, and does nothing when size is 0.
        if (size != 0) {
            LinearLayout ll = findViewById(R.id.dialog_layout);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ll.getLayoutParams();
            params.height = size;
            ll.setLayoutParams(params);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i(Tag, "onRequestPermissionsResult", false);
        // -1 means no row tap is pending, for example when no request was started from this list,
        // and the whole update is then skipped.
        int position = settings.getInt("item_position", -1);

        if (position >= 0) {
            // The key is removed at once so that a later callback cannot update the same row
            // again.
            settings_editor.remove("item_position");
            settings_editor.commit();
            // Returns the same permission_info object that was tapped, so set_checked changes the
            // row in place.
            permission_info pi = adapter.getItem(position);
            switch (requestCode) {
                case GPS_BACK:
                    // From API 29 on, a location result always shows a dialog, granted or not,
                    // with a button to the app's details settings; below API 29 this case does
                    // nothing extra.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        AlertDialog.Builder aler_msg_box_builder = new AlertDialog.Builder(this);
                        aler_msg_box_builder.setTitle(getString(com.lorvito.updater.R.string.warning_title));
                        aler_msg_box_builder.setMessage(getString(R.string.location_full_permission_text));
                        aler_msg_box_builder.setPositiveButton(getString(R.string.go_btn_text), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory("android.intent.category.DEFAULT");
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        });
                        aler_msg_box_builder.setNegativeButton(getString(com.lorvito.updater.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        aler_msg_box_builder.show();
                    }
                    break;
                case PHONE_BACK:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        String imei_ = "";
                        // When phone state is granted up to API 28, Commons.getImei supplies the
                        // id; in other cases Settings.Secure.ANDROID_ID is used instead.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                            if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE))
                                imei_ = Commons.getImei(this);
                            else
                                imei_ = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        } else
                            imei_ = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                        // An empty or null id leaves any earlier pref_imei value in place.
                        if (imei_ != null && !imei_.equals("")) {
                            settings_editor.putString("pref_imei", imei_);
                            settings_editor.commit();
                        }
                    }
                    break;
            }
            // An empty grantResults array, which the platform returns when the request is
            // interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pi.set_checked(true);
                lateButton.setText(getString(R.string.ready_button));
            } else pi.set_checked(false);
            // The same object is written back to the backing list, and notifyDataSetChanged makes
            // the list view redraw the row with its new check state.
            adapter.UpdateData(position, pi);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(Tag, "onActivityResult", false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.v(Tag, "onKeyDown", false);

        // Key code 4 is the Back key; result code 10001 and an empty Intent are set before the
        // default handling finishes the activity.
        if (keyCode == 4) setResult(10001, new Intent());
        Logger.v(Tag, "return super.onKeyDown(keyCode, event)", false);
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One row of the list: a title, a summary, the manifest permission string that is requested,
     * and whether it was granted the last time it was checked.
     */
    public static class permission_info {
        private String pemission_title;
        private String permission_summary;
        private String permission_group;
        private boolean permission_checked;

        public boolean get_checked() {
            return this.permission_checked;
        }

        public String get_group() {
            return this.permission_group;
        }

        public String get_summary() {
            return this.permission_summary;
        }

        public String get_title() {
            return this.pemission_title;
        }

        public void set_checked(boolean state) {
            this.permission_checked = state;
        }

        public void set_permission_group(String group) {
            this.permission_group = group;
        }

        public void set_summary(String summary) {
            this.permission_summary = summary;
        }

        public void set_title(String title) {
            this.pemission_title = title;
        }
    }
}
