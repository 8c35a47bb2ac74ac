/*
 * Binds the views of the import-settings bottom sheet into one object, so callers reach the card
 * root, the drag handle, the file image, both buttons and the upload text through typed fields
 * instead of repeated lookups. Callers use one of the two inflate methods, which always end in
 * bind, or call bind on a view they already inflated. bind checks every required child before it
 * builds the object. A returned binding therefore never holds a null field, and a missing child
 * ends in a NullPointerException that names its resource.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.card.MaterialCardView;

public final class ImportSettingsBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Same object as rootView: bind casts the root itself to this type rather than searching for a
   * child with this id.
   */
  @NonNull
  public final MaterialCardView exportBottomSheet;

  @NonNull
  public final ImageView fileButton;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final Button importButton;

  @NonNull
  public final Button setButton;

  @NonNull
  public final TextView uploadText;

  private ImportSettingsBottomLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView exportBottomSheet, @NonNull ImageView fileButton,
      @NonNull BottomSheetDragHandleView header, @NonNull Button importButton,
      @NonNull Button setButton, @NonNull TextView uploadText) {
    this.rootView = rootView;
    this.exportBottomSheet = exportBottomSheet;
    this.fileButton = fileButton;
    this.header = header;
    this.importButton = importButton;
    this.setButton = setButton;
    this.uploadText = uploadText;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportSettingsBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportSettingsBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout parameters here, and attaching is done as a
    // separate step so that bind always receives the inflated root; attachToParent true needs a
    // non-null parent, or addView fails.
    View root = inflater.inflate(R.layout.import_settings_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportSettingsBottomLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break out of the labeled block it names the first
    // child found missing; for example, if file_button exists but header does not, id is
    // R.id.header when the block exits.
    int id;
    missingId: {
      // A root that is not a MaterialCardView throws ClassCastException here, before any child
      // lookup runs.
      MaterialCardView exportBottomSheet = (MaterialCardView) rootView;

      id = R.id.file_button;
      ImageView fileButton = ViewBindings.findChildViewById(rootView, id);
      if (fileButton == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.import_button;
      Button importButton = ViewBindings.findChildViewById(rootView, id);
      if (importButton == null) {
        break missingId;
      }

      id = R.id.set_button;
      Button setButton = ViewBindings.findChildViewById(rootView, id);
      if (setButton == null) {
        break missingId;
      }

      id = R.id.upload_text;
      TextView uploadText = ViewBindings.findChildViewById(rootView, id);
      if (uploadText == null) {
        break missingId;
      }

      return new ImportSettingsBottomLayoutBinding((MaterialCardView) rootView, exportBottomSheet,
          fileButton, header, importButton, setButton, uploadText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
