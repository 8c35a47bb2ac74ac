/*
 * Shows one dialog with the text from the message_text extra and finishes when OK is pressed; with
 * no extras or empty text it finishes at once. The locale is applied on attach, on create and on
 * configuration change.
 */
package com.app.realtimetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.splitcompat.SplitCompat;

public class Activity_OK_Alert extends AppCompatActivity {

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Commons.initLocale(this);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Commons.initLocale(this);

		Bundle extra = null;

		try {
			// With no extras, extra stays null. The next getString then throws
			// NullPointerException, which is caught and leaves message_text as "".
			extra = getIntent().getExtras();
		} catch (NullPointerException npe) {
		}

		String message_text = "";
		try {
			message_text = extra.getString("message_text");
		} catch (NullPointerException npe) {
		}

		// getString returns null when the key is absent, so both null and "" close the activity.
		if (message_text != null && !message_text.equals("")) {
			show_alert(this, message_text);
		} else {
			finish();
		}
	}


	private void show_alert(Activity context, final String message_text) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Finishing on OK keeps the activity from staying open without its dialog.
		builder.setMessage(message_text).setPositiveButton(R.string.ok, (dialog, id) -> finish())
				.show();
	}

}
