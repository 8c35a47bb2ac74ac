/*
 * Gives typed access to the views of the acctest layout: text views for the x, y and z values and
 * their sum, a seek bar with its value label, a close text view and the xyz container. Both
 * inflate overloads funnel into bind, which looks up the eight required children in order and
 * builds the binding only when every one is found, so no field of a constructed instance is null.
 * The root itself is held separately and returned by getRoot.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class AcctestBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView accCloseTest;

  @NonNull
  public final TextView forceX;

  @NonNull
  public final TextView forceY;

  @NonNull
  public final TextView forceZ;

  @NonNull
  public final SeekBar senseSeekbar;

  @NonNull
  public final TextView senseValue;

  @NonNull
  public final TextView textviewForceSumm;

  /**
   * A RelativeLayout below the root, found by ID like the leaf views and distinct from rootView.
   */
  @NonNull
  public final RelativeLayout xyzLayout;

  private AcctestBinding(@NonNull RelativeLayout rootView, @NonNull TextView accCloseTest,
      @NonNull TextView forceX, @NonNull TextView forceY, @NonNull TextView forceZ,
      @NonNull SeekBar senseSeekbar, @NonNull TextView senseValue,
      @NonNull TextView textviewForceSumm, @NonNull RelativeLayout xyzLayout) {
    this.rootView = rootView;
    this.accCloseTest = accCloseTest;
    this.forceX = forceX;
    this.forceY = forceY;
    this.forceZ = forceZ;
    this.senseSeekbar = senseSeekbar;
    this.senseValue = senseValue;
    this.textviewForceSumm = textviewForceSumm;
    this.xyzLayout = xyzLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcctestBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent; the caller must place getRoot() in a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcctestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; attaching happens below so that the returned view
    // is the layout root, not the parent.
    View root = inflater.inflate(R.layout.acctest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcctestBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so a null result leaves the block with that view's ID.
      id = R.id.acc_close_test;
      TextView accCloseTest = ViewBindings.findChildViewById(rootView, id);
      if (accCloseTest == null) {
        break missingId;
      }

      id = R.id.force_x;
      TextView forceX = ViewBindings.findChildViewById(rootView, id);
      if (forceX == null) {
        break missingId;
      }

      id = R.id.force_y;
      TextView forceY = ViewBindings.findChildViewById(rootView, id);
      if (forceY == null) {
        break missingId;
      }

      id = R.id.force_z;
      TextView forceZ = ViewBindings.findChildViewById(rootView, id);
      if (forceZ == null) {
        break missingId;
      }

      id = R.id.sense_seekbar;
      SeekBar senseSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (senseSeekbar == null) {
        break missingId;
      }

      id = R.id.sense_value;
      TextView senseValue = ViewBindings.findChildViewById(rootView, id);
      if (senseValue == null) {
        break missingId;
      }

      id = R.id.textview_force_summ;
      TextView textviewForceSumm = ViewBindings.findChildViewById(rootView, id);
      if (textviewForceSumm == null) {
        break missingId;
      }

      id = R.id.xyz_layout;
      // findChildViewById returns the declared type, so a view with this ID that is not a
      // RelativeLayout fails with a ClassCastException at this assignment, not with the
      // missing-view message.
      RelativeLayout xyzLayout = ViewBindings.findChildViewById(rootView, id);
      if (xyzLayout == null) {
        break missingId;
      }

      return new AcctestBinding((RelativeLayout) rootView, accCloseTest, forceX, forceY, forceZ,
          senseSeekbar, senseValue, textviewForceSumm, xyzLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name rather than the integer, so a layout edit that drops
    // or renames a view shows exactly which entry is gone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
