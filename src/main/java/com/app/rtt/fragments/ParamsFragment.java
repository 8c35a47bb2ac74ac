/*
 * Shows a summary of the tracker's settings as a grid of cards: tracking mode, save and send
 * intervals, the two queue counts, and the on/off state of schedule, battery, Wi-Fi, accelerometer
 * and event actions. Each card's click opens the matching settings screen, behind a password
 * dialog whenever "pref_passwd" is non-empty. onResume fills every card from SharedPreferences,
 * the schedule database and ProtocolCache, registers a receiver for mode, eco and queue
 * broadcasts, and asks for the current adaptive mode; onPause unregisters that receiver. The
 * adaptiveMode field is written by the LocationViewModel observer, by the receiver and by
 * onResume, and setTimeValues reads it to show the interval and icon. Screens opened through
 * modesLauncher reload the adaptive modes when they return.
 */
package com.app.rtt.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.R;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.Service_Manager;
import com.app.realtimetracker.Service_Send;
import com.app.realtimetracker.Wear;
import com.app.rtt.protocols.ProtocolCache;
import com.app.rtt.settings.Activity_Settings_Accelerometer;
import com.app.rtt.settings.Activity_Settings_Power;
import com.app.rtt.settings.Activity_Settings_SiteEvents;
import com.app.rtt.settings.Activity_WiFi;
import com.app.rtt.settings.SettingsActivity;
import com.app.rtt.settings.adaptive.AdaptiveMode;
import com.app.rtt.settings.adaptive.AdaptiveModesActivity;
import com.app.rtt.settings.config.ServerMonitoring;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;
import com.google.android.material.card.MaterialCardView;
import com.google.gson.Gson;
import com.lorvito.sheduler.Activity_Shedulers;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.Calendar;

public class ParamsFragment extends Fragment
{

   private TextView modeText;
   private TextView scheduleText;
   private TextView saveTimeText;
   private TextView sendTimeText;
   private TextView sendVltText;
   private TextView srv1Text;
   private TextView srv2Text;
   private TextView scheduleButton;
   private TextView batteryButton;
   private TextView wifiButton;
   private TextView accelButton;
   private TextView eventButton;
   private ImageView adaptiveIcon;
   private ImageView adaptive1Icon;
   private RelativeLayout adaptiveLayout;
   private RelativeLayout adaptive1Layout;
   private LinearLayout labelsLayout;
   private CardView queue1Card;
   private CardView queue2Card;
   /**
    * Root view returned from onCreateView; every widget below is looked up inside it.
    */
   private View mView;
   private LocationViewModel viewModel;
   /**
    * Layout resource id chosen by Wear.getParamsFragmentLayout(), kept from the inflate call.
    */
   private int layout;
   private MaterialCardView adaptiveCard;
   private MaterialCardView adaptive1Card;
   private RelativeLayout scheduleCard;
   private RelativeLayout batteryCard;
   private RelativeLayout wifiCard;
   private RelativeLayout accelCard;
   private RelativeLayout eventCard;
   private SharedPreferences preferences;
   /**
    * Adaptive mode currently shown, or null when not yet known or when the tracker is off; in
    * continuous, non-eco collection setTimeValues asks the view model to reload while this is
    * null.
    */
   private AdaptiveMode adaptiveMode;

   /**
    * Values of the "mode" extra carried by the "com.app.rtt.changemode" broadcast; the receiver
    * falls back to MODE_OFF when the intent has no extras.
    */
   public static final int MODE_CONTINUE = 0;
   public static final int MODE_ECO = 1;
   public static final int MODE_ECO_WAIT = 2;
   public static final int MODE_OFF = 3;


   /**
    * Log tag used for every Logger call in this fragment.
    */
   static final String Tag = "RTT_ParamsFragment";

   @Override
   public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      // The layout differs by device type, so the cards null-checked below may be absent from it.
      mView = inflater.inflate(layout = Wear.getParamsFragmentLayout(), container, false);

      // Read by every click handler and refresh method, so it must be set before any of them runs.
      preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

      modeText = mView.findViewById(R.id.mode_text);
      saveTimeText = mView.findViewById(R.id.save_value_text);
      sendTimeText = mView.findViewById(R.id.send_value_text);
      sendVltText = mView.findViewById(R.id.send_vlt_text);
      srv1Text = mView.findViewById(R.id.srv1_text);
      srv2Text = mView.findViewById(R.id.srv2_text);
      queue1Card = mView.findViewById(R.id.queue_type_recycle);
      queue2Card = mView.findViewById(R.id.queue_type_recycle1);
      scheduleText = mView.findViewById(R.id.schedule_hint);
      scheduleButton = mView.findViewById(R.id.schedule_turn_text);
      scheduleCard = mView.findViewById(R.id.schedule_layout);
      batteryCard = mView.findViewById(R.id.battery_layout);
      batteryButton = mView.findViewById(R.id.battery_turn_text);
      wifiCard = mView.findViewById(R.id.wifi_layout);
      accelCard = mView.findViewById(R.id.accel_layout);
      eventCard = mView.findViewById(R.id.event_layout);
      wifiButton = mView.findViewById(R.id.wifi_turn_text);
      accelButton = mView.findViewById(R.id.accel_turn_text);
      eventButton = mView.findViewById(R.id.event_turn_text);
      adaptiveIcon = mView.findViewById(R.id.adaptive_icon);
      adaptiveCard = mView.findViewById(R.id.adaptive_card);
      adaptive1Icon = mView.findViewById(R.id.adaptive_icon);
      adaptive1Card = mView.findViewById(R.id.adaptive1_card);
      adaptive1Layout = mView.findViewById(R.id.adaptive1_layout);
      adaptiveLayout = mView.findViewById(R.id.adaptive_layout);
      labelsLayout = mView.findViewById(R.id.labels_layout);

      // Only layouts that contain the adaptive card get this handler.
      if(adaptiveCard != null) adaptiveCard.setOnClickListener((v ->
      {

         // The modes list opens only for continuous collection ("pref_sbor_type" is "0") with eco
         // mode off; otherwise settings open with type 5 when eco is off and 13 when it is on,
         // e.g. type "1" with eco off gives openSettings(5).
         if(!(preferences.getString("pref_sbor_type", "0").equals("0") && !preferences.getBoolean("econom_mode", false)))
         {
            if(!preferences.getBoolean("econom_mode", false)) openSettings(5);
            else openSettings(13);
            return;
         }

         // A non-empty stored password means the user must enter it before the modes screen opens.
         if(!preferences.getString("pref_passwd", "").equals(""))
         {
            // The listener reports success or failure; cancelling the dialog does nothing.
            SettingsActivity.enterPropertiesPasswordDlg(requireActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
            {
               @Override
               public void onPasswordInput(boolean isSuccess)
               {

                  if(isSuccess)
                  {
                     Intent i = new Intent(requireContext(), AdaptiveModesActivity.class);
                     // Launched through modesLauncher so the adaptive modes are reloaded when the
                     // screen closes.
                     modesLauncher.launch(i);
                  }
                  else
                  {
                     CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                  }
               }

               @Override public void onPasswordCancel()
               {
               }
            });
         }
         else
         {
            Intent i = new Intent(requireContext(), AdaptiveModesActivity.class);
            modesLauncher.launch(i);
         }


      }));

      // The second adaptive card shares the same password flow as the first card.
      if(adaptive1Card != null) adaptive1Card.setOnClickListener((v ->
      {
         boolean isContinue =  preferences.getString("pref_sbor_type", "0").equals("0");
         // The modes list needs three conditions: continuous collection, eco off and
         // "custom_send_all" off; if any fails, settings open with type 5 (eco off) or 13 (eco
         // on).
         if(!(isContinue && !preferences.getBoolean("econom_mode", false) && !preferences.getBoolean("custom_send_all", false)))
         {
            if(!preferences.getBoolean("econom_mode", false)) openSettings(5);
            else openSettings(13);
            return;
         }

         if(isContinue && !preferences.getBoolean("econom_mode", false))
         {
            if(!preferences.getString("pref_passwd", "").equals(""))
            {
               SettingsActivity.enterPropertiesPasswordDlg(requireActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
               {
                  @Override
                  public void onPasswordInput(boolean isSuccess)
                  {

                     if(isSuccess)
                     {
                        Intent i = new Intent(requireContext(), AdaptiveModesActivity.class);
                        modesLauncher.launch(i);
                     }
                     else
                     {
                        CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                     }
                  }

                  @Override public void onPasswordCancel()
                  {
                  }
               });
            }
            else
            {
               Intent i = new Intent(requireContext(), AdaptiveModesActivity.class);
               modesLauncher.launch(i);
            }
         }
      }));

      // Scoped to this fragment, so the model and its LiveData survive configuration changes of
      // the view.
      viewModel = new ViewModelProvider(this).get(LocationViewModel.class);

      // An empty or null list is ignored. If a mode is already selected, it is swapped for the
      // fresh list entry with the same name id, so an edited time shows up; if no entry matches,
      // the old object is kept. If none is selected yet, the first entry is taken.
      viewModel.getAdaptiveModes().observe(this, (list -> {
         if(list==null || list.size()==0)
         {
            return;
         }

         if(adaptiveMode != null)
         {
            for(AdaptiveMode am : list) {
               if(am.getNameId()==adaptiveMode.getNameId())
               {
                  adaptiveMode = am;
                  break;
               }
            }
         }
         else
         {
            adaptiveMode = list.get(0);
         }

         // Redraws the interval cards with the chosen mode; an empty list returns before this
         // point, so the reload requested by setTimeValues cannot repeat on an empty result.
         setTimeValues();
      }));

      // First load; the observer above fills adaptiveMode when the data arrives.
      viewModel.loadAdaptiveModes();

      // The primary queue card opens a list with two actions: send the queue now, or clear it.
      queue1Card.setOnClickListener(v ->
      {
         String[] queue_type = {getString(R.string.menu_queue_send), getString(R.string.menu_queue_delete)};
         final ArrayList<String> selec = new ArrayList<>();

         for(int i = 0; i < 2; i++)
         {
            selec.add(queue_type[i]);
         }

         // Builds the dialog from the shared list layout, which holds the list and an apply
         // button.
         final Dialog dialog = Commons.init_alert(getContext(), getActivity(), R.layout.dlg_list_with_apply);
         ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(dialog.getContext(),
               R.layout.simple_list_text_row,
               selec){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
               View view = super.getView(position, convertView, parent);
               ViewGroup.LayoutParams params = view.getLayoutParams();
               // Each row takes a third of the list's height, so the two rows fill two thirds of
               // it.
               params.height = parent.getHeight()/3;
               view.setLayoutParams(params);

               return view;
            }
         };

         Button apply_btn = dialog.findViewById(R.id.apply_btn_dlg);
         // The apply button only closes the dialog here, so it is relabelled.
         apply_btn.setText(getString(R.string.close));
         apply_btn.setOnClickListener(view -> dialog.dismiss());

         ListView msg_list = dialog.findViewById(R.id.list_dlg);
         msg_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
         msg_list.setAdapter(mArrayAdapter);
         msg_list.setOnItemClickListener((parent, view, itemIndex, id) -> {

            // The tapped row is identified by its displayed text, which is compared with the same
            // string resources used to build the list.
            String clickedItem = parent.getItemAtPosition(itemIndex).toString();

            if(clickedItem.equals(getString(R.string.menu_queue_send)))
            {
               String servName = "com.app.realtimetracker.Service_Send";
               // Service_Send is started only if it is not already running; a running instance is
               // instead nudged with a broadcast.
               if(!Service_Manager.isServiceRunning(getContext(), getActivity().getPackageName(), servName))
               {
                  Logger.i(Tag, "init Send", true);

                  ComponentName service_name = new ComponentName(getActivity().getPackageName(), Service_Send.class.getName());
                  Intent i = new Intent();

                  // Extras for a fresh start of the send service: "stopself" set to true and
                  // "tracker_type" set to 5.
                  i.putExtra("stopself", true);
                  i.putExtra("tracker_type", 5);
                  i.setComponent(service_name);

                  // From Android 8.0 (API 26) on, a service started from the app must be started
                  // as a foreground service.
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                  {
                     CustomTools.startForegroundService(requireContext(), i);
                  }
                  else
                  {
                     getActivity().startService(i);
                  }
               }
               else
               {
                  Logger.i(Tag, "Send is already started. Send message.", true);

                  Intent i = new Intent();
                  // The running service is asked to send through the same action its alarm uses.
                  i.setAction("send_by_alarm_intent");
                  getActivity().sendBroadcast(i);
               }
               dialog.dismiss();
            }

            else if(clickedItem.equals(getString(R.string.menu_queue_delete)))
            {
               // The list is closed first; the confirmation that follows cannot be dismissed by
               // tapping outside it.
               dialog.dismiss();
               new AlertDialog.Builder(getActivity()).setCancelable(false)
                     .setTitle(getText(R.string.clear_queue_title_dlg))
                     .setMessage(getText(R.string.clear_queue_message_dlg))
                     .setPositiveButton(getText(com.lorvito.updater.R.string.yes), (dialog2, id1) -> {
                           // The queue is cleared by dropping the coords_queue table and
                           // recreating it with the same two columns, which removes every stored
                           // row at once.
                           SQL_DataBaseWrapper.ExecuteQuery("DROP TABLE IF EXISTS coords_queue");
                           SQL_DataBaseWrapper.ExecuteQuery("CREATE TABLE IF NOT EXISTS coords_queue( _id integer primary key autoincrement, coord_string text not null);");
                           // Updates the primary count, which is read from the recreated, now
                           // empty table.
                           setQueueValues();
                           dialog2.cancel();
                           dialog.dismiss();
                        })
                     .setNegativeButton(getText(R.string.no), (dialog1, id12) -> {
                        dialog1.cancel();
                        dialog.dismiss();
                     }).show();
            }

         });

         dialog.show();
      });

      queue2Card.setOnClickListener(v ->
      {

         // Nothing happens on tap unless a secondary server is enabled.
         ServerMonitoring mon = new ServerMonitoring(getContext());
         if(!mon.isSecondaryServerEnable()) return;

         // Protocol index of the secondary server, captured once so the delete callback below uses
         // the value from when the dialog opened.
         final int srv_num = mon.getSecondaryProtocol();

         String[] queue_type = {getString(R.string.menu_queue_send), getString(R.string.menu_queue_delete)};
         final ArrayList<String> selec = new ArrayList<>();

         for(int i = 0; i < 2; i++)
         {
            selec.add(queue_type[i]);
         }

         final Dialog dialog = Commons.init_alert(getContext(), getActivity(), R.layout.dlg_list_with_apply);
         ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(dialog.getContext(),
                 R.layout.simple_list_text_row,
                 selec){
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
               View view = super.getView(position, convertView, parent);
               ViewGroup.LayoutParams params = view.getLayoutParams();
               params.height = parent.getHeight()/3;
               view.setLayoutParams(params);

               return view;
            }
         };

         Button apply_btn = dialog.findViewById(R.id.apply_btn_dlg);
         apply_btn.setText(getString(R.string.close));
         apply_btn.setOnClickListener(view -> dialog.dismiss());

         ListView msg_list = dialog.findViewById(R.id.list_dlg);
         msg_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
         msg_list.setAdapter(mArrayAdapter);
         msg_list.setOnItemClickListener((parent, view, itemIndex, id) -> {

            String clickedItem = parent.getItemAtPosition(itemIndex).toString();

            if(clickedItem.equals(getString(R.string.menu_queue_send)))
            {
               String servName = "com.app.realtimetracker.Service_Send";
               if(!Service_Manager.isServiceRunning(getContext(), getActivity().getPackageName(), servName))
               {
                  Logger.i(Tag, "init Send", true);

                  ComponentName service_name = new ComponentName(getActivity().getPackageName(), Service_Send.class.getName());
                  Intent i = new Intent();

                  i.putExtra("stopself", true);
                  i.putExtra("tracker_type", 5);
                  i.setComponent(service_name);

                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                  {
                     CustomTools.startForegroundService(requireContext(), i);
                  }
                  else
                  {
                     getActivity().startService(i);
                  }
               }
               else
               {
                  Logger.i(Tag, "Send is already started. Send message.", true);

                  Intent i = new Intent();
                  i.setAction("send_by_alarm_intent");
                  getActivity().sendBroadcast(i);
               }
               dialog.dismiss();
            }

            else if(clickedItem.equals(getString(R.string.menu_queue_delete)))
            {
               dialog.dismiss();
               new AlertDialog.Builder(getActivity()).setCancelable(false)
                       .setTitle(getText(R.string.clear_queue_title_dlg))
                       .setMessage(getText(R.string.clear_queue_message_dlg))
                       .setPositiveButton(getText(com.lorvito.updater.R.string.yes), (dialog2, id1) -> {
                          // Maps protocol index 0 to 3 to its cache name and clears cache group 2
                          // for it; any other index deletes nothing, but the count is still
                          // refreshed.
                          if(srv_num == 0)
                          {
                             ProtocolCache.deleteAllCacheItems(2,"wialon");
                          }
                          if(srv_num == 1)
                          {
                             ProtocolCache.deleteAllCacheItems(2,"mt_60");
                          }
                          if(srv_num == 2)
                          {
                             ProtocolCache.deleteAllCacheItems(2,"tk_102");
                          }
                          if(srv_num == 3)
                          {
                             ProtocolCache.deleteAllCacheItems(2,"gl_200");
                          }
                          setQueueValues();
                       })
                       .setNegativeButton(getText(R.string.no), (dialog1, id12) -> {
                          dialog1.cancel();
                          dialog.dismiss();
                       }).show();
            }

         });

         dialog.show();
      });

      // Opens the scheduler, passing the database name, the available actions as a string, the
      // package name and the companion flag.
      scheduleCard.setOnClickListener((v ->
      {
         if(!preferences.getString("pref_passwd", "").equals(""))
         {
            SettingsActivity.enterPropertiesPasswordDlg(requireActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
            {
               @Override
               public void onPasswordInput(boolean isSuccess)
               {

                  if(isSuccess)
                  {
                     Intent i = new Intent(getContext(), Activity_Shedulers.class);
                     i.putExtra("dbname", "rtt_queue.db");
                     // The actions array is sent in its toString form, so the scheduler gets it as
                     // text.
                     i.putExtra("actions", Commons.getScheduleActionsArray(getContext()).toString());
                     i.putExtra("package", getActivity().getPackageName());
                     i.putExtra("companion", Commons.isCompanion(requireContext()));
                     startActivity(i);
                  }
                  else
                  {
                     CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                  }
               }

               @Override public void onPasswordCancel()
               {
               }
            });
         }
         else
         {
            Intent i = new Intent(getContext(), Activity_Shedulers.class);
            i.putExtra("dbname", "rtt_queue.db");
            i.putExtra("actions", Commons.getScheduleActionsArray(getContext()).toString());
            i.putExtra("package", getActivity().getPackageName());
            i.putExtra("companion", Commons.isCompanion(requireContext()));
            startActivity(i);
         }
      }));

      // Battery actions screen, behind the same password check as the other cards.
      batteryCard.setOnClickListener((v ->
      {
         if(!preferences.getString("pref_passwd", "").equals(""))
         {
            SettingsActivity.enterPropertiesPasswordDlg(getActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
            {
               @Override
               public void onPasswordInput(boolean isSuccess)
               {

                  if(isSuccess)
                  {
                     Intent i = new Intent(getContext(), Activity_Settings_Power.class);
                     startActivity(i);
                  }
                  else
                  {
                     CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                  }
               }

               @Override public void onPasswordCancel()
               {
               }
            });
         }
         else
         {
            startActivity(new Intent(getContext(), Activity_Settings_Power.class));
         }
      }));

      // Wi-Fi actions screen, password-protected when a password is set.
      wifiCard.setOnClickListener((v ->
      {
         if(!preferences.getString("pref_passwd", "").equals(""))
         {
            SettingsActivity.enterPropertiesPasswordDlg(getActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
            {
               @Override
               public void onPasswordInput(boolean isSuccess)
               {

                  if(isSuccess)
                  {
                     Intent i = new Intent(getContext(), Activity_WiFi.class);
                     startActivity(i);
                  }
                  else
                  {
                     CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                  }
               }

               @Override public void onPasswordCancel()
               {
               }
            });
         }
         else
         {
            startActivity(new Intent(getContext(), Activity_WiFi.class));
         }
      }));

      // Accelerometer settings screen, password-protected when a password is set.
      accelCard.setOnClickListener((v ->
      {
         if(!preferences.getString("pref_passwd", "").equals(""))
         {
            SettingsActivity.enterPropertiesPasswordDlg(getActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
            {
               @Override
               public void onPasswordInput(boolean isSuccess)
               {

                  if(isSuccess)
                  {
                     Intent i = new Intent(getContext(), Activity_Settings_Accelerometer.class);
                     startActivity(i);
                  }
                  else
                  {
                     CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                  }
               }

               @Override public void onPasswordCancel()
               {
               }
            });
         }
         else
         {
            startActivity(new Intent(getContext(), Activity_Settings_Accelerometer.class));
         }
      }));

      // Site events screen, password-protected when a password is set.
      eventCard.setOnClickListener((v ->
      {
         if(!preferences.getString("pref_passwd", "").equals(""))
         {
            SettingsActivity.enterPropertiesPasswordDlg(getActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
            {
               @Override
               public void onPasswordInput(boolean isSuccess)
               {

                  if(isSuccess)
                  {
                     Intent i = new Intent(getContext(), Activity_Settings_SiteEvents.class);
                     startActivity(i);
                  }
                  else
                  {
                     CustomTools.ShowToast(getContext(), getString(R.string.pref_passwd_not_correct));
                  }
               }

               @Override public void onPasswordCancel()
               {
               }
            });
         }
         else
         {
            startActivity(new Intent(getContext(), Activity_Settings_SiteEvents.class));
         }
      }));

      return mView;
   }

   @Override
   public void onResume()
   {
      // Every card is redrawn on each resume, because the settings screens opened from here can
      // change any of them.
      super.onResume();
      setModeValues();
      setTimeValues();
      setQueueValues();
      setScheduleValues();
      setBatteryValues();
      setWifiValues();
      setAccelValues();
      setEventValues();

      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.app.rtt.changemode");
      intentFilter.addAction("com.app.rtt.ecomode");
      intentFilter.addAction("com.app.rtt.changequeue");
      // Registered on each resume and unregistered in onPause, so broadcasts are handled only
      // while the fragment is in the foreground.
      getActivity().registerReceiver(receiver, intentFilter);

      // Any value other than 0, including the default -1 when nothing is stored, sends a request
      // for the current adaptive mode; 0 clears adaptiveMode and redraws the intervals without
      // one.
      int mode = preferences.getInt("Service_start_type", -1);
      if(mode!=0) requireActivity().sendBroadcast(new Intent("com.app.rtt.getadaptivemode"));
      else
      {
         adaptiveMode = null;
         setTimeValues();
      }
   }

   /**
    * Sets the mode label from "Service_start_type" and from whether the matching GPS service is
    * running. The four checks are independent, so a type other than 0, 2 or 4, or type 4 while
    * Service_AllTimeGps is stopped, leaves the label as it was.
    */
   private void setModeValues()
   {
      int trackerMdode = preferences.getInt("Service_start_type", -1);
      if (trackerMdode == 4 && Service_Manager.isServiceRunning(getContext(), getContext().getPackageName(), "com.app.realtimetracker.Service_AllTimeGps"))
      {

         boolean isContinue =  preferences.getString("pref_sbor_type", "0").equals("0");

         // Index 0 of cont_sbor_type is the continuous collection label and index 1 the other one;
         // the chosen label is appended after a comma.
         String sbor_type = getResources().getStringArray(R.array.cont_sbor_type)[0];
         String str_type = isContinue ? ", " + sbor_type : ", " + getResources().getStringArray(R.array.cont_sbor_type)[1];

         modeText.setText(getString(R.string.mainscreen_share_mode_always) + str_type);

      }

      if (trackerMdode == 2 && Service_Manager.isServiceRunning(getContext(), getContext().getPackageName(), "com.app.realtimetracker.Service_OneTimeGps"))
      {
         modeText.setText(getString(R.string.mainscreen_share_mode_eco));
      }
      // Type 2 with Service_OneTimeGps stopped adds the GPS sleep note after the eco label.
      if (trackerMdode == 2 && !Service_Manager.isServiceRunning(getContext(), getContext().getPackageName(), "com.app.realtimetracker.Service_OneTimeGps"))
      {
         modeText.setText(getString(R.string.mainscreen_share_mode_eco) + ", " + getString(R.string.notification_gps_sleep));
      }
      if (trackerMdode == 0)
      {
         modeText.setText(getString(R.string.odm_offline_off));
      }
   }

   /**
    * Fills the save and send interval cards. Eco mode shows "send_interval_econom" (default "300")
    * in both. Otherwise the save value comes from the adaptive mode in continuous collection or
    * from "send_interval_custom" (default "10"). The send value depends on file-only offline
    * writing and on "custom_send_all".
    */
   private void setTimeValues()
   {
      boolean ecoMode = preferences.getBoolean("econom_mode", false);
      boolean allTime = preferences.getString("pref_sbor_type", "0").equals("0");

      if (ecoMode)
      {
         saveTimeText.setText(preferences.getString("send_interval_econom", String.valueOf(300)));

         sendTimeText.setText(preferences.getString("send_interval_econom", String.valueOf(300)));

         adaptiveIcon.setImageResource(R.drawable.ic_time_square);

         // In eco mode the second adaptive row is always hidden.
         adaptive1Layout.setVisibility(View.GONE);
      }
      else
      {
         if(allTime)
         {
            // With no adaptive mode yet, the texts keep their old values and a reload is
            // requested; the observer calls this method again once a mode arrives.
            if(adaptiveMode != null)
            {
               saveTimeText.setText(String.valueOf(adaptiveMode.getTime()));
               adaptiveIcon.setImageResource(getAdaptiveIcon(adaptiveMode.getNameId()));
            }
            else
            {
               // загрузка выбранного режима
               viewModel.loadAdaptiveModes();
            }
         }
         else
         {
            saveTimeText.setText(preferences.getString("send_interval_custom", String.valueOf(10)));
            adaptiveIcon.setImageResource(R.drawable.ic_time_square);
         }

         // When offline writing to a file is on, the send interval is hidden and its label
         // switches to the file text.
         if (preferences.getBoolean("pref_file_activate_write", false) && preferences.getBoolean("pref_file_offline", false))
         {
            sendTimeText.setVisibility(View.INVISIBLE);
            sendVltText.setText(getString(R.string.file_text));
            adaptive1Layout.setVisibility(View.GONE);
         }
         else
         {
            sendTimeText.setVisibility(View.VISIBLE);
            sendVltText.setText(getString(R.string.vlt_text));

            // Without "custom_send_all", the send interval mirrors the save interval, and the
            // second adaptive row stays hidden.
            if (!preferences.getBoolean("custom_send_all", false))
            {
               if(allTime)
               {
                  if(adaptiveMode != null)
                  {
                     sendTimeText.setText(String.valueOf(adaptiveMode.getTime()));
                     adaptive1Icon.setImageResource(getAdaptiveIcon(adaptiveMode.getNameId()));
                  }
                  else
                  {
                     // загрузка выбранного режима
                     viewModel.loadAdaptiveModes();
                  }
               }
               else
               {
                  sendTimeText.setText(preferences.getString("send_interval_custom", String.valueOf(10)));
               }

               adaptive1Layout.setVisibility(View.GONE);
            }
            else
            {
               // With "custom_send_all" on, the send interval comes from "custom_send_time_all"
               // (default "10"), and the second adaptive row shows only in continuous collection.
               sendTimeText.setText(preferences.getString("custom_send_time_all", String.valueOf(10)));
               if(allTime)
               {
                  adaptive1Layout.setVisibility(View.VISIBLE);
               }
               else
               {
                  adaptive1Layout.setVisibility(View.GONE);
               }
            }
         }
      }
   }

   /**
    * The primary count is the number of rows in coords_queue. The secondary count comes from
    * ProtocolCache group 2 for the protocol index 0 to 3, and is "0" when no secondary server is
    * enabled. An enabled server with another index leaves the old text.
    */
   private void setQueueValues()
   {
      long srv1 =  SQL_DataBaseWrapper.GetCount("coords_queue");
      srv1Text.setText(String.valueOf(srv1));

      ServerMonitoring mon = new ServerMonitoring(getContext());
      if(mon.isSecondaryServerEnable())
      {
         final int srv_num = mon.getSecondaryProtocol();

         if(srv_num == 0)
         {
            srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "wialon")));
         }
         if(srv_num == 1)
         {
            srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "mt_60")));
         }
         if(srv_num == 2)
         {
            srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "tk_102")));
         }
         if(srv_num == 3)
         {
            srv2Text.setText(String.valueOf(ProtocolCache.getCacheCount(2, "gl_200")));
         }
      }
      else srv2Text.setText("0");

   }

   /**
    * Finds the earliest upcoming run among all enabled schedule times. The LEFT JOIN also returns
    * schedules without times; their time columns are null and are skipped. Columns used: 2 days, 3
    * schedule state, 6 time, 7 time state.
    */
   private void setScheduleValues()
   {
      Cursor c = SQL_DataBaseManager.getInstance().openDatabase().rawQuery("SELECT t1._id as sc_id, t1.sc_name, t1.sc_days, sc_state, " +
              "t2._id as tm_id, t2.tm_sc_id, t2.tm_time, t2.tm_state, t2.tm_action " +
              "FROM shedulers AS t1 " +
              "LEFT JOIN times AS t2 ON t1._id = t2.tm_sc_id", null);

      Calendar calendar = Calendar.getInstance();
      DateFormat df = new DateFormat();

      long next_date = 0;

      if (c.moveToFirst()) {
         do {

            Logger.v(Tag, "Schedule state = " + c.getString(3) + " Time state = " + c.getString(7) + " days = " + c.getString(2) + " time = " + c.getString(6), false);

            char[] shedulers_state = c.getString(2).toCharArray(); // 1000000

            // Only a day mask of exactly seven characters is used; other rows are skipped.
            if(shedulers_state == null || shedulers_state.length != 7) continue;

            int current_day = calendar.get(Calendar.DAY_OF_WEEK);
            // Calendar numbers Sunday as 1 and Saturday as 7; this converts to Monday 1 to Sunday
            // 7 to match the mask, e.g. Monday 2 becomes 1 and Sunday 1 becomes 7.
            if(current_day > 1) current_day-=1; else current_day = 7;

            // Only rows whose schedule state and time state are both 0 are counted.
            if (c.getInt(7) == 0 && c.getInt(3) == 0)
            {
               if(c.getString(6) != null)
               {
                  // next_date 0 means nothing found yet, so the first result is taken as is and
                  // later ones are kept only if earlier.
                  if(next_date == 0) next_date = getNextStart(shedulers_state, current_day, c.getString(6));
                  else next_date = Math.min(next_date, getNextStart(shedulers_state, current_day, c.getString(6)));
               }
            }

         } while (c.moveToNext());
      }
      // Both the cursor and the manager's database handle are released before any view is touched.
      c.close();
      SQL_DataBaseManager.getInstance().closeDatabase();

      // The "off" text is only used for logging; the views use the string resources below.
      CharSequence next_time = "off";
      if (next_date != 0) next_time = DateFormat.format("dd-MM-yy HH:mm:ss", next_date);
      Logger.v(Tag, "Next date = " + next_time, false);

      // The card reads on when at least one enabled time produced a date, and off otherwise.
      scheduleButton.setText(next_date==0 ? getString(R.string.off_text) : getString(R.string.on_text));

      scheduleText.setText(next_date==0 ? "" :
              getString(R.string.schedule_next) + " " + DateFormat.format("dd-MM-yyyy HH:mm", next_date)
      );
      // The hint line is hidden when no run is pending, so an empty line takes no space.
      scheduleText.setVisibility(next_date==0 ? View.GONE : View.VISIBLE);
   }

   /**
    * Battery actions count as on if either "power_connected" or "power_disconnected" is not "0".
    */
   private void setBatteryValues()
   {
      if(preferences.getString("power_connected", "0").equals("0") && preferences.getString("power_disconnected", "0").equals("0"))
      {
         batteryButton.setText(getString(R.string.off_text));
      }
      else
      {
         batteryButton.setText(getString(R.string.on_text));
      }
   }

   /**
    * Wi-Fi actions count as on whenever "wifi_actions" holds any text.
    */
   private void setWifiValues()
   {
      if(preferences.getString("wifi_actions", "").equals(""))
      {
         wifiButton.setText(getString(R.string.off_text));
      }
      else
      {
         wifiButton.setText(getString(R.string.on_text));
      }
   }

   /**
    * Needs "pref_acc_mode" not "0" and at least one of shake or sleep not "0"; e.g. mode "1" with
    * both at "0" still reads off.
    */
   private void setAccelValues()
   {
      if(preferences.getString("pref_acc_mode", "0").equals("0"))
      {
         accelButton.setText(getString(R.string.off_text));
      }
      else
      {
         if(preferences.getString("pref_acc_shake", "0").equals("0") && preferences.getString("pref_acc_sleep", "0").equals("0"))
         {
            accelButton.setText(getString(R.string.off_text));
         }
         else
         {
            accelButton.setText(getString(R.string.on_text));
         }
      }
   }

   /**
    * The card reads on if any of the fourteen event flags is true, and off only when all are
    * false.
    */
   private void setEventValues()
   {
      if(preferences.getBoolean("pref_event_start", false) || preferences.getBoolean("pref_event_stop", false)
         || preferences.getBoolean("pref_event_change_mode", false) || preferences.getBoolean("pref_event_poweron", false)
         || preferences.getBoolean("pref_event_poweroff", false) || preferences.getBoolean("pref_event_settings_change", false)
         || preferences.getBoolean("pref_event_screenon", false) || preferences.getBoolean("pref_event_screenoff", false)
         || preferences.getBoolean("pref_event_interneton", false) || preferences.getBoolean("pref_event_internetoff", false)
         || preferences.getBoolean("pref_event_gpsoff", false) || preferences.getBoolean("pref_event_gpson", false)
         || preferences.getBoolean("pref_event_gpslost", false) || preferences.getBoolean("pref_event_gpsfind", false))
      {
         eventButton.setText(getString(R.string.on_text));
      }
      else
      {
         eventButton.setText(getString(R.string.off_text));
      }
   }

   /**
    * Returns the epoch milliseconds of the next run at "HH:mm" on a day enabled in the mask, where
    * index 0 is Monday. The first loop looks from today to Sunday, and today counts only if the
    * time is still ahead. If that finds nothing, the second loop wraps into next week.
    */
   private long getNextStart(char[] shedulers_state, int current_day, String timeStr)
   {
      int add_days = -1;

      Calendar calendar = Calendar.getInstance();
      String[] vals = timeStr.split(":");
      int hours = 0;
      int minutes = 0;

      try {
         // If a part is not a number, the values parsed so far are kept and the rest stay 0.
         hours = Integer.valueOf(vals[0]);
         minutes = Integer.valueOf(vals[1]);

      }catch (NumberFormatException e) {
         e.printStackTrace();
      }

      if(shedulers_state != null && shedulers_state.length == 7)
      {
         // Starts at today's index; add_days -1 means no slot found so far.
         for(int day = current_day - 1; day < shedulers_state.length; day++)
         {
            if(shedulers_state[day] == '1')
            {
               add_days = day - (current_day - 1);
               if(add_days == 0)
               {
                  // Today counts only when the run time is strictly after the current hour and
                  // minute; an equal minute has already passed.
                  if(hours > calendar.get(Calendar.HOUR_OF_DAY) || (hours == calendar.get(Calendar.HOUR_OF_DAY) && minutes > calendar.get(Calendar.MINUTE)))
                  {
                     add_days = 0; //текущий день
                     break;
                  }
                  // Today's time has passed, so the search goes on to later days of this week.
                  add_days = -1;
                  continue;
               }
               break;
            }
            // Resets the offset for each disabled day, so -1 after the loop means no slot this
            // week.
            add_days = -1;
         }

         // Example: today is Wednesday (3), mask "1000000": indexes 2 to 6 hold no '1', so
         // add_days = 7 - 3 = 4, then index 0 adds 1, giving 5 days, which is next Monday.
         if(add_days == -1)
         {
            add_days = 7 - current_day; // остаток недели
            for(int day = 0; day <= current_day - 1; day++)
            {
               if(shedulers_state[day] == '1')
               {
                  add_days += day + 1; // до начала текущей недели
                  break;
               }
            }
         }
      }

      // Adds whole days in milliseconds, e.g. 5 days is 432,000,000 ms. The final 1000L makes the
      // product a long. The hour, minute and second are then set on that date.
      long resulttime = System.currentTimeMillis() + add_days*24*60*60*1000L;
      calendar.setTimeInMillis(resulttime);
      calendar.set(Calendar.HOUR_OF_DAY, hours);
      calendar.set(Calendar.MINUTE, minutes);
      calendar.set(Calendar.SECOND, 0);

      Logger.v(Tag, "Add days = " + add_days + " System time = " + resulttime + " Calendar time = " + calendar.getTimeInMillis(), false);

      return calendar.getTimeInMillis();
   }

   /**
    * Undoes the registration from onResume.
    */
   @Override
   public void onPause()
   {
      super.onPause();
      // Unregistering a receiver that is not registered throws IllegalArgumentException, which is
      // caught here.
      try {
         getActivity().unregisterReceiver(receiver);
      }catch (Exception e)
      {
         e.printStackTrace();
      }

   }


   /**
    * Registered as a field initializer, so it exists before the fragment starts, as
    * registerForActivityResult requires. Any result, including cancel, reloads the adaptive modes.
    */
   private ActivityResultLauncher<Intent> modesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
           result -> {
              viewModel.loadAdaptiveModes();
           });

   /**
    * Handles three actions: a mode change updates the label, the adaptive mode and the intervals;
    * an eco change redraws the intervals; a queue change redraws the counts.
    */
   private final BroadcastReceiver receiver = new BroadcastReceiver()
   {
      @Override
      public void onReceive(Context context, Intent intent)
      {
         if(intent.getAction().equals("com.app.rtt.changemode") && !isDetached())
         {
            int mode = MODE_OFF;
            // With extras present but no "mode" key, Bundle.getInt returns 0, which is
            // MODE_CONTINUE.
            if(intent.getExtras() != null) mode = intent.getExtras().getInt("mode");

            boolean isContinue = preferences.getString("pref_sbor_type", "0").equals("0");

            String adaptiveModeSt = "";
            // A JSON adaptive mode is only read in continuous collection; otherwise am stays null.
            if(isContinue && intent.getExtras() != null && intent.getExtras().containsKey("adaptive_mode"))
            {
               adaptiveModeSt = intent.getExtras().getString("adaptive_mode", "");
            }

            // Senders can turn off the switch animation with "animate" set to false.
            boolean animate = intent.getBooleanExtra("animate", true);

            AdaptiveMode am = null;
            if(adaptiveModeSt != null && !adaptiveModeSt.isEmpty())
            {
               Gson gson = new Gson();
               // Gson builds the AdaptiveMode from the JSON string sent in the broadcast.
               am = gson.fromJson(adaptiveModeSt, AdaptiveMode.class);
            }

            // The animation plays only when both the old and the new mode are known, their name
            // ids differ, and animation is allowed.
            if(adaptiveMode!=null && am!=null)
            {
               if((adaptiveMode.getNameId()!=am.getNameId()) && animate)
               {
                  // Воспроизводим анимацию переключения режимов

                  ValueAnimator shrinkAnim = ValueAnimator.ofFloat(1.05f, 1.0f);
                  // With two repeats in REVERSE mode the scale runs 1.05 to 1.0, back to 1.05,
                  // then to 1.0: three 300 ms passes, about 900 ms, ending at normal size.
                  shrinkAnim.setDuration(300);

                  // Both cards turn red while the pulse runs; the end listener sets them green.
                  adaptiveCard.setCardBackgroundColor(getResources().getColor(com.app.lgtregistration.R.color.colorRed));
                  adaptive1Card.setCardBackgroundColor(getResources().getColor(com.app.lgtregistration.R.color.colorRed));

                  // The same animated value scales both cards, their layouts and the labels, so
                  // they pulse together.
                  shrinkAnim.addUpdateListener(valueAnimator -> {

                        adaptiveCard.setScaleX((Float) valueAnimator.getAnimatedValue());
                        adaptiveLayout.setScaleX((Float) valueAnimator.getAnimatedValue());
                        adaptiveCard.setScaleY((Float) valueAnimator.getAnimatedValue());
                        adaptiveLayout.setScaleY((Float) valueAnimator.getAnimatedValue());
                        adaptive1Card.setScaleX((Float) valueAnimator.getAnimatedValue());
                        adaptive1Layout.setScaleX((Float) valueAnimator.getAnimatedValue());
                        adaptive1Card.setScaleY((Float) valueAnimator.getAnimatedValue());
                        adaptive1Layout.setScaleY((Float) valueAnimator.getAnimatedValue());
                        labelsLayout.setScaleX((Float) valueAnimator.getAnimatedValue());
                        labelsLayout.setScaleY((Float) valueAnimator.getAnimatedValue());
                     });

                  shrinkAnim.addListener(new AnimatorListenerAdapter() {
                           @Override
                           public void onAnimationEnd(Animator animation) {
                              super.onAnimationEnd(animation);

                              adaptiveCard.setCardBackgroundColor(getResources().getColor(R.color.colorGreen));
                              adaptive1Card.setCardBackgroundColor(getResources().getColor(R.color.colorGreen));
                           }
                        });


                  shrinkAnim.setRepeatCount(2);
                  shrinkAnim.setRepeatMode(ValueAnimator.REVERSE);
                  shrinkAnim.start();
               }
            }

            // Replaced even when am is null, e.g. in non-continuous collection, which clears the
            // shown mode.
            adaptiveMode = am;

            // Same label choice as setModeValues: index 0 for continuous collection, index 1
            // otherwise.
            String type = (isContinue ? getResources().getStringArray(R.array.cont_sbor_type)[0] : getResources().getStringArray(R.array.cont_sbor_type)[1]);

            String value = "";

            switch(mode)
            {
               case MODE_CONTINUE:
                  value = getContext().getString(R.string.mainscreen_share_mode_always)
                          + ", " + type;
                  break;

               case MODE_ECO:
                  value = getContext().getString(R.string.mainscreen_share_mode_eco);
                  break;

               case MODE_ECO_WAIT:
                  value = getContext().getString(R.string.mainscreen_share_mode_eco)
                          + ", " + getString(R.string.notification_gps_sleep);
                  break;

               // Turning the tracker off clears the mode and reloads the list, so the observer
               // falls back to the first mode in it.
               case MODE_OFF:
                  value = getContext().getString(R.string.odm_offline_off);

                  adaptiveMode = null;
                  viewModel.loadAdaptiveModes();

                  break;

            }

            Logger.v(Tag, "Set tracker mode. id = " + mode + " value = " + value, false);

            modeText.setText(value);
            // The detach check is repeated after the work above, before the interval views are
            // redrawn.
            if(!isDetached()) setTimeValues();
         }

         if(intent.getAction().equals("com.app.rtt.ecomode"))
         {
            Logger.v(Tag, "Set time values", false);
            // Eco settings change both interval cards, so only those are redrawn.
            if(!isDetached()) setTimeValues();
         }

         if(intent.getAction().equals("com.app.rtt.changequeue"))
         {
            Logger.v(Tag, "Set queue values", false);
            // Reloads both queue counts after a queue change.
            if(!isDetached()) setQueueValues();
         }

      }
   };

   /**
    * Maps name ids 0 to 3 to their drawables; any other id returns 0.
    */
   private int getAdaptiveIcon(int adaptiveId)
   {
      switch(adaptiveId)
      {
         case 0:

            return R.drawable.ic_man;

         case 1:

            return R.drawable.ic_bike;

         case 2:

            return R.drawable.ic_car;

         case 3:

            return R.drawable.ic_air;

         default: return 0;
      }
   }

   /**
    * Opens SettingsActivity with type as the "mode" extra, after the password check when one is
    * set. It goes through modesLauncher, so the adaptive modes reload when settings close.
    */
   private void openSettings(int type)
   {
      if (!preferences.getString("pref_passwd", "").equals(""))
      {

         SettingsActivity.enterPropertiesPasswordDlg(requireActivity(), new SettingsActivity.OnSettingsPasswordInputListener()
         {
            @Override
            public void onPasswordInput(boolean isSuccess)
            {
               if (isSuccess)
               {
                  Intent i = new Intent(requireContext(), SettingsActivity.class);
                  i.putExtra("mode", type);
                  modesLauncher.launch(i);

               }
               else
               {
                  CustomTools.ShowToast(requireContext(), getString(R.string.pref_passwd_not_correct));
               }
            }

            @Override
            public void onPasswordCancel()
            {
            }
         });
      }
      else
      {
         Intent i = new Intent(requireContext(), SettingsActivity.class);
         i.putExtra("mode", type);
         modesLauncher.launch(i);
      }
   }

}
