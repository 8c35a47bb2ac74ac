package com.app.rtt.settings.extrimchannels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.settings.SmsHelper;
import com.lib.customtools.CustomTools;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Editor of the message of one alert channel (0 Telegram, 1 Viber, 2 VK, 3 e-mail, 4 SMS) with a
 * test send. Saving stores the channel list (pref alert_channels) and returns RESULT_OK.
 */
public class ChannelMessageActivity extends AppCompatActivity {
    private static final String Tag = "RTT_ChannelMessage";
    /**
     * TYPES and TITLES are both indexed by the "channel" extra and must keep the same order (0
     * Telegram to 4 SMS).
     */
    private static final Channel.ChannelType[] TYPES = {Channel.ChannelType.TELEGRAM, Channel.ChannelType.VIBER,
            Channel.ChannelType.VK, Channel.ChannelType.MAIL, Channel.ChannelType.SMS};
    private static final int[] TITLES = {R.string.telegram_channel, R.string.viber_channel, R.string.vkontakte,
            R.string.email_channel, R.string.sms_channel};

    private ChannelViewModel viewModel;
    private Channel channel;
    private SharedPreferences settings;
    private CheckBox saveInboxCheck, coordsCheck, mapCheck, customTextCheck;
    private Spinner mapSpinner, placeSpinner;
    private EditText textEdit;
    private TextView previewText;

    /**
     * channel is an index into TYPES. The caller gets RESULT_OK under requestCode only after a
     * save; leaving any other way returns RESULT_CANCELED.
     */
    public static void start(Activity activity, int channel, int requestCode) {
        Intent intent = new Intent(activity, ChannelMessageActivity.class);
        intent.putExtra("channel", channel);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.initLocale(this);
        setContentView(R.layout.channel_message_activity_layout);
        settings = PreferenceManager.getDefaultSharedPreferences(this);

        int index = getIntent().getIntExtra("channel", 0);
        // An index outside 0..4 falls back to 0, so 7 opens the Telegram editor instead of
        // failing.
        if (index < 0 || index >= TYPES.length) index = 0;
        setTitle(getString(R.string.channel_title) + ": " + getString(TITLES[index]));

        viewModel = new ViewModelProvider(this).get(ChannelViewModel.class);
        // The list is read right after loading. If it is still null here, no channel matches and
        // the screen closes.
        viewModel.loadChannels();
        ArrayList<Channel> list = viewModel.getChannels().getValue();
        if (list != null) {
            for (Channel item : list) {
                // If several entries share the type, the last one wins.
                if (item != null && item.getType() == TYPES[index]) channel = item;
            }
        }
        // If no channel of this type is stored, there is nothing to edit, and the screen closes
        // without a result.
        if (channel == null) {
            finish();
            return;
        }
        // A channel without a message gets a default one, so the controls below never read null.
        if (channel.getMessage() == null) channel.setMessage(new ChannelMessage());
        ChannelMessage message = channel.getMessage();

        saveInboxCheck = findViewById(R.id.msg_save_inbox);
        coordsCheck = findViewById(R.id.msg_coords);
        mapCheck = findViewById(R.id.msg_map);
        mapSpinner = findViewById(R.id.msg_map_type);
        customTextCheck = findViewById(R.id.msg_custom_text);
        textEdit = findViewById(R.id.msg_text);
        placeSpinner = findViewById(R.id.msg_text_place);
        previewText = findViewById(R.id.msg_preview);
        Button testButton = findViewById(R.id.msg_test_button);
        Button saveButton = findViewById(R.id.msg_save_button);

        // Only an SMS can be kept in the phone's sent messages
        saveInboxCheck.setVisibility(channel.getType() == Channel.ChannelType.SMS ? View.VISIBLE : View.GONE);
        saveInboxCheck.setChecked(message.isSaveInbox());
        coordsCheck.setChecked(message.isCoordsEnabled());
        mapCheck.setChecked(message.isMapEnabled());
        // A stored index outside the spinner's range is ignored and the spinner keeps its first
        // item.
        if (message.getMapType() >= 0 && message.getMapType() < mapSpinner.getCount())
            mapSpinner.setSelection(message.getMapType());
        customTextCheck.setChecked(message.isCustomTextEnabled());
        textEdit.setText(message.getMessage());
        if (message.getMessagePosition() >= 0 && message.getMessagePosition() < placeSpinner.getCount())
            placeSpinner.setSelection(message.getMessagePosition());

        // Listeners are attached only after the controls are filled, so loading does not rebuild
        // the preview once per control. The preview is built once at the end.
        coordsCheck.setOnCheckedChangeListener((b, checked) -> updatePreview());
        mapCheck.setOnCheckedChangeListener((b, checked) -> updatePreview());
        customTextCheck.setOnCheckedChangeListener((b, checked) -> updatePreview());
        AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updatePreview();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        mapSpinner.setOnItemSelectedListener(spinnerListener);
        placeSpinner.setOnItemSelectedListener(spinnerListener);
        textEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatePreview();
            }
        });

        // The test reply is a JSON array. Only "result" 1000 in its first object counts as sent. A
        // null reply, an unparsable reply or any other code shows the error toast.
        viewModel.getTestResult().observe(this, result -> {
            boolean sent = false;
            try {
                sent = result != null && new JSONArray(result).getJSONObject(0).getInt("result") == 1000;
            } catch (Exception ignored) {
            }
            CustomTools.ShowToast(this, getString(sent ? R.string.package_sended : R.string.channel_error));
        });

        testButton.setOnClickListener(v -> {
            // An SMS test goes out without the internet. Every other channel needs a network
            // first.
            if (channel.getType() != Channel.ChannelType.SMS && !CustomTools.haveNetworkConnection(this, Tag)) {
                CustomTools.ShowToast(this, getString(R.string.no_internet));
                return;
            }
            // createMessage copies the controls into the channel first, so the test uses the
            // unsaved edits.
            viewModel.sendTestMessage(channel.getType(), createMessage());
        });

        saveButton.setOnClickListener(v -> {
            // The controls are copied into the channel before saving, so the stored list holds
            // what is on screen.
            readControls();
            viewModel.saveChannels();
            // The SOS SMS of the scheduler and SMS commands is built from the pref_smsedit_* keys
            if (channel.getType() == Channel.ChannelType.SMS) {
                ChannelMessage m = channel.getMessage();
                // Spinner positions are stored as strings in these keys, e.g. map type 2 becomes
                // "2".
                settings.edit().putBoolean("pref_smsedit_saveoutbox", m.isSaveInbox())
                        .putBoolean("pref_smsedit_coordinates", m.isCoordsEnabled())
                        .putBoolean("pref_smsedit_maplink", m.isMapEnabled())
                        .putString("pref_smsedit_mapslist", String.valueOf(m.getMapType()))
                        .putBoolean("pref_smsedit_text", m.isCustomTextEnabled())
                        .putString("pref_editsmstext", m.getMessage())
                        .putString("pref_smsedit_textplace", String.valueOf(m.getMessagePosition()))
                        .apply();
            }
            setResult(RESULT_OK);
            finish();
        });
        updatePreview();
    }

    /**
     * This writes into the channel object held by the view model's list. Nothing is stored until
     * saveChannels runs.
     */
    private void readControls() {
        ChannelMessage message = channel.getMessage();
        message.setSaveInbox(saveInboxCheck.isChecked());
        message.setCoordsEnabled(coordsCheck.isChecked());
        message.setMapEnabled(mapCheck.isChecked());
        message.setMapType(mapSpinner.getSelectedItemPosition());
        message.setCustomTextEnabled(customTextCheck.isChecked());
        message.setMessage(textEdit.getText().toString());
        message.setMessagePosition(placeSpinner.getSelectedItemPosition());
    }

    /** Message for the last stored position, as the channel sends it */
    private String createMessage() {
        // Each preview refresh also copies the controls into the channel message.
        readControls();
        // A missing or empty stored position is sent as "0".
        String lat = settings.getString("last_lat", "0");
        String lon = settings.getString("last_lon", "0");
        return SmsHelper.createMessage(this, channel, lat.isEmpty() ? "0" : lat, lon.isEmpty() ? "0" : lon, "",
                Commons.isHostingUser(this)).trim();
    }

    private void updatePreview() {
        // This is a no-op until the channel and views are set.
        if (channel != null && previewText != null) previewText.setText(createMessage());
    }
}
