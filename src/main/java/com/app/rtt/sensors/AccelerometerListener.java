package com.app.rtt.sensors;

/**
 * Callbacks of AccelerometerManager / LinearAcceleration.
 */
public interface AccelerometerListener {

    /** Acceleration change above the threshold */
    void onShake(float force);

    /** Acceleration values (m/s^2) */
    void onAccelerationChanged(float x, float y, float z);
}
