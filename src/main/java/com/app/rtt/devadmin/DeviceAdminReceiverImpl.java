package com.app.rtt.devadmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.lib.logger.Logger;

/**
 * Device admin of the anti-uninstall mode; keeps pref_devadmin in step with the admin state.
 */
public class DeviceAdminReceiverImpl extends DeviceAdminReceiver {
    private static final String Tag = "RTT_DeviceAdmin";

    @Override
    public void onEnabled(Context context, Intent intent) {
        Logger.i(Tag, "Device admin enabled", true);
        // Also reached when admin is granted from the system settings, so pref_devadmin follows
        // the real state either way.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_devadmin", true).apply();
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Logger.i(Tag, "Device admin disabled", true);
        // Called when the admin is removed anywhere, so the app no longer reads the mode as
        // active.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_devadmin", false).apply();
    }
}
