package com.app.rtt.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public class LinearAcceleration {
	private static Context aContext=null;
	private static Sensor sensor;
	private static SensorManager sensorManager;
	// you could use an OrientationListener array instead
	// if you plans to use more than one listener
	private static AccelerometerListener listener;
	// indicates whether or not Accelerometer Sensor is supported
	private static Boolean supported;
	// indicates whether or not Accelerometer Sensor is running
	private static boolean running = false;

	private static float calibration;
	
	private static final boolean DEBUG_LOG=false;
	/**
	 * Returns true if the manager is listening to accelerometer changes
	 */
	public static boolean isListening() {
		return running;
	}

	/**
	 * Unregisters listeners
	 */
	public static void stopListening() {
		running = false;
		try {
			if (sensorManager != null && sensorEventListener != null) {
				sensorManager.unregisterListener(sensorEventListener);
			}
		} catch (Exception e) {} 
	}

	/**
	 * Returns true if at least one Accelerometer sensor is available
	 */
	public static boolean isSupported(Context context) {
		aContext=context;
		/** No need to check again if hardware supports accel. */
		if (supported == null) {
			if (aContext != null) {
				sensorManager = (SensorManager) aContext
							.getSystemService(Context.SENSOR_SERVICE);

				// Get all sensors in device
				List<Sensor> sensors = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER);

				supported = new Boolean(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}
	

	/**
	 * Registers a listener and start listening
	 * @param accelerometerListener 
	 */
	public static void startListening(
			AccelerometerListener accelerometerListener) {
		// Needs isSupported to have set aContext; support is cached for the process, just as in
		// AccelerometerManager.
		sensorManager = (SensorManager) aContext
				.getSystemService(Context.SENSOR_SERVICE);

		// Take all sensors in device
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {
			sensor = sensors.get(0);
			// running is the result of registerListener; when no accelerometer exists the old
			// listener and running value stay.
			running = sensorManager.registerListener(
					sensorEventListener, sensor, 
					SensorManager.SENSOR_DELAY_GAME);

			listener = accelerometerListener;
		}
	}
	
	public static void configure_calibration(float calibration_value)
	{
		// Should be set before listening starts; until then it is 0 and gravity stays in the
		// reported value.
		calibration = calibration_value;
	}

	private static final SensorEventListener sensorEventListener = 
		new SensorEventListener() {
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event) {
			// Sum of absolute axis values less calibration, then taken absolute. Example:
			// (0,0,9.8) with calibration 9.8 gives 0; (1,-1,9.8) gives 2.0.
			float acceleration = Math.abs(Math.abs(event.values[0]) + Math.abs(event.values[1]) + Math.abs(event.values[2])-calibration);

			// Every sample is passed straight to onShake with no threshold or interval, at the
			// SENSOR_DELAY_GAME rate.
			listener.onShake(acceleration);
		}
	};

}
