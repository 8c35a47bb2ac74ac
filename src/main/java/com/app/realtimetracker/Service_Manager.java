/*
 * Static helpers that look up services in ActivityManager.getRunningServices. The three variants
 * match by class name alone, by package and class with a started check, or by a list of names. On
 * Android O and later that list is limited to the caller's own services.
 */
package com.app.realtimetracker;

import android.app.ActivityManager;
import android.content.Context;

import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class Service_Manager {

	private static final String Tag = "RTT_ServiceManager";
	
	/**
	 * Compares class names only, not packages, and returns true at the first matching entry.
	 */
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Returns true only when the first entry matching both package and class also has its started
	 * flag set. The loop stops at that entry either way.
	 */
	public static boolean isServiceRunning(Context context, String packagename, String servicename){
		
		boolean isrunning = false;
		Logger.i(Tag, "Checking if service "+servicename+" is running", false);
		List<ActivityManager.RunningServiceInfo> lsri = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		for(int i = 0; i < lsri.size(); i++){
			if(packagename.equals(lsri.get(i).service.getPackageName()) && servicename.equals(lsri.get(i).service.getClassName())) {
				if(lsri.get(i).started){
					isrunning = true;
				}
				break;
			}
		}
		Logger.i(Tag, "Service "+servicename+" was"+(isrunning ? "" : " not")+" running", false);
		return isrunning;
		
	}
	
	/**
	 * Returns the requested names found running, in the order of the running-service list, or an
	 * empty list if none match. The inner break stops after one name per running entry, so each
	 * entry adds at most one name.
	 */
	public static ArrayList<String> isServicesRunning(Context context, String packagename, String[] servicenamearr){
		
		ArrayList<String> services = new ArrayList<String>();
		List<ActivityManager.RunningServiceInfo> lsri = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
		for(int i = 0; i < lsri.size(); i++){
			for(int j = 0; j < servicenamearr.length; j++){
				if(packagename.equals(lsri.get(i).service.getPackageName()) && servicenamearr[j].equals(lsri.get(i).service.getClassName())) {
					services.add(servicenamearr[j]);
					break;
				}
			}
		}
		return services;
		
	}

}
