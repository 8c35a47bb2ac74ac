package com.app.rtt.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.app.realtimetracker.Activity_RealTimeTracker;
import com.app.realtimetracker.App_Application;
import com.app.realtimetracker.Commons;
import com.app.realtimetracker.R;
import com.app.realtimetracker.Wear;
import com.app.rtt.checkstate.Activity_CheckState;
import com.app.rtt.checkstate.Receiver_CheckState;
import com.app.rtt.jobs.JobCheckState;
import com.app.rtt.settings.Activity_Settings_CheckState;
import com.app.rtt.settings.config.RttConfig;
import com.app.rtt.settings.config.Schedule;
import com.app.rtt.wear.WearViewModel;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.google.gson.Gson;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCheckState extends Fragment
{
	private SharedPreferences settings; //кэш настроечных данных
	SharedPreferences.Editor settings_editor; //редактор хэша
	static final String Tag="RTT_FragmentCheckState";
	private TextView health_time_start; //текстовое поле для вывода времени старта тревоги
	private TextView health_time_before_start; //текстовое поле для вывода таймера ожидания тревоги
	private TextView health_before_time; //текстовое поле для вывода времени предварительного оповещения
	private TextView health_i_am_ok; //кнопка "все ок"
	private TextView health_schedule;
	private long time_to_start; //заранее расчитанное время старта проверки состояния
	private CountDownTimer timeToNextStart; //таймер отчетыя времени до тревоги
	private MediaPlayer mMediaPlayer; //плеер, необходимо обьявить глобально для возможности вызова метода stop
	private Vibrator vibrator;
	private CountDownTimer countDownTimer;
	private int alarmID;
	private boolean is_oncreate=false;

    /**
     * The page and title arguments, and the bundle, are not attached to the fragment.
     */
    public static FragmentCheckState newInstance(int page, String title) {
        FragmentCheckState fragmentFirst = new FragmentCheckState();
        Bundle args = new Bundle();
		Logger.i(Tag,"newInstance",false);

        return fragmentFirst;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
		Logger.i(Tag,"onCreate",false);
		// onCreate has already started the alarm effects, so this flag makes the first onResume
		// skip them once and then clears the flag.
		is_oncreate=true;

		settings= PreferenceManager.getDefaultSharedPreferences(getContext());  //получаем кэш настроечных данных
		settings_editor=PreferenceManager.getDefaultSharedPreferences(getContext()).edit(); //получаем редактор для хэша шаредпрефернс

		// The non-short-circuit & evaluates both sides. The alarm UI starts only when the host is
		// Activity_CheckState and an alarm timestamp is stored.
		if((getActivity().getClass().equals(Activity_CheckState.class))&(settings.getLong("check_state_timestamp",-1)>0)){
			//если состояние "тревоги"
			//убираем нотификацию
			cancelNotification();

			// With the screen off, the window is also allowed to show over the lock screen,
			// dismiss the keyguard and turn the screen on. With the screen on, it is only kept
			// awake.
			if(!CustomTools.isScreenOn(getContext()))
			{
				//добавляем флаги для вывода активити на экран при блокировке
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			}
			else 
			{
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			//запускаем звук
			setSound();
			//запускаем вибро
			setVibro();

			//запускаем таймер по переходу в непрощенную "тревогу"
			setCountDownTimer();
		}
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View view = inflater.inflate(Wear.getCheckStateLayout(), container, false);

		//получаем виджеты
		health_time_start=(TextView) view.findViewById(R.id.health_time_start); 
		health_time_before_start=(TextView) view.findViewById(R.id.health_time_before_start); 
		health_before_time=(TextView) view.findViewById(R.id.health_before_time); 
		health_i_am_ok=(TextView) view.findViewById(R.id.health_i_am_ok);
		health_schedule=(TextView) view.findViewById(R.id.health_schedule);

		//назначаем событие по нажатию на "кнопку" "все ок"
		setIAmOkButton();

		//если активити было вызвано проверкой состояния, то кнопка настройки расписания блокируется,
		//а интерфейс "кнопки" меняется на "молчу/проверка состояния отключена
		if(getActivity().getClass().equals(Activity_CheckState.class)){
			// In the alarm activity, schedule editing is disabled and grayed out.
			health_schedule.setTextColor(Color.GRAY);
			health_schedule.setEnabled(false);
		}else{
			//назначаем событие по нажатию на "кнопку" "Настройки расписания"
			setSheduleButton();
			//заполняем поле с временем старта проверки состояния
			setTimeNextStart();
			setBeforeTimeStart();
		}


        return view;
    }

    // вызывается при переходе между вьюшками
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);

		Logger.i(Tag,"isVisibleToUser = "+visible,false);

		// Visibility changes before the view exists are ignored, because the widgets are still
		// null.
		if(getView()!=null){
			if (visible) {
				//убираем нотификацию
				cancelNotification();

				if(settings.getLong("check_state_timestamp",-1)>0){

					//запускаем звук
					setSound();
					//запускаем вибро
					setVibro();

					//запускаем таймер по переходу в непрощенную "тревогу"
					setCountDownTimer();

					//засыпать запрещено
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

				}else{
					//заполняем поле с временем старта проверки состояния
					setTimeNextStart();
					setBeforeTimeStart();					
				}
			} else {
				//останавливаем звук
				stopSound();
				//останавливаем вибро
				stopVibro();

				//Останавливаем таймер до следующего расчета времени старта проверки состояния
				stopTimerCounter();

				//Останавливаем таймер до "тревоги"
				stopCountdownTimer();
			}
		}
	}
   
	//назначаем событие по нажатию на "кнопку" "все ок"
	private void setIAmOkButton(){
		try{
			health_i_am_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						//если тревога
						if(settings.getLong("check_state_timestamp",-1)>0){
							//останавливаем таймер до увода в непрощенную "тревогу"
							stopCountdownTimer();

							//Останавливаем тревожный сигнал
							if(!settings.getBoolean("pref_job",false))
							{
								CustomTools.stop_alarm(getContext(),
													   new Intent(getContext(),Receiver_CheckState.class),
													   Tag);
							}
							else
							{
								CustomTools.stop_job(getContext(),
													 JobCheckState.class,
													 Tag);
							}

							//убираем таймстамп начала проверки состояния!!!!
							settings_editor.remove("check_state_timestamp");
							settings_editor.commit();

							//если мы в активити проверки состояния, то закрываем все дело
							if(getActivity().getClass().equals(Activity_CheckState.class)){
								//убираем флаги для вывода активити на экран при блокировке
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);					
								//закрываем активити
								getActivity().finish();
							}else{
								health_i_am_ok.setText(getContext().
													   getString(R.string.health_status_i_am_ok));
								//Тушим тревогу
								stopSound();
								//Тушим вибро
								stopVibro();

								//обновляем интерфейс
								setTimeNextStart();
								setBeforeTimeStart();

								//убираем флаг блокировки засыпания аппарата
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						}else{
							//получаем время начала "тревоги" предварительного оповещения
							long timestamp_before_time_start=getBeforeTimeStart();
							// The result is negative only when time_to_start minus the pre-alert
							// offset falls below zero. That includes time_to_start being 0 with
							// any positive offset.
							if(timestamp_before_time_start<0){
								CustomTools.ShowToast(getContext(), getContext().
																	getString(R.string.health_status_before_time_notexist));
							}else if (System.currentTimeMillis()>timestamp_before_time_start){
								//записываем в хэш AlarmID для последующего игнорирования
								settings_editor.putInt("check_state_ignore_id",alarmID);
								settings_editor.commit();

								stopTimerCounter();
								//обновляем интерфейс
								setTimeNextStart();
								setBeforeTimeStart();
							}else{
								CustomTools.ShowToast(getContext(),
													  getContext().getString(R.string.health_status_before_time_notpossiblenow));
							}
						}
					}
				});
		}catch(NullPointerException e){
			Logger.e(Tag,"",e,true);
		}
	}

	private void setSheduleButton(){
		health_schedule.setOnClickListener(v->{
				health_schedule.setTextColor(Color.GRAY);
				//Убираем все нотификации
				NotificationManager nm=(NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
				if(nm!=null){
					nm.cancelAll();
				}

				// Grays the label for one second as press feedback, then restores white.
				new Handler().postDelayed(()->{
						health_schedule.setTextColor(Color.parseColor("#ffffff"));
					},1000);
				//При нажатии на кнопку "настройки"- вызываем окно настроек
				//Но перед этим проверяем, выставлена ли галочка блокировки настроечного окна
				if(!settings.getBoolean("is_settings_blocked",false)){
					Intent intent= new Intent(getContext(),Activity_Settings_CheckState.class);
					schedulerLauncher.launch(intent);
				}else{//Иначе сообщаем, что настройки заблокированы
					CustomTools.ShowToast(getContext(),getContext().getString(R.string.settingsblocked));
				}
			});
	}

	//заполняем поле с временем старта проверки состояния
	private void setTimeNextStart(){
		//Узнаем есть ли в базе сообщения с действием "проверка здоровья"
		SQLiteDatabase myDB=SQL_DataBaseManager.getInstance().openDatabase();
		// Selects times with state '0', under schedulers with state '0', whose action is 3006,
		// together with the days each scheduler may run.
		String sql="SELECT times.tm_time,times._id,shedulers.sc_days FROM times,shedulers WHERE times.tm_sc_id = shedulers._id and shedulers.sc_state='0' and times.tm_state='0' and times.tm_action='3006'";
		Cursor cursor=myDB.rawQuery(sql,null);    
		// The cursor and database are closed only in this branch. When no rows match, neither is
		// closed here.
		if (cursor.getCount()>0){  
			cursor.moveToFirst(); 
			//получаем ближайшее время старта "тревоги"
			JSONObject startposition=getNextStartPosition(cursor,new Date());

			//получаем игнорируемый AlarmID
			int alarm_id_to_ignore=settings.getInt("check_state_ignore_id",-1);

			try{

				// alarmID is read before the ignore comparison so that the comparison uses the
				// first-found position. The value is reassigned below after any re-search.
				alarmID=startposition.getInt("id");
			}catch(JSONException e){
				alarmID=-1;
			}

			try{
				//если время старта проверки на которую мы попали проигнорировано,
				if(alarmID==alarm_id_to_ignore){
					//добавляем к таймстампу 1 секунду,
					//для того, что бы найти ближайшее время за пределами ближайшего, но уже пропущенного
					Date d=new Date(startposition.getLong("time")+1000);
					//возвращаемся к стартовой позиции поиска времени
					cursor.moveToFirst();
					//и находим ближайшую позицию времени, которая запускается ПОСЛЕ  уже фиксированного пропущенного
					startposition=getNextStartPosition(cursor,d);
				}

				//получаем таймстамп 
				time_to_start=startposition.getLong("time");
				//AlarmID
				alarmID=startposition.getInt("id");

			}catch(JSONException e){
				time_to_start=0;
			}

			//выводим время
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm dd.MM.yy");//задаем шаблон для даты

			//выводим полученную дату в текстовое поле "время тревоги"
			health_time_start.setText(sdf.format(time_to_start));

			//запускаем таймер ожидания
			setTimerCounter();

			//закрываем курсор и базу
			cursor.close();
			SQL_DataBaseManager.getInstance().closeDatabase(); 
		}else{
			// Zero is the "no scheduled check" marker that setBeforeTimeStart tests.
			time_to_start=0;
			health_time_start.setText(getContext().
									  getString(R.string.health_status_default_timer));
			health_time_before_start.setText(getContext().
											 getString(R.string.health_status_default_timer));

			//Т.к. проверок больше нет- удаляем игнорирование из хэша!
			settings_editor.remove("check_state_ignore_id");
			settings_editor.commit();
		}
	}

	//расчитываем следующее время старта проверки состояния
	private JSONObject getNextStartPosition(Cursor cursor, Date date){
		ArrayList<Long> TriggeredTime=new ArrayList<Long>(); //массив таймстампов времени старта все продолжительности
		HashMap<Long,JSONObject> TriggeredTimeId=new HashMap<Long,JSONObject>(); //массив ид времени старта все продолжительности

		//циклом проходим по каждой строке в выдаче БД
		while(!cursor.isAfterLast())//пока не конец выборки 
		{
			//получаем дату с ближайшим временем старта
			Calendar startposition=com.lorvito.sheduler.Commons.getStartTime(date,
																		cursor.getString(cursor.getColumnIndex("tm_time")),//время старта задания
																		cursor.getString(cursor.getColumnIndex("sc_days")));//дни, в которые это задание можно исполнять
			if(startposition!=null)
			{
				//заносим таймстамп времени старта задания в массив ближайшего времени
				TriggeredTime.add(Long.valueOf(startposition.getTimeInMillis()));

				JSONObject jsonObject=new JSONObject();
				try{
					jsonObject.put("time",startposition.getTimeInMillis());
					int id=cursor.getInt(cursor.getColumnIndex("_id"));
					jsonObject.put("id",id);
				}catch(JSONException e){
					//ошибки в работе не ожидается
				}
				// Keyed by timestamp, so two rows that start at the same moment collapse into one
				// entry. The row read last wins the id, while the time list still holds both
				// copies.
				TriggeredTimeId.put(startposition.getTimeInMillis(),jsonObject);
			}
			cursor.moveToNext(); 
		}

		//сортируем массив времени старта всего
		Collections.sort(TriggeredTime);
		if(TriggeredTime.isEmpty()){
			return new JSONObject();
		}

		//получаем ближайшее время исполнения задания
		return TriggeredTimeId.get(TriggeredTime.get(0));
	}

	//запускаем таймер ожидания начала проверки состояния
	private void setTimerCounter()
	{
		Logger.i(Tag,"setTimerCounter",false);
		//получаем текущую дату
		Date curDate=new Date();

		//конвертируем curDate в календарь
		Calendar curDateToCal=Calendar.getInstance();
		curDateToCal.setTime(curDate);

		// Time remaining until the start in ms. A past or zero time_to_start gives a non-positive
		// duration, and the timer finishes at once, showing 00:00:00.
		long time_finish=time_to_start-curDateToCal.getTimeInMillis();

		// Only one countdown may drive health_time_before_start; a previous one is cancelled
		// before it is replaced.
		if (timeToNextStart!=null){
			stopTimerCounter();
		}
		timeToNextStart=new CountDownTimer(time_finish,1000){
			@Override
			public void onTick(long untilFinished)
			{
				// Hours are not wrapped at 24. For example, 90061000 ms gives secs 90061, mins
				// 1501, hour 25, and shows "25:01:01".
				int secs=(int) (untilFinished/1000);
				int mins=secs / 60;
				int hour=mins / 60;
				mins=mins%60;
				secs=secs%60;
				String TimeShow=String.format("%02d",hour)+":"+
					String.format("%02d",mins)+":"+
					String.format("%02d",secs);

				health_time_before_start.setText(TimeShow);
			}
			@Override
			public void onFinish()
			{
				//выводим таймер на нулевое значение
				health_time_before_start.setText("00:00:00");
			}
		}.start();
	}

	private void stopTimerCounter(){
		try{
			if(timeToNextStart!=null){ 
				timeToNextStart.cancel();
			}
		}catch(NullPointerException e){
			Logger.e(Tag,"",e,false);
		}
		timeToNextStart=null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Repeats the onCreate alarm work only on later resumes, so sound and timers are not
		// started twice.
		if(!is_oncreate){
			Logger.i(Tag,"onResume",false);

			//убираем нотификацию
			cancelNotification();
			if(settings.getLong("check_state_timestamp",-1)>0){

				//запускаем звук
				setSound();
				//запускаем вибро
				setVibro();

				//запускаем таймер по переходу в непрощенную "тревогу"
				setCountDownTimer();
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else{//вместо этого проверяем, активити это или фрагмент
				// With no active alarm, the check-state activity has nothing to show. It clears
				// its lock-screen flags, closes, and opens the main tracker activity in a new
				// task.
				if(getActivity().getClass().equals(Activity_CheckState.class)){
					//выводим "начальное" сообщение в виджите кнопки "все ок!"
					health_i_am_ok.setText(getContext().
										   getString(R.string.health_status_i_am_ok)+
										   "\r\n"+
										   getContext().
										   getString(R.string.health_status_default_timer));


					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);					
					//старт первого активити
					getActivity().finish();
					Intent updateIntent=new Intent(getContext(),Activity_RealTimeTracker.class);
					updateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(updateIntent);
				}else{
					//заполняем поле с временем старта проверки состояния
					setTimeNextStart();
					setBeforeTimeStart();
				}
			}
		}else{
			is_oncreate=false;
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		Logger.i(Tag,"onPause",false);
		// While an alarm is active, leaving the screen posts notification 100006 reopening
		// Activity_CheckState. cancelNotification removes that same id when the screen is shown
		// again.
		if(settings.getLong("check_state_timestamp",-1)>0){
			NotificationManager nm=(NotificationManager)
				getContext().
				getSystemService(getContext().
								 NOTIFICATION_SERVICE);
			CustomTools.ShowNotification(getContext(),
										 new Intent(getContext(),Activity_CheckState.class),
										 nm,
										 R.drawable.sos_icon_new,
										 R.drawable.sos_icon_gray_fon,
										 getText(R.string.health_status_tray_header).toString(),
										 getText(R.string.health_status_tray_text).toString(),
										 100006,
										 false,
										 true);
		}
		//Тушим звук
		stopSound();
		//Тушим вибро
		stopVibro();

		//Останавливаем таймер до следующего расчета времени старта проверки состояния
		stopTimerCounter();

		//Останавливаем таймер до "тревоги"
		stopCountdownTimer();
	}

	@Override
	public void onStop(){
		super.onStop();
	}


	//запускаем плеер
	private void setSound(){
		//получаем путь к файлу, который нужно воспроизвести
		String sound=settings.getString("pref_checkstate_sound","");
		//если был выбран звук, то проигрываем его
		if (sound.equals("")==false){
			//из строки с путем к файлу создаем полноценно uri
			Uri NotificationSoundUri=Uri.parse(sound);

			// A new player is created on every call. The previous player, if any, is released
			// before its reference is overwritten.
			if(mMediaPlayer!=null){
				mMediaPlayer.release();
			}
			mMediaPlayer=new MediaPlayer();
			try{
				//устанавливаем источник звука MediaPlayer
				mMediaPlayer.setDataSource(getContext(),NotificationSoundUri);

				AudioManager audioManager=(AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

				// The alarm stream is used so the sound follows the alarm volume rather than the
				// media or ringer volume. The stream type is set before prepare().
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

				//разрешаем зацикливание
				mMediaPlayer.setLooping(true);

				//заранее готовим mediaplayer
				mMediaPlayer.prepare();

				//запускаем плеер
				mMediaPlayer.start();
			}catch(IllegalArgumentException|SecurityException|IllegalStateException|IOException er){
				//пока что ошибок в работе не ожидаем
			}
		}
	}

	//останавливаем плеер
	private void stopSound(){
		//получаем путь к файлу, который нужно воспроизвести
		String sound=settings.getString("pref_checkstate_sound","");
		//если звук был выбран, значит плеер запускался и его надо останавливать
		if (!sound.equals("")){

			//останавливаем воспроизведение
			try
			{
				mMediaPlayer.stop();
			}
			catch(NullPointerException e)
            {
                
            }
		}
	}

	//запускаем вибро
	private void setVibro(){
		//Если галочка "вибро" установлена
		if(settings.getBoolean("pref_checkstate_vibro",false)){
			vibrator=(Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE); 
			long pause=1000;
			long noPause=1000;
			// Pattern: no initial delay, then vibrate 1000 ms and pause 1000 ms. Repeat index 0
			// loops the whole pattern until cancel().
			long[] pattern={0,
				noPause,pause};

			// start vibration with repeated count, use -1 if you don't want to repeat the vibration
			vibrator.vibrate(pattern,0);
		}
	}

	//останавливаем вибро
	private void stopVibro(){
		//Если галочка "вибро" установлена
		if (settings.getBoolean("pref_checkstate_vibro",false)){

			try{
				vibrator.cancel();
			}catch(NullPointerException e){

			}

		}
	}

	//запускаем таймер на количество минут согласно настройкам пользователя до увода в тревогу
	private void setCountDownTimer(){
		int time_before;
		try{
			// Stored as a string preference and parsed here. A non-numeric value falls back to 10
			// minutes.
			time_before=Integer.valueOf(settings.getString("pref_checkstate_wait_time","10"));
		}catch(NumberFormatException e){
			Logger.e(Tag,"",e,true);
			time_before=10;
		}
		//получаем системное время старта проверки
		long startposition=settings.getLong("check_state_timestamp",-1);

		//прибавляем к системному времени выбранное пользователем количество минут
		startposition+=time_before*60*1000;

		stopCountdownTimer();
		countDownTimer=new CountDownTimer(startposition-System.currentTimeMillis(),1000){

			@Override
			public void onTick(long p1)
			{
				// For example, p1 = 125000 gives secs 125, mins 2, secs 5, and shows "02:05".
				int secs=(int) (p1/1000);
				int mins=secs / 60;
				secs=secs%60;

				String TimeShow=String.format("%02d",mins)+":"+
					String.format("%02d",secs);

				health_i_am_ok.setText(getContext().
									   getString(R.string.health_status_i_am_ok)+
									   "\r\n"+TimeShow);
			}

			@Override
			public void onFinish()
			{
				if(getActivity().getClass().equals(Activity_CheckState.class)){
					//выводим таймер на нулевое значение
					health_i_am_ok.setText(getContext().
										   getString(R.string.health_status_i_am_ok)+
										   "\r\n"+
										   getContext().
										   getString(R.string.health_status_default_timer));

					//убираем флаги для вывода активити на экран при блокировке
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);					
					//закрываем активити
					getActivity().finish();	
				}else{
					//выводим "начальное" сообщение в виджите кнопки "все ок!"
					health_i_am_ok.setText(getContext().
										   getString(R.string.health_status_i_am_ok));

					//Тушим тревогу
					stopSound();
					//Тушим вибро
					stopVibro();

					//обновляем интерфейс
					setTimeNextStart();
					setBeforeTimeStart();

					//убираем флаг блокировки засыпания аппарата
					getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}.start(); 
	}

	private void stopCountdownTimer(){
		try{
			countDownTimer.cancel();
		}catch(NullPointerException e){

		}
	}

	private void cancelNotification(){
		//Убираем нотификацию
		NotificationManager nm=(NotificationManager)
			getContext().
			getSystemService(getContext().
							 NOTIFICATION_SERVICE);
		nm.cancel(100006);
	}

	private void setBeforeTimeStart(){
		//получаем время предварительного оповещения
		long timestamp_before_time_start=getBeforeTimeStart();

		//Если оно равно времени начала тревоги, то предварительное оповещение невозможно
		if(time_to_start==timestamp_before_time_start){
			health_before_time.setText(getContext().
									   getString(R.string.health_status_before_time_notpossible));
		}else if(time_to_start==0){
			health_before_time.setText(getContext().
									   getString(R.string.health_status_before_time_default));
		}else{
			//преобразуем время в календарь
			Date d=new Date(timestamp_before_time_start);
			Calendar cal=Calendar.getInstance();
			cal.setTime(d);
			//выводим время
			SimpleDateFormat sdf=new SimpleDateFormat("HH:mm dd.MM.yy");//задаем шаблон для даты

			//выводим полученную дату в текстовое поле "время предварительного оповещения"
			health_before_time.setText(sdf.format(cal.getTimeInMillis()));
		}
	}

	//получаем время предварительного оповещения
	private long getBeforeTimeStart(){
		//получаем количество минут для предварительного таймера
		int before_time;
		try{
			// A non-numeric value falls back to 0 minutes, which means no pre-alert.
			before_time=Integer.valueOf(settings.getString("pref_checkstate_before_time","0"));
		}catch(NumberFormatException e){
			Logger.e(Tag,"",e,true);
			before_time=0;
		}

		//вычитаем минуты предварительного оповещения из времени начала тревоги
		return time_to_start-before_time*60*1000;
	}

	/**
	 * Registered as a field initializer, before the fragment is created, as the Activity Result
	 * API requires. In companion mode, schedules are reloaded after the settings screen returns
	 * and sent to the watch as JSON.
	 */
	private ActivityResultLauncher<Intent> schedulerLauncher=
	registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),result->{
			//если приложение работает в режиме компаньона
			if(Commons.isCompanion(requireContext())){
				//перезаливаем на смарт расписание
				RttConfig rttConfig=App_Application.getInstance().getRttConfig();
				rttConfig.getExtendedModes().getSchedule().loadSchedules(()->{
						//Получаем таймеры
						ArrayList<Schedule.ScheduleItem> ts=rttConfig.getExtendedModes().getSchedule()
							.getItems();
						// The schedule is sent only when the item list exists.
						if(ts!=null){	
							WearViewModel.WearMesssage msg=
								new WearViewModel.WearMesssage("schedules_send",
															   new Gson().toJson(ts));
							Commons.sendWearMesasage(requireContext(),msg,Tag);
						}
					});
			}
		});
}
