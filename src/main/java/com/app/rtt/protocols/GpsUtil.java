/*
 * Converts decimal degrees into degree-and-minute strings with four minute decimals, in the
 * DDMM.mmmm form of NMEA-like position fields. The sign is dropped through Math.abs, and
 * latitudeRef and longitudeRef supply the hemisphere letter instead. All converters share one
 * StringBuilder, which each resets first, and they are synchronized on the class so concurrent
 * calls cannot mix their output.
 */
package com.app.rtt.protocols;

public class GpsUtil {

    private static final StringBuilder sb = new StringBuilder(20);

    /**
     * Degrees are not padded. For example, 55.75 gives "5545.0000" and 5.5 gives "530.0000".
     */
    public static final synchronized String convertLat(double latitude) {
        int latDegree = (int) Math.abs(latitude);
        double latMinute = (Math.abs(latitude) - latDegree) * 60;
        sb.setLength(0);
        // String.format uses the default locale, so a decimal comma is turned into a point.
        return sb.append(latDegree).append(String.format("%07.4f", latMinute).replace(",", ".")).toString();
    }

    /**
     * Pads degrees to two digits and minutes to two integer digits. For example, 5.5 gives
     * "0530.0000" and 0.05 gives "0003.0000".
     */
    public static final synchronized String convertLatWialon(double latitude) {
        int latDegree = (int) Math.abs(latitude);
        double latMinute = (Math.abs(latitude) - latDegree) * 60;
        sb.setLength(0);
        if (latDegree < 10) {
            sb.append("0");
        }
        sb.append(latDegree);
        if (latMinute < 10) {
            sb.append("0");
        }
        return sb.append(String.format("%.4f", latMinute).replace(",", ".")).toString();
    }

    public static final synchronized String convertLonWialon(double longitude) {
        int lonDegree = (int) Math.abs(longitude);
        double lonMinute = (Math.abs(longitude) - lonDegree) * 60;
        sb.setLength(0);
        // Zero-pads degrees to three digits, so 10 comes out as "010".
        if (lonDegree < 10) {
            sb.append("00");
        } else if (lonDegree < 100) {
            sb.append("0");
        }
        sb.append(lonDegree);
        if (lonMinute < 10) {
            sb.append("0");
        }
        return sb.append(String.format("%.4f", lonMinute).replace(",", ".")).toString();
    }

    public static final synchronized String convertLon(double longitude) {
        int lonDegree = (int) Math.abs(longitude);
        double lonMinute = (Math.abs(longitude) - lonDegree) * 60;
        sb.setLength(0);
        // Zero-pads degrees to three digits, so 37.5 becomes "03730.0000" and 120 becomes
        // "12000.0000".
        return sb.append(String.format("%03d", lonDegree))
                .append(String.format("%07.4f", lonMinute).replace(",", ".")).toString();
    }

    /**
     * Zero counts as north and gives "N"; likewise longitudeRef gives "E" for 0.
     */
    public static String latitudeRef(double latitude) {
        return latitude < 0.0d ? "S" : "N";
    }

    public static String longitudeRef(double longitude) {
        return longitude < 0.0d ? "W" : "E";
    }

}
