/*
 * Binds the alert_custom_title layout, whose root is a PanelDlgsLn and whose one bound child is
 * the textview_caption text view. Both inflate overloads end in bind, which looks up that single
 * child and throws with its resource name if it is absent.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.lib.panels.PanelDlgsLn;

public final class AlertCustomTitleBinding implements ViewBinding {
  /**
   * getRoot returns this typed as PanelDlgsLn, so the root must be that class or a subclass, as
   * enforced by the cast in bind.
   */
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final TextView textviewCaption;

  private AlertCustomTitleBinding(@NonNull PanelDlgsLn rootView,
      @NonNull TextView textviewCaption) {
    this.rootView = rootView;
    this.textviewCaption = textviewCaption;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static AlertCustomTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AlertCustomTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.alert_custom_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AlertCustomTitleBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.textview_caption;
      TextView textviewCaption = ViewBindings.findChildViewById(rootView, id);
      if (textviewCaption == null) {
        break missingId;
      }

      // With a single lookup, the error below is reached only when textview_caption is missing.
      return new AlertCustomTitleBinding((PanelDlgsLn) rootView, textviewCaption);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
