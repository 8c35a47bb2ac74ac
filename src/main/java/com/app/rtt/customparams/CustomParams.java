package com.app.rtt.customparams;

import com.app.sqlwrapper.SQL_DataBaseWrapper;

/**
 * Custom parameters of the tracker (table cparams_table), same pattern as Events: a singleton
 * with one listener that asks the tracker for a new location.
 */
public class CustomParams {

    private static CustomParams mInstance;
    private onParamsListener mListener;

    /**
     * Created lazily on first call, without locking.
     */
    public static CustomParams getInstance() {
        if (mInstance == null) {
            mInstance = new CustomParams();
        }
        return mInstance;
    }

    /**
     * Only one listener is held: a new one replaces the old, and null removes it.
     */
    public void setListener(onParamsListener listener) {
        mListener = listener;
    }

    public static void clearParamsTable() {
        // Deletes every row; the table itself stays.
        SQL_DataBaseWrapper.ExecuteQuery("DELETE FROM cparams_table");
    }

    public interface onParamsListener {
        void paramNotification();
    }
}
