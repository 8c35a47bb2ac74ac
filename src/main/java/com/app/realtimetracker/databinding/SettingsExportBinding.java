/*
 * Wraps the settings_export view tree: a RelativeLayout root and nine child views, among them two
 * buttons, a list view, two image views and text views for a path and an empty-state message.
 * inflate creates the tree detached, attaches it only when asked, and always ends in bind. bind
 * resolves the children one by one in a fixed order and builds the binding only if every one is
 * present. Otherwise it throws a NullPointerException naming the first one that is missing.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

/**
 * Callers get a binding only from bind, so each public field refers to a view that was found under
 * this root.
 */
public final class SettingsExportBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button applyButton;

  @NonNull
  public final LinearLayout buttonsLayout;

  @NonNull
  public final Button closeButton;

  @NonNull
  public final ImageView fileButton;

  @NonNull
  public final TextView filePath;

  @NonNull
  public final ImageView folderButton;

  @NonNull
  public final TextView noData;

  @NonNull
  public final ListView settExportCategoriesList;

  @NonNull
  public final RelativeLayout settingFile;

  /**
   * Takes the already resolved views; the order of the arguments must match the order of the
   * fields they fill.
   */
  private SettingsExportBinding(@NonNull RelativeLayout rootView, @NonNull Button applyButton,
      @NonNull LinearLayout buttonsLayout, @NonNull Button closeButton,
      @NonNull ImageView fileButton, @NonNull TextView filePath, @NonNull ImageView folderButton,
      @NonNull TextView noData, @NonNull ListView settExportCategoriesList,
      @NonNull RelativeLayout settingFile) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.buttonsLayout = buttonsLayout;
    this.closeButton = closeButton;
    this.fileButton = fileButton;
    this.filePath = filePath;
    this.folderButton = folderButton;
    this.noData = noData;
    this.settExportCategoriesList = settExportCategoriesList;
    this.settingFile = settingFile;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsExportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent may be null here when attachToParent is false; the layout then inflates without
    // parent layout parameters.
    View root = inflater.inflate(R.layout.settings_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsExportBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups stop at the first failure, so when several children are missing only the earliest
    // one in this order is reported. For example, if both no_data and setting_file are absent, the
    // message names only no_data.
    missingId: {
      id = R.id.apply_button;
      Button applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.buttons_layout;
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.close_button;
      Button closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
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

      id = R.id.no_data;
      TextView noData = ViewBindings.findChildViewById(rootView, id);
      if (noData == null) {
        break missingId;
      }

      id = R.id.sett_export_categories_list;
      // The list view is found like the other children; the ID lookup alone cannot tell whether
      // the view is a ListView.
      ListView settExportCategoriesList = ViewBindings.findChildViewById(rootView, id);
      if (settExportCategoriesList == null) {
        break missingId;
      }

      id = R.id.setting_file;
      RelativeLayout settingFile = ViewBindings.findChildViewById(rootView, id);
      if (settingFile == null) {
        break missingId;
      }

      // All nine children were found; the cast of the root to RelativeLayout is the last step that
      // can still fail.
      return new SettingsExportBinding((RelativeLayout) rootView, applyButton, buttonsLayout,
          closeButton, fileButton, filePath, folderButton, noData, settExportCategoriesList,
          settingFile);
    }
    // id still holds the ID of the lookup that broke out, which turns the numeric failure into a
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
