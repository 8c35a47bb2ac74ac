/*
 * Wraps the smspreview view tree: a RelativeLayout root holding a message text view, count and
 * length values with their titles, a LinearLayout for the counters, and a divider view. inflate
 * creates the tree from the layout and optionally attaches it, then bind looks up the seven
 * children by ID in a fixed order. A missing child ends bind with a NullPointerException naming
 * it, so a returned binding always has all seven references.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class SmspreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView smsCount;

  @NonNull
  public final TextView smsCountTitle;

  @NonNull
  public final LinearLayout smsCountersLayout;

  @NonNull
  public final TextView smsLength;

  @NonNull
  public final TextView smsLengthTitle;

  @NonNull
  public final TextView smsMessage;

  /**
   * Typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewDevider;

  private SmspreviewBinding(@NonNull RelativeLayout rootView, @NonNull TextView smsCount,
      @NonNull TextView smsCountTitle, @NonNull LinearLayout smsCountersLayout,
      @NonNull TextView smsLength, @NonNull TextView smsLengthTitle,
      @NonNull TextView smsMessage, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.smsCount = smsCount;
    this.smsCountTitle = smsCountTitle;
    this.smsCountersLayout = smsCountersLayout;
    this.smsLength = smsLength;
    this.smsLengthTitle = smsLengthTitle;
    this.smsMessage = smsMessage;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmspreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmspreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.smspreview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmspreviewBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups run from sms_count to view_devider. For example, if the first five are found but
    // sms_message is missing, id equals R.id.sms_message at the break and the divider is never
    // looked up.
    missingId: {
      id = R.id.sms_count;
      TextView smsCount = ViewBindings.findChildViewById(rootView, id);
      if (smsCount == null) {
        break missingId;
      }

      id = R.id.sms_count_title;
      TextView smsCountTitle = ViewBindings.findChildViewById(rootView, id);
      if (smsCountTitle == null) {
        break missingId;
      }

      id = R.id.sms_counters_layout;
      LinearLayout smsCountersLayout = ViewBindings.findChildViewById(rootView, id);
      if (smsCountersLayout == null) {
        break missingId;
      }

      id = R.id.sms_length;
      TextView smsLength = ViewBindings.findChildViewById(rootView, id);
      if (smsLength == null) {
        break missingId;
      }

      id = R.id.sms_length_title;
      TextView smsLengthTitle = ViewBindings.findChildViewById(rootView, id);
      if (smsLengthTitle == null) {
        break missingId;
      }

      id = R.id.sms_message;
      TextView smsMessage = ViewBindings.findChildViewById(rootView, id);
      if (smsMessage == null) {
        break missingId;
      }

      id = R.id.view_devider;
      // For a plain View target the lookup can only fail when the ID is absent, not because the
      // view has the wrong type.
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // Builds the binding only after every lookup has passed; the root must be a RelativeLayout.
      return new SmspreviewBinding((RelativeLayout) rootView, smsCount, smsCountTitle,
          smsCountersLayout, smsLength, smsLengthTitle, smsMessage, viewDevider);
    }
    // Converts the last ID tried into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
