/*
 * Binds the sos_widget tree: a FrameLayout root and one ImageButton found by ID. inflate creates
 * the tree detached, adds it to a parent only when attachToParent is true, then calls bind. bind
 * throws a NullPointerException naming widget_btn_sos when that button is absent.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class SosWidgetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton widgetBtnSos;

  private SosWidgetBinding(@NonNull FrameLayout rootView, @NonNull ImageButton widgetBtnSos) {
    this.rootView = rootView;
    this.widgetBtnSos = widgetBtnSos;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SosWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SosWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view here; the addView call below does that when requested.
    View root = inflater.inflate(R.layout.sos_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosWidgetBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Only one ID is checked, so a failure always names widget_btn_sos.
    missingId: {
      id = R.id.widget_btn_sos;
      ImageButton widgetBtnSos = ViewBindings.findChildViewById(rootView, id);
      if (widgetBtnSos == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException even though the
      // button was found.
      return new SosWidgetBinding((FrameLayout) rootView, widgetBtnSos);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
