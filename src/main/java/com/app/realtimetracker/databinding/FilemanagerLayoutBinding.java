/*
 * Binds the file manager layout, a RelativeLayout root with 25 required descendants of mixed
 * widget types, among them a RecyclerView, a TextInputLayout with a TextInputEditText, and several
 * RelativeLayout and ImageView elements named as buttons. inflate builds
 * R.layout.filemanager_layout and passes it to bind, which looks the 25 IDs up one by one in
 * alphabetical order. bind either returns a holder with every field set or throws
 * NullPointerException naming the first absent ID. Fields are final and public, so callers read
 * them directly and nothing here changes them later.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FilemanagerLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as RelativeLayout rather than a Button subclass, as are createButton, deleteButton,
   * sdcardButton and shareButton; backButton and selectButton are ImageView, cancelButton and
   * saveButton TextView.
   */
  @NonNull
  public final RelativeLayout applyButton;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView cancelButton;

  @NonNull
  public final RelativeLayout createButton;

  @NonNull
  public final RelativeLayout deleteButton;

  /**
   * Typed as plain View, so the layout may use any widget class for R.id.devider without a
   * ClassCastException in bind.
   */
  @NonNull
  public final View devider;

  @NonNull
  public final RecyclerView fileList;

  @NonNull
  public final CardView folderCard;

  /**
   * folderEdit and folderLayout are looked up separately by their own IDs; bind does not check
   * that the edit text sits inside the layout.
   */
  @NonNull
  public final TextInputEditText folderEdit;

  @NonNull
  public final TextInputLayout folderLayout;

  @NonNull
  public final TextView folderText;

  @NonNull
  public final RelativeLayout headerLayout;

  /**
   * The five icons have numbered IDs icon1 to icon5, each required, so removing any one from the
   * layout makes bind fail.
   */
  @NonNull
  public final ImageView icon1;

  @NonNull
  public final ImageView icon2;

  @NonNull
  public final ImageView icon3;

  @NonNull
  public final ImageView icon4;

  @NonNull
  public final ImageView icon5;

  @NonNull
  public final LinearLayout navigation;

  @NonNull
  public final TextView pathText;

  @NonNull
  public final TextView saveButton;

  @NonNull
  public final RelativeLayout sdcardButton;

  @NonNull
  public final ImageView selectButton;

  @NonNull
  public final RelativeLayout shareButton;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  /**
   * Takes the root and the 25 children in field order; several parameters share a type, so
   * swapping two of them would still compile, and the argument order in bind must match.
   */
  private FilemanagerLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout applyButton, @NonNull ImageView backButton,
      @NonNull TextView cancelButton, @NonNull RelativeLayout createButton,
      @NonNull RelativeLayout deleteButton, @NonNull View devider, @NonNull RecyclerView fileList,
      @NonNull CardView folderCard, @NonNull TextInputEditText folderEdit,
      @NonNull TextInputLayout folderLayout, @NonNull TextView folderText,
      @NonNull RelativeLayout headerLayout, @NonNull ImageView icon1, @NonNull ImageView icon2,
      @NonNull ImageView icon3, @NonNull ImageView icon4, @NonNull ImageView icon5,
      @NonNull LinearLayout navigation, @NonNull TextView pathText, @NonNull TextView saveButton,
      @NonNull RelativeLayout sdcardButton, @NonNull ImageView selectButton,
      @NonNull RelativeLayout shareButton, @NonNull TextView text1, @NonNull TextView text2) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.backButton = backButton;
    this.cancelButton = cancelButton;
    this.createButton = createButton;
    this.deleteButton = deleteButton;
    this.devider = devider;
    this.fileList = fileList;
    this.folderCard = folderCard;
    this.folderEdit = folderEdit;
    this.folderLayout = folderLayout;
    this.folderText = folderText;
    this.headerLayout = headerLayout;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.icon5 = icon5;
    this.navigation = navigation;
    this.pathText = pathText;
    this.saveButton = saveButton;
    this.sdcardButton = sdcardButton;
    this.selectButton = selectButton;
    this.shareButton = shareButton;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout passed to bind, whose cast was checked when the holder was built.
    return rootView;
  }

  @NonNull
  public static FilemanagerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached tree without container layout params; the three-argument form gets them
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilemanagerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is asked not to attach, so parent only supplies layout params; addView below
    // attaches once when requested, and needs a non-null parent.
    View root = inflater.inflate(R.layout.filemanager_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilemanagerLayoutBinding bind(@NonNull View rootView) {
    // Leaves the labeled block at the first required view that is missing.
    int id;
    missingId: {
      // First lookup; any failure from here to text2 leaves the block with id set to the ID that
      // failed.
      id = R.id.apply_button;
      RelativeLayout applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.back_button;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      TextView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.create_button;
      RelativeLayout createButton = ViewBindings.findChildViewById(rootView, id);
      if (createButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      RelativeLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      id = R.id.file_list;
      RecyclerView fileList = ViewBindings.findChildViewById(rootView, id);
      if (fileList == null) {
        break missingId;
      }

      id = R.id.folder_card;
      CardView folderCard = ViewBindings.findChildViewById(rootView, id);
      if (folderCard == null) {
        break missingId;
      }

      id = R.id.folder_edit;
      // Must be a TextInputEditText or subclass; a plain EditText with this ID throws
      // ClassCastException at this assignment, not the missing-view error.
      TextInputEditText folderEdit = ViewBindings.findChildViewById(rootView, id);
      if (folderEdit == null) {
        break missingId;
      }

      id = R.id.folder_layout;
      TextInputLayout folderLayout = ViewBindings.findChildViewById(rootView, id);
      if (folderLayout == null) {
        break missingId;
      }

      id = R.id.folder_text;
      TextView folderText = ViewBindings.findChildViewById(rootView, id);
      if (folderText == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.icon1;
      ImageView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon2;
      ImageView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon3;
      ImageView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.icon4;
      ImageView icon4 = ViewBindings.findChildViewById(rootView, id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.icon5;
      ImageView icon5 = ViewBindings.findChildViewById(rootView, id);
      if (icon5 == null) {
        break missingId;
      }

      id = R.id.navigation;
      LinearLayout navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.path_text;
      TextView pathText = ViewBindings.findChildViewById(rootView, id);
      if (pathText == null) {
        break missingId;
      }

      id = R.id.save_button;
      TextView saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.sdcard_button;
      RelativeLayout sdcardButton = ViewBindings.findChildViewById(rootView, id);
      if (sdcardButton == null) {
        break missingId;
      }

      id = R.id.select_button;
      ImageView selectButton = ViewBindings.findChildViewById(rootView, id);
      if (selectButton == null) {
        break missingId;
      }

      id = R.id.share_button;
      RelativeLayout shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // text1 and text2 come last; a layout missing only text2 passes 24 lookups before failing
      // with id equal to R.id.text2.
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      // The root cast comes after all 25 lookups, so a layout with the wrong root type but all
      // children present fails here with ClassCastException.
      return new FilemanagerLayoutBinding((RelativeLayout) rootView, applyButton, backButton,
          cancelButton, createButton, deleteButton, devider, fileList, folderCard, folderEdit,
          folderLayout, folderText, headerLayout, icon1, icon2, icon3, icon4, icon5, navigation,
          pathText, saveButton, sdcardButton, selectButton, shareButton, text1, text2);
    }
    // getResourceName gives package:type/entry form, so a missing path_text yields a message
    // ending in id/path_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
