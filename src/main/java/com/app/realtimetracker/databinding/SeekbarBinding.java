/*
 * Binds the seekbar layout: a LinearLayout root holding a slider, two text labels and a title
 * label, each exposed as a final typed field. Both inflate overloads lead to bind, which resolves
 * each child once and builds the object only when every required child exists.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class SeekbarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView brightnessTest;

  @NonNull
  public final TextView brightnessVal;

  @NonNull
  public final SeekBar seekbar;

  /**
   * Holds the same object that getRoot returns; bind assigns the root itself here instead of
   * searching for it.
   */
  @NonNull
  public final LinearLayout seekbarLayout;

  @NonNull
  public final TextView title;

  private SeekbarBinding(@NonNull LinearLayout rootView, @NonNull TextView brightnessTest,
      @NonNull TextView brightnessVal, @NonNull SeekBar seekbar,
      @NonNull LinearLayout seekbarLayout, @NonNull TextView title) {
    this.rootView = rootView;
    this.brightnessTest = brightnessTest;
    this.brightnessVal = brightnessVal;
    this.seekbar = seekbar;
    this.seekbarLayout = seekbarLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SeekbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SeekbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent must be non-null when attachToParent is true, since addView is then called on it.
    View root = inflater.inflate(R.layout.seekbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SeekbarBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is then reported.
    int id;
    missingId: {
      id = R.id.brightness_test;
      TextView brightnessTest = ViewBindings.findChildViewById(rootView, id);
      if (brightnessTest == null) {
        break missingId;
      }

      id = R.id.brightness_val;
      TextView brightnessVal = ViewBindings.findChildViewById(rootView, id);
      if (brightnessVal == null) {
        break missingId;
      }

      id = R.id.seekbar;
      SeekBar seekbar = ViewBindings.findChildViewById(rootView, id);
      if (seekbar == null) {
        break missingId;
      }

      // No lookup happens here because the root is the layout itself. findChildViewById only
      // searches below rootView, so this step cannot fail.
      LinearLayout seekbarLayout = (LinearLayout) rootView;

      // The title is found by the platform ID android.R.id.title, not an app ID, so the layout
      // must give that label the framework id.
      id = android.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is passed as both the first and the fifth argument, so root and seekbarLayout are
      // the same object.
      return new SeekbarBinding((LinearLayout) rootView, brightnessTest, brightnessVal, seekbar,
          seekbarLayout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
