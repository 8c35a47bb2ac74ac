/*
 * Describes one page in the wear screen list through a type code from the constants below, a tag
 * that starts empty, and a visibility flag. WearFragments stores these objects as Gson JSON, so
 * the field names and values make up the saved preference string.
 */
package com.app.rtt.fragments;

public class WearFragment {

    public static final int MAIN_FRAGMENT = 0;
    public static final int SOS_FRAGMENT = 1;
    public static final int SPEED_FRAGMENT = 2;
    public static final int DISTANCE_FRAGMENT = 3;
    public static final int MAX_FRAGMENT = 4;
    public static final int SPEED_CHART_FRAGMENT = 5;
    public static final int ALT_CHART_FRAGMENT = 6;
    public static final int GPS_FRAGMENT = 7;
    public static final int MAP_FRAGMENT = 8;
    public static final int QUEUE_FRAGMENT = 9;

    /**
     * Fixed at construction and holds one of the constants above; nothing here checks its range.
     */
    private final int fragment;
    private String tag;
    private boolean visible;

    /**
     * A fragment created with only a type is visible.
     */
    public WearFragment(int fragment) {
        this(fragment, true);
    }

    public WearFragment(int fragment, boolean visible) {
        this.fragment = fragment;
        this.tag = "";
        this.visible = visible;
    }

    public int getFragmentType() {
        return fragment;
    }

    public String getTag() {
        return tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
