package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;

import eightbitlab.com.blurview.BlurView;

/**
 * Binding for device_check_activity_layout: the check status, the buttons and the IMEI edit card
 * shown over a blur view, all under a RelativeLayout root.
 */
public final class DeviceCheckActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * This is a RelativeLayout, not a Button, so clicks go to the whole container.
   */
  @NonNull
  public final RelativeLayout aboutImeiButton;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final Button autoButton;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final TextView checkText;

  @NonNull
  public final ImageView closeEditImeiButton;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final CardView editCard;

  @NonNull
  public final Button handButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextInputEditText imeiEdit;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final CheckBox offlineCheck;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final Button testButton;

  /**
   * Only bind calls this, after confirming every view was found, so no field is ever null.
   */
  private DeviceCheckActivityLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout aboutImeiButton, @NonNull Button agreeButton,
      @NonNull Button autoButton, @NonNull BlurView blurView, @NonNull TextView checkText,
      @NonNull ImageView closeEditImeiButton, @NonNull ImageView editButton,
      @NonNull CardView editCard, @NonNull Button handButton, @NonNull ImageView icon,
      @NonNull TextInputEditText imeiEdit, @NonNull Button loginButton,
      @NonNull CheckBox offlineCheck, @NonNull ProgressBar progress, @NonNull Button testButton) {
    this.rootView = rootView;
    this.aboutImeiButton = aboutImeiButton;
    this.agreeButton = agreeButton;
    this.autoButton = autoButton;
    this.blurView = blurView;
    this.checkText = checkText;
    this.closeEditImeiButton = closeEditImeiButton;
    this.editButton = editButton;
    this.editCard = editCard;
    this.handButton = handButton;
    this.icon = icon;
    this.imeiEdit = imeiEdit;
    this.loginButton = loginButton;
    this.offlineCheck = offlineCheck;
    this.progress = progress;
    this.testButton = testButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeviceCheckActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes on the XML root are not applied until the caller adds
    // the view to a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeviceCheckActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching so the root gets layout params from parent. Attaching
    // is a separate step below.
    View root = inflater.inflate(R.layout.device_check_activity_layout, parent, false);
    if (attachToParent) {
      // attachToParent with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up every required view under rootView in the fixed order below. The first one missing
   * stops the lookup and throws NullPointerException naming its id. Nothing is returned partly
   * bound.
   */
  @NonNull
  public static DeviceCheckActivityLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the ID of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup so the message after the block names the view that failed.
      // Keep this pattern when adding views.
      id = R.id.about_imei_button;
      RelativeLayout aboutImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutImeiButton == null) {
        break missingId;
      }

      id = R.id.agree_button;
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.auto_button;
      Button autoButton = ViewBindings.findChildViewById(rootView, id);
      if (autoButton == null) {
        break missingId;
      }

      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.check_text;
      TextView checkText = ViewBindings.findChildViewById(rootView, id);
      if (checkText == null) {
        break missingId;
      }

      id = R.id.close_edit_imei_button;
      ImageView closeEditImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (closeEditImeiButton == null) {
        break missingId;
      }

      id = R.id.edit_button;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.edit_card;
      CardView editCard = ViewBindings.findChildViewById(rootView, id);
      if (editCard == null) {
        break missingId;
      }

      id = R.id.hand_button;
      Button handButton = ViewBindings.findChildViewById(rootView, id);
      if (handButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.imei_edit;
      TextInputEditText imeiEdit = ViewBindings.findChildViewById(rootView, id);
      if (imeiEdit == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.offline_check;
      CheckBox offlineCheck = ViewBindings.findChildViewById(rootView, id);
      if (offlineCheck == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.test_button;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout.
      return new DeviceCheckActivityLayoutBinding((RelativeLayout) rootView, aboutImeiButton,
          agreeButton, autoButton, blurView, checkText, closeEditImeiButton, editButton, editCard,
          handButton, icon, imeiEdit, loginButton, offlineCheck, progress, testButton);
    }
    // The id here is always the last one assigned, which is the view whose lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
