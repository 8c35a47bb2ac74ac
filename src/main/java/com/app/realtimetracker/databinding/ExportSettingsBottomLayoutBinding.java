/*
 * Binds the export settings bottom sheet, a MaterialCardView root holding a drag handle header and
 * two buttons. inflate builds R.layout.export_settings_bottom_layout and hands the tree to bind,
 * which checks export_button, header and set_button in that order and throws NullPointerException
 * naming the first absent one, so a returned binding has every field filled.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.card.MaterialCardView;

public final class ExportSettingsBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Holds the same reference as rootView; bind gets it by casting the root, not by lookup.
   */
  @NonNull
  public final MaterialCardView exportBottomSheet;

  @NonNull
  public final Button exportButton;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final Button setButton;

  private ExportSettingsBottomLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView exportBottomSheet, @NonNull Button exportButton,
      @NonNull BottomSheetDragHandleView header, @NonNull Button setButton) {
    this.rootView = rootView;
    this.exportBottomSheet = exportBottomSheet;
    this.exportButton = exportButton;
    this.header = header;
    this.setButton = setButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportSettingsBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportSettingsBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.export_settings_bottom_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, and then parent must not be null; the inflater
      // was told not to attach, so the view is added once, here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportSettingsBottomLayoutBinding bind(@NonNull View rootView) {
    // Leaves the labeled block at the first required view that is missing.
    int id;
    missingId: {
      MaterialCardView exportBottomSheet = (MaterialCardView) rootView;

      id = R.id.export_button;
      // Declared as Button, so a view with this ID of an unrelated class throws ClassCastException
      // at this assignment instead of being reported as missing.
      Button exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.set_button;
      Button setButton = ViewBindings.findChildViewById(rootView, id);
      if (setButton == null) {
        break missingId;
      }

      return new ExportSettingsBottomLayoutBinding((MaterialCardView) rootView, exportBottomSheet,
          exportButton, header, setButton);
    }
    // A layout lacking only set_button passes the first two checks and leaves the block with id
    // equal to R.id.set_button, so the message ends in id/set_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
