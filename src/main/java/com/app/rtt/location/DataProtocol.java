package com.app.rtt.location;

import android.content.Context;
import android.location.Location;
import android.os.BatteryManager;

import com.app.realtimetracker.Commons;
import com.app.rtt.events.Events;
import com.lib.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds the rtt006 records of one fix for the primary server. Service_Send sends them as
 * {@code <7-digit byte length>rtt006;<imei>;<record>;<record>...} and stores them one per row of
 * coords_queue, so a record never contains ';'. Record fields are separated by ',':
 * <pre>
 *  0 date       ddMMyy, UTC
 *  1 time       HHmmss, UTC (time of a GPS fix, else the current time)
 *  2 type       A = GPS fix, V = cell (LBS) position, P = ping (last known position, no new fix)
 *  3 latitude   signed decimal degrees, 6 decimals (empty without a position)
 *  4 longitude  signed decimal degrees, 6 decimals (empty without a position)
 *  5 speed      km/h, integer
 *  6 course     degrees, integer
 *  7 altitude   metres, integer
 *  8 satellites count
 *  9 accuracy   metres, integer (0 = unknown)
 * 10 gps        0 = GPS on, 1 = GPS provider off, 2 = no location permission
 * 11 battery    percent
 * 12 mcc, 13 mnc, 14 lac, 15 cell id, 16 signal dBm (empty without cell info)
 * 17 event      one pending event as "code|param|yyyyMMddHHmmss" (local time), empty when none
 * </pre>
 * Every pending event (Events.getEventString pops the oldest) gets its own record carrying the
 * same fix; with no events there is one record with an empty event field.
 */
public class DataProtocol {
    private static final String Tag = "RTT_DataProtocol";

    private final Context context;
    private final LocationData data;

    public DataProtocol(Context context, LocationData data) {
        this.context = context;
        this.data = data;
    }

    public ArrayList<String> CreateProtocolString() {
        ArrayList<String> result = new ArrayList<>();
        String fix = createFixFields();

        // The loop is bounded by the count taken before popping, so events added meanwhile wait
        // for the next fix. An empty string means the queue ran dry early.
        long count = Events.getEventsCount();
        for (long i = 0; i < count; i++) {
            String event = Events.getEventString();
            if (event.isEmpty()) break;
            // A ';' in an event would split the record in the packet, and a ',' would shift the
            // fields, so both become spaces.
            result.add(fix + "," + event.replace(";", " ").replace(",", " "));
        }
        if (result.isEmpty()) {
            // The trailing comma keeps field 17 present but empty, so every record has 18 fields.
            result.add(fix + ",");
        }
        Logger.v(Tag, "Records: " + result, false);
        return result;
    }

    /** Fields 0..16 of the record */
    private String createFixFields() {
        Location location = data != null ? data.getLocation() : null;
        // Data without a type is sent as a ping ("P").
        String type = (data != null && data.getLocationType() != null) ? data.getLocationType() : "P";

        long time = System.currentTimeMillis();
        // Only a GPS fix with a real timestamp uses the fix time. Cell positions and pings carry
        // the current time.
        if (location != null && type.equalsIgnoreCase("A") && location.getTime() != 0) {
            time = location.getTime();
        }
        // UTC with Locale.US keeps ASCII digits and gives fields 0 and 1 in one step, as
        // "ddMMyy,HHmmss".
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy,HHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder sb = new StringBuilder();
        sb.append(format.format(time)).append(',').append(type).append(',');
        if (location != null) {
            sb.append(String.format(Locale.US, "%.6f,%.6f,", location.getLatitude(), location.getLongitude()));
            // Speed arrives in m/s and is multiplied by 3.6 for km/h, so 10 m/s becomes 36.
            sb.append(location.hasSpeed() ? Math.round(location.getSpeed() * 3.6) : 0).append(',');
            sb.append(location.hasBearing() ? Math.round(location.getBearing()) : 0).append(',');
            sb.append(location.hasAltitude() ? Math.round(location.getAltitude()) : 0).append(',');
        } else {
            // Empty lat/lon and zero speed, course and altitude keep the field positions
            // unchanged.
            sb.append(",,0,0,0,");
        }
        sb.append(data != null ? data.getSatellites() : 0).append(',');
        sb.append(location != null && location.hasAccuracy() ? Math.round(location.getAccuracy()) : 0).append(',');
        sb.append(data != null ? data.getGPSStatus() : 0).append(',');
        sb.append(getBatteryPercentage()).append(',');

        Commons.lbs_info lbs = data != null ? data.getLbsInfo() : null;
        if (lbs != null) {
            sb.append(lbs.getMcc()).append(',').append(lbs.getMnc()).append(',')
                    .append(lbs.getLac()).append(',').append(lbs.getCell()).append(',')
                    .append(lbs.getStrength());
        } else {
            // Four commas make the five empty cell fields, 12 to 16.
            sb.append(",,,,");
        }
        return sb.toString();
    }

    private int getBatteryPercentage() {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Returns 0 when the battery service is unavailable.
        return bm != null ? bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) : 0;
    }
}
