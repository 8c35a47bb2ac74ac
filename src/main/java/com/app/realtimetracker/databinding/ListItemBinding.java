/*
 * Binds a list item with a CheckBox, an icon ImageView and a name TextView inside a RelativeLayout
 * root, which is also exposed as listLayout. Both inflate methods finish in bind, and bind returns
 * an object only when all three children are present.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox fileCheckbox;

  @NonNull
  public final ImageView itemIconImageview;

  @NonNull
  public final TextView itemNameTextview;

  @NonNull
  public final RelativeLayout listLayout;

  private ListItemBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox fileCheckbox,
      @NonNull ImageView itemIconImageview, @NonNull TextView itemNameTextview,
      @NonNull RelativeLayout listLayout) {
    this.rootView = rootView;
    this.fileCheckbox = fileCheckbox;
    this.itemIconImageview = itemIconImageview;
    this.itemNameTextview = itemNameTextview;
    this.listLayout = listLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflation only borrows layout parameters from the parent; a true attachToParent then adds
    // the root, which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Names the lookup in progress; on a break out of missingId it is the id of the first child
    // not found, for example R.id.item_icon_imageview when the checkbox exists but the icon does
    // not.
    int id;
    missingId: {
      id = R.id.file_checkbox;
      CheckBox fileCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (fileCheckbox == null) {
        break missingId;
      }

      id = R.id.item_icon_imageview;
      ImageView itemIconImageview = ViewBindings.findChildViewById(rootView, id);
      if (itemIconImageview == null) {
        break missingId;
      }

      id = R.id.item_name_textview;
      TextView itemNameTextview = ViewBindings.findChildViewById(rootView, id);
      if (itemNameTextview == null) {
        break missingId;
      }

      // Unlike the other fields this one needs no search: it is the root cast to RelativeLayout
      // after the children are found, so a wrong root type surfaces only once all three exist.
      RelativeLayout listLayout = (RelativeLayout) rootView;

      return new ListItemBinding((RelativeLayout) rootView, fileCheckbox, itemIconImageview,
          itemNameTextview, listLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
