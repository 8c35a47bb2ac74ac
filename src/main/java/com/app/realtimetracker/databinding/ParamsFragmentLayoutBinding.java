/*
 * Binds the views of the params_fragment_layout resource to typed, final fields, so callers can
 * reach each widget without repeated id lookups. Control enters through one of the two inflate
 * methods, which inflate the layout and hand its root to bind. A caller that already has the view
 * tree can call bind directly. bind looks up every required id in a fixed order under the root. It
 * then either passes all found views to the private constructor or throws, naming the first id it
 * could not find. The resulting object holds references only, and getRoot exposes the root
 * RelativeLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.card.MaterialCardView;

/**
 * Every field is final and set once, so a binding always reflects the tree it was built from.
 * Binding a new tree means building a new instance.
 */
public final class ParamsFragmentLayoutBinding implements ViewBinding {
  /**
   * Root of the bound tree. It is typed as RelativeLayout because bind casts the passed view to
   * that class. It stays private and is exposed through getRoot to meet the ViewBinding contract.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView accelIcon;

  @NonNull
  public final RelativeLayout accelLayout;

  /**
   * A TextView field accepts any TextView subclass found under its id, such as a Button, because
   * the cast in bind only requires that the found view be assignable to the field's type.
   */
  @NonNull
  public final TextView accelTitile;

  @NonNull
  public final TextView accelTurnText;

  /**
   * Declared as MaterialCardView, so the view found under adaptive1_card must be that class or a
   * subclass. The generic lookup in bind casts on assignment and fails with ClassCastException
   * otherwise.
   */
  @NonNull
  public final MaterialCardView adaptive1Card;

  @NonNull
  public final ImageView adaptive1Icon;

  @NonNull
  public final RelativeLayout adaptive1Layout;

  @NonNull
  public final MaterialCardView adaptiveCard;

  @NonNull
  public final ImageView adaptiveIcon;

  @NonNull
  public final RelativeLayout adaptiveLayout;

  @NonNull
  public final ImageView batteryIcon;

  @NonNull
  public final RelativeLayout batteryLayout;

  @NonNull
  public final TextView batteryTitile;

  @NonNull
  public final TextView batteryTurnText;

  @NonNull
  public final ImageView eventIcon;

  @NonNull
  public final RelativeLayout eventLayout;

  @NonNull
  public final TextView eventTitile;

  @NonNull
  public final TextView eventTurnText;

  @NonNull
  public final ImageView extIcon;

  @NonNull
  public final TextView extLabel;

  /**
   * CardView rather than MaterialCardView here. MaterialCardView extends CardView, so either kind
   * of card under this id satisfies the field.
   */
  @NonNull
  public final CardView extRecycle;

  @NonNull
  public final RelativeLayout extTitle;

  @NonNull
  public final TextView extendLabel;

  @NonNull
  public final ImageView goAccelButton;

  @NonNull
  public final ImageView goBatteryButton;

  @NonNull
  public final ImageView goEventButton;

  @NonNull
  public final ImageView goScheduleButton;

  @NonNull
  public final ImageView goWifiButton;

  /**
   * The one LinearLayout in the binding. The same cast rule applies, so changing this container's
   * class in the layout resource must be matched by this field's type.
   */
  @NonNull
  public final LinearLayout labelsLayout;

  @NonNull
  public final ImageView modeIcon;

  @NonNull
  public final TextView modeLabel;

  @NonNull
  public final CardView modeRecycle;

  @NonNull
  public final TextView modeText;

  @NonNull
  public final RelativeLayout modeTitle;

  @NonNull
  public final CardView modeTypeRecycle;

  /**
   * modeTypeRecycle and modeTypeRecycle1 are separate ids and separate views. bind checks each on
   * its own, so both must exist in the layout.
   */
  @NonNull
  public final CardView modeTypeRecycle1;

  @NonNull
  public final ImageView queueIcon;

  @NonNull
  public final TextView queueLabel;

  @NonNull
  public final CardView queueRecycle;

  @NonNull
  public final RelativeLayout queueTitle;

  @NonNull
  public final CardView queueTypeRecycle;

  @NonNull
  public final CardView queueTypeRecycle1;

  @NonNull
  public final TextView saveValueText;

  @NonNull
  public final TextView saveVltText;

  @NonNull
  public final TextView scheduleHint;

  @NonNull
  public final ImageView scheduleIcon;

  @NonNull
  public final RelativeLayout scheduleLayout;

  @NonNull
  public final TextView scheduleTitile;

  @NonNull
  public final TextView scheduleTurnText;

  @NonNull
  public final TextView sendValueText;

  @NonNull
  public final TextView sendVltText;

  @NonNull
  public final TextView srv1Text;

  @NonNull
  public final TextView srv2Text;

  @NonNull
  public final ImageView wifiIcon;

  @NonNull
  public final RelativeLayout wifiLayout;

  @NonNull
  public final TextView wifiTitile;

  @NonNull
  public final TextView wifiTurnText;

  /**
   * Private, so bind is the only way to build an instance and the all-found check cannot be
   * skipped. Parameter order must match the argument list in bind exactly. Many neighbouring
   * parameters share a type, so a swapped pair would still compile and silently bind the wrong
   * widget.
   */
  private ParamsFragmentLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView accelIcon,
      @NonNull RelativeLayout accelLayout, @NonNull TextView accelTitile,
      @NonNull TextView accelTurnText, @NonNull MaterialCardView adaptive1Card,
      @NonNull ImageView adaptive1Icon, @NonNull RelativeLayout adaptive1Layout,
      @NonNull MaterialCardView adaptiveCard, @NonNull ImageView adaptiveIcon,
      @NonNull RelativeLayout adaptiveLayout, @NonNull ImageView batteryIcon,
      @NonNull RelativeLayout batteryLayout, @NonNull TextView batteryTitile,
      @NonNull TextView batteryTurnText, @NonNull ImageView eventIcon,
      @NonNull RelativeLayout eventLayout, @NonNull TextView eventTitile,
      @NonNull TextView eventTurnText, @NonNull ImageView extIcon, @NonNull TextView extLabel,
      @NonNull CardView extRecycle, @NonNull RelativeLayout extTitle, @NonNull TextView extendLabel,
      @NonNull ImageView goAccelButton, @NonNull ImageView goBatteryButton,
      @NonNull ImageView goEventButton, @NonNull ImageView goScheduleButton,
      @NonNull ImageView goWifiButton, @NonNull LinearLayout labelsLayout,
      @NonNull ImageView modeIcon, @NonNull TextView modeLabel, @NonNull CardView modeRecycle,
      @NonNull TextView modeText, @NonNull RelativeLayout modeTitle,
      @NonNull CardView modeTypeRecycle, @NonNull CardView modeTypeRecycle1,
      @NonNull ImageView queueIcon, @NonNull TextView queueLabel, @NonNull CardView queueRecycle,
      @NonNull RelativeLayout queueTitle, @NonNull CardView queueTypeRecycle,
      @NonNull CardView queueTypeRecycle1, @NonNull TextView saveValueText,
      @NonNull TextView saveVltText, @NonNull TextView scheduleHint, @NonNull ImageView scheduleIcon,
      @NonNull RelativeLayout scheduleLayout, @NonNull TextView scheduleTitile,
      @NonNull TextView scheduleTurnText, @NonNull TextView sendValueText,
      @NonNull TextView sendVltText, @NonNull TextView srv1Text, @NonNull TextView srv2Text,
      @NonNull ImageView wifiIcon, @NonNull RelativeLayout wifiLayout,
      @NonNull TextView wifiTitile, @NonNull TextView wifiTurnText) {
    // Plain reference copies. No view is cloned or detached, so the fields point into the live
    // tree under rootView, and changes made through them show on screen.
    this.rootView = rootView;
    this.accelIcon = accelIcon;
    this.accelLayout = accelLayout;
    this.accelTitile = accelTitile;
    this.accelTurnText = accelTurnText;
    this.adaptive1Card = adaptive1Card;
    this.adaptive1Icon = adaptive1Icon;
    this.adaptive1Layout = adaptive1Layout;
    this.adaptiveCard = adaptiveCard;
    this.adaptiveIcon = adaptiveIcon;
    this.adaptiveLayout = adaptiveLayout;
    this.batteryIcon = batteryIcon;
    this.batteryLayout = batteryLayout;
    this.batteryTitile = batteryTitile;
    this.batteryTurnText = batteryTurnText;
    this.eventIcon = eventIcon;
    this.eventLayout = eventLayout;
    this.eventTitile = eventTitile;
    this.eventTurnText = eventTurnText;
    this.extIcon = extIcon;
    this.extLabel = extLabel;
    this.extRecycle = extRecycle;
    this.extTitle = extTitle;
    this.extendLabel = extendLabel;
    this.goAccelButton = goAccelButton;
    this.goBatteryButton = goBatteryButton;
    this.goEventButton = goEventButton;
    this.goScheduleButton = goScheduleButton;
    this.goWifiButton = goWifiButton;
    this.labelsLayout = labelsLayout;
    this.modeIcon = modeIcon;
    this.modeLabel = modeLabel;
    this.modeRecycle = modeRecycle;
    this.modeText = modeText;
    this.modeTitle = modeTitle;
    this.modeTypeRecycle = modeTypeRecycle;
    this.modeTypeRecycle1 = modeTypeRecycle1;
    this.queueIcon = queueIcon;
    this.queueLabel = queueLabel;
    this.queueRecycle = queueRecycle;
    this.queueTitle = queueTitle;
    this.queueTypeRecycle = queueTypeRecycle;
    this.queueTypeRecycle1 = queueTypeRecycle1;
    this.saveValueText = saveValueText;
    this.saveVltText = saveVltText;
    this.scheduleHint = scheduleHint;
    this.scheduleIcon = scheduleIcon;
    this.scheduleLayout = scheduleLayout;
    this.scheduleTitile = scheduleTitile;
    this.scheduleTurnText = scheduleTurnText;
    this.sendValueText = sendValueText;
    this.sendVltText = sendVltText;
    this.srv1Text = srv1Text;
    this.srv2Text = srv2Text;
    this.wifiIcon = wifiIcon;
    this.wifiLayout = wifiLayout;
    this.wifiTitile = wifiTitile;
    this.wifiTurnText = wifiTurnText;
  }

  /**
   * Returns the same view that was passed to bind. It narrows ViewBinding's View return type to
   * RelativeLayout, so callers get the layout class without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Use when no parent is known.
   */
  @NonNull
  public static ParamsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attach, so the inflater has no parent from which to
    // derive layout params for the root.
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build layout params for the root from the parent's type, even
   * though attaching is deferred. When attachToParent is true, parent must be non-null, because
   * addView is called on it directly.
   */
  @NonNull
  public static ParamsFragmentLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and attaches by hand below. This makes the return
    // value the layout's own root rather than parent, and that root is what bind needs to cast and
    // search.
    View root = inflater.inflate(R.layout.params_fragment_layout, parent, false);
    if (attachToParent) {
      // Adds the root after the parent's existing children, keeping the layout params produced
      // during inflation.
      parent.addView(root);
    }
    // bind runs after any attach. If a required view is missing, the root has already been added
    // to parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Works on any view tree whose root is a RelativeLayout holding all the required ids, whether it
   * came from inflate or elsewhere. Each id is looked up once, in the listed order. The method
   * returns a binding or throws; it never returns null.
   */
  @NonNull
  public static ParamsFragmentLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is not found.
    int id;
    // id is declared outside the labelled block so that it survives the break. Each step assigns
    // id before its lookup, which leaves the failing id in place for the message after the block.
    missingId: {
      // For example, if accel_icon is found but accel_layout is not, the second check breaks with
      // id still set to R.id.accel_layout, and that name is the one reported.
      id = R.id.accel_icon;
      // ViewBindings.findChildViewById searches the children of rootView. Its generic result is
      // cast to the local's declared type at this assignment.
      ImageView accelIcon = ViewBindings.findChildViewById(rootView, id);
      if (accelIcon == null) {
        break missingId;
      }

      id = R.id.accel_layout;
      RelativeLayout accelLayout = ViewBindings.findChildViewById(rootView, id);
      if (accelLayout == null) {
        break missingId;
      }

      id = R.id.accel_titile;
      TextView accelTitile = ViewBindings.findChildViewById(rootView, id);
      if (accelTitile == null) {
        break missingId;
      }

      id = R.id.accel_turn_text;
      TextView accelTurnText = ViewBindings.findChildViewById(rootView, id);
      if (accelTurnText == null) {
        break missingId;
      }

      // The adaptive1_ ids are checked before the adaptive_ ones. When all views are present, the
      // order changes nothing; it only decides which missing id is reported first.
      id = R.id.adaptive1_card;
      MaterialCardView adaptive1Card = ViewBindings.findChildViewById(rootView, id);
      if (adaptive1Card == null) {
        break missingId;
      }

      id = R.id.adaptive1_icon;
      ImageView adaptive1Icon = ViewBindings.findChildViewById(rootView, id);
      if (adaptive1Icon == null) {
        break missingId;
      }

      id = R.id.adaptive1_layout;
      RelativeLayout adaptive1Layout = ViewBindings.findChildViewById(rootView, id);
      if (adaptive1Layout == null) {
        break missingId;
      }

      id = R.id.adaptive_card;
      MaterialCardView adaptiveCard = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveCard == null) {
        break missingId;
      }

      id = R.id.adaptive_icon;
      ImageView adaptiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveIcon == null) {
        break missingId;
      }

      id = R.id.adaptive_layout;
      RelativeLayout adaptiveLayout = ViewBindings.findChildViewById(rootView, id);
      if (adaptiveLayout == null) {
        break missingId;
      }

      id = R.id.battery_icon;
      ImageView batteryIcon = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon == null) {
        break missingId;
      }

      id = R.id.battery_layout;
      RelativeLayout batteryLayout = ViewBindings.findChildViewById(rootView, id);
      if (batteryLayout == null) {
        break missingId;
      }

      id = R.id.battery_titile;
      TextView batteryTitile = ViewBindings.findChildViewById(rootView, id);
      if (batteryTitile == null) {
        break missingId;
      }

      id = R.id.battery_turn_text;
      TextView batteryTurnText = ViewBindings.findChildViewById(rootView, id);
      if (batteryTurnText == null) {
        break missingId;
      }

      id = R.id.event_icon;
      ImageView eventIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventIcon == null) {
        break missingId;
      }

      id = R.id.event_layout;
      RelativeLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.event_titile;
      TextView eventTitile = ViewBindings.findChildViewById(rootView, id);
      if (eventTitile == null) {
        break missingId;
      }

      id = R.id.event_turn_text;
      TextView eventTurnText = ViewBindings.findChildViewById(rootView, id);
      if (eventTurnText == null) {
        break missingId;
      }

      id = R.id.ext_icon;
      ImageView extIcon = ViewBindings.findChildViewById(rootView, id);
      if (extIcon == null) {
        break missingId;
      }

      id = R.id.ext_label;
      TextView extLabel = ViewBindings.findChildViewById(rootView, id);
      if (extLabel == null) {
        break missingId;
      }

      id = R.id.ext_recycle;
      CardView extRecycle = ViewBindings.findChildViewById(rootView, id);
      if (extRecycle == null) {
        break missingId;
      }

      id = R.id.ext_title;
      RelativeLayout extTitle = ViewBindings.findChildViewById(rootView, id);
      if (extTitle == null) {
        break missingId;
      }

      id = R.id.extend_label;
      TextView extendLabel = ViewBindings.findChildViewById(rootView, id);
      if (extendLabel == null) {
        break missingId;
      }

      id = R.id.go_accel_button;
      ImageView goAccelButton = ViewBindings.findChildViewById(rootView, id);
      if (goAccelButton == null) {
        break missingId;
      }

      id = R.id.go_battery_button;
      ImageView goBatteryButton = ViewBindings.findChildViewById(rootView, id);
      if (goBatteryButton == null) {
        break missingId;
      }

      id = R.id.go_event_button;
      ImageView goEventButton = ViewBindings.findChildViewById(rootView, id);
      if (goEventButton == null) {
        break missingId;
      }

      id = R.id.go_schedule_button;
      ImageView goScheduleButton = ViewBindings.findChildViewById(rootView, id);
      if (goScheduleButton == null) {
        break missingId;
      }

      id = R.id.go_wifi_button;
      ImageView goWifiButton = ViewBindings.findChildViewById(rootView, id);
      if (goWifiButton == null) {
        break missingId;
      }

      id = R.id.labels_layout;
      LinearLayout labelsLayout = ViewBindings.findChildViewById(rootView, id);
      if (labelsLayout == null) {
        break missingId;
      }

      id = R.id.mode_icon;
      ImageView modeIcon = ViewBindings.findChildViewById(rootView, id);
      if (modeIcon == null) {
        break missingId;
      }

      id = R.id.mode_label;
      TextView modeLabel = ViewBindings.findChildViewById(rootView, id);
      if (modeLabel == null) {
        break missingId;
      }

      id = R.id.mode_recycle;
      CardView modeRecycle = ViewBindings.findChildViewById(rootView, id);
      if (modeRecycle == null) {
        break missingId;
      }

      id = R.id.mode_text;
      TextView modeText = ViewBindings.findChildViewById(rootView, id);
      if (modeText == null) {
        break missingId;
      }

      id = R.id.mode_title;
      RelativeLayout modeTitle = ViewBindings.findChildViewById(rootView, id);
      if (modeTitle == null) {
        break missingId;
      }

      id = R.id.mode_type_recycle;
      CardView modeTypeRecycle = ViewBindings.findChildViewById(rootView, id);
      if (modeTypeRecycle == null) {
        break missingId;
      }

      id = R.id.mode_type_recycle1;
      CardView modeTypeRecycle1 = ViewBindings.findChildViewById(rootView, id);
      if (modeTypeRecycle1 == null) {
        break missingId;
      }

      id = R.id.queue_icon;
      ImageView queueIcon = ViewBindings.findChildViewById(rootView, id);
      if (queueIcon == null) {
        break missingId;
      }

      id = R.id.queue_label;
      TextView queueLabel = ViewBindings.findChildViewById(rootView, id);
      if (queueLabel == null) {
        break missingId;
      }

      id = R.id.queue_recycle;
      CardView queueRecycle = ViewBindings.findChildViewById(rootView, id);
      if (queueRecycle == null) {
        break missingId;
      }

      id = R.id.queue_title;
      RelativeLayout queueTitle = ViewBindings.findChildViewById(rootView, id);
      if (queueTitle == null) {
        break missingId;
      }

      id = R.id.queue_type_recycle;
      CardView queueTypeRecycle = ViewBindings.findChildViewById(rootView, id);
      if (queueTypeRecycle == null) {
        break missingId;
      }

      // When several ids are missing, only the first one in this order is reported. Adding that
      // view and binding again may then expose the next missing id.
      id = R.id.queue_type_recycle1;
      CardView queueTypeRecycle1 = ViewBindings.findChildViewById(rootView, id);
      if (queueTypeRecycle1 == null) {
        break missingId;
      }

      id = R.id.save_value_text;
      TextView saveValueText = ViewBindings.findChildViewById(rootView, id);
      if (saveValueText == null) {
        break missingId;
      }

      id = R.id.save_vlt_text;
      TextView saveVltText = ViewBindings.findChildViewById(rootView, id);
      if (saveVltText == null) {
        break missingId;
      }

      id = R.id.schedule_hint;
      TextView scheduleHint = ViewBindings.findChildViewById(rootView, id);
      if (scheduleHint == null) {
        break missingId;
      }

      id = R.id.schedule_icon;
      ImageView scheduleIcon = ViewBindings.findChildViewById(rootView, id);
      if (scheduleIcon == null) {
        break missingId;
      }

      id = R.id.schedule_layout;
      RelativeLayout scheduleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scheduleLayout == null) {
        break missingId;
      }

      id = R.id.schedule_titile;
      TextView scheduleTitile = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTitile == null) {
        break missingId;
      }

      id = R.id.schedule_turn_text;
      TextView scheduleTurnText = ViewBindings.findChildViewById(rootView, id);
      if (scheduleTurnText == null) {
        break missingId;
      }

      id = R.id.send_value_text;
      TextView sendValueText = ViewBindings.findChildViewById(rootView, id);
      if (sendValueText == null) {
        break missingId;
      }

      id = R.id.send_vlt_text;
      TextView sendVltText = ViewBindings.findChildViewById(rootView, id);
      if (sendVltText == null) {
        break missingId;
      }

      id = R.id.srv1_text;
      TextView srv1Text = ViewBindings.findChildViewById(rootView, id);
      if (srv1Text == null) {
        break missingId;
      }

      id = R.id.srv2_text;
      TextView srv2Text = ViewBindings.findChildViewById(rootView, id);
      if (srv2Text == null) {
        break missingId;
      }

      id = R.id.wifi_icon;
      ImageView wifiIcon = ViewBindings.findChildViewById(rootView, id);
      if (wifiIcon == null) {
        break missingId;
      }

      id = R.id.wifi_layout;
      RelativeLayout wifiLayout = ViewBindings.findChildViewById(rootView, id);
      if (wifiLayout == null) {
        break missingId;
      }

      id = R.id.wifi_titile;
      TextView wifiTitile = ViewBindings.findChildViewById(rootView, id);
      if (wifiTitile == null) {
        break missingId;
      }

      // Last required lookup. Once it succeeds, the only failure left is the root cast below.
      id = R.id.wifi_turn_text;
      TextView wifiTurnText = ViewBindings.findChildViewById(rootView, id);
      if (wifiTurnText == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast of rootView to RelativeLayout happens
      // here, after all child checks. A tree with every required id but a different root class
      // therefore passes each check and then fails with ClassCastException instead of the
      // missing-view message.
      return new ParamsFragmentLayoutBinding((RelativeLayout) rootView, accelIcon, accelLayout,
          accelTitile, accelTurnText, adaptive1Card, adaptive1Icon, adaptive1Layout, adaptiveCard,
          adaptiveIcon, adaptiveLayout, batteryIcon, batteryLayout, batteryTitile, batteryTurnText,
          eventIcon, eventLayout, eventTitile, eventTurnText, extIcon, extLabel, extRecycle,
          extTitle, extendLabel, goAccelButton, goBatteryButton, goEventButton, goScheduleButton,
          goWifiButton, labelsLayout, modeIcon, modeLabel, modeRecycle, modeText, modeTitle,
          modeTypeRecycle, modeTypeRecycle1, queueIcon, queueLabel, queueRecycle, queueTitle,
          queueTypeRecycle, queueTypeRecycle1, saveValueText, saveVltText, scheduleHint,
          scheduleIcon, scheduleLayout, scheduleTitile, scheduleTurnText, sendValueText, sendVltText,
          srv1Text, srv2Text, wifiIcon, wifiLayout, wifiTitile, wifiTurnText);
    }
    // Reached only through a break. getResourceName turns the numeric id into the
    // package:type/entry form, for example com.app.realtimetracker:id/accel_layout, which keeps
    // the message readable. It throws Resources.NotFoundException if the id has no resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null keeps the @NonNull promise of bind and both inflate
    // methods on every path that returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
