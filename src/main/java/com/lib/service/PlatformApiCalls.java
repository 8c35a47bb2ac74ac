/*
 * Static one-line wrappers that forward to constructors and methods from newer Android API levels.
 * Each takes the receiver object as its first argument and returns whatever the wrapped call
 * returns. Callers are expected to check the device API level before calling.
 */
package com.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.LocaleList;

import com.app.rtt.gcm.FCMService;
import com.app.rtt.permissions.PermissionActivity;
import com.app.rtt.sensors.AccelerometerService;

import java.util.Locale;

// Outlined calls to newer platform APIs.
public final /* synthetic */ class PlatformApiCalls {
    /**
     * The Notification.Builder constructor that takes a channel id exists from API 26.
     */
    public static /* synthetic */ Notification.Builder newNotificationBuilder(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    /**
     * NotificationChannel exists from API 26.
     */
    public static /* synthetic */ NotificationChannel newNotificationChannel(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }

    /**
     * LocaleList exists from API 24.
     */
    public static /* synthetic */ LocaleList newLocaleList(Locale[] localeArr) {
        return new LocaleList(localeArr);
    }

    /**
     * getSystemService(Class) exists from API 23.
     */
    public static /* synthetic */ Object getSystemService(FCMService fCMService, Class cls) {
        return fCMService.getSystemService(cls);
    }

    public static /* synthetic */ void m() {
    }

    /**
     * stopForeground(int) takes flags and exists from API 24.
     */
    public static /* synthetic */ void stopForeground(AccelerometerService accelerometerService, int i) {
        accelerometerService.stopForeground(i);
    }

    /**
     * shouldShowRequestPermissionRationale exists from API 23.
     */
    public static /* synthetic */ boolean shouldShowRequestPermissionRationale(PermissionActivity permissionActivity, String str) {
        return permissionActivity.shouldShowRequestPermissionRationale(str);
    }

    public static /* synthetic */ void m$1() {
    }

    public static /* synthetic */ void m$2() {
    }
}
