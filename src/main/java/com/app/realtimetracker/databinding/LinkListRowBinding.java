/*
 * Binds one row of a link list: a RelativeLayout root with an ImageView and four TextViews. The
 * root is exposed twice, through getRoot and as listRowLayout, because bind casts the root into
 * that field instead of searching for a child with that id. Both inflate methods always hand the
 * inflated root to bind. bind throws a NullPointerException naming the first missing child.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class LinkListRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Refers to the same view as rootView, not to a separate child.
   */
  @NonNull
  public final RelativeLayout listRowLayout;

  @NonNull
  public final ImageView menuIcon;

  @NonNull
  public final TextView textviewLinkAddr;

  @NonNull
  public final TextView textviewLinkDateFrom;

  @NonNull
  public final TextView textviewLinkDateTo;

  @NonNull
  public final TextView textviewLinkName;

  private LinkListRowBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout listRowLayout, @NonNull ImageView menuIcon,
      @NonNull TextView textviewLinkAddr, @NonNull TextView textviewLinkDateFrom,
      @NonNull TextView textviewLinkDateTo, @NonNull TextView textviewLinkName) {
    this.rootView = rootView;
    this.listRowLayout = listRowLayout;
    this.menuIcon = menuIcon;
    this.textviewLinkAddr = textviewLinkAddr;
    this.textviewLinkDateFrom = textviewLinkDateFrom;
    this.textviewLinkDateTo = textviewLinkDateTo;
    this.textviewLinkName = textviewLinkName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LinkListRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LinkListRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching builds the row's layout parameters for that parent
    // while leaving insertion to the caller or to the addView below.
    View root = inflater.inflate(R.layout.link_list_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinkListRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type throws ClassCastException
      // rather than a missing-view error.
      RelativeLayout listRowLayout = (RelativeLayout) rootView;

      id = R.id.menu_icon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      // The four TextViews are looked up in the order address, date from, date to, name; the first
      // absent one decides the id in the error message.
      id = R.id.textview_link_addr;
      TextView textviewLinkAddr = ViewBindings.findChildViewById(rootView, id);
      if (textviewLinkAddr == null) {
        break missingId;
      }

      id = R.id.textview_link_date_from;
      TextView textviewLinkDateFrom = ViewBindings.findChildViewById(rootView, id);
      if (textviewLinkDateFrom == null) {
        break missingId;
      }

      id = R.id.textview_link_date_to;
      TextView textviewLinkDateTo = ViewBindings.findChildViewById(rootView, id);
      if (textviewLinkDateTo == null) {
        break missingId;
      }

      id = R.id.textview_link_name;
      TextView textviewLinkName = ViewBindings.findChildViewById(rootView, id);
      if (textviewLinkName == null) {
        break missingId;
      }

      return new LinkListRowBinding((RelativeLayout) rootView, listRowLayout, menuIcon,
          textviewLinkAddr, textviewLinkDateFrom, textviewLinkDateTo, textviewLinkName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
