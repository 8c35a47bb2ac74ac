package com.lib.constants;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import androidx.preference.PreferenceManager;

import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Account and device requests to the web service (WebApi), and the device identifier.
 */
public class Connection {

    private static final String TAG = "Connection";

    /** Reply callback, run on the main thread; output is the raw reply or "" on failure. */
    public interface OnTaskComplete {
        void processFinish(String output);
    }

    /** Device IMEI (telephony device id), "" when unavailable. Needs READ_PHONE_STATE. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        // From Android 10, ordinary apps get a SecurityException here, so this returns "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm != null ? tm.getDeviceId() : null;
            return id != null ? id : "";
        } catch (SecurityException e) {
            Logger.e(TAG, "", e, true);
            return "";
        }
    }

    /**
     * Account-info reply (JSON object, cached by callers under "last_req_" + login). The arrays
     * "servers" and "server" are read by ServerMonitoring from the raw reply.
     */
    public static class Account {
        private int tarid;
        private int checkimei;

        public int getTarid() {
            return tarid;
        }

        public int getCheckimei() {
            return checkimei;
        }

        public void setCheckimei(int checkimei) {
            this.checkimei = checkimei;
        }
    }

    /**
     * The reply is delivered on the main thread. Without a delegate at that moment, it is dropped.
     */
    private static void postResult(OnTaskComplete delegate, String output) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (delegate != null)
                delegate.processFinish(output);
        });
    }

    /** POSTs login, passmd, lang, imei and action=account_info to WebApi.getAccountPhpPath. */
    public static class TaskAccountInfoThread extends Thread {
        /**
         * delegate and setParams must be set before start(); run reads them on the new thread.
         */
        public OnTaskComplete delegate = null;
        private final Context context;
        private String login = "";
        private String password = "";
        private String lang = "";
        private String imei = "";

        public TaskAccountInfoThread(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setParams(String login, String password, String lang, String imei) {
            this.login = login;
            this.password = password;
            this.lang = lang;
            this.imei = imei;
        }

        @Override
        public void run() {
            Map<String, String> params = new HashMap<>();
            params.put("login", login);
            // The password goes out only as its MD5 hex.
            params.put("passmd", CustomTools.getMD5String(password));
            params.put("lang", lang);
            params.put("imei", imei);
            params.put("action", "account_info");
            String output = HttpTools.get_https_post_response(context, WebApi.getAccountPhpPath(context), params);
            Logger.v(TAG, "Account info reply: " + output, false);

            // The account tariff id is kept in pref "tarid" (read by the server settings screen).
            if (!output.isEmpty()) {
                try {
                    JSONObject reply = new JSONObject(output);
                    // optString turns both a numeric 1000 and a string "1000" into "1000", so
                    // either form matches. A null tarid leaves the stored value as it was.
                    if (reply.optString("result").equals("1000") && !reply.isNull("tarid"))
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("tarid", reply.getInt("tarid")).commit();
                } catch (JSONException e) {
                    Logger.e(TAG, "Account info reply is not valid", e, true);
                }
            }
            // The delegate gets the raw reply whatever its result code, and "" on failure.
            postResult(delegate, output);
        }
    }

    /**
     * POSTs login, passmd, imei, v and action to WebApi.getDevicePhpPath. Action "check" with an
     * empty login only validates the IMEI; the reply is a JSON array [{"result":1101..1105,...}].
     */
    public static class TaskAddDeviceThread extends Thread {
        public OnTaskComplete delegate = null;
        private final Context context;
        private String login = "";
        private String password = "";
        private String imei = "";
        private String version = "";
        private String action = "";

        public TaskAddDeviceThread(Context context) {
            this.context = context.getApplicationContext();
        }

        public void setParams(String login, String password, String imei, String version, String action) {
            this.login = login;
            this.password = password;
            this.imei = imei;
            this.version = version;
            this.action = action;
        }

        @Override
        public void run() {
            Map<String, String> params = new HashMap<>();
            params.put("login", login);
            // An empty password is sent as an empty passmd, not the MD5 of "".
            params.put("passmd", password.isEmpty() ? "" : CustomTools.getMD5String(password));
            params.put("imei", imei);
            params.put("v", version);
            params.put("action", action);
            String output = HttpTools.get_https_post_response(context, WebApi.getDevicePhpPath(context), params);
            Logger.v(TAG, "Device " + action + " reply: " + output, false);
            postResult(delegate, output);
        }
    }
}
