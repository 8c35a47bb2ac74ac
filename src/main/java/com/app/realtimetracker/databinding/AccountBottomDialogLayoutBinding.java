/*
 * Binds the views of the account bottom-sheet layout, whose root is a CardView, to typed fields.
 * inflate inflates the layout without attaching it, adds it to the parent only on request, and
 * passes the root to bind. bind looks up five children in a fixed order, from group_title_text
 * through save_button, and throws naming the first missing id.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class AccountBottomDialogLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the root to CardView, so a different root type fails with
   * ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView groupTitleText;

  @NonNull
  public final BottomSheetDragHandleView header;

  @NonNull
  public final TextInputEditText passEdit;

  @NonNull
  public final TextInputLayout passLayout;

  @NonNull
  public final MaterialButton saveButton;

  private AccountBottomDialogLayoutBinding(@NonNull CardView rootView,
      @NonNull TextView groupTitleText, @NonNull BottomSheetDragHandleView header,
      @NonNull TextInputEditText passEdit, @NonNull TextInputLayout passLayout,
      @NonNull MaterialButton saveButton) {
    this.rootView = rootView;
    this.groupTitleText = groupTitleText;
    this.header = header;
    this.passEdit = passEdit;
    this.passLayout = passLayout;
    this.saveButton = saveButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountBottomDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView keeps the parent's layout params without attaching;
    // with attachToParent true, a null parent makes addView throw NullPointerException.
    View root = inflater.inflate(R.layout.account_bottom_dialog_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountBottomDialogLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A failed lookup breaks out of this block, leaving in id the id that failed.
    missingId: {
      id = R.id.group_title_text;
      TextView groupTitleText = ViewBindings.findChildViewById(rootView, id);
      if (groupTitleText == null) {
        break missingId;
      }

      id = R.id.header;
      // The view found is cast to BottomSheetDragHandleView, so a view of another class with this
      // id throws ClassCastException.
      BottomSheetDragHandleView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.pass_edit;
      TextInputEditText passEdit = ViewBindings.findChildViewById(rootView, id);
      if (passEdit == null) {
        break missingId;
      }

      id = R.id.pass_layout;
      TextInputLayout passLayout = ViewBindings.findChildViewById(rootView, id);
      if (passLayout == null) {
        break missingId;
      }

      id = R.id.save_button;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      // Reached only when all five views were found.
      return new AccountBottomDialogLayoutBinding((CardView) rootView, groupTitleText, header,
          passEdit, passLayout, saveButton);
    }
    // Example: if save_button is missing, the message ends in "id/save_button".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
