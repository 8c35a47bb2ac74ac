package com.app.rtt.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.app.rtt.settings.config.SendEvents;

/**
 * Which events are sent to the site: one switch per pref_event_* key of config.SendEvents
 * (read by Events.isEventActive).
 */
public class SiteEventsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The screen is built in code from the annotated fields of SendEvents, not inflated from
        // XML.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
        ModesSettingsFragment.addConfigPreferences(screen, SendEvents.class);
        setPreferenceScreen(screen);
    }
}
