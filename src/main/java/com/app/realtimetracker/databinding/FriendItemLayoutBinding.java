/*
 * Binds friend_item_layout, a RelativeLayout row holding a check box, an icon, a name label and a
 * card, keeping a final reference to each so code that fills the row repeats no id lookups.
 * inflate and bind share one path, and bind throws naming the first absent id.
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
import com.google.android.material.card.MaterialCardView;

public final class FriendItemLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox checkItem;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView nameText;

  /**
   * Found by id beneath the root, unlike a root card; the root here is the RelativeLayout, not
   * this card.
   */
  @NonNull
  public final MaterialCardView trackerRecycle;

  private FriendItemLayoutBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox checkItem,
      @NonNull ImageView iconImage, @NonNull TextView nameText,
      @NonNull MaterialCardView trackerRecycle) {
    this.rootView = rootView;
    this.checkItem = checkItem;
    this.iconImage = iconImage;
    this.nameText = nameText;
    this.trackerRecycle = trackerRecycle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FriendItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing the parent with attachToParent false gives the row LayoutParams from that parent
   * without adding it; true adds it at once and needs a non-null parent.
   */
  @NonNull
  public static FriendItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.friend_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FriendItemLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // Lookups stop at the first null, so with both name_text and tracker_recycle missing only
    // name_text is reported.
    missingId: {
      id = R.id.check_item;
      CheckBox checkItem = ViewBindings.findChildViewById(rootView, id);
      if (checkItem == null) {
        break missingId;
      }

      id = R.id.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tracker_recycle;
      MaterialCardView trackerRecycle = ViewBindings.findChildViewById(rootView, id);
      if (trackerRecycle == null) {
        break missingId;
      }

      // Reached only when all four views were found; a root that is not a RelativeLayout fails at
      // this cast.
      return new FriendItemLayoutBinding((RelativeLayout) rootView, checkItem, iconImage, nameText,
          trackerRecycle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
