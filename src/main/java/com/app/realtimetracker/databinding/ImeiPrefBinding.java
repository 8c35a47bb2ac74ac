/*
 * Binds imei_pref, a LinearLayout holding a text field and OK, Clear and Cancel buttons, exposing
 * each as a final field. bind resolves the four ids in the order cancel, clear, ok, edit field and
 * throws naming the first one missing.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class ImeiPrefBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final EditText editSetImei;

  private ImeiPrefBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnClear, @NonNull Button btnOk, @NonNull EditText editSetImei) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClear = btnClear;
    this.btnOk = btnOk;
    this.editSetImei = editSetImei;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImeiPrefBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImeiPrefBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so bind always gets the layout's root; with attachToParent true the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.imei_pref, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImeiPrefBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // Example: if btn_ok is absent, btn_cancel and btn_clear are found, id becomes R.id.btn_ok,
    // and the break skips the edit field lookup and the constructor.
    missingId: {
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_clear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.edit_set_imei;
      EditText editSetImei = ViewBindings.findChildViewById(rootView, id);
      if (editSetImei == null) {
        break missingId;
      }

      // Reached only with all four views found; the cast fails with ClassCastException if the root
      // is not a LinearLayout.
      return new ImeiPrefBinding((LinearLayout) rootView, btnCancel, btnClear, btnOk, editSetImei);
    }
    // id here is the first unresolved id; its resource name replaces the raw number in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
