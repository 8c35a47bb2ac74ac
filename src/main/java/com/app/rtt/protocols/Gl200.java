/*
 * Builds GL200-style "+RESP:GTFRI" position reports and writes them over the inherited connection.
 * createDataPacket joins location, cell, battery and time fields with commas and ends with a
 * random hex counter and "$". sendDataPacket adds the prefix and protocol version, ends the packet
 * with CR LF and writes it without waiting for a reply.
 */
package com.app.rtt.protocols;

import android.content.Context;
import android.location.Location;
import android.os.BatteryManager;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Random;
import java.util.TimeZone;

public class Gl200 extends ConnectionManager {
    private static final String VERSION_PROTOCOL = "301201";
    private static final String Tag = "GL200";
    private final Context context;

    public Gl200(Context context, String server, int port) {
        super(server, port);
        this.context = context;
    }

    /**
     * Always returns "", because no server answer is read for this protocol.
     */
    public String sendDataPacket(String data) {
        String packet = "+RESP:GTFRI," + VERSION_PROTOCOL + "," + data + "\r\n";
        writeData(packet.getBytes());
        Logger.i(Tag, "Send data package:  " + packet, true);
        return "";
    }

    public String createDataPacket(String imei, LocationData locationData) {

        Location location;
        location = locationData.getLocation();

        Random random = new Random();

        // Fields with no value become "0". Speed is converted from m/s to km/h, so 10 m/s is
        // written as 36.0. Bearing is rounded, while accuracy, altitude and coordinates are
        // written as raw decimal numbers. Without a location the fix time falls back to the
        // current time. The last field is random.nextInt(65536) in lowercase hex, from "0" to
        // "ffff".
        String quary = imei
                + ",,0,0,1,"
                + ((location != null && location.hasAccuracy()) ? location.getAccuracy() : "0") + ","
                + ((location != null && location.hasSpeed()) ? (location.getSpeed() * 3.6) : "0") + ","
                + ((location != null && location.hasBearing()) ? Math.round(location.getBearing()) : "0") + ","
                + ((location != null && location.hasAltitude()) ? location.getAltitude() : "0") + ","
                + ((location != null) ? location.getLongitude() : "0") + ","
                + ((location != null) ? location.getLatitude() : "0") + ","
                + getDate((location != null) ? location.getTime() : System.currentTimeMillis()) + ","
                + locationData.getLbsInfo().getMcc() + ","
                + locationData.getLbsInfo().getMnc() + ","
                + locationData.getLbsInfo().getLac() + ","
                + locationData.getLbsInfo().getCell() + ",,"
                + getBatteryPercentage() + ","
                + getDate(System.currentTimeMillis()) + ","
                + Integer.toHexString(random.nextInt(65536)) + "$";
        Logger.i(Tag, "Create data package:  " + quary, true);

        return quary;
    }

    /**
     * Formats as yyMMddHHmmss in UTC. A time of 0 gives "NA".
     */
    private String getDate(long date) {
        DateFormat dateFormat;
        if (date != 0) {
            dateFormat = new SimpleDateFormat("yyMMddHHmmss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat.format(date);
        } else {
            return "NA";
        }
    }

    private int getBatteryPercentage() {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Gives the battery charge as a whole percentage.
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
