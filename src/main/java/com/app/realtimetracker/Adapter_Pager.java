/*
 * Builds pager pages by reflection from a list of fragment class simple names in
 * com.app.rtt.fragments. getItemPosition always returns POSITION_NONE, so when
 * notifyDataSetChanged is called after updateCursor, the pager drops and rebuilds every page. Only
 * the visible fragment is resumed.
 */
package com.app.realtimetracker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lib.logger.Logger;

import java.util.ArrayList;

public class Adapter_Pager extends FragmentStatePagerAdapter {
	private static final String Tag = "RTT_PagerAdapter";
	private ArrayList<String> cursor;
	private static final int NUM_ITEMS = 3;


	public Adapter_Pager(FragmentManager fm, ArrayList<String> list) {
		super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		cursor = list;
	}

	@Override
	public int getCount() {
		// A null list reports 3 pages; otherwise there is one page per name.
		return cursor != null ? cursor.size() : NUM_ITEMS;
	}

	@Override
	public Fragment getItem(int position) {
		Logger.i(Tag, "getItem", false);
		// A name X resolves to the class com.app.rtt.fragments.X.
		String fragment_name = cursor.get(position);
		Fragment fragment = null;
		Class cls = null;
		try {
			 cls = Class.forName("com.app.rtt.fragments." + fragment_name);
		} catch (ClassNotFoundException e) {
			Logger.e("getItem", "", e, false);
		}

		// If the class is not found or cannot be instantiated, the error is logged and null is
		// returned. newInstance needs an accessible no-argument constructor.
		if (null != cls)
			try {
				fragment = (Fragment) cls.newInstance();
			} catch (InstantiationException e) {
				Logger.e("getItem", "", e, false);
			} catch (IllegalAccessException e) {
				Logger.e("getItem", "", e, false);
			} catch (NullPointerException e) {
				Logger.e("getItem", "", e, false);
			}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		Logger.i(Tag, "getItemPosition", false);
		// Marks every existing page as changed, so each is rebuilt by getItem.
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every page has an empty title.
		return "";
	}

	public void updateCursor(ArrayList<String> pGroup_list) {
		// Only replaces the list; the pager sees the change after notifyDataSetChanged is called
		// on this adapter.
		cursor = pGroup_list;
	}

}
