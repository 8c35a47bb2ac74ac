package com.app.realtimetracker;

/**
 * Version names for the change log, newest first; "ver_" / "com_ver_" + name with dots as
 * underscores names the change-log string of each.
 */
public class Constants {
    public static final String[] versions = {"1.0"};
    /**
     * The companion change log uses the same naming, with the "com_ver_" prefix.
     */
    public static final String[] companion_versions = {"1.0"};
}
