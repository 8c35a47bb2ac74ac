/*
 * Reacts to connectivity and Wi-Fi state broadcasts in two stages. First, when Wi-Fi switching is
 * enabled, it compares the current network name with the one last saved in preferences and, on a
 * new connection or a disconnection, sends a "com.app.rtt.wifichangestate" broadcast for each
 * matching entry of the "wifi_actions" JSON list. Second, for some service start types, it checks
 * internet reachability via GetPing and tracks on/off changes in "is_internet". The static
 * settings and type fields are set on every onReceive and read later by GetPing, so GetPing relies
 * on a prior onReceive call.
 */
package com.app.realtimetracker;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.app.rtt.events.Events;
import com.app.rtt.gcm.GCMIntentService;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.settings.Activity_WiFi.NetworkEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.logger.Logger;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class Receiver_NetworkChange extends BroadcastReceiver
{
	private final static String Tag = "RTT_NetworkChange";

	/**
	 * Shared with GetPing, which reads it after onReceive has assigned it; it is null until the
	 * first broadcast arrives.
	 */
	private static SharedPreferences settings;
	private static int type = 0;

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// Opening the activity does not end processing: this action then falls into the else
		// branch below and the internet check.
		if (intent.getAction().equals("activity_wifi_start"))
		{
			Intent myIntent = new Intent(context, Activity_WiFi.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(myIntent);
		}

		settings = PreferenceManager.getDefaultSharedPreferences(context);
		type = settings.getInt("Service_start_type", 0);

		Logger.v(Tag, "Action: " + intent.getAction(), false);

		// Wi-Fi actions run only for the two state actions and only while "wifi_boot" is false;
		// every other broadcast takes the else branch that clears that flag.
		if (!settings.getBoolean("wifi_boot", false) && (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) || intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")))
		{
			if (settings.getBoolean("wifi_switch_enabled", false))
			{
				// Stamps "wifitime" with the time of this handling, before it is known whether any
				// action fires.
				settings.edit().putLong("wifitime", System.currentTimeMillis()).commit();

				boolean isEnabled = false;
				boolean isConnected = false;
				boolean turnOff = false;

				WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				int conn = NetworkUtil.getConnectivityStatusString(context);

				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED)
					isEnabled = true;

				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED)
					turnOff = true;

				// Transitional states such as enabling or disabling match neither flag, so those
				// broadcasts change nothing here.
				if (isEnabled || turnOff)
				{
					if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED && conn == NetworkUtil.NETWORK_STATUS_WIFI)
					{
						isConnected = true;

						String s_previous_wifi = getSsid(settings.getString("wifi", ""));
						int previous_wifi_id = settings.getInt("wifi_id", -1);

						String status = "";
						if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) status = " (turn on)";
						if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) status = " (turn off)";

						WifiInfo info = wifiManager.getConnectionInfo();

						Logger.i(Tag, "Network status changed on Wi-Fi.", true);
						if (info != null)
						{
							Logger.i(Tag, "Wi-Fi SSID: " + getSsid(info.getSSID()) + " status = " + wifiManager.getWifiState() + status, true);

							// Fires only when nothing is saved (empty name and id -1) or the saved
							// name differs from the current one. Example: saved "Home", now
							// "Office" runs the actions; saved "Home", now "Home" skips them, so
							// repeated broadcasts for one connection act once.
							if ((isConnected) && (((s_previous_wifi.length() == 0 && previous_wifi_id == -1) || (s_previous_wifi.length() != 0 && !s_previous_wifi.equals(getSsid(wifiManager.getConnectionInfo().getSSID()))))))
							{
								// The saved name and id stay unchanged here, so a later broadcast
								// with a readable name still counts as a new connection.
								if (wifiManager.getConnectionInfo().getSSID().equals("<unknown ssid>"))
								{
									Logger.i(Tag, "Connect to unknown Wi-Fi network. SSID is unknown. Command can't executed.", true);
								}
								else
								{
									String items = settings.getString("wifi_actions", "");

									Logger.i(Tag, "Connect to Wi-Fi: " + getSsid(info.getSSID()) + " id = " + info.getNetworkId(), true);

									//save new connected wifi name in settings
									settings.edit().putString("wifi", getSsid(info.getSSID())).commit();

									// A network id of -1 is saved as 0, because the disconnect
									// branch only acts when the saved id is not -1.
									int network_id = (info.getNetworkId() == -1? 0: info.getNetworkId());
									//save new network id in settings
									settings.edit().putInt("wifi_id", network_id).commit();

									boolean pass = false;

									if (items.length() != 0)
									{
										ArrayList<NetworkEvent> savedItems;

										Gson gson = new Gson();

										savedItems = gson.fromJson(items, new TypeToken<ArrayList<NetworkEvent>>()
										{
										}.getType());

										if (savedItems != null && savedItems.size() != 0)
										{
											for (NetworkEvent record:savedItems)
											{
												// Only state 0 entries are connect actions. Every
												// matching entry is broadcast, and
												// "lock_ext_modes_item" ends up holding the JSON of
												// the last match.
												if (record.getName().equals(getSsid(info.getSSID())) && record.getState() == 0)
												{
													Intent intent_cmd = new Intent("com.app.rtt.wifichangestate");
													settings.edit().putString("lock_ext_modes_item", new Gson().toJson(record)).commit();
													intent_cmd.putExtra("command", record.getAction());

													intent_cmd.setPackage(context.getPackageName());
													context.sendBroadcast(intent_cmd);
													pass = true;
												}
											}

											// With no match the lock item is removed. With an
											// empty "wifi_actions" string it is left as it was.
											if (!pass)
												settings.edit().remove("lock_ext_modes_item").commit();
										}
										else
											settings.edit().remove("lock_ext_modes_item").commit();
									}
								}
							}
							else
								Logger.i(Tag, "Action on wifi connected already executed. Execution skipped.", true);
						}
						else
							Logger.i(Tag, "Connect to unknown Wi-Fi network. ConnectionInfo is null. Command can't executed.", true);
					}
					else
					{
						// Both mobile and no-connection states reach this branch; only the log
						// text differs.
						if (conn != NetworkUtil.NETWORK_STATUS_NOT_CONNECTED)
							Logger.i(Tag, "Network status changed on GPRS status = " + conn, true);
						else
							Logger.i(Tag, "Network status changed on OFF status = " + conn, true);

						String s_previous_wifi = getSsid(settings.getString("wifi", ""));
						int previous_wifi_id = settings.getInt("wifi_id", -1);

						// Disconnect actions need both a saved name and a saved id. The reset
						// below makes the next disconnect broadcast skip.
						if ((s_previous_wifi.length() != 0 && previous_wifi_id != -1))
						{
							Logger.i(Tag, "Previous Wifi network name: " + s_previous_wifi + ", Wifi ID: " + previous_wifi_id + ". State: disconnected", true);

							String items = settings.getString("wifi_actions", "");
							boolean pass = false;

							if (items.length() != 0)
							{
								ArrayList<NetworkEvent> savedItems;

								Gson gson = new Gson();

								savedItems = gson.fromJson(items, new TypeToken<ArrayList<NetworkEvent>>()
								{
								}.getType());

								if (savedItems != null && savedItems.size() != 0)
								{
									for (NetworkEvent record:savedItems)
									{
										// Only state 1 entries are disconnect actions, matched
										// against the saved name rather than a live SSID.
										if (record.getName().equals(s_previous_wifi) && record.getState() == 1)
										{
											Intent intent_cmd = new Intent("com.app.rtt.wifichangestate");
											intent_cmd.putExtra("command", record.getAction());
											intent_cmd.setPackage(context.getPackageName());

											settings.edit().putString("lock_ext_modes_item", new Gson().toJson(record)).commit();

											context.sendBroadcast(intent_cmd);
											pass = true;
										}
									}
									if (!pass)
										settings.edit().remove("lock_ext_modes_item").commit();
								}
								else
									settings.edit().remove("lock_ext_modes_item").commit();
							}

							// Clearing the name and setting the id to -1 also makes the next Wi-Fi
							// connection count as new in the connect branch.
							settings.edit().putString("wifi", "").commit();
							settings.edit().putInt("wifi_id", -1).commit();
						}
						else
							Logger.i(Tag, "Action on wifi disconnected already executed. Execution skipped.", true);
					}
				}
			}
		}
		else
		{
			// The Handler binds to the calling thread's looper, normally the main thread for a
			// receiver, and resets "wifi_boot" one second later.
			final Handler handler = new Handler();

			final Runnable r = new Runnable()
			{
				public void run()
				{
					settings.edit().putBoolean("wifi_boot", false).commit();
				}
			};

			handler.postDelayed(r, 1000);
		}

		if (type == 4 || type == 2)
		{
			if (CustomTools.haveNetworkConnection(context, Tag))
			{
				Logger.i(Tag, "Has connection to the network", true);
				// The reachability check runs on the shared executor and never on the receiver's
				// thread.
				App_Application.getExecutorService().execute(new GetPing(context));
			}
			else
			{
				Logger.i(Tag, "Has not connection to the network", true);
				// Only a change from online to offline records event 112 and broadcasts status 0;
				// repeated offline broadcasts just log.
				if (settings.getBoolean("is_internet", false))
				{
					Logger.i(Tag, "internet was on, off", true);
					Events.makeEvent(context, type, 112, "0");
					settings.edit().putBoolean("is_internet", false).commit();
					sendInternetStatus(context, 0);
				}
				else
					Logger.i(Tag, "internet is already off", true);
			}
		}
	}

	/**
	 * Maps the active network to 0 (none), 1 (Wi-Fi) or 2 (mobile). Other network types, such as
	 * ethernet, count as 0.
	 */
	public static class NetworkUtil
	{
		public static final int TYPE_WIFI = 1;
		public static final int TYPE_MOBILE = 2;
		public static final int TYPE_NOT_CONNECTED = 0;

		public static final int NETWORK_STATUS_NOT_CONNECTED = 0;
		public static final int NETWORK_STATUS_WIFI = 1;
		public static final int NETWORK_STATUS_MOBILE = 2;

		public static int getConnectivityStatus(Context context)
		{
			int status = TYPE_NOT_CONNECTED;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null)
			{
                if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                	status = TYPE_WIFI;
                else
				{
                    if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    	status = TYPE_MOBILE;
                }
            }

			return status;
		}

		/**
		 * TYPE_* and NETWORK_STATUS_* share the same values, so for 0, 1 and 2 the result equals
		 * the input.
		 */
		public static int getConnectivityStatusString(Context context)
		{
			int conn = NetworkUtil.getConnectivityStatus(context);
			int status = 0;

			switch (conn)
			{
				case 0: status = NETWORK_STATUS_NOT_CONNECTED; break;
				case 1: status = NETWORK_STATUS_WIFI; break;
				case 2: status = NETWORK_STATUS_MOBILE; break;
			}

			return status;
		}
	}

	/**
	 * Removes one double quote at each end, since WifiInfo reports quoted names. Example:
	 * "\"Home\"" gives "Home". Null or empty input gives "".
	 */
	private String getSsid(String name)
	{
		if (name == null || name.length() == 0)
			return "";

		return StringUtils.removeStart(StringUtils.removeEnd(name, "\""), "\"");
	}

	/**
	 * Sends a local "odm_update_gprs" broadcast with 1 for online and 0 for offline.
	 */
	private static void sendInternetStatus(Context context, int param)
	{
		Intent myIntent = new Intent("odm_update_gprs");
		myIntent.putExtra("odm_gprs_value", param);
		myIntent.setPackage(context.getPackageName());

		LocalBroadcastManager.getInstance(context).sendBroadcast(myIntent);
	}

	/**
	 * Runs the reachability test on a worker thread, then posts the result to the main looper. Its
	 * preference changes therefore run in sequence with onReceive on that thread.
	 */
	public static class GetPing implements Runnable
	{
		private final Context context;

		public GetPing(Context context)
		{
			this.context = context;
		}

		@Override
		public void run()
		{
			boolean isInternet = HttpTools.isURLReachable(context);

			new Handler(Looper.getMainLooper()).post(() -> {
				if (isInternet)
				{
					Logger.i(Tag, "Has internet connection", true);
					// Work happens only on a change from offline to online; "is_internet" is set
					// true at the end of this block.
					if (!settings.getBoolean("is_internet", false))
					{
						Logger.i(Tag, "internet was off, on", true);
						// A previous send failure either starts Service_Send with "stopself" when
						// it is not running, or broadcasts "inet_connected_intent" to the running
						// instance.
						if (settings.getBoolean("send_failed", false) && !Service_Manager.isServiceRunning(context, context.getPackageName(), "com.app.realtimetracker.Service_Send"))
						{
							Logger.i(Tag, "Send module was not started. Start", true);
							ComponentName comp = new ComponentName(context.getPackageName(), Service_Send.class.getName());
							Intent intent = new Intent();
							intent.putExtra("stopself", true);
							intent.putExtra("tracker_type", 5);
							intent.setComponent(comp);
							intent.setPackage(context.getPackageName());
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
								CustomTools.startForegroundService(context, intent);
							else
								 context.startService(intent);
						}
						else
						{
							if (settings.getBoolean("send_failed", false))
							{
								Logger.i(Tag, "Send module is already started. Send message.", true);
								Intent intent = new Intent();
								intent.setPackage(context.getPackageName());
								intent.setAction("inet_connected_intent");
								context.sendBroadcast(intent);
							}
						}

						if (!Commons.isCompanion(context))
						{
							if (settings.getBoolean("pref_server_control_failed", false))
							{
								// The flag is cleared before the command service starts, so the
								// retry runs once per offline-to-online change.
								settings.edit().putBoolean("pref_server_control_failed", false).commit();

								Intent i = new Intent(context, GCMIntentService.class);
								i.putExtra("message", "cmd");
								i.putExtra("show_result", false);
								i.setPackage(context.getPackageName());

								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
									CustomTools.startForegroundService(context, i);
								else
									context.startService(i);
							}
						} else {
							Commons.checkRemoteServerOnWear(context, Tag, false);
						}

						// Records event 113, then saves the new state and broadcasts status 1,
						// mirroring the offline branch.
						Events.makeEvent(context, type, 113, "0");
						settings.edit().putBoolean("is_internet", true).commit();
						sendInternetStatus(context, 1);
					}
					else
						Logger.i(Tag, "internet is already on", true);
				}
				else
				{
					Logger.i(Tag, "Has not internet connection", true);
					// Same online-to-offline handling as in onReceive when no network exists.
					if (settings.getBoolean("is_internet", false))
					{
						Logger.i(Tag, "internet was on, off", true);
						Events.makeEvent(context, type, 112, "0");
						settings.edit().putBoolean("is_internet", false).commit();
						sendInternetStatus(context, 0);
					}
					else
						Logger.i(Tag, "internet is already off", true);
				}
			});
		}
	}
}
