/*
 * Builds and sends text position reports over the connection that comes from ConnectionManager.
 * createDataPacket turns the last fix into a GPRMC sentence with a short CRC suffix. A second
 * block follows with the IMEI, satellites, altitude, battery voltage, a byte length, a full CRC
 * and cell data. sendDataPacket writes one packet and turns the reply into a status string. All
 * timestamps are formatted in UTC.
 */
package com.app.rtt.protocols;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;

import com.app.rtt.location.LocationData;
import com.lib.logger.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class Tk102 extends ConnectionManager
{
	private static final String Tag = "TK102";

	/**
	 * Kept only so getBatteryVoltage can read the battery broadcast.
	 */
	private final Context context;

	public Tk102(Context context, String host, int port)
	{
		super(host, port);

		this.context = context;
	}

	/**
	 * Encodes the packet with the platform default charset. An empty reply is reported as "DATA
	 * ACCEPT", and a failed write returns "write error" without reading anything.
	 */
	public String sendDataPacket(String data)
	{
		String resp;

		if (writeData(data.getBytes()))
		{
			resp = readData();
			if (resp.length() == 0)
			{
				resp = "DATA ACCEPT";
			}
		}
		else
		{
			resp = "write error";
		}

		Logger.i(Tag, "Send data package: " + " " + data, true);

		return resp;
	}

	public String createDataPacket(String imei, LocationData location, String admin_number)
	{
		// When there is no fix, the position fields stay empty and speed and bearing become
		// "0.00".
		Location lastLocation = location.getLocation();

		// An empty number gives just ",". "123" becomes "+123," and "+456" stays "+456,".
		String admin = admin_number.length() != 0 ? ((admin_number.contains("+") ? admin_number : "+" + admin_number) + ",") : ",";

		// Speed goes from m/s to km/h (×3.6) and then to knots (÷1.852), for example 10 m/s gives
		// 19.44. The comma from the locale's decimal point is replaced with a dot so it does not
		// split fields.
		String _24d = "GPRMC," + getTime(System.currentTimeMillis()) + ",A," +
				(lastLocation != null ? GpsUtil.convertLat(lastLocation.getLatitude()) : "") + "," +
				(lastLocation != null ? GpsUtil.latitudeRef(lastLocation.getLatitude()) : "") + "," +
				(lastLocation != null ? GpsUtil.convertLon(lastLocation.getLongitude()) : "") + "," +
				(lastLocation != null ? GpsUtil.longitudeRef(lastLocation.getLongitude()) : "") + "," +
				(lastLocation != null && lastLocation.hasSpeed() ? String.format("%.2f", ((lastLocation.getSpeed() * 3.6) / 1.852)).replace(",", ".") : "0.00") + "," +
				(lastLocation != null && lastLocation.hasBearing() ? String.format("%.2f", lastLocation.getBearing()).replace(",", ".") : "0.00") + "," +
				getDate(System.currentTimeMillis()) + ",,,";

		int CRC16_24d_int = getCrc16(_24d.getBytes());
		// The CRC is cut to its low 12 bits, printed as at least two uppercase hex digits, and the
		// first digit is then dropped at the next step. For example 0x1ABC gives "ABC" and then
		// "BC", while 0x0005 gives "05" and then "5".
		String CRC16_24d = String.format("%02X", CRC16_24d_int & 0xFFF);

		_24d += "A*" + CRC16_24d.substring(1);

		// Satellite counts below 10 get a leading zero, so 7 becomes "07". Altitude uses the
		// default double text, such as 152.0, and voltage is given two decimals with a dot.
		String crc16header = "F,, imei:" + imei +"," +
				(location.getSatellites() < 10 ? ("0" + location.getSatellites()) : location.getSatellites()) + "," +
				(lastLocation!= null && lastLocation.hasAltitude() ? lastLocation.getAltitude() : "0.00") + "," +
				"F:" + String.format("%.2f", getBatteryVoltage()).replace(",", ".") + "V,0,";

		// The length counts the bytes of the sentence and of the header before the length and full
		// CRC are added.
		int size_int = (_24d + crc16header).getBytes().length;

		crc16header += size_int + ",";

		// This CRC covers the header including the length, and it is printed in decimal, not hex.
		int full_CRC16_int = getCrc16(crc16header.getBytes());
		String full_CRC16 = String.valueOf(full_CRC16_int);

		crc16header += full_CRC16 + "," + location.getLbsInfo().getMcc() + "," + location.getLbsInfo().getMnc() + "," +
				location.getLbsInfo().getLac() + "," + location.getLbsInfo().getCell();

		// The order is UTC timestamp, admin field, sentence, then header and cell block, and the
		// packet ends with CRLF.
		String dataPacket = getHeaderDate(System.currentTimeMillis()) + "," + admin + _24d + "," + crc16header;

		Logger.i(Tag, "Create data package: " + " " + dataPacket, true);

		return (dataPacket + "\r\n");
	}

	/**
	 * Gives yyMMddHHmmss in UTC. A time of 0 gives an empty string, and getDate (ddMMyy) and
	 * getTime (HHmmss.SSS) follow the same rule.
	 */
	private String getHeaderDate(long date)
	{
		if (date != 0L)
		{
			final DateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format(date);
		}

		return "";
	}

	private String getDate(long date)
	{
		if (date != 0L)
		{
			final DateFormat sdf = new SimpleDateFormat("ddMMyy");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format(date);
		}

		return "";
	}

	private String getTime(long time)
	{
		if (time != 0L)
		{
			final DateFormat sdf = new SimpleDateFormat("HHmmss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			return sdf.format(time);
		}

		return "";
	}

	/**
	 * A bitwise CRC with polynomial 0x1021 that starts from zero and reads each byte from its most
	 * significant bit. When a data bit differs from bit 15 of the register, the shifted register
	 * is XORed with the polynomial.
	 */
	private static int getCrc16(byte[] data)
	{
		if (data != null && !data.equals(""))
		{
			int fcs = 0x0000;

			for (byte b : data)
			{
				for (int i = 0; i < 8; i++)
				{
					byte bit = (byte) ((b >> (7 - i) & 1));
					byte c15 = (byte) ((fcs >> 15 & 1));
					// The shift lets bits build up above bit 15. Only bit 15 is ever read and the
					// result is masked to 16 bits, so those higher bits never change the output.
					fcs <<= 1;
					if (c15 != bit)
					{
						fcs = fcs ^ 0x1021;
					}
				}
			}

			return fcs & 0xFFFF;
		}

		return 0;
	}

	/**
	 * Passing a null receiver returns the last battery broadcast without registering anything.
	 * EXTRA_VOLTAGE is in millivolts, so 4150 becomes 4.15. With no broadcast the result is 0.
	 */
	private float getBatteryVoltage()
	{
		int voltage = 0;

		IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, iFilter);

		if (batteryStatus != null)
		{
			voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
		}

		return (float)(voltage * 0.001);
	}
}
