/*
 * Represents one status event for display: an integer code, message and description strings taken
 * from resource arrays, an optional start-reason string and the creation time. The constructors
 * turn an Event constant into a position 0–15 in the parallel resource arrays event_messages and
 * event_codes, so the switch order and the array order must agree. getEvent maps a stored code
 * back to a constant through fixed numbers. translateMessage uses that mapping to reload the text
 * from the given context's resources. Instances are serialized by Gson in EventHandler, so the
 * fields are the stored form.
 */
package com.app.rtt.events;

import android.content.Context;

import com.app.realtimetracker.R;

public class EventMessage {

    /**
     * Constant order is not used as an index; each constructor maps constants through an explicit
     * switch.
     */
    public static enum Event {
        TRACKER_START,
        TRACKER_WORK,
        GPS_GET_COORDS,
        TRACKER_STOP,
        TRACKER_OFF,
        GPS_LOST,
        GPS_LOST_LBS_GET_COORDS,
        GPS_LOST_PING_PACKET,
        GPS_OFF_PING_PACKET,
        PERMISSION_LOCATION_ERROR,
        PERMISSION_STORAGE_ERROR,
        PERMISSION_ALL_ERROR,
        IMEI_ERROR,
        GPS_GET_COORDS_SEND_BLOCK,
        TRACKER_WORK_WRITE_FILE,
        TRACKER_WORK_WAIT_START
    }

    /**
     * Taken from event_codes at the chosen index. EventHandler compares it to replace a repeated
     * head and to remove entries by code.
     */
    private final int errorCode;
    private String message;
    private String description;
    private String startEvent;
    /**
     * Milliseconds from System.currentTimeMillis() at construction.
     */
    private final long time;

    public EventMessage(Context context, Event event){
        String[]  messages = context.getResources().getStringArray(R.array.event_messages);
        String[]  descriptions = context.getResources().getStringArray(R.array.event_messages);
        int[] codes = context.getResources().getIntArray(R.array.event_codes);

        // Every constant has a case, so the default 0 is reached only if a constant is added
        // without one.
        int index = 0;
        switch (event){
            case TRACKER_START: index = 0; break;
            case TRACKER_WORK: index = 1; break;
            case GPS_GET_COORDS: index = 2; break;
            case TRACKER_STOP: index = 3; break;
            case TRACKER_OFF: index = 4; break;
            case GPS_LOST: index = 5; break;
            case GPS_LOST_LBS_GET_COORDS: index = 6; break;
            case GPS_LOST_PING_PACKET: index = 7; break;
            case GPS_OFF_PING_PACKET: index = 8; break;
            case PERMISSION_LOCATION_ERROR: index = 9; break;
            case PERMISSION_STORAGE_ERROR: index = 10; break;
            case PERMISSION_ALL_ERROR: index = 11; break;
            case IMEI_ERROR: index = 12; break;
            case GPS_GET_COORDS_SEND_BLOCK: index = 13; break;
            case TRACKER_WORK_WRITE_FILE: index = 14; break;
            case TRACKER_WORK_WAIT_START: index = 15; break;
        }

        // Both resource arrays need at least 16 entries, or this indexing throws
        // ArrayIndexOutOfBoundsException.
        errorCode = codes[index];
        message = messages[index];
        description = descriptions[index];
        time = System.currentTimeMillis();
        // Set to an empty string rather than null, so getStartEvent callers always receive a
        // string.
        startEvent = "";
    }

    /**
     * Same lookup as the other constructor, but it keeps the caller's startEvent.
     */
    public EventMessage(Context context, Event event, String startEvent){
        String[]  messages = context.getResources().getStringArray(R.array.event_messages);
        String[]  descriptions = context.getResources().getStringArray(R.array.event_messages);
        int[] codes = context.getResources().getIntArray(R.array.event_codes);

        int index = 0;
        switch (event){
            case TRACKER_START: index = 0; break;
            case TRACKER_WORK: index = 1; break;
            case GPS_GET_COORDS: index = 2; break;
            case TRACKER_STOP: index = 3; break;
            case TRACKER_OFF: index = 4; break;
            case GPS_LOST: index = 5; break;
            case GPS_LOST_LBS_GET_COORDS: index = 6; break;
            case GPS_LOST_PING_PACKET: index = 7; break;
            case GPS_OFF_PING_PACKET: index = 8; break;
            case PERMISSION_LOCATION_ERROR: index = 9; break;
            case PERMISSION_STORAGE_ERROR: index = 10; break;
            case PERMISSION_ALL_ERROR: index = 11; break;
            case IMEI_ERROR: index = 12; break;
            case GPS_GET_COORDS_SEND_BLOCK: index = 13; break;
            case TRACKER_WORK_WRITE_FILE: index = 14; break;
            case TRACKER_WORK_WAIT_START: index = 15; break;
        }

        errorCode = codes[index];
        message = messages[index];
        description = descriptions[index];
        time = System.currentTimeMillis();
        this.startEvent = startEvent;
    }

    public Event getEvent(){
        // Codes not listed fall back to TRACKER_OFF. Example: 1009 maps to
        // GPS_GET_COORDS_SEND_BLOCK, index 13 in the constructors' switch, even though it is
        // listed after the 2000-range codes.
        Event event = Event.TRACKER_OFF;
        switch (errorCode){

            case 1000: event = Event.TRACKER_START; break;
            case 1001: event = Event.TRACKER_WORK; break;
            case 1002: event = Event.GPS_GET_COORDS; break;
            case 1003: event = Event.TRACKER_STOP; break;
            case 1004: event = Event.TRACKER_OFF; break;
            case 1005: event = Event.GPS_LOST; break;
            case 1006: event = Event.GPS_LOST_LBS_GET_COORDS; break;
            case 1007: event = Event.GPS_LOST_PING_PACKET; break;
            case 1008: event = Event.GPS_OFF_PING_PACKET; break;
            case 2000: event = Event.PERMISSION_LOCATION_ERROR; break;
            case 2001: event = Event.PERMISSION_STORAGE_ERROR; break;
            case 2002: event = Event.PERMISSION_ALL_ERROR; break;
            case 2003: event = Event.IMEI_ERROR; break;
            case 1009: event = Event.GPS_GET_COORDS_SEND_BLOCK; break;
            case 1010: event = Event.TRACKER_WORK_WRITE_FILE; break;
            case 1011: event = Event.TRACKER_WORK_WAIT_START; break;
        }

        return event;
    }

    /**
     * Takes the reason number as text. null, empty or "0" give "". A listed value gives " (text)",
     * for example "7" gives " (" plus the after_reboot_message string plus ")". Any other
     * non-empty value, such as "14", gives " ()".
     */
    public static String getEventMessage(Context context, String param)
    {
        if((param!=null) && !param.isEmpty() && !param.equals("0")) {
        String messageString = "";
        switch (param)
        {
            case "1": messageString = context.getString(R.string.start_button_mesage); break;
            case "2": messageString = context.getString(R.string.sms_start_message); break;
            case "3": messageString = context.getString(R.string.intent_message); break;
            case "4": messageString = context.getString(R.string.widget_message); break;
            case "5": messageString = context.getString(R.string.remote_message); break;
            case "6": messageString = context.getString(R.string.after_fail_message); break;
            case "7": messageString = context.getString(R.string.after_reboot_message); break;
            case "8": messageString = context.getString(R.string.scheduler_message); break;
            case "9": messageString = context.getString(R.string.acc_message); break;
            case "10": messageString = context.getString(R.string.power_message); break;
            case "11": messageString = context.getString(R.string.interface_message); break;
            case "12": messageString = context.getString(R.string.before_reboot_message); break;
            case "13": messageString = context.getString(R.string.wifi_message); break;
            case "15": messageString = context.getString(R.string.alarm_off_message); break;
            case "17": messageString = context.getString(R.string.location_off_message); break;
        }
        return " (" + messageString + ")";
        }
        else return "";
    }

    /**
     * Goes from code to constant to index, then reloads message and description from this
     * context's resources. errorCode, time and startEvent are left unchanged. An unknown code goes
     * through TRACKER_OFF to index 4.
     */
    public void translateMessage(Context context){

        String[]  messages = context.getResources().getStringArray(R.array.event_messages);
        String[]  descriptions = context.getResources().getStringArray(R.array.event_messages);
        int[] codes = context.getResources().getIntArray(R.array.event_codes);

        Event event = getEvent();

        int index = 0;
        switch (event){
            case TRACKER_START: index = 0; break;
            case TRACKER_WORK: index = 1; break;
            case GPS_GET_COORDS: index = 2; break;
            case TRACKER_STOP: index = 3; break;
            case TRACKER_OFF: index = 4; break;
            case GPS_LOST: index = 5; break;
            case GPS_LOST_LBS_GET_COORDS: index = 6; break;
            case GPS_LOST_PING_PACKET: index = 7; break;
            case GPS_OFF_PING_PACKET: index = 8; break;
            case PERMISSION_LOCATION_ERROR: index = 9; break;
            case PERMISSION_STORAGE_ERROR: index = 10; break;
            case PERMISSION_ALL_ERROR: index = 11; break;
            case IMEI_ERROR: index = 12; break;
            case GPS_GET_COORDS_SEND_BLOCK: index = 13; break;
            case TRACKER_WORK_WRITE_FILE: index = 14; break;
            case TRACKER_WORK_WAIT_START: index = 15; break;
        }

        message = messages[index];
        description = descriptions[index];

    }

    /**
     * Searches event_codes for errorCode instead of going through getEvent, so any code present in
     * the array resolves. With no match, the entry at index 0 is returned.
     */
    public String getLocaleMessage(Context context){
        String[]  messages = context.getResources().getStringArray(R.array.event_messages);
        int[] codes = context.getResources().getIntArray(R.array.event_codes);
        int index = 0;

        for(int i=0;i<codes.length;i++){
            if(codes[i] == this.errorCode) {
                index = i;
                break;
            }
        }

        return messages[index];
    }

    /**
     * Same code search as getLocaleMessage; no match falls back to index 0.
     */
    public String getLocaleDescription(Context context){
        String[]  messages = context.getResources().getStringArray(R.array.event_messages);
        int[] codes = context.getResources().getIntArray(R.array.event_codes);
        int index = 0;

        for(int i=0;i<codes.length;i++){
            if(codes[i] == this.errorCode) {
                index = i;
                break;
            }
        }

        return messages[index];
    }

    public String getDescription(){
        return description;
    }

    public int getErrorCode(){
        return errorCode;
    }

    public String getMessage(){
        return message;
    }

    public String getStartEvent(){
        return startEvent;
    }

    /**
     * Apart from message and description, this is the only field changed after construction.
     */
    public void setStartEvent(String startEvent){
        this.startEvent = startEvent;
    }

    public long getTime(){
        return time;
    }
}
