/*
 * Supplies the phone build's answers to build-specific questions. WEAR_APP is false, the layout
 * getters return fixed phone layout ids, and getAppIntent opens Activity_RealTimeTracker in a
 * fresh task.
 */
package com.app.realtimetracker;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.app.rtt.fragments.LockableViewPager;

public class Wear {
    public static final boolean WEAR_APP = false;

    /**
     * Does nothing for any view or type.
     */
    public static void setWearFragment(View mView, int type) {

    }

    /**
     * Always returns null, so callers must cope with a null intent.
     */
    public static Intent getFirstSettingsIntent(Context mContext) {
        return null;
    }

    public static Intent getAppIntent(Context mContext) {
        Intent intent = new Intent(mContext, Activity_RealTimeTracker.class);
        // NEW_TASK allows the start from a non-activity context, and CLEAR_TASK removes any
        // existing activities in that task first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static int getAccelDemoLayout() {
        return R.layout.acctest;
    }

    public static int getCheckAppLayout() {
        return R.layout.checkapp_layout;
    }

    public static int getCheckStateLayout() {
        return R.layout.checkstatefragment;
    }

    public static int getMapFragmentLayout() {
        return R.layout.fragment_map_layout;
    }

    public static int getOdometrFragmentLayout() {
        return R.layout.odometrfragment;
    }

    public static int getParamsFragmentLayout() {
        return R.layout.params_fragment_layout;
    }

    public static int getPermissionFragmentLayout() {
        return R.layout.permission_fragment_layout;
    }

    public static int getSosFragmentLayout() {
        return R.layout.sosfragment;
    }

    public static int getPermissionLayout(){
        return R.layout.permission_activity_layout;
    }

    public static LockableViewPager getPager(Fragment fragment) {
        // requireActivity throws IllegalStateException if the fragment is not attached to an
        // activity.
        FragmentActivity activity = fragment.requireActivity();
        if (activity instanceof Activity_RealTimeTracker) {
            Activity_RealTimeTracker activity_realTimeTracker = (Activity_RealTimeTracker) activity;
            return activity_realTimeTracker.getViewPager();
        }
        // Any host other than Activity_RealTimeTracker yields null.
        return null;
    }
}
