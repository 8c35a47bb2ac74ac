/*
 * Binds the server settings screen: a RelativeLayout root whose descendants include text fields
 * with their wrapper layouts, spinners, buttons, a check box, radio buttons and a group, cards and
 * a scroll view, each exposed as a final typed field. Callers either inflate the layout through an
 * inflate overload or pass an already inflated root to bind. Both routes run bind, which searches
 * the tree once per field in a fixed order and constructs the object only when all 37 views are
 * present. Once built, the binding never changes which views it refers to.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind because the constructor is private, so every field stays non-null
 * for the object's whole life.
 */
public final class ServerSettingsLayoutBinding implements ViewBinding {
  /**
   * This is the object getRoot returns; every other field was found below it in the view tree.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout addr1Layout;

  @NonNull
  public final Button applyImeiButton;

  @NonNull
  public final Button applyS1Button;

  /**
   * Each edit field and its layout field are looked up by distinct IDs, so a layout that renames
   * one member of a pair fails bind even if the other is still present.
   */
  @NonNull
  public final TextInputEditText imei2Edit;

  @NonNull
  public final TextInputLayout imei2Layout;

  @NonNull
  public final TextInputEditText imeiEdit;

  @NonNull
  public final TextInputLayout imeiLayout;

  @NonNull
  public final Button offlineButton;

  @NonNull
  public final RelativeLayout offlineLayout;

  @NonNull
  public final TextView offlineText;

  /**
   * onlineLayout is typed as a ScrollView, while offlineLayout is a RelativeLayout. Changing
   * either type in the layout makes the typed assignment in bind throw ClassCastException.
   */
  @NonNull
  public final ScrollView onlineLayout;

  @NonNull
  public final TextInputEditText passwordEdit;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputEditText port2Edit;

  @NonNull
  public final TextInputLayout port2Layout;

  @NonNull
  public final TextInputEditText portEdit;

  @NonNull
  public final TextInputLayout portLayout;

  /**
   * progress is a plain ProgressBar reference; nothing in this class shows or hides it, so its
   * visibility is whatever the layout and the caller set.
   */
  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final AppCompatSpinner protocol1Spinner;

  @NonNull
  public final AppCompatSpinner protocol2Spinner;

  /**
   * Typed as ImageView, not Button, so only View and ImageView methods are available without a
   * cast; a click listener still works through View.
   */
  @NonNull
  public final ImageView reloadButton;

  @NonNull
  public final Button resetImeiButton;

  @NonNull
  public final Button resetS1Button;

  @NonNull
  public final RelativeLayout server1ButtonsLayout;

  @NonNull
  public final CardView server1Card;

  @NonNull
  public final AppCompatSpinner server1Spinner;

  @NonNull
  public final CardView server2Card;

  @NonNull
  public final TextInputEditText server2Edit;

  /**
   * server2EnableCheck is the only check box field, and this class neither reads its checked state
   * nor links it to server2Card.
   */
  @NonNull
  public final AppCompatCheckBox server2EnableCheck;

  @NonNull
  public final TextInputLayout server2Layout;

  @NonNull
  public final Button setImei2Button;

  @NonNull
  public final Button setImeiButton;

  @NonNull
  public final Button testButton;

  @NonNull
  public final RadioButton v1Button;

  @NonNull
  public final RadioButton v2Button;

  @NonNull
  public final CardView wialonCard;

  @NonNull
  public final RadioGroup wialonGroup;

  /**
   * Only stores the references, with no lookup or validation, because bind has already checked
   * each argument for null.
   */
  private ServerSettingsLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout addr1Layout, @NonNull Button applyImeiButton,
      @NonNull Button applyS1Button, @NonNull TextInputEditText imei2Edit,
      @NonNull TextInputLayout imei2Layout, @NonNull TextInputEditText imeiEdit,
      @NonNull TextInputLayout imeiLayout, @NonNull Button offlineButton,
      @NonNull RelativeLayout offlineLayout, @NonNull TextView offlineText,
      @NonNull ScrollView onlineLayout, @NonNull TextInputEditText passwordEdit,
      @NonNull TextInputLayout passwordLayout, @NonNull TextInputEditText port2Edit,
      @NonNull TextInputLayout port2Layout, @NonNull TextInputEditText portEdit,
      @NonNull TextInputLayout portLayout, @NonNull ProgressBar progress,
      @NonNull AppCompatSpinner protocol1Spinner, @NonNull AppCompatSpinner protocol2Spinner,
      @NonNull ImageView reloadButton, @NonNull Button resetImeiButton,
      @NonNull Button resetS1Button, @NonNull RelativeLayout server1ButtonsLayout,
      @NonNull CardView server1Card, @NonNull AppCompatSpinner server1Spinner,
      @NonNull CardView server2Card, @NonNull TextInputEditText server2Edit,
      @NonNull AppCompatCheckBox server2EnableCheck, @NonNull TextInputLayout server2Layout,
      @NonNull Button setImei2Button, @NonNull Button setImeiButton, @NonNull Button testButton,
      @NonNull RadioButton v1Button, @NonNull RadioButton v2Button, @NonNull CardView wialonCard,
      @NonNull RadioGroup wialonGroup) {
    // Assignments mirror the parameter list. Swapping two arguments of the same type, such as two
    // Buttons, would still compile but bind the wrong views.
    this.rootView = rootView;
    this.addr1Layout = addr1Layout;
    this.applyImeiButton = applyImeiButton;
    this.applyS1Button = applyS1Button;
    this.imei2Edit = imei2Edit;
    this.imei2Layout = imei2Layout;
    this.imeiEdit = imeiEdit;
    this.imeiLayout = imeiLayout;
    this.offlineButton = offlineButton;
    this.offlineLayout = offlineLayout;
    this.offlineText = offlineText;
    this.onlineLayout = onlineLayout;
    this.passwordEdit = passwordEdit;
    this.passwordLayout = passwordLayout;
    this.port2Edit = port2Edit;
    this.port2Layout = port2Layout;
    this.portEdit = portEdit;
    this.portLayout = portLayout;
    this.progress = progress;
    this.protocol1Spinner = protocol1Spinner;
    this.protocol2Spinner = protocol2Spinner;
    this.reloadButton = reloadButton;
    this.resetImeiButton = resetImeiButton;
    this.resetS1Button = resetS1Button;
    this.server1ButtonsLayout = server1ButtonsLayout;
    this.server1Card = server1Card;
    this.server1Spinner = server1Spinner;
    this.server2Card = server2Card;
    this.server2Edit = server2Edit;
    this.server2EnableCheck = server2EnableCheck;
    this.server2Layout = server2Layout;
    this.setImei2Button = setImei2Button;
    this.setImeiButton = setImeiButton;
    this.testButton = testButton;
    this.v1Button = v1Button;
    this.v2Button = v2Button;
    this.wialonCard = wialonCard;
    this.wialonGroup = wialonGroup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the root that bind received, typed as RelativeLayout because bind casts it to that
    // type.
    return rootView;
  }

  @NonNull
  public static ServerSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's own layout attributes are not turned into layout
    // params and the root is left detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ServerSettingsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, but a non-null parent still lets it build fitting
    // layout params. Attaching happens below instead, so a null parent with attachToParent true
    // throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.server_settings_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so a missing child is reported only after the root is already in
    // parent.
    return bind(root);
  }

  /**
   * Each lookup walks the descendants of rootView again, so one call makes 37 tree searches;
   * keeping the returned object is cheaper than calling bind repeatedly on the same root.
   */
  @NonNull
  public static ServerSettingsLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; its ID is then reported.
    int id;
    missingId: {
      // Lookups follow a fixed order, and when several views are missing only the first one
      // reached is named. For example, with both port_edit and server2_edit absent, the search
      // stops at port_edit and the message ends with com.app.realtimetracker:id/port_edit.
      id = R.id.addr1_layout;
      // findChildViewById is generic, so a view found under this ID but of another class fails
      // with ClassCastException at this assignment rather than through the null check.
      RelativeLayout addr1Layout = ViewBindings.findChildViewById(rootView, id);
      if (addr1Layout == null) {
        break missingId;
      }

      id = R.id.apply_imei_button;
      Button applyImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (applyImeiButton == null) {
        break missingId;
      }

      id = R.id.apply_s1_button;
      Button applyS1Button = ViewBindings.findChildViewById(rootView, id);
      if (applyS1Button == null) {
        break missingId;
      }

      // imei2_edit is searched before imei_edit, so if both are missing the reported name is
      // imei2_edit.
      id = R.id.imei2_edit;
      TextInputEditText imei2Edit = ViewBindings.findChildViewById(rootView, id);
      if (imei2Edit == null) {
        break missingId;
      }

      id = R.id.imei2_layout;
      TextInputLayout imei2Layout = ViewBindings.findChildViewById(rootView, id);
      if (imei2Layout == null) {
        break missingId;
      }

      id = R.id.imei_edit;
      TextInputEditText imeiEdit = ViewBindings.findChildViewById(rootView, id);
      if (imeiEdit == null) {
        break missingId;
      }

      id = R.id.imei_layout;
      TextInputLayout imeiLayout = ViewBindings.findChildViewById(rootView, id);
      if (imeiLayout == null) {
        break missingId;
      }

      id = R.id.offline_button;
      Button offlineButton = ViewBindings.findChildViewById(rootView, id);
      if (offlineButton == null) {
        break missingId;
      }

      id = R.id.offline_layout;
      RelativeLayout offlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (offlineLayout == null) {
        break missingId;
      }

      id = R.id.offline_text;
      TextView offlineText = ViewBindings.findChildViewById(rootView, id);
      if (offlineText == null) {
        break missingId;
      }

      id = R.id.online_layout;
      ScrollView onlineLayout = ViewBindings.findChildViewById(rootView, id);
      if (onlineLayout == null) {
        break missingId;
      }

      id = R.id.password_edit;
      TextInputEditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.password_layout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.port2_edit;
      TextInputEditText port2Edit = ViewBindings.findChildViewById(rootView, id);
      if (port2Edit == null) {
        break missingId;
      }

      id = R.id.port2_layout;
      TextInputLayout port2Layout = ViewBindings.findChildViewById(rootView, id);
      if (port2Layout == null) {
        break missingId;
      }

      id = R.id.port_edit;
      TextInputEditText portEdit = ViewBindings.findChildViewById(rootView, id);
      if (portEdit == null) {
        break missingId;
      }

      id = R.id.port_layout;
      TextInputLayout portLayout = ViewBindings.findChildViewById(rootView, id);
      if (portLayout == null) {
        break missingId;
      }

      // progress is looked up by the app's own R.id.progress, so the layout must declare that app
      // ID; a framework id with the same name is a different value and would not be found.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.protocol1_spinner;
      AppCompatSpinner protocol1Spinner = ViewBindings.findChildViewById(rootView, id);
      if (protocol1Spinner == null) {
        break missingId;
      }

      id = R.id.protocol2_spinner;
      AppCompatSpinner protocol2Spinner = ViewBindings.findChildViewById(rootView, id);
      if (protocol2Spinner == null) {
        break missingId;
      }

      id = R.id.reload_button;
      ImageView reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.reset_imei_button;
      Button resetImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (resetImeiButton == null) {
        break missingId;
      }

      id = R.id.reset_s1_button;
      Button resetS1Button = ViewBindings.findChildViewById(rootView, id);
      if (resetS1Button == null) {
        break missingId;
      }

      id = R.id.server1_buttons_layout;
      RelativeLayout server1ButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (server1ButtonsLayout == null) {
        break missingId;
      }

      id = R.id.server1_card;
      CardView server1Card = ViewBindings.findChildViewById(rootView, id);
      if (server1Card == null) {
        break missingId;
      }

      id = R.id.server1_spinner;
      AppCompatSpinner server1Spinner = ViewBindings.findChildViewById(rootView, id);
      if (server1Spinner == null) {
        break missingId;
      }

      id = R.id.server2_card;
      CardView server2Card = ViewBindings.findChildViewById(rootView, id);
      if (server2Card == null) {
        break missingId;
      }

      id = R.id.server2_edit;
      TextInputEditText server2Edit = ViewBindings.findChildViewById(rootView, id);
      if (server2Edit == null) {
        break missingId;
      }

      id = R.id.server2_enable_check;
      AppCompatCheckBox server2EnableCheck = ViewBindings.findChildViewById(rootView, id);
      if (server2EnableCheck == null) {
        break missingId;
      }

      id = R.id.server2_layout;
      TextInputLayout server2Layout = ViewBindings.findChildViewById(rootView, id);
      if (server2Layout == null) {
        break missingId;
      }

      id = R.id.set_imei2_button;
      Button setImei2Button = ViewBindings.findChildViewById(rootView, id);
      if (setImei2Button == null) {
        break missingId;
      }

      id = R.id.set_imei_button;
      Button setImeiButton = ViewBindings.findChildViewById(rootView, id);
      if (setImeiButton == null) {
        break missingId;
      }

      id = R.id.test_button;
      Button testButton = ViewBindings.findChildViewById(rootView, id);
      if (testButton == null) {
        break missingId;
      }

      id = R.id.v1_button;
      RadioButton v1Button = ViewBindings.findChildViewById(rootView, id);
      if (v1Button == null) {
        break missingId;
      }

      id = R.id.v2_button;
      RadioButton v2Button = ViewBindings.findChildViewById(rootView, id);
      if (v2Button == null) {
        break missingId;
      }

      id = R.id.wialon_card;
      CardView wialonCard = ViewBindings.findChildViewById(rootView, id);
      if (wialonCard == null) {
        break missingId;
      }

      // Getting past this check means all 37 views were found; any earlier null has already jumped
      // to the exception below.
      id = R.id.wialon_group;
      RadioGroup wialonGroup = ViewBindings.findChildViewById(rootView, id);
      if (wialonGroup == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every child has been found, so a missing
      // child is reported first and a wrong root type surfaces as ClassCastException here.
      return new ServerSettingsLayoutBinding((RelativeLayout) rootView, addr1Layout, applyImeiButton,
          applyS1Button, imei2Edit, imei2Layout, imeiEdit, imeiLayout, offlineButton, offlineLayout,
          offlineText, onlineLayout, passwordEdit, passwordLayout, port2Edit, port2Layout, portEdit,
          portLayout, progress, protocol1Spinner, protocol2Spinner, reloadButton, resetImeiButton,
          resetS1Button, server1ButtonsLayout, server1Card, server1Spinner, server2Card, server2Edit,
          server2EnableCheck, server2Layout, setImei2Button, setImeiButton, testButton, v1Button,
          v2Button, wialonCard, wialonGroup);
    }
    // Reached only through a break, with id still holding the ID whose lookup returned null;
    // getResourceName turns it into package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path, so a caller never gets a partly filled binding, only a
    // NullPointerException naming the missing resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
