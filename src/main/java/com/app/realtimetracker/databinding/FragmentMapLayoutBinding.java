/*
 * Binds fragment_map_layout, a RelativeLayout root holding a map container, zoom controls, a
 * progress bar, a no-data label and three floating action buttons, into one object with a final
 * field per view. inflate builds the tree and hands it to bind; bind can also take a root that
 * already exists. Every one of the seven lookups must succeed or bind throws, so a binding never
 * carries a null field.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FragmentMapLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton centerFab;

  @NonNull
  public final FloatingActionButton layerButton;

  /**
   * Bound as a FrameLayout, so only container methods are reachable through this field without a
   * cast.
   */
  @NonNull
  public final FrameLayout mapView;

  @NonNull
  public final TextView nodataText;

  @NonNull
  public final FloatingActionButton pointFab;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ZoomControls zoomcontrols;

  private FragmentMapLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton centerFab, @NonNull FloatingActionButton layerButton,
      @NonNull FrameLayout mapView, @NonNull TextView nodataText,
      @NonNull FloatingActionButton pointFab, @NonNull ProgressBar progress,
      @NonNull ZoomControls zoomcontrols) {
    this.rootView = rootView;
    this.centerFab = centerFab;
    this.layerButton = layerButton;
    this.mapView = mapView;
    this.nodataText = nodataText;
    this.pointFab = pointFab;
    this.progress = progress;
    this.zoomcontrols = zoomcontrols;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): root layout attributes get no parent to build
   * LayoutParams and nothing is attached.
   */
  @NonNull
  public static FragmentMapLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the returned root is the layout's own view; a non-null
    // parent still shapes its LayoutParams, and attaching is left to addView below.
    View root = inflater.inflate(R.layout.fragment_map_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // Example: if map_view is missing, center_fab and layer_button are found, then the break exits
    // with id equal to R.id.map_view and the message names map_view.
    missingId: {
      id = R.id.center_fab;
      FloatingActionButton centerFab = ViewBindings.findChildViewById(rootView, id);
      if (centerFab == null) {
        break missingId;
      }

      id = R.id.layer_button;
      FloatingActionButton layerButton = ViewBindings.findChildViewById(rootView, id);
      if (layerButton == null) {
        break missingId;
      }

      id = R.id.map_view;
      FrameLayout mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.nodata_text;
      TextView nodataText = ViewBindings.findChildViewById(rootView, id);
      if (nodataText == null) {
        break missingId;
      }

      id = R.id.point_fab;
      FloatingActionButton pointFab = ViewBindings.findChildViewById(rootView, id);
      if (pointFab == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.zoomcontrols;
      ZoomControls zoomcontrols = ViewBindings.findChildViewById(rootView, id);
      if (zoomcontrols == null) {
        break missingId;
      }

      // The cast to RelativeLayout runs only after all seven lookups, so a wrong root type shows
      // up as ClassCastException rather than the missing-view error.
      return new FragmentMapLayoutBinding((RelativeLayout) rootView, centerFab, layerButton, mapView,
          nodataText, pointFab, progress, zoomcontrols);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
