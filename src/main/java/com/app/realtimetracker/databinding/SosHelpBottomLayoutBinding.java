/*
 * Binds the sos_help_bottom_layout tree, whose root is a MaterialCardView that the binding exposes
 * twice: as the root and as formReportBottomSheet. bind first casts the root, then looks up the
 * drag handle header, the save button and the title text by ID. If any of them is absent it throws
 * a NullPointerException naming that ID, and otherwise it returns a binding in which both card
 * references are the same object.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.card.MaterialCardView;

public final class SosHelpBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialCardView formReportBottomSheet;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView titleText;

  private SosHelpBottomLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView formReportBottomSheet,
      @NonNull BottomSheetDragHandleView header, @NonNull Button saveButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.formReportBottomSheet = formReportBottomSheet;
    this.header = header;
    this.saveButton = saveButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SosHelpBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SosHelpBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sos_help_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SosHelpBottomLayoutBinding bind(@NonNull View rootView) {
    // The cast happens before any lookup, so a root of the wrong type fails with
    // ClassCastException before missing children are checked.
    MaterialCardView formReportBottomSheet = (MaterialCardView) rootView;

    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // The lookups run in the order header, save_button, title_text. If the header is found but
    // save_button is not, id holds R.id.save_button and title_text is never looked up.
    missingId: {
      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // rootView is cast again here, so getRoot and formReportBottomSheet return the same card.
      return new SosHelpBottomLayoutBinding((MaterialCardView) rootView, formReportBottomSheet,
          header, saveButton, titleText);
    }
    // Turns the ID of the failed lookup into its name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
