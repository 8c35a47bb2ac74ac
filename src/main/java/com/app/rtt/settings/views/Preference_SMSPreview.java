/*
 * A preference whose widget layout smspreview shows an SMS preview: the message text, a count
 * label and a length label. The three strings live in fields so each onBindViewHolder writes them
 * back into freshly bound views. Only setMessageText also updates the visible view at once.
 */
package com.app.rtt.settings.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.app.realtimetracker.R;

public class Preference_SMSPreview extends Preference {
    private TextView sms_length;
    private TextView sms_count;
    private TextView sms_text;
    private String sms_length_text;
    private String sms_count_text;
    private String sms_message_text;
    private String mText;

    public Preference_SMSPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.smspreview);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Views are looked up again on every bind because the holder may differ between binds.
        sms_length = (TextView)holder.findViewById(R.id.sms_length);
        sms_count = (TextView)holder.findViewById(R.id.sms_count);
        sms_text = (TextView)holder.findViewById(R.id.sms_message);
        sms_text.setText(sms_message_text);
        sms_count.setText(sms_count_text);
        sms_length.setText(sms_length_text);
    }

    /**
     * Stores the text and writes it to the bound TextView; sms_text stays null until the first
     * onBindViewHolder, so this needs the preference to have been bound.
     */
    public void setMessageText(String text){
        sms_message_text = text;
        sms_text.setText(text);
    }

    public String getCountText(){
        return sms_count_text;
    }
    public String getLengthText(){
        return sms_length_text;
    }

    public String getMessageText(){
        return sms_message_text;
    }

    /**
     * Only stores the label; it appears on the next bind, unlike setMessageText.
     */
    public void setCountText(String text){
        sms_count_text = text;
    }

    public void setLengthText(String text){
        sms_length_text = text;
    }
}
