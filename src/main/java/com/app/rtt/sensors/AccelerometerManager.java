package com.app.rtt.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.lib.logger.Logger;

import java.util.List;

public class AccelerometerManager {
	private static Context aContext=null;
	/** Sum of accelerometer differences must be bigger than this value
	 *  for the accelerometer event to count as a shake
	 * */
	private static float threshold = 1.0f;
	/**
	 * Milliseconds; used both as the gap between reported shakes and as the quiet time before
	 * onAccelerationChanged.
	 */
	private static int interval = 2000; 
	private static Sensor sensor;
	private static SensorManager sensorManager;
	// you could use an OrientationListener array instead
	// if you plans to use more than one listener
	private static AccelerometerListener listener;
	// indicates whether or not Accelerometer Sensor is supported
	private static Boolean supported;
	// indicates whether or not Accelerometer Sensor is running
	private static boolean running = false;

	private static boolean test_mode = false;
	private static boolean first_run = false;
	
	private static final boolean DEBUG_LOG=false;
	/**
	 * Returns true if the manager is listening to accelerometer changes
	 */
	public static boolean isListening() {
		return running;
	}
	public static boolean is_test_mode() {
		return test_mode;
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
		// The context is kept even when support is already cached, since startListening takes the
		// sensor service from it.
		aContext=context;
		/** No need to check again if hardware supports accel. */
		if (supported == null) {
			if (aContext != null) {
				sensorManager = (SensorManager) aContext
							.getSystemService(Context.SENSOR_SERVICE);

				// Get all sensors in device
				List<Sensor> sensors = sensorManager.getSensorList(
						Sensor.TYPE_ACCELEROMETER);

				// The answer is cached for the life of the process; later calls with another
				// context do not check again.
				supported = new Boolean(sensors.size() > 0);
			} else {
				supported = Boolean.FALSE;
			}
		}
		return supported;
	}
	
	/**
	 * Sets whether the next shake is reported without waiting for the interval
	 * @param first_mode 
	 */
	public static void configure_first_run(boolean first_mode) {
		Logger.i("AccelerometerManager", "first run set", false);
		first_run = first_mode;
		Logger.i("AccelerometerManager", "first run = " + first_run, false);
	}
	
	/**
	 * Registers a listener and start listening
	 * @param accelerometerListener 
	 */
	public static void startListening(
			AccelerometerListener accelerometerListener) {
		// Needs isSupported to have set aContext first; with a null context this throws. If no
		// accelerometer exists, nothing is registered and running and listener keep their old
		// values.
		sensorManager = (SensorManager) aContext
				.getSystemService(Context.SENSOR_SERVICE);

		// Take all sensors in device
		List<Sensor> sensors = sensorManager.getSensorList(
				Sensor.TYPE_ACCELEROMETER);

		if (sensors.size() > 0) {
			
			sensor = sensors.get(0);

			// running takes the result of registerListener, so it stays false when the system
			// refuses the registration.
			running = sensorManager.registerListener(
					sensorEventListener, sensor, 
					SensorManager.SENSOR_DELAY_GAME);

			listener = accelerometerListener;
		}
	}
	
	/**
	 * Registers a listener and start listening
	 * @param accelerometerListener 
	 * @param tsold_value 
	 * @param interval_value 
	 */
	public static void startListening(
			AccelerometerListener accelerometerListener, int tsold_value, int interval_value) {
		Logger.i("AccelerometerManager", "startListening", false);
		AccelerometerManager.configure_threshold(tsold_value);
		AccelerometerManager.configure_interval(interval_value);
		startListening(accelerometerListener);
	}
	/**
	 * Configures interval
	 * If 'accelerometer' noticed a shake event it waits for another 'inverval' time.
	 * Only when this time run out, AccelerometerListener gets another shake event
	 * 
	 * @param interval_value in milliseconds (default: 2 seconds)
	 */
	public static void configure_interval(int interval_value) {
		interval = interval_value;
	}

	/**
	 * Configures test mode
	 * @param mode true for test mode
	 */
	public static void configure_test_mode(boolean mode) {
		test_mode = mode;
	}
	
	/**
	 * Configures threshold
	 * 
	 * @param tsold_value (default 1.0f)
	 */
	public static void configure_threshold(float tsold_value) {
		threshold = tsold_value;
	}

	private static final SensorEventListener sensorEventListener = 
		new SensorEventListener() {
		
		private long now = 0;
		private long timeDiff = 0;
		private long lastUpdate = 0;
		private long lastShake = 0;
		private long last_sleep = 0;

		private float x = 0;
		private float y = 0;
		private float z = 0;
		private float lastX = 0;
		private float lastY = 0;
		private float lastZ = 0;
		private float force = 0;
		
		private float last_force = 0;
		
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		public void onSensorChanged(SensorEvent event) {
			now = System.currentTimeMillis();

			x = event.values[0];
			y = event.values[1];
			z = event.values[2];

			// The first event only seeds the baseline; lastUpdate is never reset, so this runs
			// once per process, not once per startListening call.
			if (lastUpdate == 0) {
				lastUpdate = now;
				lastShake = now;
				lastX = x;
				lastY = y;
				lastZ = z;
				Logger.i("AccelerometerManager", "No Motion detected", false);
			} else {
				timeDiff = now - lastUpdate;
				// Samples closer than 100 ms to the last accepted one are dropped whole, so the
				// last values and lastUpdate stay put and the diff is always taken over at least
				// 100 ms.
				if (timeDiff > 100) {
					// Change in the plain sum of the three axes against the last sample, not a
					// vector length, so opposite moves on two axes cancel. Example: (0,0,9.8) then
					// (1,0,9.8) gives force 1.0, which at the default threshold of 1.0 is not a
					// shake.
					force = Math.abs((x + y + z - lastX - lastY - lastZ));
                    if (Float.compare(force, threshold) > 0) {
						Logger.i("AccelerometerManager", "first run = " + first_run, false);
						Logger.i("AccelerometerManager", "threshold = " + threshold, false);
						Logger.i("AccelerometerManager", "interval = " + interval, false);
					    // A pending first run reports the shake at once, skips the interval check
					    // and is then cleared, so it fires at most once per
					    // configure_first_run(true).
					    if (first_run)
					    {
							Logger.i("AccelerometerManager", "first run", false);
					    	listener.onShake(force);
					    	first_run = false;
					    } else {
							Logger.i("AccelerometerManager", (now - lastShake) + "  >= " + interval, false);
							//trigger change event after a shake to avoid shake event flooding
		        	    	if ((now - lastShake) >= interval) {
								listener.onShake(force);
			                     Logger.i("AccelerometerManager", "shake " + System.currentTimeMillis(), false);
							} else
				                     Logger.i("AccelerometerManager", "No Motion detected by interval", false);
					    }
						// lastShake moves on every shake over the threshold, even one held back by
						// the interval, so steady shaking keeps the listener quiet until the
						// shakes pause for a full interval.
						lastShake = now;
						last_sleep = 0;
                    }else {
                    	// Quiet samples start a sleep timer; any shake resets it to 0, and
                    	// onAccelerationChanged fires only after more than interval ms with no
                    	// shake, then the timer restarts.
                    	if (last_sleep == 0) {
                    		last_sleep = now;
	                        Logger.i("AccelerometerManager", "in ==0 last_sleep = " + last_sleep, false);
                    	}
                    	else if (last_sleep > 0) {
                    		if ((now - last_sleep) > interval) {
		                        Logger.i("AccelerometerManager", "Sleep motion detected " + System.currentTimeMillis(), false);
	                         	listener.onAccelerationChanged(x, y, z);
								last_sleep = 0;
	                      }
						}
                    }
					lastX = x;
					lastY = y;
					lastZ = z;
					lastUpdate = now;
					last_force = force;
					// In test mode every accepted sample is also passed on, on top of any sleep
					// report made above.
					if (test_mode) listener.onAccelerationChanged(x, y, z);
				}
			}
		}
	};
}
