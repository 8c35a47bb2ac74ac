/*
 * Keeps an ordered list of WearFragment entries saved as one JSON string in the default shared
 * preferences under WEAR_LIST_PREF. The constructor loads and decodes the stored list. add,
 * remove, setFragments and changes made through getFragments affect only the in-memory list until
 * commit writes it back. commit also reports whether the saved JSON changed. getActiveFragments
 * and activeFragmentsCount give only the visible entries.
 */
package com.app.rtt.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class WearFragments {

    public static final String WEAR_LIST_PREF = "wear_fragment_list";

    private final String Tag = this.getClass().getName();

    private final Context context;
    private final SharedPreferences preferences;
    private ArrayList<WearFragment> fragments;

    public WearFragments(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        String list = preferences.getString(WEAR_LIST_PREF, "");
        // A missing or empty preference leaves fragments null, and the check below then replaces
        // it with an empty list.
        if (list != null && list.length() != 0) {
            fragments = new Gson().fromJson(list,
                    new TypeToken<ArrayList<WearFragment>>() {
                    }.getType());
        }

        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }

    /**
     * Reads the stored JSON, not the in-memory list, so uncommitted changes are not included; with
     * nothing stored the map is empty.
     */
    public Map<String, String> getWearFragments() {
        Logger.v(Tag, "Get wear fragments preference.", false);
        Map<String, String> pref = new HashMap<>();
        String list = preferences.getString(WEAR_LIST_PREF, "");
        if (list != null && list.length() != 0) {
            pref.put(WEAR_LIST_PREF, list);
        }
        return pref;
    }

    public void add(WearFragment fragment) {
        fragments.add(fragment);
    }

    public void remove(WearFragment fragment) {
        // WearFragment does not override equals, so only the same instance is removed, not an
        // equal-looking one.
        fragments.remove(fragment);
    }

    public boolean commit() {
        boolean changed;

        String oldList = preferences.getString(WEAR_LIST_PREF, "");
        String newList = new Gson().toJson(fragments);
        preferences.edit().putString(WEAR_LIST_PREF, newList).commit();
        Logger.v(Tag, "Save wear fragments preference.", false);

        // Plain string comparison: with nothing stored, the first commit of an empty list compares
        // "" with "[]" and reports a change.
        changed = !oldList.equals(newList);

        return changed;
    }

    public int size() {
        return fragments.size();
    }

    public ArrayList<WearFragment> getActiveFragments() {
        ArrayList<WearFragment> list = (ArrayList<WearFragment>) fragments.stream()
                .filter(fragment -> fragment.isVisible())
                .collect(Collectors.toList());
        return list;
    }

    public int activeFragmentsCount() {
        return getActiveFragments().size();
    }

    public ArrayList<WearFragment> getFragments() {
        // Returns the live list, so edits made through it are saved by the next commit.
        return fragments;
    }

    public void setFragments(ArrayList<WearFragment> fragments) {
        this.fragments = fragments;
    }
}
