/*
 * Lazily created process-wide instance that relays location and GPS events to at most one
 * registered OnLocationListener. Each public method forwards its event to the current listener, or
 * drops it silently when none is set. setListener replaces any earlier listener, and passing null
 * stops delivery, so events raised before registration are not queued or replayed.
 */
package com.app.rtt.location;

public class LocationEventListener {

    private static LocationEventListener mInstance;

    private OnLocationListener mListener;
    private boolean mState;

    public interface OnLocationListener {
        void onNotication(int id);

        void onLocationUpdate(LocationData data);

        void onFixAcuired();

        void onFixLost();

        void onGPSInService();

        void onGPSOutOfService();
    }

    private LocationEventListener() {
    }

    /**
     * The instance is created on the first call, and every later call returns that same object.
     */
    public static LocationEventListener getInstance() {
        if (mInstance == null) mInstance = new LocationEventListener();
        return mInstance;
    }

    public void sendLocation(LocationData newData_) {
        // The null check lets producers send events whether or not a screen has registered.
        if (mListener != null) mListener.onLocationUpdate(newData_);
    }

    public void fixLost() {
        if (mListener != null) mListener.onFixLost();
    }

    public void fixAcuired() {
        if (mListener != null) mListener.onFixAcuired();
    }

    public void GPSOutOfService() {
        if (mListener != null) mListener.onGPSOutOfService();
    }

    public void sendNotification(int notification_id) {
        if (mListener != null) mListener.onNotication(notification_id);
    }

    public void GPSInService() {
        if (mListener != null) mListener.onGPSInService();
    }

    public void setListener(OnLocationListener listener) {
        mListener = listener;
    }

}
