package com.app.rtt.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.logger.Logger;

import java.util.ArrayList;

/**
 * Requests the runtime permissions of the String[] extra "permissions" and finishes with
 * RESULT_OK when all of them are granted, RESULT_CANCELED otherwise. A permission the system
 * will no longer ask for leads to the app's system settings page.
 */
public class PermissionActivity extends AppCompatActivity {
    private static final String Tag = "RTT_PermissionActivity";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST = 7001;
    private static final int SETTINGS_REQUEST = 7002;

    private String[] permissions;

    public static Intent getIntent(Context context, String[] permissions) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        return intent;
    }

    public static void startForResult(Activity activity, String[] permissions, int requestCode) {
        activity.startActivityForResult(getIntent(activity, permissions), requestCode);
    }

    public static void startForResult(Fragment fragment, String[] permissions, int requestCode) {
        fragment.startActivityForResult(getIntent(fragment.requireContext(), permissions), requestCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        // The layout comes from Wear, so phone and watch builds can use different screens.
        setContentView(Wear.getPermissionLayout());

        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // The request is made only on first creation. After a configuration change the pending
        // result still arrives, and asking again would show a second system dialog.
        if (savedInstanceState == null) {
            String[] missing = getMissing();
            // When nothing is missing, the activity finishes at once with RESULT_OK.
            if (missing.length == 0) {
                finishWithResult();
            } else {
                Logger.i(Tag, "Request permissions: " + String.join(", ", missing), true);
                ActivityCompat.requestPermissions(this, missing, PERMISSION_REQUEST);
            }
        }
    }

    /** Requested permissions that apply to this Android version and are not granted yet. */
    private String[] getMissing() {
        ArrayList<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (!applies(permission)) continue;
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        return missing.toArray(new String[0]);
    }

    /** Only runtime (dangerous) permissions of this Android version can be asked for. */
    private boolean applies(String permission) {
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            // From Android 11 (R) on, this permission is treated as not applying, so it never
            // counts as missing there.
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.R;
        }
        try {
            PermissionInfo info = getPackageManager().getPermissionInfo(permission, 0);
            // Only dangerous permissions can be requested at runtime. Normal and signature ones
            // are granted at install, so they are skipped.
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            // Not known to the system: POST_NOTIFICATIONS before Android 13 needs no request.
            return !Manifest.permission.POST_NOTIFICATIONS.equals(permission);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        if (requestCode != PERMISSION_REQUEST) return;

        boolean blocked = false;
        for (int i = 0; i < perms.length; i++) {
            // A denial with no rationale means the system will not ask again, leaving the settings
            // page as the only route. grantResults can be shorter than perms when the request is
            // interrupted, hence the length check.
            if (grantResults.length > i && grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(perms[i])) {
                blocked = true;
            }
        }

        // Missing permissions are re-checked instead of trusting grantResults, so the dialog
        // appears only if something is still not granted.
        if (getMissing().length != 0 && blocked) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.ui_permission_settings_message)
                    .setPositiveButton(R.string.notification_go_settings, (dialog, which) -> {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        try {
                            // The settings page may be unavailable, in which case the activity
                            // finishes with the current grants.
                            startActivityForResult(intent, SETTINGS_REQUEST);
                        } catch (Exception e) {
                            Logger.e(Tag, "", e, false);
                            finishWithResult();
                        }
                    })
                    .setNegativeButton(R.string.close, (dialog, which) -> finishWithResult())
                    .setOnCancelListener(dialog -> finishWithResult())
                    .show();
        } else {
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no useful result code, so the grants are checked again
        // instead.
        if (requestCode == SETTINGS_REQUEST) finishWithResult();
    }

    private void finishWithResult() {
        // The result reflects the actual grant state, so a partial grant gives RESULT_CANCELED.
        boolean granted = getMissing().length == 0;
        Logger.i(Tag, "Permissions granted: " + granted, true);
        setResult(granted ? RESULT_OK : RESULT_CANCELED);
        finish();
    }
}
