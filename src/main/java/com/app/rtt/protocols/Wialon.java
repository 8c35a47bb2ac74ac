package com.app.rtt.protocols;

import android.content.Context;
import android.location.Location;

import androidx.preference.PreferenceManager;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Wialon IPS client for the secondary server. Version from pref wialon_version: 0 = IPS 1.1,
 * 1 = IPS 2.0 (CRC16 on every packet).
 * <pre>
 * login  1.1: #L#imei;password\r\n            2.0: #L#2.0;imei;password;crc16\r\n   answer #AL#1 = accepted
 * data   #D#date;time;lat1;lat2;lon1;lon2;speed;course;height;sats;hdop;inputs;outputs;adc;ibutton;params[;crc16]\r\n
 *        answer #AD#1 = accepted
 * box    1.1: #B#msg|msg\r\n                  2.0: #B#msg|msg|crc16\r\n             answer #AB#n (n accepted)
 * </pre>
 * crc16 is CRC-16/ARC (poly 0xA001 reflected, init 0) over the text after the packet type up to
 * the crc, as 4 hex digits.
 */
public class Wialon extends ConnectionManager {
    private static final String Tag = "Wialon";
    /** getDataResult value for an accepted #D# packet (callers test this value) */
    private static final int DATA_ACCEPTED = 6;

    private final int version;

    public Wialon(Context context, String server, int port) {
        super(server, port);
        // When the preference is unset, IPS 2.0 is used.
        version = PreferenceManager.getDefaultSharedPreferences(context).getInt("wialon_version", 1);
    }

    public String sendLoginPacket(String imei, String password) {
        // An empty or null password is sent as "NA".
        String pass = (password == null || password.isEmpty()) ? "NA" : password;
        String packet;
        if (version == 1) {
            // The CRC covers "2.0;imei;pass;", including the trailing ';', and the four hex digits
            // follow it directly.
            String body = "2.0;" + imei + ";" + pass + ";";
            packet = "#L#" + body + crc16(body) + "\r\n";
        } else {
            packet = "#L#" + imei + ";" + pass + "\r\n";
        }
        Logger.i(Tag, "Send login packet, protocol " + (version == 1 ? "2.0" : "1.1"), true);
        return send(packet);
    }

    /** data is a message made by createDataPacket */
    public String sendDataPacket(String data) {
        String packet;
        if (version == 1) {
            // The trailing ';' separates the crc field and is part of the checksummed text.
            String body = data + ";";
            packet = "#D#" + body + crc16(body) + "\r\n";
        } else {
            packet = "#D#" + data + "\r\n";
        }
        Logger.i(Tag, "Send data packet: " + packet.trim(), true);
        return send(packet);
    }

    /** data is messages joined with '|' (for 2.0 the caller also ends it with '|') */
    public String sendBoxPacket(String data) {
        // No separator is added here. For 2.0 the caller's trailing '|' already sits before the
        // crc and is included in it.
        String packet = "#B#" + data + (version == 1 ? crc16(data) : "") + "\r\n";
        Logger.i(Tag, "Send black box packet: " + packet.trim(), true);
        return send(packet);
    }

    /** 1 = login accepted, 0 = rejected, -1 = password or checksum error or no answer */
    public int getLoginResult(String answer) {
        String code = getAnswerCode(answer, "#AL#");
        if ("1".equals(code)) return 1;
        if ("0".equals(code)) return 0;
        return -1;
    }

    /**
     * DATA_ACCEPTED for #AD#1, else the server code (-1 structure, 0 time, 10..16 field or
     * checksum errors), or -2 when no #AD# answer came.
     */
    public int getDataResult(String answer) {
        String code = getAnswerCode(answer, "#AD#");
        if (code == null) return -2;
        if (code.equals("1")) return DATA_ACCEPTED;
        try {
            // A non-numeric code is treated the same as no answer (-2).
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -2;
        }
    }

    /** Number of accepted box messages, -1 on error */
    public int getBoxResult(String answer) {
        String code = getAnswerCode(answer, "#AB#");
        if (code == null) return -1;
        try {
            return Integer.parseInt(code);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Message of a #D# packet (without packet type and crc). Empty inputs/outputs/adc/ibutton
     * are sent as NA; params as name:type:value separated by ','.
     */
    public String createDataPacket(LocationData locationData, String inputs, String outputs, String adc, String ibutton, ArrayList<Param> params) {
        Location location = locationData.getLocation();
        // Unlike DataProtocol, any located fix with a timestamp uses its own time, whatever its
        // type.
        long time = (location != null && location.getTime() != 0) ? location.getTime() : System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("ddMMyy;HHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder sb = new StringBuilder(format.format(time)).append(';');
        if (location != null) {
            sb.append(GpsUtil.convertLatWialon(location.getLatitude())).append(';')
                    .append(GpsUtil.latitudeRef(location.getLatitude())).append(';')
                    .append(GpsUtil.convertLonWialon(location.getLongitude())).append(';')
                    .append(GpsUtil.longitudeRef(location.getLongitude())).append(';')
                    .append(location.hasSpeed() ? Math.round(location.getSpeed() * 3.6) : 0).append(';')
                    .append(location.hasBearing() ? Math.round(location.getBearing()) : 0).append(';')
                    .append(location.hasAltitude() ? Math.round(location.getAltitude()) : 0).append(';');
        } else {
            // Seven NA values stand in for lat1, lat2, lon1, lon2, speed, course and height.
            sb.append("NA;NA;NA;NA;NA;NA;NA;");
        }
        sb.append(locationData.getSatellites()).append(';')
                .append(getHDOP(locationData)).append(';')
                .append(orNA(inputs)).append(';')
                .append(orNA(outputs)).append(';')
                .append(orNA(adc)).append(';')
                .append(orNA(ibutton)).append(';');

        // An absent parameter list is sent as "NA".
        if (params == null || params.isEmpty()) {
            sb.append("NA");
        } else {
            for (int i = 0; i < params.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(params.get(i));
            }
        }
        Logger.i(Tag, "Create data packet: " + sb, true);
        return sb.toString();
    }

    private String send(String packet) {
        writeData(packet.getBytes(StandardCharsets.UTF_8));
        return readData();
    }

    /** Text after the answer type, or null when the answer is not of that type */
    private static String getAnswerCode(String answer, String type) {
        if (answer == null) return null;
        int pos = answer.indexOf(type);
        if (pos < 0) return null;
        // Only the first occurrence of the type is used. Trimming drops the "\r\n", so "#AD#1\r\n"
        // gives "1".
        return answer.substring(pos + type.length()).trim();
    }

    private static String orNA(String value) {
        return (value == null || value.isEmpty()) ? "NA" : value;
    }

    private static String crc16(String text) {
        int crc = 0;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            // The mask is needed because Java bytes are signed. Without it, bytes of non-ASCII
            // characters would XOR in high bits.
            crc ^= (b & 0xFF);
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        // The CRC starts at 0 and only shifts right or XORs 16-bit values, so it always fits in 4
        // uppercase hex digits. For example, "123456789" gives "BB3D".
        return String.format("%04X", crc);
    }

    /** Additional parameter: type 1 = integer, 2 = double, 3 = string */
    public static class Param {
        private final String name;
        private final String type;
        private final String value;

        public Param(String name, String type, String value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        @Override
        public String toString() {
            // Nothing is escaped, so a name or value must not contain ':', ',', ';' or '|', or the
            // packet fields would shift.
            return name + ":" + type + ":" + value;
        }
    }
}
