/*
 * Binds a link-edit header: two RelativeLayout areas, two ImageViews, a TextView and a plain
 * divider View, all under a RelativeLayout root. Callers go through inflate or bind, and inflate
 * always ends in bind. bind looks up the six children in a fixed order. It either returns a
 * binding with every field set or throws a NullPointerException naming the first id it could not
 * find.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class LinkEditHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imageCancel;

  @NonNull
  public final ImageView imageSave;

  @NonNull
  public final RelativeLayout linkEditCancel;

  @NonNull
  public final RelativeLayout linkEditSave;

  @NonNull
  public final TextView textviewSave;

  @NonNull
  public final View viewDevider;

  private LinkEditHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imageCancel,
      @NonNull ImageView imageSave, @NonNull RelativeLayout linkEditCancel,
      @NonNull RelativeLayout linkEditSave, @NonNull TextView textviewSave,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.imageCancel = imageCancel;
    this.imageSave = imageSave;
    this.linkEditCancel = linkEditCancel;
    this.linkEditSave = linkEditSave;
    this.textviewSave = textviewSave;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkEditHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkEditHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters during inflation; attachToParent true requires a
    // non-null parent because addView is called on it.
    View root = inflater.inflate(R.layout.link_edit_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkEditHeaderBinding bind(@NonNull View rootView) {
    // Records the id currently searched; the labeled block is left by break as soon as a lookup
    // returns null, and the code after it turns this id into the message. If image_cancel and
    // image_save are found but link_edit_cancel is not, the message names link_edit_cancel and the
    // remaining lookups are skipped.
    int id;
    missingId: {
      id = R.id.image_cancel;
      ImageView imageCancel = ViewBindings.findChildViewById(rootView, id);
      if (imageCancel == null) {
        break missingId;
      }

      id = R.id.image_save;
      ImageView imageSave = ViewBindings.findChildViewById(rootView, id);
      if (imageSave == null) {
        break missingId;
      }

      id = R.id.link_edit_cancel;
      RelativeLayout linkEditCancel = ViewBindings.findChildViewById(rootView, id);
      if (linkEditCancel == null) {
        break missingId;
      }

      id = R.id.link_edit_save;
      RelativeLayout linkEditSave = ViewBindings.findChildViewById(rootView, id);
      if (linkEditSave == null) {
        break missingId;
      }

      id = R.id.textview_save;
      TextView textviewSave = ViewBindings.findChildViewById(rootView, id);
      if (textviewSave == null) {
        break missingId;
      }

      id = R.id.view_devider;
      // Each lookup result is assigned to a typed local, so a child with the right id but an
      // incompatible class throws ClassCastException; this divider is typed View and accepts any
      // view.
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The root is cast only after all six lookups succeed, so a missing child is reported before
      // a wrong root type would raise ClassCastException.
      return new LinkEditHeaderBinding((RelativeLayout) rootView, imageCancel, imageSave,
          linkEditCancel, linkEditSave, textviewSave, viewDevider);
    }
    // getResourceName returns the package:type/entry form of the id, so the message pins down the
    // exact resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
