/*
 * Binds the file list item, a CardView root holding a check box, an icon and two text views, size
 * and title. inflate builds R.layout.file_list_item and passes it to bind, which looks each child
 * up by ID in the order check, icon, size, title and throws NullPointerException for the first
 * missing one. The root card has no field of its own; only getRoot returns it.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.checkbox.MaterialCheckBox;

public final class FileListItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Declared as MaterialCheckBox, so the view with ID check must be that class or a subclass, else
   * the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final MaterialCheckBox check;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView title;

  private FileListItemBinding(@NonNull CardView rootView, @NonNull MaterialCheckBox check,
      @NonNull ImageView icon, @NonNull TextView size, @NonNull TextView title) {
    this.rootView = rootView;
    this.check = check;
    this.icon = icon;
    this.size = size;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static FileListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached view with no container layout params; the three-argument overload takes a
    // parent to supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.file_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileListItemBinding bind(@NonNull View rootView) {
    // Leaves the labeled block at the first required view that is missing.
    int id;
    missingId: {
      id = R.id.check;
      MaterialCheckBox check = ViewBindings.findChildViewById(rootView, id);
      if (check == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new FileListItemBinding((CardView) rootView, check, icon, size, title);
    }
    // id is the ID that failed; for a layout lacking size it is R.id.size, giving a message ending
    // in id/size.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
