package com.app.rtt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The "empty" pager screen (screens_table row FragmentEmptyScreen): a blank page.
 */
public class FragmentEmptyScreen extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain view built in code: no layout, no state and nothing to restore.
        return new FrameLayout(requireContext());
    }
}
