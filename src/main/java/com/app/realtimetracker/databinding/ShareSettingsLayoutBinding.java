/*
 * Binds the share_settings_layout tree: a RelativeLayout root with two text views, a progress bar,
 * a RecyclerView, a save button and an image button. inflate creates and optionally attaches the
 * tree, then bind resolves the six children in a fixed order. If any lookup returns null, bind
 * throws a NullPointerException with that child's resource name instead of returning an incomplete
 * binding.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * Every reference is final and set once, so replacing the tree means building a new binding with
 * inflate or bind.
 */
public final class ShareSettingsLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView noFriendText;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final ImageView sosHintButton;

  private ShareSettingsLayoutBinding(@NonNull RelativeLayout rootView, @NonNull TextView label,
      @NonNull TextView noFriendText, @NonNull ProgressBar progress,
      @NonNull RecyclerView recyclerView, @NonNull Button saveButton,
      @NonNull ImageView sosHintButton) {
    this.rootView = rootView;
    this.label = label;
    this.noFriendText = noFriendText;
    this.progress = progress;
    this.recyclerView = recyclerView;
    this.saveButton = saveButton;
    this.sosHintButton = sosHintButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView gives the same tree whether or
    // not attachToParent is set; only its position under parent differs.
    View root = inflater.inflate(R.layout.share_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareSettingsLayoutBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // If label is found but no_friend_text is not, control leaves the block with id equal to
    // R.id.no_friend_text, and the remaining four lookups never run.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.no_friend_text;
      TextView noFriendText = ViewBindings.findChildViewById(rootView, id);
      if (noFriendText == null) {
        break missingId;
      }

      // The search covers only the views under rootView, so another layout that uses the same ID
      // name does not affect which progress bar is found.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.save_button;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sos_hint_button;
      ImageView sosHintButton = ViewBindings.findChildViewById(rootView, id);
      if (sosHintButton == null) {
        break missingId;
      }

      // Returned only after all six lookups succeed; the root must be a RelativeLayout for the
      // cast to pass.
      return new ShareSettingsLayoutBinding((RelativeLayout) rootView, label, noFriendText,
          progress, recyclerView, saveButton, sosHintButton);
    }
    // Builds the error message from the name of the ID that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
