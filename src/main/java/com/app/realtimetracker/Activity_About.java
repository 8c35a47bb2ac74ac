package com.app.realtimetracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.permissions.FirstRunActivity;
import com.app.rtt.settings.config.ServerMonitoring;
import com.google.android.play.core.splitcompat.SplitCompat;
import com.lorvito.updater.ChangesDlg;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

public class Activity_About extends AppCompatActivity {
	/**
	 * Log tag, also passed as the caller name to Commons.StopTracker and StartSettings.
	 */
	private static final String Tag = "RTT_About";

	/**
	 * Default shared preferences; read for pref_domain, Service_start_type and pref_lgt_login, and
	 * written when the domain is switched.
	 */
	private SharedPreferences settings;
	private Toolbar toolbar;

	/**
	 * Taps counted inside the current 3-second window; reset to 0 once the dialog opens.
	 */
	private int clickCount;
	/**
	 * Start time in milliseconds of the current tap window; 0 until the first tap.
	 */
	private long timer;

	/**
	 * Login saved just before FirstRunActivity is launched from the policy row.
	 */
	private String oldUsername;

	@Override
	protected void onResume() {
		super.onResume();

		// Set here rather than only in onCreate, so the title is applied again each time the
		// activity returns to the foreground.
		toolbar.setTitle(getString(R.string.pref_category_about));
	}

	@Override
	public void onCreate(Bundle aSavedState) {
		super.onCreate(aSavedState);

		// Runs before setContentView, so the layout is inflated after the locale has been set up.
		Commons.initLocale(this);
		setContentView(R.layout.about);

		settings = PreferenceManager.getDefaultSharedPreferences(this);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final TextView apk_site = findViewById(R.id.about_copyright);

		final ImageView vk = findViewById(R.id.vk);
		final ImageView fb = findViewById(R.id.facebook);
		final ImageView twitter = findViewById(R.id.twitter);
		final ImageView instagram = findViewById(R.id.instagram);
		final ImageView telegram = findViewById(R.id.telegram);
		final ImageView youtube = findViewById(R.id.youtube);
		final ImageView od_ok = findViewById(R.id.ok);

		final RelativeLayout change_layout = findViewById(R.id.change_layout);
		final RelativeLayout oferta_layout = findViewById(R.id.oferta_layout);
		final RelativeLayout policy_layout = findViewById(R.id.policy_layout);

		ImageView icon = findViewById(R.id.icon);
		clickCount = 0;
		timer = 0;
		/*
		 * Ten taps on the icon within 3 seconds open the domain pincode dialog.
		 * */
		icon.setOnClickListener(v -> {
			// Trace: the first tap sets timer, the elapsed time is then 0, so clickCount becomes
			// 1; taps 2 to 10 inside 3000 ms raise it to 10. A tap at 3500 ms instead restarts the
			// window at that tap with clickCount 1.
			if (clickCount == 0) {
				Logger.d(Tag, "Click task: first click", false);
				timer = System.currentTimeMillis();
			}
			if ((System.currentTimeMillis() - timer) > 3000L) {
				Logger.d(Tag, "Click task: time elapsed. first click", false);
				timer = System.currentTimeMillis();
				clickCount = 1;
			} else {
				clickCount++;
				Logger.d(Tag, "Click task: count = " + clickCount, false);
			}
			if (clickCount == 10) {
				Logger.d(Tag, "Click task: Ready!", false);
				// Cleared before the dialog opens, so the next tap starts a fresh window.
				clickCount = 0;
				enterPincodeDialog(this, new OnPincodeInputListener() {
					@Override
					public void onClick(String pincode) {
						// Only .com and .ru are switched. With any other domain, or a pincode that
						// does not match the constant for the current domain, nothing is changed,
						// but the keyboard is still hidden and the activity recreated.
						if (WebApi.getDomainPreference(getApplicationContext()).equals(".com")) {
							if (pincode.equals("8430")) {
								// The primary server index is reset to 0 before the domain
								// changes. commit() writes synchronously, so restartService and
								// the recreated activity read the new value.
								new ServerMonitoring(getApplicationContext()).setPrimaryServer(0);
								CustomTools.ShowToast(getApplicationContext(), getString(R.string.ru_enable_message));
								settings.edit().putString("pref_domain", ".ru").commit();
								restartService();
							}
						} else if (WebApi.getDomainPreference(getApplicationContext()).equals(".ru")) {
							if (pincode.equals("3864")) {
								new ServerMonitoring(getApplicationContext()).setPrimaryServer(0);
								CustomTools.ShowToast(getApplicationContext(), getString(R.string.en_enable_message));
								settings.edit().putString("pref_domain", ".com").commit();
								restartService();
							}
						}

						try {
							((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
						}
						catch (Exception pE) {
							pE.printStackTrace();
						}
						ActivityCompat.recreate(Activity_About.this);
					}

					@Override
					public void onCancel() {
						try {
							((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
						}
						catch (Exception pE) {
							pE.printStackTrace();
						}
					}
				});
			}
		});

		String version;

		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			// An empty version keeps about_help_text formattable when the package lookup fails.
			version = "";
			Logger.e(Tag, "", ex, true);
		}

		final TextView app_version = findViewById(R.id.about_center);

		app_version.setText(getString(R.string.about_help_text, version));


		if ((!WebApi.getMonitoringPlatform(this, "").equals("") &&
				!WebApi.equalMainDomain(WebApi.getMonitoringPlatform(this, ""))) || WebApi.getMonitoringPlatform(this, "").contains("*")) {
			apk_site.setText(getString(R.string.about_help_hosting, WebApi.getHttpsMonitoringPlatform(this)));
			// INVISIBLE keeps the rows' space in the layout, while the social icons and their
			// section use GONE and collapse.
			policy_layout.setVisibility(View.INVISIBLE);
			oferta_layout.setVisibility(View.INVISIBLE);
			vk.setVisibility(View.GONE);
			fb.setVisibility(View.GONE);
			twitter.setVisibility(View.GONE);
			instagram.setVisibility(View.GONE);
			telegram.setVisibility(View.GONE);
			youtube.setVisibility(View.GONE);
			od_ok.setVisibility(View.GONE);
			findViewById(R.id.about_social).setVisibility(View.GONE);
		} else {
			apk_site.setText(getString(R.string.about_help_copyright, WebApi.getHttpsDomainPath(this)));
		}

		// For these three locales the vk and od_ok icons are hidden as well, on top of any hiding
		// done by the hosting branch.
		if (Commons.getCurrentLocale(this).equalsIgnoreCase("en") || Commons.getCurrentLocale(this).equalsIgnoreCase("es") || Commons.getCurrentLocale(this).equalsIgnoreCase("et")) {
			vk.setVisibility(View.GONE);
			od_ok.setVisibility(View.GONE);
		}

		// Only the first entry of the version array is shown. The string key swaps dots for
		// underscores, so "2.5" becomes ver_2_5, or com_ver_2_5 in companion mode.
		change_layout.setOnClickListener(v -> {
			String changes;
			if (!Commons.isCompanion(Activity_About.this))
				changes = CustomTools.get_string(Activity_About.this, "ver_" + Constants.versions[0].replace(".", "_"));
			else
				changes = CustomTools.get_string(Activity_About.this, "com_ver_" + Constants.companion_versions[0].replace(".", "_"));
			ChangesDlg.create_changes_dlg(Activity_About.this, Activity_About.this, R.layout.changes_dlg, 0, !Commons.isCompanion(Activity_About.this)?Constants.versions[0]:Constants.companion_versions[0], changes);
		});

		oferta_layout.setOnClickListener(v -> {

			Uri webpage = Uri.parse(WebApi.getTermsPath(this));
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			// NEW_TASK is set on every external-link intent in this class.
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(webIntent);
		});

		policy_layout.setOnClickListener(v -> {
			// The login is captured before FirstRunActivity starts with mode 3 and request code
			// 10004.
			oldUsername = settings.getString("pref_lgt_login", "");
			FirstRunActivity.startForResult(Activity_About.this, 3, 10004);
		});

		// Indices 0 to 6 pick each network's URL from WebApi; an empty URL makes startSocial do
		// nothing.
		vk.setOnClickListener(v -> startSocial(WebApi.getSocialUrl(Activity_About.this, 0)));

		fb.setOnClickListener(v -> {
			String fburl = WebApi.getSocialUrl(Activity_About.this, 1);

			// Up to three attempts: the app-specific URI from getFacebookUrl, then the plain web
			// URL if no activity accepts it, then a toast if that fails too.
			if (fburl.length() != 0) {
				Uri webpage = Uri.parse(getFacebookUrl(fburl));
				Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
				webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					startActivity(webIntent);
				} catch (Exception ex) {
					Uri webpage1 = Uri.parse(WebApi.getSocialUrl(Activity_About.this, 1));
					Intent webIntent1 = new Intent(Intent.ACTION_VIEW, webpage1);
					webIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(webIntent1);
					} catch (Exception ex1) {
						CustomTools.ShowToast(Activity_About.this, getString(R.string.app_open_error));
					}
				}
			}
		});

		instagram.setOnClickListener(v -> startSocial(WebApi.getSocialUrl(Activity_About.this, 2)));

		twitter.setOnClickListener(v -> startSocial(WebApi.getSocialUrl(Activity_About.this, 3)));

		telegram.setOnClickListener(v -> startSocial(WebApi.getSocialUrl(Activity_About.this, 4)));

		youtube.setOnClickListener(v -> startSocial(WebApi.getSocialUrl(Activity_About.this, 5)));

		od_ok.setOnClickListener(v -> startSocial(WebApi.getSocialUrl(Activity_About.this, 6)));
	}

	/**
	 * Callback for enterPincodeDialog: onClick receives the typed text as it stands, untrimmed;
	 * onCancel fires only from the cancel button.
	 */
	public interface OnPincodeInputListener {
		void onClick(String string);
		void onCancel();
	}

	/**
	 * Acts only when Service_start_type is nonzero: it stops the tracker, then starts it again
	 * with event parameter "1", so the new domain is used.
	 */
	private void restartService() {
		if (settings.getInt("Service_start_type", 0) != 0) {
			Commons.StopTracker(this, true, Tag, "0");
			StartSettings start_settings = new StartSettings(this, Tag);
			start_settings.setEventParam("1");
			Commons.StartTracker(start_settings);
		}
	}

	/**
	 * Static, so any Activity can show it. The title names the opposite domain, based on the
	 * current pref_domain. The listener is called before dismiss, and the dismiss listener then
	 * hides the keyboard.
	 */
	public static void enterPincodeDialog(Activity pContext, final OnPincodeInputListener listener) {
		//Get the Preference
		PreferenceManager.getDefaultSharedPreferences(pContext);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(pContext);
		alertDialogBuilder.setTitle(pContext.getString(WebApi.getDomainPreference(pContext).equals(".com")? R.string.ru_domain_pincode_message : R.string.com_domain_pincode_message));

		// inflate the layout
		LayoutInflater inflater = pContext.getLayoutInflater();
		View view = inflater.inflate(R.layout.pincode_alert, null);
		alertDialogBuilder.setView(view);

		final android.app.AlertDialog dlg = alertDialogBuilder.create();

		// Back press and outside taps cannot close it, so the dialog ends only through the apply
		// or cancel button.
		dlg.setCancelable(false);

		// Shown first because the views from setView are installed only when the dialog is created
		// on show; calling findViewById earlier would return null.
		dlg.show();

		final EditText editname = dlg.findViewById(R.id.edit_password);

		final Button btn_apply = dlg.findViewById(R.id.passwd_sett_button);
		// Stays disabled until the field holds non-blank text.
		btn_apply.setEnabled(false);

		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final String password = editname.getText().toString();

				listener.onClick(password);
				dlg.dismiss();
			}
		});

		dlg.setOnDismissListener(dialog -> {
			try {
				((InputMethodManager) pContext.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
			}
			catch (Exception pE) {
				pE.printStackTrace();
			}
		});

		editname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only input keeps the button off: "  " trims to length 0.
				btn_apply.setEnabled(s.toString().trim().length() != 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		Button btn_cancel = dlg.findViewById(R.id.passwd_cancel_button);

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				listener.onCancel();
				dlg.dismiss();
			}
		});

		// The field gets focus before the keyboard is forced open, so typing goes straight into
		// it.
		editname.requestFocus();

		try {
			((InputMethodManager) pContext.getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}
		catch (Exception pE) {
			pE.printStackTrace();
		}
	}

	/**
	 * An empty URL is ignored; if no activity can open the link, a toast is shown instead of
	 * throwing.
	 */
	private void startSocial(String socialUrl) {
		if (socialUrl.length() != 0) {
			Uri webpage = Uri.parse(socialUrl);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
			webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(webIntent);
			} catch (Exception ex) {
				CustomTools.ShowToast(Activity_About.this, getString(R.string.app_open_error));
			}
		}
	}

	public String getFacebookUrl(final String FACEBOOK_URL) {
		PackageManager packageManager = getPackageManager();

		try {
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			if (versionCode >= 3002850) { //newer versions of fb app
				return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
			} else { //older versions of fb app
				return "fb://page/" + splitUrl(this, FACEBOOK_URL);
			}
		} catch (PackageManager.NameNotFoundException e) {
			return FACEBOOK_URL; //normal web url
		}
	}

	/**
	 * splits a url
	 *
	 * @param url The url to be split
	 *
	 * @return The split url
	 */
	public static String splitUrl(Context pContext, String url) {
		// A null context returns null; otherwise the context is not used.
		if (pContext == null)
			return null;
		try {
			// Trace: "a.com/b" splits into two parts and returns "b". No ".com/" at all, two
			// occurrences (three parts), or a trailing "a.com/" (trailing empty part dropped, one
			// part) all return the input unchanged.
			String[] parts = url.split(".com/");
			if (parts.length == 2) {
				return parts[1];
			}
		} catch (Exception e) {
			return url;
		}
		return url;
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the app locale before attaching. SplitCompat then makes
		// resources from installed split APKs available to this activity.
		super.attachBaseContext(Commons.ContextUtils.setLocale(newBase));
		SplitCompat.installActivity(this);
	}
}
