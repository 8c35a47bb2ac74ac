/*
 * Wraps the set_activity_layout view tree in an object that holds typed references to its root
 * RelativeLayout and ten named child views. The two inflate methods build the tree from the layout
 * resource and pass it to bind, which looks up each child by ID once, so callers read fields
 * instead of calling findViewById again and again. bind either returns a fully filled instance or
 * throws an exception naming the first child it could not find, so there is no partly filled
 * result. The fields are final, so a binding stays tied to the one tree it was built from.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Instances come only from bind, through the private constructor, so every field is non-null once
 * an object exists.
 */
public final class SetActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final MaterialCheckBox detailCheckBox;

  @NonNull
  public final ImageView fileButton;

  @NonNull
  public final TextView filePath;

  @NonNull
  public final ImageView folderButton;

  @NonNull
  public final FrameLayout fragmentLayout;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout settingFile;

  /**
   * Stores the root and the children exactly as bind found them and does no lookups or checks of
   * its own.
   */
  private SetActivityLayoutBinding(@NonNull RelativeLayout rootView, @NonNull Button applyButton,
      @NonNull Button backButton, @NonNull LinearLayout btnLayout,
      @NonNull MaterialCheckBox detailCheckBox, @NonNull ImageView fileButton,
      @NonNull TextView filePath, @NonNull ImageView folderButton,
      @NonNull FrameLayout fragmentLayout, @NonNull ProgressBar progress,
      @NonNull RelativeLayout settingFile) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.backButton = backButton;
    this.btnLayout = btnLayout;
    this.detailCheckBox = detailCheckBox;
    this.fileButton = fileButton;
    this.filePath = filePath;
    this.folderButton = folderButton;
    this.fragmentLayout = fragmentLayout;
    this.progress = progress;
    this.settingFile = settingFile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout type rather than a plain View, so callers can use it without a
    // cast, for example as an activity's content view.
    return rootView;
  }

  @NonNull
  public static SetActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating with no parent, which leaves the new tree detached and without layout
    // parameters taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true, so the parent
    // still supplies layout parameters while attaching is done explicitly below.
    View root = inflater.inflate(R.layout.set_activity_layout, parent, false);
    if (attachToParent) {
      // The root is added before bind runs, so it is already a child of parent when the call
      // returns.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetActivityLayoutBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Each failed lookup breaks out of this labeled block and skips the return, and id still holds
    // the ID that failed. For example, if apply_button and back_button are found but btn_layout is
    // not, id is R.id.btn_layout when control reaches the error path.
    missingId: {
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.detail_check_box;
      MaterialCheckBox detailCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (detailCheckBox == null) {
        break missingId;
      }

      id = R.id.file_button;
      ImageView fileButton = ViewBindings.findChildViewById(rootView, id);
      if (fileButton == null) {
        break missingId;
      }

      id = R.id.file_path;
      TextView filePath = ViewBindings.findChildViewById(rootView, id);
      if (filePath == null) {
        break missingId;
      }

      id = R.id.folder_button;
      ImageView folderButton = ViewBindings.findChildViewById(rootView, id);
      if (folderButton == null) {
        break missingId;
      }

      id = R.id.fragment_layout;
      FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
      if (fragmentLayout == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.setting_file;
      RelativeLayout settingFile = ViewBindings.findChildViewById(rootView, id);
      if (settingFile == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the cast assumes the layout's root element is
      // a RelativeLayout and throws ClassCastException otherwise.
      return new SetActivityLayoutBinding((RelativeLayout) rootView, applyButton, backButton,
          btnLayout, detailCheckBox, fileButton, filePath, folderButton, fragmentLayout, progress,
          settingFile);
    }
    // getResourceName turns the numeric ID into its readable resource name, so the exception
    // message shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
