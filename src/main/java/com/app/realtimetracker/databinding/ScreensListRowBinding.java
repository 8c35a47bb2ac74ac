/*
 * Wraps one inflated row layout that holds two check boxes and a name label, and exposes each as a
 * final typed field. Callers either inflate the row through an inflate overload or pass an
 * existing row view to bind. Both paths end in bind, which looks each child up once and builds the
 * object only when all three are found.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class ScreensListRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkboxScreenAvailable;

  @NonNull
  public final CheckBox checkboxScreenFirst;

  @NonNull
  public final TextView textviewScreenName;

  private ScreensListRowBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxScreenAvailable, @NonNull CheckBox checkboxScreenFirst,
      @NonNull TextView textviewScreenName) {
    this.rootView = rootView;
    this.checkboxScreenAvailable = checkboxScreenAvailable;
    this.checkboxScreenFirst = checkboxScreenFirst;
    this.textviewScreenName = textviewScreenName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreensListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreensListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, but a non-null parent still lets it build matching
    // layout params. The view is added below instead, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.screens_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreensListRowBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is then reported.
    int id;
    missingId: {
      id = R.id.checkbox_screen_available;
      CheckBox checkboxScreenAvailable = ViewBindings.findChildViewById(rootView, id);
      if (checkboxScreenAvailable == null) {
        break missingId;
      }

      id = R.id.checkbox_screen_first;
      CheckBox checkboxScreenFirst = ViewBindings.findChildViewById(rootView, id);
      if (checkboxScreenFirst == null) {
        break missingId;
      }

      id = R.id.textview_screen_name;
      TextView textviewScreenName = ViewBindings.findChildViewById(rootView, id);
      if (textviewScreenName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. Any other root type throws
      // ClassCastException here, after all three children were found.
      return new ScreensListRowBinding((LinearLayout) rootView, checkboxScreenAvailable,
          checkboxScreenFirst, textviewScreenName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown before any object exists, so callers never receive a row binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
