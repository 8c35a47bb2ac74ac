/*
 * Keeps the list of alert channels (Telegram, Viber, VK, mail and SMS) for a settings screen, and
 * sends location alerts through them. The channel list is stored in shared preferences under
 * "alert_channels" as Gson JSON, and unsent internet-channel messages are stored under
 * "channel_queue". On the screen, loadChannels fills the channels LiveData first.
 * loadChannelsFromServer then refreshes the installed state and status of each messenger from the
 * server on a background thread, posts the list and saves it. The static sendChannelMessage works
 * without a view model: it flushes any pending queue, sends to each enabled channel and returns a
 * code per list position. When no channel succeeds, it saves the queue and schedules a WorkManager
 * worker to retry once a network is available.
 */
package com.app.rtt.settings.extrimchannels;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.rtt.location.LocationData;
import com.app.rtt.settings.SmsHelper;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.customtools.HttpTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelViewModel extends AndroidViewModel
{
	/**
	 * Status values written by loadChannelsFromServer when the server omits a messenger's status
	 * field; a status the server does send is stored as received.
	 */
	public static final int CHANNEL_INACTIVE=0;
	public static final int CHANNEL_ACTIVE=1;

	/**
	 * Holds the list built by getInitChannelsList or loaded from preferences. Server parsing
	 * addresses entries by position (0 Telegram, 1 Viber, 2 VK, 3 mail), so it relies on that
	 * default order.
	 */
	private final MutableLiveData<ArrayList<Channel>> channels;
	private final MutableLiveData<String> testResult;
	/**
	 * The runtime class name, used as the log tag and passed to the network check.
	 */
	private final String Tag;

	public ChannelViewModel(Application application)
	{
		super(application);
		Tag = this.getClass().getName();
		channels = new MutableLiveData<>();
		testResult = new MutableLiveData<>();
	}

	public static void clearQueue(Context context)
	{
		// Stores an empty string rather than removing the key, and getChannelQueue reads that as
		// an empty queue. commit writes synchronously, so a read that follows sees the cleared
		// value.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Logger.v("ChannelViewModel", "Queue was deleted", false);
		preferences.edit().putString("channel_queue", "").commit();
	}

	/**
	 * get channels list from queue
	 * if queue empty returns empty list, not null value
	 */
	public static ArrayList<QueueItem> getChannelQueue (Context context)
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<QueueItem> list;
		String jsonArray = preferences.getString("channel_queue", "");

		// Parsing is skipped for an empty string. The null check below also covers a Gson parse
		// that yields null, so callers can add to the result without checking it.
		if(jsonArray.length()!=0)
		{
			list = new Gson().fromJson(jsonArray,
					new com.google.gson.reflect.TypeToken<ArrayList<QueueItem>>(){}.getType());
		}
		else
		{
			list = null;
		}
		if (list== null)
		{
			list = new ArrayList<>();
		}
		return list;
	}

	/**
	 * save channels list to sharedpreferences
	 */
	public static void saveChannelQueue (Context context, ArrayList<QueueItem> list)
	{
		// Replaces the whole stored queue with the given list; passing an empty list leaves the
		// JSON "[]".
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		preferences.edit().putString("channel_queue", new Gson().toJson(list)).commit();
	}

	/**
	 * get default channels list
	 */
	private ArrayList<Channel> getInitChannelsList()
	{
		// Builds the first-run list in the order the server parser indexes: Telegram, Viber, VK,
		// mail, then SMS. All channels start disabled.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
		ChannelMessage message;
		ArrayList<Channel> list = new ArrayList<>();

		list.add(new Channel(Channel.ChannelType.TELEGRAM, false, new ChannelMessage()));
		list.add(new Channel(Channel.ChannelType.VIBER, false, new ChannelMessage()));
		list.add(new Channel(Channel.ChannelType.VK, false, new ChannelMessage()));
		list.add(new Channel(Channel.ChannelType.MAIL, false, new ChannelMessage()));

		// Only the SMS message is seeded, from the older SMS editor preferences; the four internet
		// channels get blank messages.
		message = new ChannelMessage();
		message.setSaveInbox(preferences.getBoolean("pref_smsedit_saveoutbox", false));
		message.setCoordsEnabled(preferences.getBoolean("pref_smsedit_coordinates", false));
		message.setMapEnabled(preferences.getBoolean("pref_smsedit_maplink", true));
		try
		{
			// The map type is stored as a string preference. An unparseable value such as "abc"
			// falls back to 2, the same value used when the key is missing.
			message.setMapType(Integer.parseInt(preferences.getString("pref_smsedit_mapslist", "2")));
		}
		catch (NumberFormatException ex)
		{
			message.setMapType(2);
		}
		message.setCustomTextEnabled(preferences.getBoolean("pref_smsedit_text", false));
		message.setMessage(preferences.getString("pref_editsmstext", ""));
		try
		{
			// The text position falls back to 0 in the same way when the stored string is not a
			// number.
			message.setMessagePosition(Integer.parseInt(preferences.getString("pref_smsedit_textplace", "0")));
		}
		catch (NumberFormatException ex)
		{
			message.setMessagePosition(0);
		}
		list.add(new Channel(Channel.ChannelType.SMS, false, message));
		return list;
	}

	/**
	 * returns saved channels from preferences
	 */
	public static ArrayList<Channel> getChannelsList(Context context)
	{
		// Never returns null: the result is empty when nothing has been saved, and loadChannels
		// then substitutes the defaults.
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String jsonArray;
		ArrayList<Channel> list = new ArrayList<>();

		jsonArray = preferences.getString("alert_channels", "");

		if(jsonArray != null)
		{
			if(jsonArray.length()!=0)
				list.addAll(new Gson().fromJson(jsonArray,
						new com.google.gson.reflect.TypeToken<ArrayList<Channel> >(){}.getType()));
		}

		return list;
	}

	/**
	 * loads channels list from preferences.
	 * sets default channel list if there are no settings.
	 */
	public void loadChannels()
	{
		ArrayList<Channel> list;

		//loads channels data from preferences
		//if list is empty, add default channels
		list = getChannelsList(getApplication().getApplicationContext());

		// An empty saved list is treated the same as no settings, so the defaults appear again
		// after the list is saved empty.
		if(list == null || list.size() == 0)
		{
			list = getInitChannelsList();
		}

		//set loaded list to channels
		channels.setValue(list);
	}

	/**
	 * saves channels list to preferences
	 */
	public void saveChannels()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

		// Serializes whatever list the LiveData holds at this moment, including in-place edits
		// made to its Channel objects.
		preferences.edit().putString("alert_channels", new Gson().toJson(channels.getValue())).commit();
	}

	/**
	 * loads channels settings from server
	 */
	public void loadChannelsFromServer()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
		//loads channels from server if credentials are set
		final ArrayList<Channel> list = channels.getValue();

		// Both the login and the password must be non-empty for a server request; otherwise the
		// unchanged list is set again so observers still receive a value.
		if (preferences.getString("pref_lgt_login", "").length()==0
				|| preferences.getString("pref_lgt_passwd", "").length()==0)
		{
			//if credentials empty, posts value to trigger observers;
			channels.setValue(list);
			return;
		}

		//check for internet connection, update channels status from server if connected
		if(CustomTools.haveNetworkConnection(getApplication().getApplicationContext(), Tag))
		{
			// The HTTP request in getChannels blocks, so it runs on this plain thread; results
			// reach the UI through postValue.
			Thread thread = new Thread(() ->
			{
				//do api request and parse response
				String response = getChannels(getApplication().getApplicationContext());

				if(response != null && response.length()!=0)
				{
					Logger.v(Tag, "Load channels data. Request answer: " + response, false);

					try
					{
						// The reply is a JSON array whose first object carries "result"; only 1000
						// is accepted, and any other code leaves the list untouched.
						JSONArray jArr = new JSONArray(response);
						JSONObject jObj = jArr.getJSONObject(0);
						int result;

						result = jObj.getInt("result");
						if(result == 1000)
						{
							//parse server response
							if(!jObj.isNull("phone_number"))
								jObj.getString("phone_number");
							// Unlike the messenger fields, the e-mail value is stored as received,
							// with no mapping of "0" to empty.
							if(!jObj.isNull("email"))
							{
								String value;

								value = jObj.getString("email");
								list.get(3).setChannelInstalled(value);
							}
							else
							{
								list.get(3).setChannelInstalled("");
							}

							if(!jObj.isNull("telegram"))
							{
								String value;

								value = jObj.getString("telegram");
								// A messenger value of "0" is stored as an empty string, the same
								// as a missing field.
								list.get(0).setChannelInstalled(value.equals("0")?"":value);
							}
							else
							{
								list.get(0).setChannelInstalled("");
							}

							if(!jObj.isNull("telegram_status"))
							{
								int status;

								status = jObj.getInt("telegram_status");
								list.get(0).setChannelStatus(status);
							}
							else
							{
								list.get(0).setChannelStatus(CHANNEL_INACTIVE);
							}

							if(!jObj.isNull("viber"))
							{
								String value;

								value = jObj.getString("viber");
								list.get(1).setChannelInstalled(value.equals("0")?"":value);
							}
							else
							{
								list.get(1).setChannelInstalled("");
							}

							if(!jObj.isNull("viber_status"))
							{
								int status;

								status = jObj.getInt("viber_status");
								list.get(1).setChannelStatus(status);
							}
							else
							{
								list.get(1).setChannelStatus(CHANNEL_INACTIVE);
							}

							if(!jObj.isNull("vk"))
							{
								String value;

								value = jObj.getString("vk");
								list.get(2).setChannelInstalled(value.equals("0")?"":value);
							}
							else
							{
								list.get(2).setChannelInstalled("");
							}

							if(!jObj.isNull("vk_status"))
							{
								int status;

								status = jObj.getInt("vk_status");
								list.get(2).setChannelStatus(status);
							}
							else
							{
								list.get(2).setChannelStatus(CHANNEL_INACTIVE);
							}
						}
						else
						{
							//error loading data from server
							Logger.v(Tag, "Load channels data. Request answer: Result error: " + result, false);
						}
					}
					catch (JSONException e)
					{
						// A parse error part-way through leaves the fields updated so far in
						// place; the list is still posted and saved below.
						e.printStackTrace();
					}
				}
				else
				{
					Logger.v(Tag, "Load channels data. Request answer: null or empty", false);
				}

				//post channels to trigger observers
				channels.postValue(list);

				// saveChannels reads the LiveData and writes preferences, so it is posted to the
				// main looper instead of running on this worker thread.
				new Handler(Looper.getMainLooper()).post(() ->
						//save channels if there is changes in channels
						saveChannels());
			});

			thread.start();
		}
		else
		{
			Logger.v(Tag, "Load channels data. No connection.", false);

			//no connection, posts value to trigger observers
			channels.setValue(list);
		}
	}

	/**
	 * request for channels
	 * @param context - application context
	 * @return - api response
	 */
	public static String getChannels(Context context)
	{
		// Sends the MD5 of the stored password, never the plain text, with action "getchannels"
		// and API version 1. This blocks until the HTTP reply arrives and returns it unparsed.
		final SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
		String username;
		String passwd;
		String passmd;
		Map<String, String> arguments = new HashMap<>();

		username = preferences.getString("pref_lgt_login", "");
		passwd = preferences.getString("pref_lgt_passwd", "");
		passmd = (CustomTools.getMD5String(passwd));

		arguments.put("username", username);
		arguments.put("passmd", passmd);
		arguments.put("v", "1");
		arguments.put("act", "getchannels");
		arguments.put("lang", Commons.getCurrentLocale(context));

		return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), arguments);
	}

	/**
	 * make test message to server and send it to test channel
	 *
	 * @param type        - channel type
	 * @param messageText - text of the message
	 */
	public void sendTestMessage(Channel.ChannelType type, String messageText)
	{
		// Runs off the main thread for both the SMS send and the server request. The outcome is
		// delivered only through testResult.
		Thread thread = new Thread(() ->
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());
			String result;

			//select sms channels or internet channels;
			if(type==Channel.ChannelType.SMS)
			{
				//search for the first sos number and send sms to it; nothing is posted if none is set
				int i;
				String sosnumber = "";
				String messageAddress;

				// Takes the first non-empty of sos_number1 to sos_number3. For example, if only
				// sos_number2 holds "123", the loop breaks with i = 1 and the SMS goes to "+123".
				// The loop reaches i = 3 only when all three are empty.
				for(i = 0; i<3; i++)
				{
					sosnumber=preferences.getString("sos_number" + (i + 1), "");
					if(sosnumber.length()!=0)
						break;
				}
				if(i>=3)
					return;

				// Adds a leading plus when the number lacks one anywhere in it.
				messageAddress = sosnumber.contains("+")?sosnumber:"+"+sosnumber;
				SmsHelper.smsSendMessage(getApplication().getApplicationContext(), messageAddress, messageText);

				//creates fake answer 1000
				result = "[{result:1000}]";
			}
			else
			{
				//make request to server send test message to internet channel;
				String subject = null;

				// Only mail gets a subject, which includes the stored IMEI; other channels pass
				// null so sendMessage leaves "subj" out.
				if(type==Channel.ChannelType.MAIL)
					subject = getApplication().getApplicationContext().
							getString(R.string.mail_subject, preferences.getString("pref_imei", ""));

				result = sendMessage(getApplication().getApplicationContext(), type.getName(), messageText,
						subject);
			}
			testResult.postValue(result);
		});
		thread.start();
	}

	/**
	 * sends message to selected channels
	 * if there are location,  calls sms manager to prepare and send sms message
	 */
	public static int[] sendChannelMessage(Context context, String Tag, LocationData locdata, String phone, boolean isSOS)
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<Channel> list = getChannelsList(context);
		// One slot per list position, matching the five default channels. -1 means skipped or not
		// reached, 0 means failure, and any other value is the server result or 1000 for SMS.
		int[] servercode = new int[]{-1, -1, -1, -1, -1};

		Logger.v(Tag, "Send message to activated channels.", true);

		ArrayList<QueueItem> queue = getChannelQueue(context);
		Channel channelItem;

		// A pending queue is flushed before new messages are built. The scheduled worker is
		// cancelled first so it does not send the same queue at the same time. If the flush fails,
		// the worker is scheduled again.
		if(queue.size()!=0 && CustomTools.haveNetworkConnection(context, Tag))
		{
			ChannelViewModel.cancelQueueWorker(context);
			if(ChannelQueueWorker.sendQueue(context, Tag))
			{
				// Only this in-memory copy is cleared; it is what may be saved back at the end of
				// the method.
				queue.clear();
			}
			else
			{
				setQueueWorker(context);
			}
		}

		if(list != null)
		{
			if(locdata != null && locdata.getLocation()!=null)
			{
				//collect all activated channels
				for(int i = 0; i<list.size(); i++)
				{
					channelItem = list.get(i);
					if(channelItem == null)
						continue;

					if(channelItem.getType() != Channel.ChannelType.SMS)
					{
						if(!channelItem.isSend())
						{
							Logger.v(Tag, "Channel with action " + channelItem.getType().name() + " not enabled. Send skipped", false);
							continue;
						}
						Logger.v(Tag, "Send message for channel with action " + channelItem.getType().name(), true);

						String lat = String.valueOf(locdata.getLocation().getLatitude());
						String lon = String.valueOf(locdata.getLocation().getLongitude());
						String sosMessage = isSOS ? "SOS" : "";
						String message = SmsHelper.createMessage(context, channelItem, lat, lon, sosMessage, Commons.isHostingUser(context));

						//queue message
						queue.add(new QueueItem(channelItem.getType(), message));

						if(CustomTools.haveNetworkConnection(context, Tag))
						{
							//create message

							if(channelItem.getType() == Channel.ChannelType.MAIL)
							{
								String version ="";
								String hosting;
								try
								{
									// The app's version name goes into the mail footer. If the
									// package lookup fails, the footer gets an empty version.
									PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
									version = pInfo.versionName;
								}
								catch (PackageManager.NameNotFoundException e)
								{
									e.printStackTrace();
								}

								if(Commons.isHostingUser(context))
								{
									hosting = context.getString(R.string.mainscreen_share_body_p10, version);
								}
								else
								{
									hosting = context.getString(R.string.mainscreen_share_body_p2, version);
								}

								// The SOS and non-SOS mail templates both take the IMEI, the plain
								// message and the hosting footer, in that order.
								if(isSOS)
									message = context.getString(R.string.mail_header,
											preferences.getString("pref_imei", ""), message, hosting);
								else
									message = context.getString(R.string.mail_no_sos_header,
											preferences.getString("pref_imei", ""), message, hosting);
							}

							Logger.v(Tag, "Message:  " + message, false);

							//send message

							String subject = null;

							if(channelItem.getType() == Channel.ChannelType.MAIL)
								if(isSOS)
									subject = context.getString(R.string.mail_subject, preferences.getString("pref_imei", ""));
								else
									subject = context.getString(R.string.mail_no_sos_subject, preferences.getString("pref_imei", ""));


							String answer = sendMessage(context, channelItem.getType().getName(), message, subject);

							if(answer != null && answer.length()!=0)
							{
								Logger.v(Tag, "Server answer:  " + answer, false);
								int serverReply;

								try
								{
									JSONArray jArr = new JSONArray(answer);
									JSONObject jObj = jArr.getJSONObject(0);

									serverReply = jObj.getInt("result");
									// Records whatever result the server returns, so a code other
									// than 1000 is logged as a failure but still stored in its
									// slot.
									servercode[i] = serverReply;

									if(serverReply != 1000)
									{
										Logger.v(Tag, "Error " + serverReply + ". Sent failed", true);
									}
									else
									{
										Logger.v(Tag, "Sent OK.", true);
									}
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
							else
							{
								// An empty reply and a lost connection both record 0, which counts
								// as not sent when deciding whether to save the queue.
								servercode[i] = 0;
								Logger.v(Tag, "No server answer. Send failure", true);
							}
						}
						else
						{
							servercode[i] = 0;
							Logger.v(Tag, "No internet connection. Send failure", true);
						}
					}
					else
					{
						//send sms. Skip send if channel is not enabled
						if(!channelItem.isSend())
						{
							Logger.v(Tag, "Channel with action " + channelItem.getType().name() + " not enabled. Send skipped", false);
							continue;
						}
						Logger.v(Tag, "Send message for channel with action " + channelItem.getType().name(), true);


						String lat = String.valueOf(locdata.getLocation().getLatitude());
						String lon = String.valueOf(locdata.getLocation().getLongitude());
						String sosMessage = isSOS ? "SOS" : "";
						String message = SmsHelper.createMessage(context, channelItem, lat, lon, sosMessage, Commons.isHostingUser(context));

						Logger.v(Tag, "Message:  " + message, false);

						// Precondition: phone must not be null. An empty phone sends the message
						// to each configured SOS number, while a given phone sends it only there.
						if(phone.length()==0)
						{
							//need to send manual sms each sos address
							for(int j = 0; j<3; j++)
							{
								String sosnumber=preferences.getString("sos_number" + (j + 1), "");
								if(sosnumber.length()!=0)
								{
									if(!sosnumber.contains("+"))
										sosnumber="+"+sosnumber;

									SmsHelper.smsSendMessage(context, sosnumber, message);
									// Set once any SOS number is present. SMS sends are not
									// queued, and no reply is checked.
									servercode[i] = 1000;
								}
							}
						}
						else
						{
							if(!phone.contains("+"))
								phone="+"+phone;

							SmsHelper.smsSendMessage(context, phone, message);
							servercode[i] = 1000;
						}
					}
				}

				//if nothing was sent, save queued messages and schedule the queue worker
				boolean result = false;

				for(int res : servercode)
				{
					// Any slot other than -1 or 0 counts as sent. For example, codes {-1, 1001,
					// -1, -1, -1} give true, so the queue is not saved even though the server
					// reported an error.
					result |= (res==-1?false:res==0?false:true);
				}

				if (!result)
					if(queue.size()!=0)
					{
						saveChannelQueue(context, queue);
						setQueueWorker(context);
					}

				return servercode;
			}
			else
			{
				Logger.v(Tag, "List of channel is null. Send failure", true);
			}
		}

		// Reached when there is no location, so nothing new was sent. All slots are still -1, and
		// any queue left after a failed flush or a skipped one is saved and the worker scheduled.
		boolean result = false;

		for(int res : servercode)
		{
			result |= (res==-1?false:res==0?false:true);
		}

		if (!result)
			if(queue.size()!=0)
			{
				saveChannelQueue(context, queue);
				setQueueWorker(context);
			}

		return servercode;
	}

	/**
	 * send request to server
	 * @param context - application context
	 * @param action - api action needs to perform
	 * @param message - channel message
	 * @param subject - channel subject (only for e-mail)
	 * @return - api response
	 */
	public static String sendMessage(Context context, String action,
	                                    String message, String subject)
	{
		// Builds the same credential fields as getChannels plus the IMEI, message text and, for
		// mail, the subject. The action is the channel type's name, and the method returns the raw
		// blocking HTTP reply.
		final SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(context);
		String username;
		String passwd;
		String passmd;
		Map<String, String> arguments = new HashMap<>();
		String imei;

		//get LGT credentials
		username = preferences.getString("pref_lgt_login", "");
		passwd = preferences.getString("pref_lgt_passwd", "");
		imei = preferences.getString("pref_imei", "");
		passmd = (CustomTools.getMD5String(passwd));

		arguments.put("username", username);
		arguments.put("passmd", passmd);
		arguments.put("imei", imei);
		arguments.put("v", "1");
		arguments.put("lang", Commons.getCurrentLocale(context));
		arguments.put("act", action);
		arguments.put("text", message);
		if(subject!=null)
			arguments.put("subj", subject);

		return HttpTools.get_https_post_response(context, WebApi.getParamPhpPath(context), arguments);
	}

	/**
	 * Set queue worker
	 * @param context application context
	 */
	public static void setQueueWorker(Context context)
	{
		ChannelViewModel.getChannelQueue(context);

		// Any existing queue worker is cancelled, then the unique queue work is cancelled, then a
		// single network-constrained run is enqueued. With KEEP and nothing left pending, the new
		// request is always the one that runs.
		WorkManager.getInstance(context).cancelAllWorkByTag("channelQueue");
		// The worker runs only once a network connection is available. It is tagged so
		// cancelQueueWorker can find it by tag.
		Constraints queueConstaints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
		OneTimeWorkRequest queueRequest = new OneTimeWorkRequest.Builder(ChannelQueueWorker.class).
				setConstraints(queueConstaints).addTag("channelQueue").
				build();

		WorkManager.getInstance(context).cancelUniqueWork("channelQueue");
		WorkManager.getInstance(context).enqueueUniqueWork("channelQueue", ExistingWorkPolicy.KEEP, queueRequest);
	}

	/**
	 * Cancel queue worker
	 * @param context application context
	 */
	public static void cancelQueueWorker(Context context)
	{
		// Cancels by tag only, so a request enqueued by setQueueWorker, which always carries the
		// tag, is removed.
		WorkManager.getInstance(context).cancelAllWorkByTag("channelQueue");
	}

	/**
	 * Get channels' info
	 * @return channels info list
	 */
	public MutableLiveData<ArrayList<Channel> > getChannels()
	{
		// Returns the mutable LiveData itself, so the screen can edit Channel objects in place
		// before calling saveChannels.
		return channels;
	}

	/**
	 * get server reply for test message
	 * @return - server reply
	 */
	public MutableLiveData<String> getTestResult()
	{
		return testResult;
	}

	/**
	 * One pending internet-channel message: the channel type and the text built by
	 * SmsHelper.createMessage. Gson serializes it into "channel_queue", and ChannelQueueWorker
	 * sends it later.
	 */
	public static class QueueItem
	{
		private final Channel.ChannelType type;
		private final String message;

		public QueueItem(Channel.ChannelType type, String message)
		{
			this.type = type;
			this.message = message;
		}

		public String getMessage()
		{
			return message;
		}

		public Channel.ChannelType getType()
		{
			return type;
		}
	}
}
