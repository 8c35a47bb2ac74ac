/*
 * Binds the set_export_fragment_layout tree: its ConstraintLayout root plus one RecyclerView child
 * looked up by ID. inflate builds the tree without attaching it, adds it to a parent when asked,
 * then calls bind. bind either returns a filled binding or throws a NullPointerException that
 * names the missing ID.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class SetExportFragmentLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView exportRecyclerView;

  private SetExportFragmentLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView exportRecyclerView) {
    this.rootView = rootView;
    this.exportRecyclerView = exportRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetExportFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetExportFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The explicit addView below does the attaching; here parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.set_export_fragment_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetExportFragmentLayoutBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Only one lookup happens, so a failure here always reports export_recycler_view as the
    // missing ID.
    missingId: {
      id = R.id.export_recycler_view;
      RecyclerView exportRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (exportRecyclerView == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout and throws ClassCastException
      // for any other type.
      return new SetExportFragmentLayoutBinding((ConstraintLayout) rootView, exportRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
