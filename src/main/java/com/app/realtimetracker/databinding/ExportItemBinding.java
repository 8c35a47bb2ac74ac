/*
 * Binds the export item card. inflate builds R.layout.export_item and passes it to bind, which
 * takes the CardView root as both rootView and cardView, then finds the check box, two images and
 * title among its descendants. A layout missing any of those four makes bind throw
 * NullPointerException naming the ID, so a returned binding has every public field non-null.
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

public final class ExportItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as rootView, exposed under a public name.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final MaterialCheckBox checkBox;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconMore;

  @NonNull
  public final TextView title;

  private ExportItemBinding(@NonNull CardView rootView, @NonNull CardView cardView,
      @NonNull MaterialCheckBox checkBox, @NonNull ImageView icon, @NonNull ImageView iconMore,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.checkBox = checkBox;
    this.icon = icon;
    this.iconMore = iconMore;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExportItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container, and attachToParent
    // is fixed to false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ExportItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.export_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExportItemBinding bind(@NonNull View rootView) {
    // Leaves the labeled block at the first required view that is missing.
    int id;
    missingId: {
      CardView cardView = (CardView) rootView;

      // Check order is check_box, icon, icon_more, title; with check_box and title both missing,
      // the message names check_box because the block is left at the first failure.
      id = R.id.check_box;
      MaterialCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_more;
      ImageView iconMore = ViewBindings.findChildViewById(rootView, id);
      if (iconMore == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is cast a second time here; cardView already holds the same reference.
      return new ExportItemBinding((CardView) rootView, cardView, checkBox, icon, iconMore, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
