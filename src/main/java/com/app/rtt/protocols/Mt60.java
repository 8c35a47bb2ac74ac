/*
 * Builds MT60-style "$MGV002" position reports and sends them over the inherited connection, then
 * waits for the server's answer. createDataPacket joins device, time, fix, position, cell, signal
 * and battery fields with commas and ends with ";!". sendDataPacket adds the protocol version,
 * writes the packet and returns whatever readData gets, which is "" if nothing arrives in about
 * three seconds.
 */
package com.app.rtt.protocols;

import android.content.Context;
import android.location.Location;
import android.os.BatteryManager;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Mt60 extends ConnectionManager {
    public static final String ALERT_TIMER = "Timer";
    public static final String ALERT_SOS = "Sos";
    private static final String VERSION_PROTOCOL = "MGV002";
    private static final String Tag = "MT60";
    private final Context context;

    public Mt60(Context context, String server, int port) {
        super(server, port);
        this.context = context;
    }

    public String sendDataPacket(String data) {
        String packet = "$" + VERSION_PROTOCOL + "," + data;
        writeData(packet.getBytes());
        // The reply is read before logging, so the log line comes after the wait of up to three
        // seconds.
        String result = readData();
        Logger.i(Tag, "Send data package:  " + packet, true);
        return result;
    }

    public String createDataPacket(String imei, String deviceName, String realMode, LocationData locationData, String alertType) {

        Location location;
        location = locationData.getLocation();

        // The date (ddMMyy) and time (HHmmss) come from the same timestamp, which is the fix time
        // or, with no location, the current time. The validity flag is "A" only when the location
        // type equals "A", and "V" otherwise. Without a location the coordinate fields are left
        // empty. Speed goes from m/s to knots: 10 m/s is 36 km/h, divided by 1.852 to give about
        // 19.44. Bearing and altitude are rounded to whole numbers.
        String quary = imei + ","
                + deviceName + ","
                + realMode + ","
                + getDate((location != null) ? location.getTime() : System.currentTimeMillis()) + ","
                + getTime((location != null) ? location.getTime() : System.currentTimeMillis()) + ","
                + ((!locationData.getLocationType().equals("A")) ? "V" : "A") + ","
                + ((location != null) ? GpsUtil.convertLat(location.getLatitude()) : "") + ","
                + ((location != null) ? GpsUtil.latitudeRef(location.getLatitude()) : "") + ","
                + ((location != null) ? GpsUtil.convertLon(location.getLongitude()) : "") + ","
                + ((location != null) ? GpsUtil.longitudeRef(location.getLongitude()) : "")
                + ",00," + ((locationData.getSatellites())) + ",00,"
                + getHDOP(locationData) + ","
                + ((location != null && location.hasSpeed() ? (location.getSpeed() * 3.6 / 1.852) : "0")) + ","
                + ((location != null && location.hasBearing()) ? Math.round(location.getBearing()) : "0") + ","
                + ((location != null && location.hasAltitude()) ? Math.round(location.getAltitude()) : "0") + ",,"
                + locationData.getLbsInfo().getMcc() + ","
                + locationData.getLbsInfo().getMnc() + ","
                + locationData.getLbsInfo().getLac() + ","
                + locationData.getLbsInfo().getCell() + ","
                + getGSMSignalStrength(locationData) + ",,,,,,,,,00,"
                + getBatteryPercentage() + ","
                + alertType + ";!";
        Logger.i(Tag, "Create data package:  " + quary, true);
        return quary;
    }

    /**
     * Formats as ddMMyy in UTC, and getTime below formats as HHmmss. A time of 0 gives "NA".
     */
    private String getDate(long date) {
        DateFormat dateFormat;
        if (date != 0) {
            dateFormat = new SimpleDateFormat("ddMMyy");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(date);
        } else {
            return "NA";
        }
    }

    private String getTime(long date) {
        DateFormat dateFormat;
        if (date != 0) {
            dateFormat = new SimpleDateFormat("HHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(date);
        } else {
            return "NA";
        }
    }

    private int getBatteryPercentage() {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }

    private String getGSMSignalStrength(LocationData locationData) {
        int dBm = locationData.getLbsInfo().getStrength();

        // Maps the GSM range -113..-51 dBm to 0..100 percent
        if (dBm >= -113 && dBm <= -51) {
            int max = -51, min = -113;
            int absdBm = dBm - min;
            int absmax = max - min;

            // Integer division cuts off the fraction. For example, -82 dBm gives 31*100/62 = 50
            // and -100 dBm gives 1300/62 = 20. Values outside the range, such as -120, give "0".
            int result = (absdBm * 100) / absmax;
            return String.valueOf(result);
        }

        return "0";
    }
}
