/*
 * Holds typed references to the five views of first_run_dlg_layout below its PanelDlgsLn root, so
 * callers reach the caption, divider, button row and apply and cancel buttons without further
 * lookups. Both inflate overloads end in bind, which looks each id up once and throws with the
 * resource name of the first one missing.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.lib.panels.PanelDlgsLn;

/**
 * The private constructor means instances exist only after bind has verified every view.
 */
public final class FirstRunDlgLayoutBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final LinearLayout btnLayout;

  @NonNull
  public final Button cancelBtnDlg;

  @NonNull
  public final TextView captionText;

  @NonNull
  public final View viewDevider;

  private FirstRunDlgLayoutBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull LinearLayout btnLayout, @NonNull Button cancelBtnDlg,
      @NonNull TextView captionText, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.btnLayout = btnLayout;
    this.cancelBtnDlg = cancelBtnDlg;
    this.captionText = captionText;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static FirstRunDlgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstRunDlgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; the root is added separately so bind receives
    // the inflated root rather than the parent, and a true flag with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.first_run_dlg_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a PanelDlgsLn, otherwise the cast before the constructor throws
   * ClassCastException even after all five lookups pass.
   */
  @NonNull
  public static FirstRunDlgLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.btn_layout;
      LinearLayout btnLayout = ViewBindings.findChildViewById(rootView, id);
      if (btnLayout == null) {
        break missingId;
      }

      id = R.id.cancel_btn_dlg;
      Button cancelBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtnDlg == null) {
        break missingId;
      }

      id = R.id.caption_text;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      // Bound as a plain View, so any view class with this id satisfies the lookup.
      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      return new FirstRunDlgLayoutBinding((PanelDlgsLn) rootView, applyBtnDlg, btnLayout,
          cancelBtnDlg, captionText, viewDevider);
    }
    // Reached only through a break; id still holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
