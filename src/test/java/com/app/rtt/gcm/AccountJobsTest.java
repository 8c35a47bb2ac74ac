package com.app.rtt.gcm;

import static com.app.rtt.gcm.WebServiceJobsTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.lgtlogin.AddDeviceActivity;
import com.app.realtimetracker.Activity_OK_Alert;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.R;
import com.app.rtt.permissions.DeviceCheckActivity;
import com.app.rtt.settings.Activity_Settings_Server_Control;
import com.app.rtt.settings.ServerSettingsActivity;
import com.app.rtt.settings.config.ServerMonitoring;
import com.lib.customtools.CustomTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebServiceStandIn;

/** Jobs on the account service: sign-in, server control, device check, server settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String IMEI = "356938035643809";
    private WebServiceStandIn web;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        web = WebServiceStandIn.start(0);
        prefs.edit().putString("web_api_host", web.base()).putBoolean("privacy_policy", true)
                .putString("pref_imei", IMEI).putString("pref_lgt_login", "").putString("pref_lgt_passwd", "").commit();
        App_Application.getInstance().getRttConfig().reload();
        WebServiceJobsTest.freshViewModelFactory();
    }

    @After
    public void tearDown() {
        web.stop();
    }

    private void signedIn(int tarid) {
        prefs.edit().putString("pref_lgt_login", "anna").putString("pref_lgt_passwd", "secret").putInt("reg_state", 0)
                .putInt("tarid", tarid).commit();
        App_Application.getInstance().getRttConfig().reload();
    }

    private static String account(String tarfree, int checkimei, String apppass) {
        return "{\"result\":\"1000\",\"tarfree\":\"" + tarfree + "\",\"tarid\":3,\"checkimei\":" + checkimei
                + ",\"apppass\":\"" + apppass + "\",\"defaultserver\":1,\"server\":[2],"
                + "\"servers\":[[1,\"eu.example\",\"127.0.0.1\",\"en\"],[2,\"ru.example\",\"127.0.0.2\",\"ru\"]]}";
    }

    private static PreferenceFragmentCompat serverFragment(Activity activity) {
        return (PreferenceFragmentCompat) ((Activity_Settings_Server_Control) activity).getSupportFragmentManager()
                .findFragmentById(R.id.settings);
    }

    private static void clickDialog(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(which).performClick();
        await(() -> true);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void signInFromServerControlStoresTariff() {
        web.reply("/account.php", "account_info", "{\"result\":\"1002\"}", account("3", 1102, "10000"),
                account("3", 1102, "10000"));
        Activity screen = Robolectric.buildActivity(Activity_Settings_Server_Control.class).setup().get();
        CheckBoxPreference pref = serverFragment(screen).findPreference("pref_server_control");
        pref.performClick();
        assertFalse(pref.isChecked());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity_LoginForm.class.getName(), login.getComponent().getClassName());
        assertEquals(app.getString(R.string.login_form_caption_lgt, "127.0.0.1:" + web.port()), login.getStringExtra("login_caption"));

        Activity_LoginForm form = Robolectric.buildActivity(Activity_LoginForm.class, login).setup().get();
        assertEquals(login.getStringExtra("login_caption"), text(form, R.id.lgt_caption));
        ((EditText) form.findViewById(R.id.lgt_login_edit)).setText("anna");
        ((EditText) form.findViewById(R.id.lgt_password_edit)).setText("wrong");
        form.findViewById(R.id.lgt_enter_button).performClick();
        await(() -> form.findViewById(R.id.lgt_error_text).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.lgt_auth_error, "1002"), text(form, R.id.lgt_error_text));
        assertEquals("", prefs.getString("pref_lgt_login", ""));
        assertEquals(CustomTools.getMD5String("wrong"), web.received("/account.php").get(0).fields.get("passmd"));

        ((EditText) form.findViewById(R.id.lgt_password_edit)).setText("secret");
        form.findViewById(R.id.lgt_enter_button).performClick();
        await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals("secret", prefs.getString("pref_lgt_passwd", ""));

        // back in the server control screen: the account is reloaded and its tariff applied
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, null);
        await(() -> prefs.getInt("tarif_type", 0) == 1);
        assertEquals(3, web.received("/account.php").size());
        assertTrue(prefs.getBoolean("pref_server_control", false));
        assertTrue(prefs.getBoolean("imei_valid", false));
        assertEquals("000010000", prefs.getString("apppass", ""));
        assertNotNull(WebServiceJobsTest.pollAlarm(screen));
    }

    @Test
    public void serverControlSwitchIntervalAndCheckNow() {
        signedIn(3);
        prefs.edit().putInt("tarif_type", 1).putBoolean("pref_server_control", false).commit();
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        web.reply("/config.php", "4", "[{\"result\":\"1005\"}]");
        Activity screen = Robolectric.buildActivity(Activity_Settings_Server_Control.class).setup().get();
        PreferenceFragmentCompat fragment = serverFragment(screen);
        CheckBoxPreference control = fragment.findPreference("pref_server_control");
        control.performClick();
        assertTrue(prefs.getBoolean("pref_server_control", false));
        long now = System.currentTimeMillis();
        assertEquals(now + 2000, WebServiceJobsTest.pollAlarm(screen).triggerAtTime, 1000);

        ListPreference interval = fragment.findPreference("pref_server_updates");
        interval.callChangeListener("3600");
        assertEquals(now + 3600000, WebServiceJobsTest.pollAlarm(screen).triggerAtTime, 1000);
        assertEquals("1 hour", interval.getSummary());

        fragment.findPreference("pref_check_on_server").performClick();
        Intent check = shadowOf(app).getNextStartedService();
        assertTrue(check.getBooleanExtra("show_result", false));
        Robolectric.buildService(GCMIntentService.class, check).create().get().onHandleIntent(check);
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_OK_Alert.class.getName(), alert.getComponent().getClassName());
        assertEquals(app.getString(R.string.push_text_1005), alert.getStringExtra("message_text"));

        control.performClick();
        assertFalse(prefs.getBoolean("pref_server_control", true));
        assertNull(WebServiceJobsTest.pollAlarm(screen));
    }

    @Test
    public void serverControlTariffRules() {
        // signed in on the free tariff: a notice, the box stays off
        signedIn(3);
        prefs.edit().putInt("tarif_type", 0).putBoolean("pref_server_control", false).commit();
        Activity screen = Robolectric.buildActivity(Activity_Settings_Server_Control.class).setup().get();
        CheckBoxPreference control = serverFragment(screen).findPreference("pref_server_control");
        control.performClick();
        assertFalse(control.isChecked());
        assertEquals(app.getString(R.string.pref_tariff_info_hint),
                WebServiceJobsTest.dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the app password denies switching control off
        prefs.edit().putInt("tarif_type", 1).putString("apppass", "000010000").commit();
        screen = Robolectric.buildActivity(Activity_Settings_Server_Control.class).setup().get();
        control = serverFragment(screen).findPreference("pref_server_control");
        assertTrue(control.isChecked());
        control.performClick();
        assertTrue(control.isChecked());
        assertTrue(prefs.getBoolean("pref_server_control", false));
    }

    @Test
    public void deviceCheckFromStartButton() {
        web.reply("/device.php", "check", "[{\"result\":1104,\"server\":[1,\"127.0.0.1\",\"EU\",\"ee\"]}]",
                "[{\"result\":1104}]", "[{\"result\":1102}]", "[{\"result\":1105}]");
        web.reply("/device.php", "add", "[{\"result\":1101}]");
        Activity main = Robolectric.buildActivity(com.app.realtimetracker.Activity_RealTimeTracker.class).setup().get();
        main.findViewById(R.id.btn_start).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DeviceCheckActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, prefs.getInt("Service_start_type", 0)); // nothing starts before the check
        DeviceCheckActivity check = Robolectric.buildActivity(DeviceCheckActivity.class, intent).setup().get();
        Button login = check.findViewById(R.id.login_button);
        await(() -> login.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.imei_not_added_message, IMEI), text(check, R.id.check_text));
        assertEquals(app.getString(R.string.login_button), login.getText().toString());
        assertEquals("", web.received("/device.php").get(0).fields.get("login"));
        ServerMonitoring servers = App_Application.getInstance().getRttConfig().getServerMonitoring();
        assertEquals("127.0.0.1", servers.getServerName(ServerMonitoring.ServerType.PRIMARY));

        // not signed in: the login form; signed in afterwards: add the device, then it is checked again
        login.performClick();
        Intent form = shadowOf(check).getNextStartedActivity();
        assertEquals(Activity_LoginForm.class.getName(), form.getComponent().getClassName());
        signedIn(3);
        shadowOf(check).receiveResult(form, Activity.RESULT_CANCELED, null);
        await(() -> login.getText().toString().equals(app.getString(R.string.add_device_button)));
        login.performClick();
        Intent add = shadowOf(check).getNextStartedActivity();
        assertEquals(AddDeviceActivity.class.getName(), add.getComponent().getClassName());
        AddDeviceActivity adder = Robolectric.buildActivity(AddDeviceActivity.class, add).setup().get();
        adder.findViewById(R.id.add_dev_button).performClick();
        await(adder::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(adder).getResultCode());
        WebServiceStandIn.Request request = web.received("/device.php").get(2);
        assertEquals("add", request.action());
        assertEquals("anna", request.fields.get("login"));
        assertEquals(IMEI, request.fields.get("imei"));
        shadowOf(check).receiveResult(add, Activity.RESULT_OK, null);
        await(() -> prefs.getBoolean("imei_valid", false));
        assertEquals(app.getString(R.string.imei_added_message, IMEI), text(check, R.id.check_text));

        // another id typed by hand: stored and checked (1105 not active)
        check.findViewById(R.id.edit_button).performClick();
        ((EditText) check.findViewById(R.id.imei_edit)).setText("A1B2C3");
        check.findViewById(R.id.test_button).performClick();
        await(() -> web.received("/device.php").size() == 5 && !prefs.getBoolean("imei_valid", true));
        assertEquals("A1B2C3", prefs.getString("pref_imei", ""));
        assertEquals("A1B2C3", web.received("/device.php").get(4).fields.get("imei"));
        assertEquals(app.getString(R.string.imei_not_active_message, "A1B2C3", "127.0.0.1:" + web.port()), text(check, R.id.check_text));
        assertEquals(app.getString(R.string.support_button), login.getText().toString());
    }

    @Test
    public void deviceCheckOfflineMode() {
        DeviceCheckActivity check = Robolectric.buildActivity(DeviceCheckActivity.class,
                DeviceCheckActivity.getIntentWithoutFlags(Robolectric.buildActivity(Activity.class).get(), 1104)).setup().get();
        CheckBox offline = check.findViewById(R.id.offline_check);
        await(() -> offline.getVisibility() == View.VISIBLE);
        assertTrue(web.received().isEmpty());
        offline.setChecked(true);
        check.findViewById(R.id.agree_button).performClick();
        assertTrue(check.isFinishing());
        assertTrue(prefs.getBoolean("pref_file_activate_write", false));
        assertTrue(prefs.getBoolean("pref_file_offline", false));
    }

    @Test
    public void serverSettingsScreen() {
        signedIn(4);
        web.reply("/account.php", "account_info", account("3", 1102, "0"), account("3", 1104, "0"))
                .reply("/param.php", "param_set_server", "[{\"result\":1012}]", "[{\"result\":1000}]");
        ServerSettingsActivity screen = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        Spinner servers = screen.findViewById(R.id.server1_spinner);
        screen.findViewById(R.id.reload_button).performClick();
        await(() -> servers.getCount() == 2);
        assertEquals(1, servers.getSelectedItemPosition());
        assertEquals("eu.example", servers.getItemAtPosition(0));

        // another server: a refused change shows the server's error code, an accepted one is stored
        servers.setSelection(0);
        await(() -> true);
        View apply = screen.findViewById(R.id.apply_s1_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.server1_buttons_layout).getVisibility());
        apply.performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.tparam_error, 1012), ShadowToast.getTextOfLatestToast());
        assertEquals(2, prefs.getInt("server1_addr", 0));
        screen.findViewById(R.id.reset_s1_button).performClick();   // back to the stored server, id 2
        await(() -> true);
        assertEquals(1, servers.getSelectedItemPosition());
        assertEquals(View.GONE, screen.findViewById(R.id.server1_buttons_layout).getVisibility());
        servers.setSelection(0);
        await(() -> true);
        apply.performClick();
        await(() -> prefs.getInt("server1_addr", 0) == 1);
        WebServiceStandIn.Request set = web.received("/param.php").get(1);
        assertEquals("1", set.fields.get("value"));
        assertEquals(IMEI, set.fields.get("imei"));

        // a new IMEI that the account does not have opens the device check
        ((EditText) screen.findViewById(R.id.imei_edit)).setText("111222333444555");
        screen.findViewById(R.id.apply_imei_button).performClick();
        await(() -> prefs.getString("pref_imei", "").equals("111222333444555"));
        Intent device = shadowOf(screen).getNextStartedActivity();
        assertEquals(DeviceCheckActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("1104", device.getStringExtra("imeicheck"));
        assertFalse(prefs.getBoolean("imei_valid", true));

        // tariff 4 may not use a second server
        CheckBox second = screen.findViewById(R.id.server2_enable_check);
        second.setChecked(true);
        assertFalse(second.isChecked());
        assertEquals(app.getString(R.string.server2_tarr_error),
                WebServiceJobsTest.dialogMessage());
        assertFalse(prefs.getBoolean("server2_enabled", false));

        // a reply with an empty server array takes the default server
        web.reply("/account.php", "account_info", account("3", 1102, "0").replace("\"defaultserver\":1,\"server\":[2]", "\"defaultserver\":2,\"server\":[]"));
        screen.findViewById(R.id.reload_button).performClick();
        await(() -> prefs.getInt("server1_addr", 0) == 2);
    }

    @Test
    public void signInFromServerScreenAppliesNewTariff() {
        web.reply("/account.php", "account_info", account("3", 1102, "0"));
        ServerSettingsActivity screen = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        CheckBox second = screen.findViewById(R.id.server2_enable_check);
        second.setChecked(true);
        assertEquals(app.getString(R.string.server2_auth_error), WebServiceJobsTest.dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
        Intent login = shadowOf(screen).getNextStartedActivity();
        signedIn(6);   // what the login form stores for a tariff-6 account
        shadowOf(screen).receiveResult(login, Activity.RESULT_OK, null);
        second.setChecked(true);
        assertTrue(second.isChecked());
    }
}
