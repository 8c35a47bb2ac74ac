/*
 * Binds a link-screen header: four ImageButtons, a ProgressBar and a plain View, under a
 * RelativeLayout root. inflate builds the layout and passes the root to bind. bind resolves the
 * six children in declaration order and returns only when all exist, so callers can use every
 * field without null checks. A missing child stops the search and throws a NullPointerException
 * with that child's resource name.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class LinkHeaderBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton headerLinkCreate;

  @NonNull
  public final ImageButton headerLinkDeleteAll;

  @NonNull
  public final ImageButton headerLinkSynchronize;

  @NonNull
  public final ProgressBar linkProgress;

  @NonNull
  public final View viewDevider;

  private LinkHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton headerLinkCreate, @NonNull ImageButton headerLinkDeleteAll,
      @NonNull ImageButton headerLinkSynchronize, @NonNull ProgressBar linkProgress,
      @NonNull View viewDevider) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.headerLinkCreate = headerLinkCreate;
    this.headerLinkDeleteAll = headerLinkDeleteAll;
    this.headerLinkSynchronize = headerLinkSynchronize;
    this.linkProgress = linkProgress;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout parameters for that
    // parent; attaching is left to the addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.link_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkHeaderBinding bind(@NonNull View rootView) {
    // If back_button and header_link_create are found but header_link_delete_all is absent, the
    // break leaves id equal to R.id.header_link_delete_all, and the later lookups never run.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.header_link_create;
      ImageButton headerLinkCreate = ViewBindings.findChildViewById(rootView, id);
      if (headerLinkCreate == null) {
        break missingId;
      }

      id = R.id.header_link_delete_all;
      ImageButton headerLinkDeleteAll = ViewBindings.findChildViewById(rootView, id);
      if (headerLinkDeleteAll == null) {
        break missingId;
      }

      id = R.id.header_link_synchronize;
      ImageButton headerLinkSynchronize = ViewBindings.findChildViewById(rootView, id);
      if (headerLinkSynchronize == null) {
        break missingId;
      }

      id = R.id.link_progress;
      // A child with this id that is not a ProgressBar throws ClassCastException at this
      // assignment rather than producing the missing-view error.
      ProgressBar linkProgress = ViewBindings.findChildViewById(rootView, id);
      if (linkProgress == null) {
        break missingId;
      }

      id = R.id.view_devider;
      // Typed as a plain View, so any view with this id satisfies the lookup.
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after every child is found.
      return new LinkHeaderBinding((RelativeLayout) rootView, backButton, headerLinkCreate,
          headerLinkDeleteAll, headerLinkSynchronize, linkProgress, viewDevider);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
