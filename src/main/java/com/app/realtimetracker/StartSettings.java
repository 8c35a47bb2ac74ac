/*
 * Mutable holder of start options tied to a context and tag. Only the context and tag are fixed;
 * the other six values have setters and start at defaults.
 */
package com.app.realtimetracker;

import android.content.Context;

public class StartSettings {
	
	private final String tag;
	private final Context context;
	private int pause_before_start;
	private String event_param;
	private int resultChanel;
	private String phone;
	private boolean oneTimeRequest;
	private boolean isSOS;
	
	/**
	 * Defaults: pause 1, event parameter "0", result channel 0, empty phone, and both the one-time
	 * and SOS flags false.
	 */
	public StartSettings(Context context, String tag){
		this.context = context;
		this.tag=tag;
		this.pause_before_start = 1;
		this.event_param = "0";
		this.resultChanel = 0;
		this.phone = "";
		this.oneTimeRequest = false;
		this.isSOS = false;
	}
	
	public Context getContext(){
		return context;
	}
	
	public String getTag(){
		return this.tag;
	}
	
	public String getEventParam() {
		return this.event_param;
	}
	
	public boolean getOneTimeRequest(){
		return this.oneTimeRequest;
	}
	
	public int getPauseTime() {
		return this.pause_before_start;
	}
	
	public String getPhone(){
		return this.phone;
	}

	public int getResultChanel(){
		return this.resultChanel;
	}
	
	public boolean getSOS(){
		return this.isSOS;
	}
	
	public void setEventParam(String event_param) {
		this.event_param = event_param;
	}
	
	public void setOneTimeRequest(boolean state){
		this.oneTimeRequest = state;
	}
	
	public void setPauseTime(int pause_time) {
		this.pause_before_start = pause_time;
	}
	
	public void setPhone(String phone){
		this.phone = phone;
	}

	public void setResultChanel(int resultChanel){
		this.resultChanel = resultChanel;
	}
	
	public void setSOS(boolean state){
		this.isSOS = state;
	}

}
