/*
 * Wraps the account_info_layout view tree in typed references, so callers can read and update the
 * balance, status, tarif and user label/text pairs, the progress bar, the divider and the update
 * button without repeated lookups. Both inflate overloads end in bind, and a caller may also pass
 * an already inflated tree to bind directly. bind resolves every child once, in a fixed order, and
 * builds the instance only after all are found, so a constructed binding holds all eleven child
 * views plus the root. The fields are final, so a binding stays tied to the one tree it was built
 * from.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class AccountInfoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView balanceLabel;

  @NonNull
  public final TextView balanceText;

  @NonNull
  public final ProgressBar linkProgress;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final TextView tarifLabel;

  @NonNull
  public final TextView tarifText;

  @NonNull
  public final ImageButton updateInfo;

  @NonNull
  public final TextView userLabel;

  @NonNull
  public final TextView userText;

  @NonNull
  public final View viewDevider;

  private AccountInfoLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView balanceLabel, @NonNull TextView balanceText,
      @NonNull ProgressBar linkProgress, @NonNull TextView statusLabel, @NonNull TextView statusText,
      @NonNull TextView tarifLabel, @NonNull TextView tarifText, @NonNull ImageButton updateInfo,
      @NonNull TextView userLabel, @NonNull TextView userText, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.balanceLabel = balanceLabel;
    this.balanceText = balanceText;
    this.linkProgress = linkProgress;
    this.statusLabel = statusLabel;
    this.statusText = statusText;
    this.tarifLabel = tarifLabel;
    this.tarifText = tarifText;
    this.updateInfo = updateInfo;
    this.userLabel = userLabel;
    this.userText = userText;
    this.viewDevider = viewDevider;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccountInfoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no layout params from a container, and the caller must
    // attach it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccountInfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false, even when attachToParent is true: the parent only
    // supplies matching layout params, and attaching is done by the addView below so that root
    // stays the inflated layout rather than the parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.account_info_layout, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, so the parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccountInfoLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so that a null result carries that ID out of the block; the
      // order of these steps decides which ID is reported when several views are missing.
      id = R.id.balance_label;
      TextView balanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (balanceLabel == null) {
        break missingId;
      }

      id = R.id.balance_text;
      TextView balanceText = ViewBindings.findChildViewById(rootView, id);
      if (balanceText == null) {
        break missingId;
      }

      id = R.id.link_progress;
      ProgressBar linkProgress = ViewBindings.findChildViewById(rootView, id);
      if (linkProgress == null) {
        break missingId;
      }

      id = R.id.status_label;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.status_text;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tarif_label;
      TextView tarifLabel = ViewBindings.findChildViewById(rootView, id);
      if (tarifLabel == null) {
        break missingId;
      }

      id = R.id.tarif_text;
      TextView tarifText = ViewBindings.findChildViewById(rootView, id);
      if (tarifText == null) {
        break missingId;
      }

      id = R.id.update_info;
      ImageButton updateInfo = ViewBindings.findChildViewById(rootView, id);
      if (updateInfo == null) {
        break missingId;
      }

      id = R.id.user_label;
      TextView userLabel = ViewBindings.findChildViewById(rootView, id);
      if (userLabel == null) {
        break missingId;
      }

      id = R.id.user_text;
      TextView userText = ViewBindings.findChildViewById(rootView, id);
      if (userText == null) {
        break missingId;
      }

      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a RelativeLayout; any other root type
      // fails here with a ClassCastException, not the missing-view error.
      return new AccountInfoLayoutBinding((RelativeLayout) rootView, balanceLabel, balanceText,
          linkProgress, statusLabel, statusText, tarifLabel, tarifText, updateInfo, userLabel,
          userText, viewDevider);
    }
    // getResourceName turns the numeric ID into its full resource name, in the form
    // package:id/entry, so the message names the view instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
