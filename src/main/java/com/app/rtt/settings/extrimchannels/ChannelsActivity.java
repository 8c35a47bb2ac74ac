/*
 * Shows five alert channels (tg, vb, vk, mail and sms) as cards, each with a check box, a name
 * line and a settings button, and keeps the boxes in step with the channel list held by
 * ChannelViewModel. Data flows from the view model's LiveData into the observer in onCreate, which
 * sets the boxes and labels. User changes flow back through checkedChangeListener, which writes
 * the send flag into the same list and calls saveChannels. Login and paid state are read from
 * preferences by setAccout and decide which boxes may stay on; a refused change unchecks the box
 * and shows a dialog. The list order is fixed, and every handler, dialog and
 * ChannelMessageActivity.start call uses it: 0 tg, 1 vb, 2 vk, 3 mail, 4 sms.
 */
package com.app.rtt.settings.extrimchannels;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.SmsUtils;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.google.gson.Gson;
import com.lib.constants.Connection;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;

/**
 * Screen state is shared between the observer, the check and click listeners and the dialogs
 * through the fields below, so they all run on the main thread and read the same flags and the
 * same in-place channel list.
 */
public class ChannelsActivity extends AppCompatActivity {

    /**
     * Holds the runtime class name and is passed with the context to every
     * CustomTools.haveNetworkConnection call.
     */
    private final String Tag = this.getClass().getName();

    private Toolbar toolbar;
    /**
     * Owns the channel list; this activity changes entries in place through
     * getChannels().getValue() and then calls saveChannels.
     */
    private ChannelViewModel viewModel;

    private SharedPreferences preferences;

    /**
     * Parsed from the JSON cached under "last_req_" plus the login. It stays null while logged
     * out, and setAccout never clears a value it set earlier.
     */
    private Connection.Account account;

    private CardView tgCard;       // карточка телеги
    private CardView vkCard;       // карточка вк
    private CardView vbCard;       // карточка вайбера
    private CardView mailCard;     // карточка почты
    private CardView smsCard;      // карточка смс

    private CheckBox tgCheck;      // Чекбокс телеги
    private CheckBox vkCheck;      // Чекбокс вк
    private CheckBox vbCheck;      // Чекбокс вайбера
    private CheckBox mailCheck;    // Чекбокс почты
    private CheckBox smsCheck;     // Чекбокс смс

    private TextView tgName;       // Название телеги
    private TextView vkName;       // Название вк
    private TextView vbName;       // Название вайбера
    private TextView mailName;     // Название почты
    private TextView smsName;      // Название смс

    private Button tgButton;      // Кнопка телеги
    private Button vkButton;      // Кнопка вк
    private Button vbButton;      // Кнопка вайбера
    private Button mailButton;    // Кнопка почты
    private Button smsButton;     // Кнопка смс

    /**
     * Help icons open forum topics through helpListener and are hidden in onCreate unless the
     * locale is ru.
     */
    private ImageView tgHelp;
    private ImageView vbHelp;
    private ImageView vkHelp;

    /**
     * Shown just before loadChannelsFromServer and hidden by the observer after any list arrives.
     */
    private ProgressBar progressBar;

    /**
     * Request codes that onActivityResult uses to tell a return from ChannelMessageActivity from a
     * return from the login form.
     */
    private static final int CHANNEL_REQUST = 5000;
    private static final int AUTH_REQUEST = 5001;

    private boolean isLogin = false;   // залогинен?
    private boolean isPayd = false;    // платный тариф?
    /**
     * When false, isCanChecked refuses to turn on a box while any channel already has its send
     * flag set.
     */
    private boolean multiSelect = false; // могут ли быть одновременно включены несколько чекбоксов

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app locale before the activity uses it. SplitCompat then
        // makes installed split modules available to this activity.
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
        SplitCompat.installActivity(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);

        setContentView(R.layout.chaanels_activity_layout);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Must run before the observer and the network check below, since both read isLogin and
        // isPayd.
        setAccout();

        tgCard = findViewById(R.id.card_tg);
        vkCard = findViewById(R.id.card_vk);
        vbCard = findViewById(R.id.card_vb);
        mailCard = findViewById(R.id.card_mail);
        smsCard = findViewById(R.id.card_sms);

        tgCheck = findViewById(R.id.check_tg);
        vkCheck = findViewById(R.id.check_vk);
        vbCheck = findViewById(R.id.check_vb);
        mailCheck = findViewById(R.id.check_mail);
        smsCheck = findViewById(R.id.check_sms);

        tgName = findViewById(R.id.title_tg_name);
        vkName = findViewById(R.id.title_vk_name);
        vbName = findViewById(R.id.title_vb_name);
        mailName = findViewById(R.id.title_mail_name);
        smsName = findViewById(R.id.title_sms_name);

        tgButton = findViewById(R.id.button_tg);
        vkButton = findViewById(R.id.button_vk);
        vbButton = findViewById(R.id.button_vb);
        mailButton = findViewById(R.id.button_mail);
        smsButton = findViewById(R.id.button_sms);

        progressBar = findViewById(com.lorvito.updater.R.id.progress);
        tgHelp = findViewById(R.id.icon_tg_help);
        vbHelp = findViewById(R.id.icon_vb_help);
        vkHelp = findViewById(R.id.icon_vk_help);

        tgHelp.setOnClickListener(helpListener);
        vbHelp.setOnClickListener(helpListener);
        vkHelp.setOnClickListener(helpListener);

        String lang = Commons.getCurrentLocale(this);
        // INVISIBLE rather than GONE, so the icons keep their space and the card layout stays the
        // same in every locale.
        if (!lang.equals("ru")) {
            tgHelp.setVisibility(View.INVISIBLE);
            vbHelp.setVisibility(View.INVISIBLE);
            vkHelp.setVisibility(View.INVISIBLE);
        }

        toolbar = findViewById(com.lorvito.updater.R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(com.lorvito.updater.R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(view -> {
            // Back pops one fragment if there is one, and closes the screen when nothing was
            // popped or the stack is empty after the pop.
            if (!getSupportFragmentManager().popBackStackImmediate() || getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        });

        // Cards and buttons share cardListener: a card toggles its own box, and a button opens
        // ChannelMessageActivity for that channel's index.
        tgCard.setOnClickListener(cardListener);
        vkCard.setOnClickListener(cardListener);
        vbCard.setOnClickListener(cardListener);
        mailCard.setOnClickListener(cardListener);
        smsCard.setOnClickListener(cardListener);

        tgButton.setOnClickListener(cardListener);
        vkButton.setOnClickListener(cardListener);
        vbButton.setOnClickListener(cardListener);
        mailButton.setOnClickListener(cardListener);
        smsButton.setOnClickListener(cardListener);

        viewModel = new ViewModelProvider(this).get(ChannelViewModel.class);
        // LiveData delivers to this observer only once the activity is started, so the check
        // listeners set further down are already attached when it first runs.
        viewModel.getChannels().observe(this, backChannels -> {

            // Only a list of exactly five entries is applied, with the loop counter i as the
            // channel index; any other list leaves the boxes as they are and only hides the
            // progress bar.
            if (backChannels != null && backChannels.size() == 5) {
                int i = 0;
                for (Channel channel : backChannels) {
                    switch (i) {
                        case 0: // Телеграм
                            // Comparing first means setChecked, and through it
                            // checkedChangeListener and saveChannels, runs only when the stored
                            // flag differs from the box.
                            if (tgCheck.isChecked() != channel.isSend()) {
                                tgCheck.setChecked(channel.isSend());
                            }
                            // tg, vb and vk show their installed id after an "ID: " prefix, mail
                            // shows the raw value, and an empty value shows "-".
                            if (channel.getChannelInstalled().length() != 0) {
                                tgName.setText("ID: " + channel.getChannelInstalled());
                            } else {
                                tgName.setText("-");
                            }
                            break;
                        case 1: // Вайбер
                            if (vbCheck.isChecked() != channel.isSend()) {
                                vbCheck.setChecked(channel.isSend());
                            }
                            if (channel.getChannelInstalled().length() != 0) {
                                vbName.setText("ID: " + channel.getChannelInstalled());
                            } else {
                                vbName.setText("-");
                            }
                            break;
                        case 2: // ВК
                            if (vkCheck.isChecked() != channel.isSend()) {
                                vkCheck.setChecked(channel.isSend());
                            }
                            if (channel.getChannelInstalled().length() != 0) {
                                vkName.setText("ID: " + channel.getChannelInstalled());
                            } else {
                                vkName.setText("-");
                            }
                            break;
                        case 3: // Почта
                            if (mailCheck.isChecked() != channel.isSend()) {
                                mailCheck.setChecked(channel.isSend());
                            }
                            if (channel.getChannelInstalled().length() != 0) {
                                mailName.setText(channel.getChannelInstalled());
                            } else {
                                mailName.setText("-");
                            }
                            break;
                        case 4: // СМС
                            if (smsCheck.isChecked() != channel.isSend()) {
                                smsCheck.setChecked(channel.isSend());
                            }

                            // Phone numbers come from preferences, not from the channel. Empty
                            // ones are skipped and the rest joined with "; ", so numbers A, empty
                            // and C give "A; C", and three empty ones give "-".
                            String phones = "";
                            String sms1 = preferences.getString("sos_number1", "");
                            String sms2 = preferences.getString("sos_number2", "");
                            String sms3 = preferences.getString("sos_number3", "");

                            if (sms1.length() > 0) {
                                phones += sms1;
                            }
                            if (sms2.length() > 0) {
                                if (phones.length() > 0) {
                                    phones += "; ";
                                }
                                phones += sms2;
                            }
                            if (sms3.length() > 0) {
                                if (phones.length() > 0) {
                                    phones += "; ";
                                }
                                phones += sms3;
                            }
                            if (phones.length() == 0) {
                                phones = "-";
                            }
                            smsName.setText(phones);
                            break;
                    }
                    // This check and the one below run on every pass of the loop, not once after
                    // it. Logged out, the first four boxes and send flags (indexes 0 to 3) are
                    // forced off, while sms is left alone.
                    if (!isLogin) {
                        if (tgCheck.isChecked()) tgCheck.setChecked(false);
                        if(vkCheck.isChecked()) vkCheck.setChecked(false);
                        if(vbCheck.isChecked()) vbCheck.setChecked(false);
                        if(mailCheck.isChecked()) mailCheck.setChecked(false);
                        viewModel.getChannels().getValue().get(0).setSend(false);
                        viewModel.getChannels().getValue().get(1).setSend(false);
                        viewModel.getChannels().getValue().get(2).setSend(false);
                        viewModel.getChannels().getValue().get(3).setSend(false);
                    }

                    // Without a paid tariff, only tg, vb and vk (indexes 0 to 2) are forced off;
                    // mail needs only a login.
                    if (!isPayd) {
                        if (tgCheck.isChecked()) tgCheck.setChecked(false);
                        if(vkCheck.isChecked()) vkCheck.setChecked(false);
                        if(vbCheck.isChecked()) vbCheck.setChecked(false);
                        viewModel.getChannels().getValue().get(0).setSend(false);
                        viewModel.getChannels().getValue().get(1).setSend(false);
                        viewModel.getChannels().getValue().get(2).setSend(false);
                    }
                    i++;
                }
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        });

        // First load through the view model; loadChannelsFromServer below is a separate request
        // made only when online and logged in.
        viewModel.loadChannels();

        // These listeners are attached after the observer is registered, but since delivery waits
        // for the started state, the observer's setChecked calls still reach
        // checkedChangeListener.
        tgCheck.setOnCheckedChangeListener(checkedChangeListener);
        vbCheck.setOnCheckedChangeListener(checkedChangeListener);
        vkCheck.setOnCheckedChangeListener(checkedChangeListener);
        mailCheck.setOnCheckedChangeListener(checkedChangeListener);
        smsCheck.setOnCheckedChangeListener(checkedChangeListener);

        // The check boxes also use cardListener, but a direct tap toggles the box before that
        // listener runs, so onCheckedChanged relies on isPressed and cardListener clears the flag.
        tgCheck.setOnClickListener(cardListener);
        vbCheck.setOnClickListener(cardListener);
        vkCheck.setOnClickListener(cardListener);
        mailCheck.setOnClickListener(cardListener);
        smsCheck.setOnClickListener(cardListener);

        // если есть коннект, залогинен, то можно обновить информацию
        if (CustomTools.haveNetworkConnection(this, Tag) && isLogin) {
            // The progress bar stays visible until the observer receives the server result.
            progressBar.setVisibility(View.VISIBLE);
            viewModel.loadChannelsFromServer();
        }

        // When SOS parameters are not shown, the sms settings button is disabled; the sms box is
        // still handled in checkedChangeListener, which shows its own dialog.
        if (!SmsUtils.isShowSosParams()) {
            smsButton.setEnabled(false);
        }
    }

    /**
     * Reads login state and tariff from preferences. It only ever sets isLogin, isPayd and
     * multiSelect to true, so a later call never clears them.
     */
    private void setAccout() {

        // Logged in means both the saved login and the saved password are non-empty.
        if (preferences.getString("pref_lgt_login", "").length() != 0 &&
                preferences.getString("pref_lgt_passwd", "").length() != 0) {
            isLogin = true;

            // The cached account JSON is stored under a key built from the login, for example
            // "last_req_" plus "user" for login "user", and written by reloadAccount.
            String accStr = preferences.getString("last_req_" + preferences.getString("pref_lgt_login", ""), "");
            if (accStr != null) {
                account = new Gson().fromJson(accStr, Connection.Account.class);
            }
        }

        // хостинг-пользователь или тариф выше 4 считается платным
        if (Commons.isHostingUser(this) || (account != null && account.getTarid() > 4)) {
            isPayd = true;
            // When the user is not a hosting user, the condition above already guaranteed that
            // account is not null, so getTarid() here cannot hit a null account. A tariff id above
            // 5 allows several channels at once.
            multiSelect = Commons.isHostingUser(getApplicationContext()) || account.getTarid() > 5;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CHANNEL_REQUST) {
            // Back from ChannelMessageActivity: re-read the account and reload the list so that
            // changed names and statuses reach the observer.
            setAccout();
            viewModel.loadChannels();
        }

        if (requestCode == AUTH_REQUEST) {
            // Assigned directly instead of through setAccout, so isLogin can turn false here if
            // the login form cleared the saved login or password.
            isLogin = preferences.getString("pref_lgt_login", "").length() != 0 &&
                    preferences.getString("pref_lgt_passwd", "").length() != 0;
            if (CustomTools.haveNetworkConnection(this, Tag) && isLogin) {
                // reloadAccount runs on its own thread and updates isPayd later through setAccout;
                // the server load starts right away with the current flags.
                reloadAccount();

                progressBar.setVisibility(View.VISIBLE);
                viewModel.loadChannelsFromServer();
            }
        }
    }

    /**
     * True while the current check change comes from the user, either a direct press or a card
     * tap. Dialogs that refuse turning a box on are shown only when it is set.
     */
    private boolean isButtonClicked = false;

    /**
     * Validates each box change against the login, tariff, channel status and multi-select rules.
     * When the change is allowed, it copies the new state into the matching list entry; when
     * refused, a dialog unchecks the box, which calls this listener again with the flag cleared.
     * It saves the list after every call.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        // Latches the flag: a card tap has already set it before this runs, and isPressed catches
        // a direct tap on the box.
        if (!isButtonClicked) {
            isButtonClicked = buttonView.isPressed();
        }

        switch (buttonView.getId()) {
            case R.id.check_tg:   // телега
                if (isLogin) {
                    if (isPayd) {
                        // For tg, vb and vk, the channel must report status 1 before its send flag
                        // may change.
                        if (viewModel.getChannels().getValue().get(0).getChannelStatus() == 1) {

                            if (isCanChecked(buttonView.getId())) {
                                viewModel.getChannels().getValue().get(0).setSend(isChecked);
                            } else if (isChecked && isButtonClicked) {
                                multiSelectErrorDialog(buttonView);
                            }

                        } else {
                            // This dialog is not gated on isChecked or isButtonClicked, so it also
                            // appears when the box changes without a press.
                            channelErrorDialog(0);
                        }

                    } else if (isChecked && isButtonClicked) {
                        tarifErrorDialog(0);
                    }
                } else if (isChecked && isButtonClicked) {
                    authErrorDialog(0);
                }
                break;

            case R.id.check_vk:

                if (isLogin) {
                    if (isPayd) {

                        if (viewModel.getChannels().getValue().get(2).getChannelStatus() == 1) {

                            if (isCanChecked(buttonView.getId())) {
                                viewModel.getChannels().getValue().get(2).setSend(isChecked);
                            } else if (isChecked && isButtonClicked) {
                                multiSelectErrorDialog(buttonView);
                            }

                        } else {
                            channelErrorDialog(2);
                        }

                    } else if (isChecked && isButtonClicked) {
                        tarifErrorDialog(2);
                    }
                } else if (isChecked && isButtonClicked) {
                    authErrorDialog(2);
                }
                break;

            case R.id.check_vb:

                if (isLogin) {
                    if (isPayd) {

                        if (viewModel.getChannels().getValue().get(1).getChannelStatus() == 1) {

                            if (isCanChecked(buttonView.getId())) {
                                viewModel.getChannels().getValue().get(1).setSend(isChecked);
                            } else if (isChecked && isButtonClicked) {
                                multiSelectErrorDialog(buttonView);
                            }

                        } else {
                            channelErrorDialog(1);
                        }
                    } else if (isChecked && isButtonClicked) {
                        tarifErrorDialog(1);
                    }
                } else if (isChecked && isButtonClicked) {
                    authErrorDialog(1);
                }
                break;

            case R.id.check_mail:

                if (isLogin) {
                    // Mail has no tariff check; it needs a login and a non-empty installed address
                    // instead of a status value.
                    if (!viewModel.getChannels().getValue().get(3).getChannelInstalled().equals("")) {

                        if (isCanChecked(buttonView.getId())) {
                            viewModel.getChannels().getValue().get(3).setSend(isChecked);
                        } else if (isChecked && isButtonClicked) {
                            multiSelectErrorDialog(buttonView);
                        }

                    } else {
                        channelErrorDialog(3);
                    }
                } else if (isChecked && isButtonClicked) {
                    authErrorDialog(3);
                }
                break;

            case R.id.check_sms:

                // The sms box depends only on SmsUtils.isShowSosParams, not on login or tariff.
                if (SmsUtils.isShowSosParams()) {

                    if (isCanChecked(buttonView.getId())) {
                        viewModel.getChannels().getValue().get(4).setSend(isChecked);
                    } else if (isChecked && isButtonClicked) {
                        multiSelectErrorDialog(buttonView);
                    }

                } else if (isChecked && isButtonClicked) {

                    // The dialog cannot be cancelled, so OK is the only way out, and OK unchecks
                    // the box, which re-enters this listener with the flag cleared.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false).setTitle(getText(R.string.pref_tariff_info_title))
                            .setMessage(getText(R.string.remote_sms_not_available))
                            .setPositiveButton(getText(R.string.ok), (dialog, which) -> smsCheck.setChecked(false))
                            .show();

                }
                break;
        }
        // Cleared after every change so that a later setChecked from code is not taken for a
        // press.
        isButtonClicked = false;
        viewModel.saveChannels();
    };


    /**
     * Handles taps on cards, settings buttons and check boxes. For cards it marks the change as
     * user-made and toggles the matching box, whose change listener runs at once inside
     * setChecked.
     */
    View.OnClickListener cardListener = view -> {

        int resId = view.getId();

        // установка признака нажатия, для отправки событий onCheckedChanged
        switch (resId) {
            case R.id.card_tg:
            case R.id.card_vk:
            case R.id.card_vb:
            case R.id.card_mail:
            case R.id.card_sms:

            case R.id.check_tg:
            case R.id.check_vk:
            case R.id.check_vb:
            case R.id.check_mail:
            case R.id.check_sms:
                isButtonClicked = true;
                break;
        }

        switch (resId) {

            case R.id.card_vk:
                vkCheck.setChecked(!vkCheck.isChecked());
                break;

            case R.id.card_vb:
                vbCheck.setChecked(!vbCheck.isChecked());
                break;

            case R.id.card_mail:
                mailCheck.setChecked(!mailCheck.isChecked());
                break;

            case R.id.card_sms:
                smsCheck.setChecked(!smsCheck.isChecked());
                break;

            case R.id.card_tg:
                tgCheck.setChecked(!tgCheck.isChecked());
                break;

            // Button indexes follow the list order, so vk passes 2 and vb passes 1. The result
            // returns through CHANNEL_REQUST.
            case R.id.button_tg:
                ChannelMessageActivity.start(this, 0, CHANNEL_REQUST);
                break;

            case R.id.button_vk:
                ChannelMessageActivity.start(this, 2, CHANNEL_REQUST);
                break;

            case R.id.button_vb:
                ChannelMessageActivity.start(this, 1, CHANNEL_REQUST);
                break;

            case R.id.button_mail:
                ChannelMessageActivity.start(this, 3, CHANNEL_REQUST);
                break;

            case R.id.button_sms:
                ChannelMessageActivity.start(this, 4, CHANNEL_REQUST);
                break;
        }
        // Reset after the toggled box's listener has run synchronously, so the flag never outlives
        // this tap.
        isButtonClicked = false;
    };

    /**
     * Decides whether the box may stay checked. It returns true when the view is not a check box,
     * when the box is off, or when multiSelect is set. Otherwise it returns false if any list
     * entry already sends. For example, with mail sending and multiSelect false, checking tg
     * returns false, because tg's own flag is written only after this returns.
     */
    private boolean isCanChecked(int checkedBoxId) {
        View checkedBox = findViewById(checkedBoxId);
        if (!(checkedBox instanceof CheckBox)) {
            return true;
        }
        if (!((CheckBox) checkedBox).isChecked()) {
            return true;
        }
        if (multiSelect) {
            return true;
        }
        for (Channel channel : viewModel.getChannels().getValue()) {
            if (channel.isSend()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar title is set on every resume, after setSupportActionBar in onCreate.
        toolbar.setTitle(R.string.channel_title);
    }

    /**
     * Unchecks the box for the given index (0 to 3, none for sms) and offers the login form. That
     * form returns through AUTH_REQUEST, where login state is re-read.
     */
    private void authErrorDialog(final int number) {
        if (number == 0) {
            tgCheck.setChecked(false);
        }
        if (number == 1) {
            vbCheck.setChecked(false);
        }
        if (number == 2) {
            vkCheck.setChecked(false);
        }
        if (number == 3) {
            mailCheck.setChecked(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pref_tariff_info_title));
        builder.setMessage(getString(R.string.server2_auth_error));
        builder.setOnCancelListener(dialog -> {
        });
        builder.setPositiveButton(R.string.auth_button, (dialog, which) -> {

            // A missing reg_state reads as -1; only the stored value 2 sets reg_not_confirm.
            int reg_state = preferences.getInt("reg_state", -1);
            Intent intent = Commons
                    .get_login_form_params(ChannelsActivity.this,
                            App_Application.getInstance().getRttConfig().getServerMonitoring().getPrimaryServer());
            intent.putExtra("reg_not_confirm", (reg_state == 2));
            intent.putExtra("start_from_settings", true);
            String headerText = getString(R.string.login_form_caption_lgt, WebApi.getMonitoringPlatformName(getApplicationContext()));
            boolean isCaptionHosting = false;    // расширеная версия - False (без пометки), иначе - True (пометка поставщика услуг)

            // Hosting users get the plain login caption and the hosting mark; everyone else gets a
            // caption built from the monitoring platform name.
            if (Commons.isHostingUser(getApplicationContext())) {
                headerText = getString(R.string.login_form_caption);
                isCaptionHosting = true;
            }

            intent.putExtra("reg_hosting", isCaptionHosting);
            intent.putExtra("login_caption", headerText);

            startActivityForResult(intent, AUTH_REQUEST);
        });

        builder.setNegativeButton(com.lorvito.updater.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Fetches account info on a background thread with the saved login, password, locale and IMEI.
     * It does nothing when offline or logged out.
     */
    private void reloadAccount() {

        // если есть коннект, залогинен, то можно обновить информацию
        if (CustomTools.haveNetworkConnection(this, Tag) && isLogin) {

            Connection.TaskAccountInfoThread taskThread = new Connection.TaskAccountInfoThread(getApplicationContext());
            taskThread.delegate = output -> {

                // A null or empty reply leaves the cached account and the flags unchanged.
                if (output != null) {
                    if (!output.equals("")) {
                        // commit writes synchronously, so setAccout on the next line reads the new
                        // JSON.
                        preferences.edit().putString("last_req_" + preferences.getString("pref_lgt_login", ""), output).commit();
                        setAccout();
                    }
                }
            };

            String login = preferences.getString("pref_lgt_login", "");
            String passwd = preferences.getString("pref_lgt_passwd", "");

            taskThread.setParams(login, passwd, Commons.getCurrentLocale(getApplicationContext()), preferences.getString("pref_imei", ""));
            taskThread.start();
        }
    }

    /**
     * Unchecks only tg, vb or vk (indexes 0 to 2), the channels gated on tariff, then explains the
     * tariff limit.
     */
    private void tarifErrorDialog(final int number) {
        if (number == 0) {
            tgCheck.setChecked(false);
        }
        if (number == 1) {
            vbCheck.setChecked(false);
        }
        if (number == 2) {
            vkCheck.setChecked(false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pref_tariff_info_title));
        builder.setMessage(getString(R.string.server2_tarr_error));
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Unchecks the given box when it is a check box, then explains that only one channel may be
     * active at a time.
     */
    private void multiSelectErrorDialog(View view) {
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pref_tariff_info_title));
        builder.setMessage(getString(R.string.multiselect_tarr_error));
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Unchecks the box for indexes 0 to 3 and reports that the channel is not set up or not ready.
     */
    private void channelErrorDialog(final int number) {
        if (number == 0) {
            tgCheck.setChecked(false);
        }
        if (number == 1) {
            vbCheck.setChecked(false);
        }
        if (number == 2) {
            vkCheck.setChecked(false);
        }
        if (number == 3) {
            mailCheck.setChecked(false);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pref_tariff_info_title));
        builder.setMessage(getString(R.string.channel_error));
        builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * Builds a forum help address from the HTTPS domain for the tapped icon and opens it in a
     * browser.
     */
    View.OnClickListener helpListener = view -> {
        String url = "";
        String domain = WebApi.getHttpsDomainPath(this);

        switch (view.getId()) {
            case R.id.icon_vk_help:
                url = domain + "/forum/viewtopic.php?f=30&t=1178";
                break;
            case R.id.icon_tg_help:
                url = domain + "/forum/viewtopic.php?f=30&t=1119";
                break;
            case R.id.icon_vb_help:
                url = domain + "/forum/viewtopic.php?f=30&t=1427";
                break;
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        // Failures such as no activity able to handle the address are caught and printed instead
        // of closing the screen.
        try {

            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };
}
