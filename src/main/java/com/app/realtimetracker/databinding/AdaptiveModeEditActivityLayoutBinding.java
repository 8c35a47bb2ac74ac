/*
 * Binds the adaptive_mode_edit_activity_layout screen. It covers five input fields (acceleration,
 * angle, distance, speed and time), each a TextInputEditText paired with its enclosing
 * TextInputLayout, plus default and save buttons, a button row, a ProgressBar and an included app
 * bar wrapped in AppBarBinding. Callers inflate through either overload or call bind on an
 * existing tree. bind checks the fifteen children in a fixed order and constructs the binding only
 * once all are present. Holding both the edit text and its layout for each field lets callers
 * reach the entered text and its wrapping layout separately.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AdaptiveModeEditActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText accelerationEdit;

  /**
   * Each ...Layout field is the TextInputLayout that goes with the matching ...Edit field; the two
   * are looked up separately by their own IDs, so each must carry an ID in the layout.
   */
  @NonNull
  public final TextInputLayout accelerationLayout;

  @NonNull
  public final TextInputEditText angleEdit;

  @NonNull
  public final TextInputLayout angleLayout;

  /**
   * Not a view but the nested binding produced for the included app bar.
   */
  @NonNull
  public final AppBarBinding appLayout;

  @NonNull
  public final LinearLayoutCompat buttonsLayout;

  @NonNull
  public final Button defaultButton;

  @NonNull
  public final TextInputEditText distanceEdit;

  @NonNull
  public final TextInputLayout distanceLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextInputEditText speedEdit;

  @NonNull
  public final TextInputLayout speedLayout;

  @NonNull
  public final TextInputEditText timeEdit;

  @NonNull
  public final TextInputLayout timeLayout;

  private AdaptiveModeEditActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText accelerationEdit, @NonNull TextInputLayout accelerationLayout,
      @NonNull TextInputEditText angleEdit, @NonNull TextInputLayout angleLayout,
      @NonNull AppBarBinding appLayout, @NonNull LinearLayoutCompat buttonsLayout,
      @NonNull Button defaultButton, @NonNull TextInputEditText distanceEdit,
      @NonNull TextInputLayout distanceLayout, @NonNull ProgressBar progress,
      @NonNull Button saveButton, @NonNull TextInputEditText speedEdit,
      @NonNull TextInputLayout speedLayout, @NonNull TextInputEditText timeEdit,
      @NonNull TextInputLayout timeLayout) {
    this.rootView = rootView;
    this.accelerationEdit = accelerationEdit;
    this.accelerationLayout = accelerationLayout;
    this.angleEdit = angleEdit;
    this.angleLayout = angleLayout;
    this.appLayout = appLayout;
    this.buttonsLayout = buttonsLayout;
    this.defaultButton = defaultButton;
    this.distanceEdit = distanceEdit;
    this.distanceLayout = distanceLayout;
    this.progress = progress;
    this.saveButton = saveButton;
    this.speedEdit = speedEdit;
    this.speedLayout = speedLayout;
    this.timeEdit = timeEdit;
    this.timeLayout = timeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdaptiveModeEditActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container, and the caller must attach
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdaptiveModeEditActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root that bind expects; the
    // explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.adaptive_mode_edit_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdaptiveModeEditActivityLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in field order, which is alphabetical by name. When several views are missing
      // only the first in this sequence is reported: with both angle_edit and time_edit absent,
      // the message names angle_edit.
      id = R.id.acceleration_edit;
      TextInputEditText accelerationEdit = ViewBindings.findChildViewById(rootView, id);
      if (accelerationEdit == null) {
        break missingId;
      }

      id = R.id.acceleration_layout;
      TextInputLayout accelerationLayout = ViewBindings.findChildViewById(rootView, id);
      if (accelerationLayout == null) {
        break missingId;
      }

      id = R.id.angle_edit;
      TextInputEditText angleEdit = ViewBindings.findChildViewById(rootView, id);
      if (angleEdit == null) {
        break missingId;
      }

      id = R.id.angle_layout;
      TextInputLayout angleLayout = ViewBindings.findChildViewById(rootView, id);
      if (angleLayout == null) {
        break missingId;
      }

      id = R.id.app_layout;
      // Found as a plain View and handed to AppBarBinding.bind; the nested binding is made before
      // the remaining ten lookups, so it is built even when one of them later fails.
      View appLayout = ViewBindings.findChildViewById(rootView, id);
      if (appLayout == null) {
        break missingId;
      }
      AppBarBinding binding_appLayout = AppBarBinding.bind(appLayout);

      id = R.id.buttons_layout;
      // The two buttons are looked up from rootView, not through this container.
      LinearLayoutCompat buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.default_button;
      Button defaultButton = ViewBindings.findChildViewById(rootView, id);
      if (defaultButton == null) {
        break missingId;
      }

      id = R.id.distance_edit;
      TextInputEditText distanceEdit = ViewBindings.findChildViewById(rootView, id);
      if (distanceEdit == null) {
        break missingId;
      }

      id = R.id.distance_layout;
      TextInputLayout distanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (distanceLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.speed_edit;
      TextInputEditText speedEdit = ViewBindings.findChildViewById(rootView, id);
      if (speedEdit == null) {
        break missingId;
      }

      id = R.id.speed_layout;
      TextInputLayout speedLayout = ViewBindings.findChildViewById(rootView, id);
      if (speedLayout == null) {
        break missingId;
      }

      id = R.id.time_edit;
      TextInputEditText timeEdit = ViewBindings.findChildViewById(rootView, id);
      if (timeEdit == null) {
        break missingId;
      }

      id = R.id.time_layout;
      TextInputLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      // The root cast requires the layout's top element to be a RelativeLayout.
      return new AdaptiveModeEditActivityLayoutBinding((RelativeLayout) rootView, accelerationEdit,
          accelerationLayout, angleEdit, angleLayout, binding_appLayout, buttonsLayout,
          defaultButton, distanceEdit, distanceLayout, progress, saveButton, speedEdit,
          speedLayout, timeEdit, timeLayout);
    }
    // A missing view yields its resource name in the message, e.g. the entry for save_button,
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
