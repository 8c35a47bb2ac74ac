/*
 * Binds the export/import bottom sheet layout, whose MaterialCardView root holds a drag handle
 * header and a RecyclerView. inflate builds R.layout.export_import_menu_bottom_layout and defers
 * to bind, which checks the two children and returns a holder whose fields never change.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.card.MaterialCardView;

public final class ExportImportMenuBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  /**
   * Refers to the same object as the root, so this field and getRoot() return the same view.
   */
  @NonNull
  public final MaterialCardView exportBottomSheet;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final RecyclerView listView;

  private ExportImportMenuBottomLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull MaterialCardView exportBottomSheet, @NonNull BottomSheetDragHandleView header,
      @NonNull RecyclerView listView) {
    this.rootView = rootView;
    this.exportBottomSheet = exportBottomSheet;
    this.header = header;
    this.listView = listView;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportImportMenuBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportImportMenuBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false lets parent supply layout params without adding the view
    // twice; addView then runs only when asked, and needs a non-null parent.
    View root = inflater.inflate(R.layout.export_import_menu_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportImportMenuBottomLayoutBinding bind(@NonNull View rootView) {
    // Leaves the labeled block at the first required view that is missing.
    int id;
    missingId: {
      // The root is taken by cast instead of lookup because findChildViewById searches below the
      // root; a root of another type throws ClassCastException before any child is checked.
      MaterialCardView exportBottomSheet = (MaterialCardView) rootView;

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.list_view;
      RecyclerView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      return new ExportImportMenuBottomLayoutBinding((MaterialCardView) rootView,
          exportBottomSheet, header, listView);
    }
    // Reached only by break, with id naming the first missing child, either R.id.header or
    // R.id.list_view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
