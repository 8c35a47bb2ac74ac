/*
 * Builds the text of a location SMS and sends it. Each createMessage overload rounds the latitude
 * and longitude, then joins a caller prefix with optional custom text, a coordinate pair and a map
 * link. The switches for these parts come either from shared preferences or from a Channel's
 * ChannelMessage. The map link comes from one of two builders chosen by the hosting flag, and each
 * builder turns a map index into a short code. sendMessage then delivers the text through
 * SmsManager, either to the single number set by setLocalMaster or to up to three stored numbers,
 * and can also copy each message into the sent-messages provider.
 */
package com.app.rtt.settings;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.app.rtt.settings.extrimchannels.Channel;
import com.app.rtt.settings.extrimchannels.ChannelMessage;
import com.lib.customtools.CustomTools;
import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class SmsHelper {

    private final static String Tag = "RTT_SmsHelper";
    /**
     * Default shared preferences of the context. The instance createMessage reads the switches and
     * custom text from here, and sendMessage reads the stored numbers and the copy-to-sent switch.
     */
    private final SharedPreferences settings;
    /**
     * Override target for sendMessage. Empty means send to the three stored numbers, and anything
     * else means send only to this number. The constructor resets it to empty.
     */
    private String local_master = "";
    private final Context context;
    /**
     * Selects the link builder: true uses createMMapsLink, false uses createLGTLink with the
     * domain from WebApi.
     */
    private boolean isHosting = false;

    public SmsHelper(Context c, boolean isHosting)
    {
        context = c;
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        this.isHosting = isHosting;
        local_master = "";
    }

    /**
     * Builds the message from this instance's default preferences. s_lat and s_lon must be decimal
     * strings, because the BigDecimal constructor throws NumberFormatException otherwise. pf is
     * placed first, unchanged.
     */
    public String createMessage(String s_lat, String s_lon, String pf){

        String post_fin = "";
        String sms_coor, sms_map, sms_text;
        // Rounds to six decimals away from zero, so "55.1234561" becomes 55.123457 and
        // "-37.0000001" becomes -37.000001. The double conversion then drops trailing zeros, so
        // 55.500000 prints as 55.5, and a magnitude below 0.001 prints in exponent form such as
        // 1.0E-4.
        BigDecimal lat = new BigDecimal(s_lat).setScale(6, RoundingMode.UP);
        BigDecimal lon = new BigDecimal(s_lon).setScale(6, RoundingMode.UP);
        double x = lat.doubleValue();
        double y = lon.doubleValue();

        sms_coor = "";
        if(settings.getBoolean("pref_smsedit_coordinates", false)){
            // A leading space separates each part from the one before it. The pair has no space
            // after its comma, for example " 55.5,37.25".
            sms_coor = ' '+
                    String.valueOf(x) +','+
                    String.valueOf(y);
        }
        sms_map = "";
        if(settings.getBoolean("pref_smsedit_maplink", false)){
            // Map index as a string. A number above 2 is clamped to "2". A non-number or a
            // negative value is logged and passes on unchanged, and it then falls to the default
            // code in the map-code helpers.
            String map_name = settings.getString("pref_smsedit_mapslist", "2");
            try{
                int iter = Integer.valueOf(map_name);
                if(iter>2){
                    map_name = "2";
                }
            }catch (NumberFormatException e){
                Logger.e(Tag, "", e,false);
            }catch (NullPointerException e){
                Logger.e(Tag, "", e,false);
            }

            if(isHosting) {
                sms_map = ' ' + createMMapsLink(String.valueOf(x) + ',' + String.valueOf(y), map_name);
            }else{
                sms_map = ' ' + createLGTLink(String.valueOf(x) + ',' + String.valueOf(y), map_name);
            }
        }
        sms_text = "";
        int m_inside=0;
        // When the text switch is off, sms_text stays empty and m_inside stays 0, so the order is
        // prefix, coordinates, link.
        if(settings.getBoolean("pref_smsedit_text", false)){
            sms_text =  settings.getString("pref_editsmstext", "");
            if(!sms_text.equals("")){
                sms_text = ' ' + sms_text;
            }
            // "0" puts the custom text before the coordinates and "1" puts it after the map link.
            // Any other value keeps the default of 0.
            String _sVal = settings.getString("pref_smsedit_textplace", "");
            if(_sVal.equals("0")){
                m_inside=0;
            }else if(_sVal.equals("1")){
                m_inside=1;
            }
        }
        // Example with pf "RTT", text "Help" at position 1, coordinates on and link off: "RTT" + "
        // 55.5,37.25" + "" + " Help" gives "RTT 55.5,37.25 Help".
        if(m_inside == 0){
            post_fin = pf + sms_text + sms_coor + sms_map;
        }else if(m_inside == 1){
            post_fin = pf + sms_coor + sms_map + sms_text;
        }
        Logger.i(Tag, post_fin,false);
        return post_fin;
    }

    /**
     * Same assembly as the preference-based overload, but every switch, the map type, the text and
     * its position come from the channel's ChannelMessage. Links use this instance's hosting flag
     * and context.
     */
    public String createMessage(Channel channel, String s_lat, String s_lon, String pf){

        ChannelMessage channelMessage = channel.getMessage();

        String post_fin = "";
        String sms_coor, sms_map, sms_text;
        BigDecimal lat = new BigDecimal(s_lat).setScale(6, RoundingMode.UP);
        BigDecimal lon = new BigDecimal(s_lon).setScale(6, RoundingMode.UP);
        double x = lat.doubleValue();
        double y = lon.doubleValue();

        sms_coor = "";
        if(channelMessage.isCoordsEnabled()){
            sms_coor = ' '+
                    String.valueOf(x) +','+
                    String.valueOf(y);
        }
        sms_map = "";
        if(channelMessage.isMapEnabled()){
            // The int map type is turned into a string so the same clamp and code lookup as the
            // preference path apply.
            String map_name = String.valueOf(channelMessage.getMapType());
            try{
                int iter = Integer.valueOf(map_name);
                if(iter>2){
                    map_name = "2";
                }
            }catch (NumberFormatException e){
                Logger.e(Tag, "", e,false);
            }catch (NullPointerException e){
                Logger.e(Tag, "", e,false);
            }

            if(isHosting) {
                sms_map = ' ' + createMMapsLink(String.valueOf(x) + "," + String.valueOf(y), map_name);
            }else{
                sms_map = ' ' + createLGTLink(String.valueOf(x) + "," + String.valueOf(y), map_name);
            }
        }
        sms_text = "";
        int m_inside=0;
        if(channelMessage.isCustomTextEnabled()){
            sms_text =  channelMessage.getMessage();
            if(!sms_text.equals("")){
                sms_text = ' ' + sms_text;
            }
            // The position is used as given. With 0 or 1 it orders the parts; any other value
            // leaves post_fin empty, and the method returns "".
            m_inside = channelMessage.getMessagePosition();
        }
        if(m_inside == 0){
            post_fin = pf + sms_text + sms_coor + sms_map;
        }else if(m_inside == 1){
            post_fin = pf + sms_coor + sms_map + sms_text;
        }
        Logger.i(Tag, post_fin,false);
        return post_fin;
    }

    /**
     * Static form of the channel overload for callers without a SmsHelper instance. context is
     * used only for the domain lookup in createLgtLink, and isHosting picks createMapsLink
     * instead.
     */
    public static String createMessage(Context context, Channel channel, String s_lat, String s_lon, String pf, boolean isHosting){

        ChannelMessage channelMessage = channel.getMessage();

        String post_fin = "";
        String sms_coor, sms_map, sms_text;
        BigDecimal lat = new BigDecimal(s_lat).setScale(6, RoundingMode.UP);
        BigDecimal lon = new BigDecimal(s_lon).setScale(6, RoundingMode.UP);
        double x = lat.doubleValue();
        double y = lon.doubleValue();

        sms_coor = "";
        if(channelMessage.isCoordsEnabled()){
            sms_coor = ' '+
                    String.valueOf(x) +','+
                    String.valueOf(y);
        }
        sms_map = "";
        if(channelMessage.isMapEnabled()){
            String map_name = String.valueOf(channelMessage.getMapType());
            try{
                int iter = Integer.valueOf(map_name);
                if(iter>2){
                    map_name = "2";
                }
            }catch (NumberFormatException e){
                Logger.e(Tag, "", e,false);
            }catch (NullPointerException e){
                Logger.e(Tag, "", e,false);
            }

            if(isHosting) {
                sms_map = ' ' + createMapsLink(String.valueOf(x) + "," + String.valueOf(y), map_name);
            }else{
                sms_map = ' ' + createLgtLink(context, String.valueOf(x) + "," + String.valueOf(y), map_name);
            }
        }
        sms_text = "";
        int m_inside=0;
        if(channelMessage.isCustomTextEnabled()){
            sms_text =  channelMessage.getMessage();
            if(!sms_text.equals("")){
                sms_text = ' ' + sms_text;
            }
            m_inside = channelMessage.getMessagePosition();
        }
        if(m_inside == 0){
            post_fin = pf + sms_text + sms_coor + sms_map;
        }else if(m_inside == 1){
            post_fin = pf + sms_coor + sms_map + sms_text;
        }
        Logger.i(Tag, post_fin,false);
        return post_fin;
    }

    /**
     * Static form of the preference overload. It reads from the given prefs_set rather than the
     * default preferences, so a caller can pass any preference file that uses the same keys.
     */
    public static String createMessage(Context context, String s_lat, String s_lon, String pf, SharedPreferences prefs_set, boolean isHosting){

        String post_fin = "";
        String sms_coor, sms_map, sms_text;
        BigDecimal lat = new BigDecimal(s_lat).setScale(6, RoundingMode.UP);
        BigDecimal lon = new BigDecimal(s_lon).setScale(6, RoundingMode.UP);
        double x = lat.doubleValue();
        double y = lon.doubleValue();

        sms_coor = "";
        if(prefs_set.getBoolean("pref_smsedit_coordinates", false)){
            sms_coor = ' '+
                    String.valueOf(x) +','+
                    String.valueOf(y);
        }
        sms_map = "";
        if(prefs_set.getBoolean("pref_smsedit_maplink", false)){
            String map_name = prefs_set.getString("pref_smsedit_mapslist", "2");
            try{
                int iter = Integer.valueOf(map_name);
                if(iter>2){
                    map_name = "2";
                }
            }catch (NumberFormatException e){
                Logger.e(Tag, "", e,false);
            }catch (NullPointerException e){
                Logger.e(Tag, "", e,false);
            }

            if(isHosting) {
                sms_map = ' ' + createMapsLink(String.valueOf(x) + "," + String.valueOf(y), map_name);
            }else{
                sms_map = ' ' + createLgtLink(context, String.valueOf(x) + "," + String.valueOf(y), map_name);
            }
        }
        sms_text = "";
        int m_inside=0;
        if(prefs_set.getBoolean("pref_smsedit_text", false)){
            sms_text =  prefs_set.getString("pref_editsmstext", "");
            if(!sms_text.equals("")){
                sms_text = ' ' + sms_text;
            }
            String _sVal = prefs_set.getString("pref_smsedit_textplace", "");
            if(_sVal.equals("0")){
                m_inside=0;
            }else if(_sVal.equals("1")){
                m_inside=1;
            }
        }
        if(m_inside == 0){
            post_fin = pf + sms_text + sms_coor + sms_map;
        }else if(m_inside == 1){
            post_fin = pf + sms_coor + sms_map + sms_text;
        }
        Logger.i(Tag, post_fin,false);
        return post_fin;
    }

    /**
     * Sends message_text. Nothing is sent when the device lacks the telephony feature or
     * CustomTools.check_permission for SEND_SMS returns false; that early return is logged.
     */
    public void sendMessage(String message_text) {

        PackageManager packageManager = context.getPackageManager();

        boolean SMS_ABLE = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY) &&
                CustomTools.check_permission(context, android.Manifest.permission.SEND_SMS);

        if(!SMS_ABLE){
            Logger.i(Tag, "Not GSM module or not SMS permissions", true);
            return;
        }

        // Read once, so every recipient in this call gets the same copy-to-sent behaviour.
        boolean saveOutbox = settings.getBoolean("pref_smsedit_saveoutbox", false);

        // With no override, the three stored numbers are tried in order and empty ones are only
        // logged, so between zero and three messages go out.
        if(local_master.equals("")) {

            String master_num1 = settings.getString("sos_number1", "");
            String master_num2 = settings.getString("sos_number2", "");
            String master_num3 = settings.getString("sos_number3", "");
            // A number with no plus sign anywhere gets one in front, so "12345" becomes "+12345".
            // A number with '+' at any position is left as it is.
            if (!master_num1.equals("") && !master_num1.contains("+")) master_num1 = "+" + master_num1;
            if (!master_num2.equals("") && !master_num2.contains("+")) master_num2 = "+" + master_num2;
            if (!master_num3.equals("") && !master_num3.contains("+")) master_num3 = "+" + master_num3;

            if (!master_num1.equals("")) {
                smsSendMessage(context, master_num1, message_text);
                if(saveOutbox) addMessageToSent(context, master_num1, message_text);
            } else {
                Logger.i(Tag, "SMS phone 1 is empty",true);

            }

            if (!master_num2.equals("")) {
                smsSendMessage(context, master_num2, message_text);
                if(saveOutbox) addMessageToSent(context, master_num2, message_text);
            } else {
                Logger.i(Tag, "SMS phone 2 is empty",true);
            }

            if (!master_num3.equals("")) {
                smsSendMessage(context, master_num3, message_text);
                if(saveOutbox) addMessageToSent(context, master_num3, message_text);
            } else {
                Logger.i(Tag, "SMS phone 3 is empty", true);
            }
        }else{
            // The override number is used exactly as set, without the plus-sign step.
            smsSendMessage(context, local_master, message_text);
            if(saveOutbox) addMessageToSent(context, local_master, message_text);
        }
    }

    /**
     * Sends nothing unless SEND_SMS is granted. No result or error
     * reaches the caller.
     */
    public static void smsSendMessage(Context context, String number, String message_text) {
        Logger.i(Tag,"SMS sending on "+ number, true);

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.SEND_SMS)
                        == PackageManager.PERMISSION_GRANTED) {

                SmsManager sms = SmsManager.getDefault();

                // divideMessage splits text that does not fit in one SMS. The split runs before
                // the address check, so it happens even when nothing is sent.
                ArrayList<String> parts = sms.divideMessage(message_text);

                if (number == null || number.length() == 0) {
                // empty address, don't send it
                } else {

                    // No sent or delivery intents are passed for either branch, so the outcome is
                    // not reported back here.
                    if (parts.size() > 1) // text does not fit into one sms, will send as multipart sms
                    {
                        sms.sendMultipartTextMessage(number, null, parts, null, null);
                    } else {
                        sms.sendTextMessage(number, null, message_text, null, null);
                    }
                }
        }
    }

    /**
     * Logs the send outcome for the number in the sms_number extra, based on the broadcast's
     * result code. Codes not listed produce no log line.
     */
    BroadcastReceiver smsSended = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String sended_number ="";
            sended_number = intent.getStringExtra("sms_number");
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.i(Tag, sended_number +" SMS sent", false);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logger.i(Tag, sended_number +" Generic failure", false);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logger.i(Tag, sended_number +" No service", false);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logger.i(Tag, sended_number +" Null PDU", false);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logger.i(Tag, sended_number +" Radio off", false);
                    break;
            }
        }
    };
    /**
     * Logs the delivery outcome for the number in the sms_number extra. Only RESULT_OK and
     * RESULT_CANCELED are logged.
     */
    BroadcastReceiver smsDevivered = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String delivered_number ="";
            delivered_number = intent.getStringExtra("sms_number");
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logger.i(Tag, delivered_number +" SMS delivered", false);
                    break;
                case Activity.RESULT_CANCELED:
                    Logger.i(Tag, delivered_number +" SMS not delivered", false);
                    break;
            }
        }
    };

    /**
     * Inserts a row with address and body into the sent-SMS content URI. The returned Uri is
     * discarded, so a failed insert goes unnoticed by the caller.
     */
    public static void addMessageToSent(Context context, String tel_number, String message){

        ContentValues values = new ContentValues();
        values.put("address", tel_number); // phone number to send
        values.put("body", message);
        context.getContentResolver().insert(
                Uri.parse("content://sms/sent"), values);
    }

    /**
     *
     * @param coord : X,Y
     * @param mmap : map index ("0", "1", "2")
     * @return map link
     */
    public String createLGTLink(String coord, String mmap){
        String mcode = GetLGTMapCode(mmap);
        // Joins the https domain from WebApi with fixed query parameters, the raw coordinate pair
        // and the map code. The pair's comma and any minus sign are inserted without URL encoding.
        return WebApi.getHttpsDomainPath(context)+"/default.php?ch=maps&coo="+coord+"&z=16&t="+mcode;
    }

    /**
     * Static twin of createLGTLink that takes its Context explicitly.
     */
    public static String createLgtLink(Context c, String coord, String mmap){
        String mcode = getLGTMapCode(mmap);
        return WebApi.getHttpsDomainPath(c)+"/default.php?ch=maps&coo="+coord+"&z=16&t="+mcode;
    }

    /**
     * 1-google
     * 2-osm
     * other-yandex
     * @param m Map name
     * @return Map code
     */
    private String GetLGTMapCode(String m){
        // Resolves in two steps. The if-chain maps "1" to "ggl" and everything else to "yndx", and
        // a later check then overrides "2" with "osm". Traces: "2" takes the else branch and then
        // becomes "osm"; "5" or "abc" stays "yndx". A null m throws on equals.
        String map_return;
        if(m.equals("0")){
            map_return = "yndx";
        }else if(m.equals("1")){
            map_return = "ggl";
        }else{
            map_return = "yndx";
        }
        if(m.equals("2")){
            map_return = "osm";
        }

        return map_return;
    }

    /**
     * Static copy of GetLGTMapCode with the same mapping.
     */
    private static String getLGTMapCode(String m){
        String map_return;
        if(m.equals("0")){
            map_return = "yndx";
        }else if(m.equals("1")){
            map_return = "ggl";
        }else{
            map_return = "yndx";
        }
        if(m.equals("2")){
            map_return = "osm";
        }

        return map_return;
    }

    /**
     *
     * @param coord : X,Y
     * @param mmap : map index ("0", "1", "2")
     * @return mmap link
     */
    public String createMMapsLink(String coord, String mmap){
        String mcode = GetMapCode(mmap);
        // Turns the pair into letters: ',' becomes 'c', '.' becomes 'd' and '-' becomes 'm'. For
        // example, "55.5,-37.25" becomes "55d5cm37d25".
        String post_coor = coord.replace(",", "c").replaceAll("\\.", "d").replaceAll("-","m");
        // The encoded pair appears twice, joined by '~', after the map code and a fixed "16r"
        // segment.
        return "http://mmaps.net/"+mcode+"16r"+post_coor+"~"+post_coor+".html";
    }

    /**
     * Static twin of createMMapsLink, using getMapCode.
     */
    public static String createMapsLink(String coord, String mmap){
        String mcode = getMapCode(mmap);
        String post_coor = coord.replace(",", "c").replaceAll("\\.", "d").replaceAll("-","m");
        return "http://mmaps.net/"+mcode+"16r"+post_coor+"~"+post_coor+".html";
    }

    /**
     * 1-google = g
     * 2-osm = o
     * other-yandex = ya
     * @param m Map name
     * @return Map code
     */
    private String GetMapCode(String m){
        // The if-chain first sends "2" to the else branch, and only the later check replaces it
        // with second.
        String map_return, first,second, thrid;
        first = "g";
        second = "o";
        thrid = "ya";
        if(m.equals("0")){
            map_return = thrid;
        }else if(m.equals("1")){
            map_return = first;
        }else{
            map_return = thrid;
        }
        if(m.equals("2")){
                  map_return = second;
        }
        return map_return;
    }

    /**
     * Public static copy of GetMapCode, used by createMapsLink.
     */
    public static String getMapCode(String m){
        String map_return, first,second, thrid;
        first = "g";
        second = "o";
        thrid = "ya";
        if(m.equals("0")){
            map_return = thrid;
        }else if(m.equals("1")){
            map_return = first;
        }else{
            map_return = thrid;
        }
        if(m.equals("2")){
            map_return = second;
        }
        return map_return;
    }

    /**
     * Call before sendMessage to send to this one number instead of the stored ones. Passing an
     * empty string restores the stored numbers.
     */
    public void setLocalMaster(String loc_master){
        local_master = loc_master;
    }
}
