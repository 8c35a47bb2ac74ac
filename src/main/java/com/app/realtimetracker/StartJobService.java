/*
 * Job entry point that maps a service_name extra to one of six service classes and starts that
 * service. For Service_OneTimeGps it also copies the result_chanel, sos_mode and result_phone
 * extras. On API 26 and later the start goes through CustomTools.start_service; earlier versions
 * use startService. Service_AllTimeGps keeps the job marked as running, while every other name
 * finishes it immediately without rescheduling.
 */
package com.app.realtimetracker;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.app.rtt.sensors.AccelerometerService;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

public class StartJobService extends JobService {

	private final String Tag = "StartJobService";
	
	private JobParameters mParameters;
	/**
	 * Kept in a field so onStopJob can tell which service this job started. It stays "" until
	 * onStartJob runs.
	 */
	private String className = "";
	
	public StartJobService() {
		
		Logger.i(Tag, "Start the new job", true);

	}

	@Override
	public boolean onStartJob(JobParameters params) {
		PersistableBundle bundle = params.getExtras();
		Intent service = null;
		if(bundle!=null){
			className = bundle.getString("service_name");
			// Names are compared case-insensitively. An unknown name leaves service null, so
			// nothing is started and the job just finishes.
			if(className.equalsIgnoreCase("Service_OneTimeGps")){
				service = new Intent(this, Service_OneTimeGps.class);
				service.putExtra("result_chanel", bundle.getInt("result_chanel"));
				service.putExtra("sos_mode", bundle.getBoolean("sos_mode"));
				service.putExtra("result_phone", bundle.getString("result_phone"));
			}
			if(className.equalsIgnoreCase("AccelerometerService"))
				service = new Intent(this, AccelerometerService.class);
			if(className.equalsIgnoreCase("Service_CheckUpdate"))
				service = new Intent(this, Service_CheckUpdate.class);
			if(className.equalsIgnoreCase("Service_AllTimeGps"))
				service = new Intent(this, Service_AllTimeGps.class);
			if(className.equalsIgnoreCase("Service_CheckPlatform"))
				service = new Intent(this, Service_CheckPlatform.class);
			if(className.equalsIgnoreCase("Service_Send"))
				service = new Intent(this, Service_Send.class);
		}
		if(service!=null){
			Logger.i(Tag, "Start service "+className, true);
			service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (Build.VERSION.SDK_INT >= 26)
				CustomTools.start_service(getApplicationContext(), service, 1);
			else
				startService(service);
		}
		// Returning true tells the scheduler that work continues without a jobFinished call. Every
		// other name calls jobFinished with no reschedule and returns false.
		if(className.equalsIgnoreCase("Service_AllTimeGps")){
			return true;
		}else{
			jobFinished(params, false);
			return false;
		}
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Logger.i(Tag, "Stop job "+className, true);
		// Returning true asks the scheduler to reschedule the stopped job. That happens only for
		// Service_AllTimeGps.
		if(className.equalsIgnoreCase("Service_AllTimeGps"))
			return true;
		else
			return false;
	}

}
