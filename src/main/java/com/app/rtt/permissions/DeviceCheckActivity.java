/*
 * Checks whether the device identifier is registered on the tracking server and shows the outcome,
 * with ways to edit the identifier, sign in, add the device, write to support or switch to offline
 * recording. onCreate wires the views and registers the add-device launcher, then observes the
 * view model's check result and starts the first check. That check uses the field text plus an
 * optional "imeicheck" extra. The observer parses the JSON reply, stores the server and validity
 * in the shared RttConfig, and reshapes the buttons by result code. reloadData resets the screen
 * and repeats the check after a test, a retry, a login or an added device.
 */
package com.app.rtt.permissions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.lgtlogin.Activity_LoginForm;
import com.app.lgtlogin.DeviceViewModel;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.databinding.DeviceCheckActivityLayoutBinding;
import com.app.rtt.protocols.Server;
import com.app.rtt.settings.config.RttConfig;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.FileUtils;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** @noinspection deprecation*/
public class DeviceCheckActivity extends AppCompatActivity {

    /**
     * Request codes that tell the login flow apart from the write-permission or folder flow in
     * onActivityResult.
     */
    private static final int AUTH_REQUEST = 5000;
    private static final int WRITE_REQUEST = 5001;
    private final String Tag = getClass().getName();
    private DeviceViewModel viewModel;
    private SharedPreferences preferences;
    private TextView progressText;
    private TextInputEditText imeiText;
    private ImageView checkIcon;
    private ImageView closeEditButton;
    private ProgressBar progressBar;
    private Button loginButton;
    private Button agreeButton;
    private CheckBox oflineCheck;
    private CardView editCard;
    /**
     * Last committed identifier; the close handler compares the edited text against it to decide
     * whether to warn before discarding changes.
     */
    private String imei;
    private ActivityResultLauncher<Intent> addDeviceLaunchActivity;
    /**
     * Value from the "imeicheck" extra, passed as the second argument of the first checkImei call;
     * reloadData clears it so later checks don't reuse it.
     */
    private String imeiResult = "";
    private RttConfig rttConfig;
    private BlurView blurView;
    @Override
    protected void attachBaseContext(Context newBase) {
        Context context = Commons.ContextUtils.setLocale(newBase);
        super.attachBaseContext(context);
        SplitCompat.installActivity(this);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        DeviceCheckActivityLayoutBinding binding = DeviceCheckActivityLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        rttConfig = App_Application.getInstance().getRttConfig();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        imeiText = binding.imeiEdit;
        ImageView editButton = binding.editButton;
        checkIcon = binding.icon;
        progressBar = binding.progress;
        progressText = binding.checkText;
        loginButton = binding.loginButton;
        agreeButton = binding.agreeButton;
        oflineCheck = binding.offlineCheck;
        editCard = binding.editCard;
        closeEditButton = binding.closeEditImeiButton;
        Button autoButton = binding.autoButton;
        Button handButton = binding.handButton;
        Button testButton = binding.testButton;
        blurView = binding.blurView;

        RelativeLayout aboutImeiButton = binding.aboutImeiButton;

        // The blur samples the content root and clears frames with the window background, so it
        // can dim the screen behind the edit card.
        View decorView = getWindow().getDecorView();
        ViewGroup rootView = decorView.findViewById(android.R.id.content);
        Drawable windowBackground = decorView.getBackground();
        blurView.setupWith(rootView)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(this))
                .setBlurRadius(4f)
                .setHasFixedTransformationMatrix(true);
        // Tapping the blurred backdrop behaves exactly like the close button, including the
        // unsaved-change warning.
        blurView.setOnClickListener(v -> {
            closeEditButton.callOnClick();
        });
        aboutImeiButton.setOnClickListener(v -> {
            // The link path is filled only for the "ru" locale; otherwise the message is formatted
            // with an empty string.
            String path = "";
            if (Commons.getCurrentLocale(getApplicationContext()).equals("ru")) {
                path = WebApi.getHttpsDomainPath(getApplicationContext());
            }
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(Html.fromHtml(getString(R.string.about_imei_message, path)))
                    .setPositiveButton(R.string.close, null)
                    .create();
            dialog.show();
            ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        });

        closeEditButton.setOnClickListener(v -> {
            // Unsaved edits need confirmation; confirming restores the committed value in imei
            // before hiding the card and locking the field.
            if (imeiText.getText() != null && !imeiText.getText().toString().equals(imei)) {
                new AlertDialog.Builder(this)
                        .setTitle(com.lorvito.updater.R.string.warning_title)
                        .setMessage(R.string.imei_clear_message)
                        .setPositiveButton(R.string.confirm_button, (dialogInterface, i) -> {
                            imeiText.setText(imei);
                            Commons.animationHideSlideUp(editCard);
                            blurView.setVisibility(View.GONE);
                            hideImeiFocus();
                        })
                        .setNegativeButton(com.lorvito.updater.R.string.cancel, null)
                        .show();
            } else {
                Commons.animationHideSlideUp(editCard);
                blurView.setVisibility(View.GONE);
                hideImeiFocus();
            }
        });

        // Restores the edit card's saved View visibility int; the blur is shown with it so the
        // backdrop matches the card.
        if (savedInstanceState != null) {
            editCard.setVisibility(savedInstanceState.getInt("editcard"));
            if (editCard.getVisibility() == View.VISIBLE) {
                blurView.setVisibility(View.VISIBLE);
            }
        }

        imei = rttConfig.getServerMonitoring().getPrimaryImei();
        imeiText.setText(imei);

        agreeButton.setOnClickListener(v -> {
            // Both track-file flags are set only on leaving with the box checked; unchecked leaves
            // the config as it was.
            if (oflineCheck.isChecked()) {
                rttConfig.getMainModes().getTrackFile().setWriteToFile(true);
                rttConfig.getMainModes().getTrackFile().setOfflineMode(true);
            }
            finish();
        });
        // Pre-checks the box only when writing and offline mode are both already on; this runs
        // before the listener is attached, so it triggers no permission request.
        if (rttConfig.getMainModes().getTrackFile().isWriteToFile() && rttConfig.getMainModes().getTrackFile().isOfflineMode()) {
            oflineCheck.setChecked(true);
        }
        oflineCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            // Checking without write access asks for a folder on newer storage APIs, or the
            // runtime permission otherwise. Either answer comes back through onActivityResult with
            // WRITE_REQUEST, which unchecks the box if access is still missing.
            if (b && !Commons.checkWritePermission(this)) {
                if (FileUtils.isNewApiRequired()) {
                    Commons.showAppFolderDialog(this,
                            "app_folder_tree",
                            getString(R.string.api31_app_folder_message),
                            WRITE_REQUEST,
                            new CustomTools.OnFolderSelectListener() {
                                @Override
                                public void onPositivButtonClick() {}
                                @Override
                                public void onNegativeButtonClick() {
                                    Commons.showAppFolderError(DeviceCheckActivity.this, R.string.share_mode_error);
                                }
                                @Override
                                public void onCancelDialog() {
                                    Commons.showAppFolderError(DeviceCheckActivity.this, R.string.share_mode_error);
                                }
                            }
                    );
                } else {
                    PermissionActivity.startForResult(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST);
                }
            }
            // The agree button label follows the box state even while the permission request is
            // still pending.
            if (b) {
                agreeButton.setText(R.string.ready_button);
            } else {
                agreeButton.setText(R.string.skip_button);
            }
        });

        autoButton.setOnClickListener(view -> {
            String imei = "";
            // The source depends on SDK level. Up to 23 it is the phone identifier when
            // READ_PHONE_STATE is granted, otherwise ANDROID_ID. From 24 to 28 a selection dialog
            // fills the field from the config in its callback. From 29 it is ANDROID_ID.
            if (android.os.Build.VERSION.SDK_INT <= 23) { //permission available
                if (CustomTools.check_permission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE)) {
                    imei = Connection.getImei(this);
                } else {
                    imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else if (android.os.Build.VERSION.SDK_INT <= 28) {
                Activity_LoginForm.selectImeiDialog(this, () -> {
                    imeiText.setText(rttConfig.getServerMonitoring().getPrimaryImei());
                    imeiText.setEnabled(false);
                });
                // Returns early because the dialog callback sets the text, so the empty check
                // below must not run.
                return;
            } else {
                imei = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            // With no identifier the field is unlocked and focused with the cursor at the end, and
            // the keyboard is requested for manual entry.
            if (imei == null || imei.equals("")) {
                CustomTools.ShowToast(this, getString(R.string.pref_imei_not_exist));
                imeiText.setEnabled(true);
                imeiText.requestFocus();
                if (imeiText.getText() != null) {
                    imeiText.setSelection(imeiText.getText().toString().length());
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(imeiText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                imeiText.setText(imei);
                imeiText.setEnabled(false);
            }
        });

        handButton.setOnClickListener(view -> {
            imeiText.setEnabled(true);
            imeiText.requestFocus();
            if (imeiText.getText() != null) {
                imeiText.setSelection(imeiText.getText().toString().length());
            }
            // The keyboard request is posted 100 ms later, after the focus request above.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(imeiText, InputMethodManager.SHOW_IMPLICIT);
            }, 100);
        });

        // Without a network nothing is saved. With one, the text becomes the primary identifier
        // and the committed imei, the card closes and a fresh check starts.
        testButton.setOnClickListener(v -> {
            if (CustomTools.haveNetworkConnection(this, Tag)) {
                if (imeiText.getText() != null) {
                    rttConfig.getServerMonitoring().setPrimaryImei(imeiText.getText().toString());
                }
                imei = imeiText.getText().toString();
                Commons.animationHideSlideUp(editCard);
                blurView.setVisibility(View.GONE);
                hideImeiFocus();
                reloadData();
            } else {
                CustomTools.ShowToast(this, getString(R.string.no_internet));
            }
        });

        editButton.setOnClickListener(v -> {
            // Only opens the card when it is hidden, so repeated taps don't replay the slide
            // animation.
            if (editCard.getVisibility() != View.VISIBLE) {
                Commons.animationShowSlideDown(editCard, null);
                blurView.setVisibility(View.VISIBLE);
            }
        });

        // The Done key locks the field without committing it; committing happens only through the
        // test button.
        imeiText.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_DONE) {
                hideImeiFocus();
                return true;
            }
            return false;
        });

        loginButton.setOnClickListener(v -> {
            // The button label acts as its mode. The support label opens mail and the repeat label
            // reruns the check. Any other label starts login when signed out, or the add-device
            // screen when signed in and online. showNoData, showSupportButton and result 1104 set
            // these labels.
            if (!loginButton.getText().equals(getString(R.string.support_button))) {
                if (!loginButton.getText().equals(getString(R.string.repeat_button))) {
                    if (!rttConfig.getGeneralSettings().getAccountSettings().isSignIn()) {
                        Commons.startLogin(this, preferences, AUTH_REQUEST);
                    } else {
                        if (CustomTools.haveNetworkConnection(getApplicationContext(), Tag)) {
                            Commons.addDeviceActivity(this, "", false, rttConfig.getServerMonitoring().getDefaultServerId(), addDeviceLaunchActivity);
                        } else {
                            CustomTools.ShowToast(getApplicationContext(), getString(R.string.no_internet));
                        }
                    }
                } else {
                    reloadData();
                }
            } else {
                // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to mail apps; the
                // body includes the current imei and the app version name.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:"));
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{WebApi.getSupportMail(getApplicationContext())});
                i.putExtra(Intent.EXTRA_SUBJECT, getText(com.app.lgtregistration.R.string.device_not_reg_subj));
                i.putExtra(Intent.EXTRA_TEXT, getString(com.app.lgtregistration.R.string.device_problem_message, imei, CustomTools.get_version_name(this)) + "\n" + getText(R.string.registration_confirm_problem) + "\r\n");
                startActivity(Intent.createChooser(i, ""));
            }
        });
        // Registered in onCreate as the result API requires; the login button handler reads this
        // field only on click, after it is assigned. Only RESULT_OK triggers a recheck.
        addDeviceLaunchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == RESULT_OK) {
                Logger.v(Tag, "Add device activity result", false);
                reloadData();
            }
        });
        viewModel = new ViewModelProvider(this).get(DeviceViewModel.class);
        viewModel.getCheckImei().observe(this, response -> {
            // Every reply ends the progress state, whatever its content.
            progressBar.setVisibility(View.GONE);
            checkIcon.setVisibility(View.VISIBLE);
            if (response == null || response.length() == 0) {
                showNoData();
            } else {
                Logger.v(Tag, "IMEI check result: " + response, false);
                // Result stays 0 unless the reply sets it. Valid JSON without "result" matches no
                // case below, leaving the text and buttons unchanged.
                int result = 0;
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject object = array.getJSONObject(0);
                    if (object != null) {
                        String cc = "";
                        String serverCc = "";
                        int serverId = -1;
                        String serverHost = "";
                        String serverCountry = "";
                        if (!object.isNull("result")) {
                            result = object.getInt("result");
                        }
                        if (!object.isNull("cc")) {
                            cc = object.getString("cc");
                        }
                        // A "server" array is read positionally as id, host, country and country
                        // code. With only "server_id", host and country stay empty. For example,
                        // [{"result":1101,"cc":"a","server":[7,"h","c",""]}] gives server 7 with
                        // code "a", because an empty server code falls back to "cc".
                        if (!object.isNull("server")) {
                            JSONArray serverArray = object.getJSONArray("server");
                            if (serverArray != null) {
                                int i = 0;
                                serverId = serverArray.getInt(i++);
                                serverHost = serverArray.getString(i++);
                                serverCountry = serverArray.getString(i++);
                                serverCc = serverArray.getString(i);
                            }
                        } else if (!object.isNull("server_id")) {
                            serverId = object.getInt("server_id");
                        }
                        Server server = new Server(serverId, serverHost, serverCountry, serverCc.isEmpty() ? cc : serverCc, "");
                        ArrayList<Server> servers = new ArrayList<>();
                        servers.add(server);
                        // Replaces the server list with this single server and makes it primary;
                        // with no server data the id stays -1.
                        App_Application.getInstance().getRttConfig().getServerMonitoring().setServers(servers);
                        App_Application.getInstance().getRttConfig().getServerMonitoring().setPrimaryServer(serverId);
                    }
                } catch (JSONException e) {
                    // A parse failure before "result" was read is treated as 1104; a failure after
                    // it keeps the parsed code.
                    if (result == 0) {
                        result = 1104;
                    }
                    e.printStackTrace();
                }
                try {
                    // Stores the reply as the IMEI result only when the whole reply is a bare
                    // integer; for a JSON reply the parse throws and is only printed.
                    rttConfig.getServerMonitoring().setImeiResult(Integer.parseInt(response));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                switch (result) {
                    case 1:
                        showNoData();
                        break;
                    // 1101 and 1102 mark the identifier valid, show the added icon and remove
                    // pending event 2003 from the event handler.
                    case 1101:
                    case 1102:
                        rttConfig.getServerMonitoring().setImeiValid(true);
                        if (imeiText.getText() != null) {
                            progressText.setText(getString(R.string.imei_added_message,
                                    imeiText.getText().toString()));
                        }
                        checkIcon.setImageResource(R.drawable.ic_added);
                        App_Application.getInstance().getEventHandler().removeBycode(2003);
                        agreeButton.setText(R.string.ready_button);
                        break;
                    case 1103:
                        rttConfig.getServerMonitoring().setImeiValid(false);
                        if (imeiText.getText() != null) {
                            progressText.setText(getString(R.string.imei_added_another_login_message, imeiText.getText().toString()));
                        }
                        checkIcon.setImageResource(R.drawable.ic_no_active);
                        agreeButton.setText(R.string.skip_button);
                        showSupportButton();
                        break;
                    // 1104 offers login or add-device depending on sign-in state, and also shows
                    // the offline option.
                    case 1104:
                        rttConfig.getServerMonitoring().setImeiValid(false);
                        if (imeiText.getText() != null) {
                            progressText.setText(getString(R.string.imei_not_added_message,
                                    imeiText.getText().toString()));
                        }
                        checkIcon.setImageResource(R.drawable.ic_no_added);
                        loginButton.setVisibility(View.VISIBLE);
                        if (!rttConfig.getGeneralSettings().getAccountSettings().isSignIn()) {
                            loginButton.setText(R.string.login_button);
                        } else {
                            loginButton.setText(R.string.add_device_button);
                        }
                        agreeButton.setText(R.string.skip_button);
                        oflineCheck.setVisibility(View.VISIBLE);
                        break;
                    case 1105:
                        rttConfig.getServerMonitoring().setImeiValid(false);
                        if (imeiText.getText() != null) {
                            progressText.setText(getString(R.string.imei_not_active_message,
                                    imeiText.getText().toString(),
                                    WebApi.getDomain(getApplicationContext())));
                        }
                        checkIcon.setImageResource(R.drawable.ic_no_active);
                        agreeButton.setText(R.string.skip_button);
                        showSupportButton();
                        break;
                }
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey("imeicheck")) {
                imeiResult = getIntent().getExtras().getString("imeicheck");
            }
        }
        if (imeiText.getText() != null) {
            viewModel.checkImei(this, imeiText.getText().toString(), imeiResult);
        }
    }

    /**
     * Shared by empty replies and result 1: marks the identifier invalid, turns the login button
     * into a retry and offers offline recording.
     */
    private void showNoData() {
        rttConfig.getServerMonitoring().setImeiValid(false);
        if (imeiText.getText() != null) {
            progressText.setText(getString(R.string.imei_no_check_internet, imeiText.getText().toString()));
        }
        checkIcon.setImageResource(R.drawable.ic_no_active);
        agreeButton.setText(R.string.skip_button);
        loginButton.setVisibility(View.VISIBLE);
        loginButton.setText(R.string.repeat_button);
        oflineCheck.setVisibility(View.VISIBLE);
    }

    /**
     * Besides closing the keyboard, it disables the field, so editing needs the hand or auto
     * button to enable it again.
     */
    private void hideImeiFocus() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(imeiText.getWindowToken(), 0);
        imeiText.clearFocus();
        imeiText.setEnabled(false);
    }

    /**
     * If a monitoring platform is configured and isn't the main domain, the support button is
     * hidden; otherwise the login button becomes the support button.
     */
    private void showSupportButton() {
        String supportPlatform = WebApi.getMonitoringPlatform(this, "");
        if (!supportPlatform.equals("") && !WebApi.equalMainDomain(supportPlatform)) {
            loginButton.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setText(R.string.support_button);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as the raw View visibility constant that onCreate passes back to setVisibility.
        outState.putInt("editcard", editCard.getVisibility());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rechecks whatever the login result code was, and commits "check_auth" synchronously.
        if (requestCode == AUTH_REQUEST) {
            reloadData();
            preferences.edit().putBoolean("check_auth", true).commit();
        }
        if (requestCode == WRITE_REQUEST) {
            // On newer storage APIs the chosen folder grant is persisted first, so the permission
            // check below can see it.
            if (FileUtils.isNewApiRequired() && resultCode == RESULT_OK && data != null) {
                Commons.writeAppFolderOnGrantPermission(this, resultCode, data.getData(), Tag);
            }
            if (!Commons.checkWritePermission(this)) {
                oflineCheck.setChecked(false);
            } else {
                rttConfig.getMainModes().getTrackFile().setWriteToFile(true);
                rttConfig.getMainModes().getTrackFile().setOfflineMode(true);
                agreeButton.setText(R.string.ready_button);
            }
        }
    }

    /**
     * Reads the identifier from the "pref_imei" preference rather than the field, then shows the
     * in-progress state. Unchecking the offline box fires its listener with false, so the agree
     * label resets to skip.
     */
    private void reloadData() {
        imei = preferences.getString("pref_imei", "");
        imeiText.setText(imei);
        progressText.setText(R.string.imei_check_text);
        checkIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.GONE);
        oflineCheck.setVisibility(View.GONE);
        oflineCheck.setChecked(false);
        imeiResult = "";
        viewModel.checkImei(this, imei, "");
    }

    /**
     * Every launcher does nothing, or returns null, when the "reg_state" preference is 2; callers
     * of the Intent builders must handle null.
     */
    public static void startForResult(Activity activity, int requestCode) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1) == 2) {
            return;
        }

        Intent i = new Intent(activity, DeviceCheckActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * The result code is passed as a string extra, which onCreate reads back as imeiResult.
     */
    public static void startForResult(Activity activity, int requestCode, int imeiResult) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1) == 2) {
            return;
        }

        Intent i = new Intent(activity, DeviceCheckActivity.class);
        i.putExtra("imeicheck", String.valueOf(imeiResult));
        activity.startActivityForResult(i, requestCode);
    }

    public static void start(Activity activity, int imeiResult) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1) == 2) {
            return;
        }

        Intent i = new Intent(activity, DeviceCheckActivity.class);
        i.putExtra("imeicheck", String.valueOf(imeiResult));
        activity.startActivity(i);
    }

    public static Intent getIntent(Activity activity, int imeiResult) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1) == 2) {
            return null;
        }

        Intent i = new Intent(activity, DeviceCheckActivity.class);
        // NEW_TASK with CLEAR_TOP lets the intent start from outside an activity task and reuse an
        // existing instance by clearing activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("imeicheck", String.valueOf(imeiResult));
        return i;
    }

    public static Intent getIntentWithoutFlags(Activity activity, int imeiResult) {
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("reg_state", -1) == 2) {
            return null;
        }

        Intent i = new Intent(activity, DeviceCheckActivity.class);
        i.putExtra("imeicheck", String.valueOf(imeiResult));
        return i;
    }
}
