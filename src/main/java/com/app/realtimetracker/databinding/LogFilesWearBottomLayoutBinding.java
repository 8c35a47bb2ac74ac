/*
 * Binds the bottom sheet that lists log files: a CardView root holding a RecyclerView, two
 * TextViews, a drag handle and a MaterialButton. Callers use one of the two inflate methods or
 * bind an existing view. Either way, bind looks up all five children in order before building the
 * object. The returned binding never has a null field, and a layout missing any child produces a
 * NullPointerException with that child's resource name.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;

public final class LogFilesWearBottomLayoutBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RecyclerView filesRecyclerview;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final TextView noFilesText;

  @NonNull
  public final MaterialButton saveButton;

  private LogFilesWearBottomLayoutBinding(@NonNull CardView rootView,
      @NonNull RecyclerView filesRecyclerview, @NonNull TextView groupTitleText,
      @NonNull BottomSheetDragHandleView header, @NonNull TextView noFilesText,
      @NonNull MaterialButton saveButton) {
    this.rootView = rootView;
    this.filesRecyclerview = filesRecyclerview;
    this.groupTitleText = groupTitleText;
    this.header = header;
    this.noFilesText = noFilesText;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LogFilesWearBottomLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogFilesWearBottomLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation uses the parent only for layout parameters, and attaching is done below so bind
    // always gets the sheet's own root; attachToParent true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.log_files_wear_bottom_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogFilesWearBottomLayoutBinding bind(@NonNull View rootView) {
    // If files_recyclerview and group_title_text are found but header is not, the break leaves id
    // set to R.id.header, so the message names the header while no_files_text and save_button are
    // never looked up.
    int id;
    missingId: {
      id = R.id.files_recyclerview;
      RecyclerView filesRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (filesRecyclerview == null) {
        break missingId;
      }

      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      id = R.id.header;
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.no_files_text;
      TextView noFilesText = ViewBindings.findChildViewById(rootView, id);
      if (noFilesText == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // The CardView cast comes only after every child is found, and any CardView subclass, such
      // as MaterialCardView, also passes it.
      return new LogFilesWearBottomLayoutBinding((CardView) rootView, filesRecyclerview,
          groupTitleText, header, noFilesText, saveButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
