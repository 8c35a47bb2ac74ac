/*
 * Binds one adaptive_mode_item entry, a CardView holding an icon and text views for the title and
 * the acceleration, angle, distance, speed and time values. bind collects the seven child views in
 * order and builds the binding only when all are present; otherwise it throws with the first
 * missing ID. The card itself is exposed twice, as the root and as the cardView field.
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

public final class AdaptiveModeItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView accelerate;

  @NonNull
  public final TextView angle;

  /**
   * Same object as rootView, filled from the root cast rather than from a lookup.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView speed;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  private AdaptiveModeItemBinding(@NonNull CardView rootView, @NonNull TextView accelerate,
      @NonNull TextView angle, @NonNull CardView cardView, @NonNull TextView distance,
      @NonNull ImageView icon, @NonNull TextView speed, @NonNull TextView time,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.accelerate = accelerate;
    this.angle = angle;
    this.cardView = cardView;
    this.distance = distance;
    this.icon = icon;
    this.speed = speed;
    this.time = time;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AdaptiveModeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdaptiveModeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.adaptive_mode_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdaptiveModeItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.accelerate;
      TextView accelerate = ViewBindings.findChildViewById(rootView, id);
      if (accelerate == null) {
        break missingId;
      }

      id = R.id.angle;
      TextView angle = ViewBindings.findChildViewById(rootView, id);
      if (angle == null) {
        break missingId;
      }

      // The card is the root, so it is cast rather than looked up. This step does not touch id, so
      // it can never be the reported missing view, and a root that is not a CardView fails here
      // with a ClassCastException.
      CardView cardView = (CardView) rootView;

      // The lookups continue in order: if both distance and title are missing, only distance is
      // named, because it is checked first.
      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.speed;
      TextView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast a second time for the private rootView field.
      return new AdaptiveModeItemBinding((CardView) rootView, accelerate, angle, cardView, distance,
          icon, speed, time, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
