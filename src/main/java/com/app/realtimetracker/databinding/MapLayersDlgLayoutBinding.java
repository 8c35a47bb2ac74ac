/*
 * Holds typed references to the views of the map_layers_dlg_layout layout, whose root is a
 * PanelDlgsLn. The inflate overloads inflate the layout and pass the root to bind. bind finds
 * every view by id under that root and hands them to the private constructor, or throws a
 * NullPointerException naming the first id it cannot find. Every field is required, and
 * dialogLayout is the root itself.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.lib.panels.PanelDlgsLn;

public final class MapLayersDlgLayoutBinding implements ViewBinding {
  @NonNull
  private final PanelDlgsLn rootView;

  @NonNull
  public final Button applyBtnDlg;

  @NonNull
  public final RadioButton bingButton;

  @NonNull
  public final RadioButton cartoButton;

  @NonNull
  public final RadioButton cyclButton;

  @NonNull
  public final RadioButton deButton;

  /**
   * The same object as rootView: bind fills it by casting the root, not by a lookup.
   */
  @NonNull
  public final PanelDlgsLn dialogLayout;

  @NonNull
  public final RadioButton frButton;

  @NonNull
  public final RadioButton hotButton;

  @NonNull
  public final RadioButton hyddaButton;

  @NonNull
  public final RadioButton mapsforgeButton;

  @NonNull
  public final RadioButton osmButton;

  @NonNull
  public final RadioButton otmButton;

  @NonNull
  public final RadioGroup radiogroup;

  @NonNull
  public final RadioButton stamenButton;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final View viewDevider;

  /**
   * Called only from bind, after every argument has been checked non-null or produced by a cast.
   */
  private MapLayersDlgLayoutBinding(@NonNull PanelDlgsLn rootView, @NonNull Button applyBtnDlg,
      @NonNull RadioButton bingButton, @NonNull RadioButton cartoButton,
      @NonNull RadioButton cyclButton, @NonNull RadioButton deButton,
      @NonNull PanelDlgsLn dialogLayout, @NonNull RadioButton frButton,
      @NonNull RadioButton hotButton, @NonNull RadioButton hyddaButton,
      @NonNull RadioButton mapsforgeButton, @NonNull RadioButton osmButton,
      @NonNull RadioButton otmButton, @NonNull RadioGroup radiogroup,
      @NonNull RadioButton stamenButton, @NonNull TextView titleText, @NonNull View viewDevider) {
    this.rootView = rootView;
    this.applyBtnDlg = applyBtnDlg;
    this.bingButton = bingButton;
    this.cartoButton = cartoButton;
    this.cyclButton = cyclButton;
    this.deButton = deButton;
    this.dialogLayout = dialogLayout;
    this.frButton = frButton;
    this.hotButton = hotButton;
    this.hyddaButton = hyddaButton;
    this.mapsforgeButton = mapsforgeButton;
    this.osmButton = osmButton;
    this.otmButton = otmButton;
    this.radiogroup = radiogroup;
    this.stamenButton = stamenButton;
    this.titleText = titleText;
    this.viewDevider = viewDevider;
  }

  /**
   * Returns the PanelDlgsLn root, narrowing the View return type of ViewBinding.
   */
  @Override
  @NonNull
  public PanelDlgsLn getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLayersDlgLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params, so whoever adds it
    // to a container must supply them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapLayersDlgLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout params but never attaches, so it returns the new
    // root. The attach on the next line needs parent to be non-null whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.map_layers_dlg_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLayersDlgLayoutBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one breaks out with its id.
    int id;
    // id is set before each lookup so that a break leaves the failing id behind for the message
    // below.
    missingId: {
      id = R.id.apply_btn_dlg;
      Button applyBtnDlg = ViewBindings.findChildViewById(rootView, id);
      if (applyBtnDlg == null) {
        break missingId;
      }

      id = R.id.bing_button;
      RadioButton bingButton = ViewBindings.findChildViewById(rootView, id);
      if (bingButton == null) {
        break missingId;
      }

      id = R.id.carto_button;
      RadioButton cartoButton = ViewBindings.findChildViewById(rootView, id);
      if (cartoButton == null) {
        break missingId;
      }

      id = R.id.cycl_button;
      RadioButton cyclButton = ViewBindings.findChildViewById(rootView, id);
      if (cyclButton == null) {
        break missingId;
      }

      id = R.id.de_button;
      RadioButton deButton = ViewBindings.findChildViewById(rootView, id);
      if (deButton == null) {
        break missingId;
      }

      // A child lookup does not match the root itself, so it is cast. A root that is not a
      // PanelDlgsLn throws a ClassCastException here, once the five lookups before it have
      // succeeded.
      PanelDlgsLn dialogLayout = (PanelDlgsLn) rootView;

      id = R.id.fr_button;
      RadioButton frButton = ViewBindings.findChildViewById(rootView, id);
      if (frButton == null) {
        break missingId;
      }

      id = R.id.hot_button;
      RadioButton hotButton = ViewBindings.findChildViewById(rootView, id);
      if (hotButton == null) {
        break missingId;
      }

      id = R.id.hydda_button;
      RadioButton hyddaButton = ViewBindings.findChildViewById(rootView, id);
      if (hyddaButton == null) {
        break missingId;
      }

      id = R.id.mapsforge_button;
      RadioButton mapsforgeButton = ViewBindings.findChildViewById(rootView, id);
      if (mapsforgeButton == null) {
        break missingId;
      }

      id = R.id.osm_button;
      RadioButton osmButton = ViewBindings.findChildViewById(rootView, id);
      if (osmButton == null) {
        break missingId;
      }

      id = R.id.otm_button;
      RadioButton otmButton = ViewBindings.findChildViewById(rootView, id);
      if (otmButton == null) {
        break missingId;
      }

      id = R.id.radiogroup;
      RadioGroup radiogroup = ViewBindings.findChildViewById(rootView, id);
      if (radiogroup == null) {
        break missingId;
      }

      id = R.id.stamen_button;
      RadioButton stamenButton = ViewBindings.findChildViewById(rootView, id);
      if (stamenButton == null) {
        break missingId;
      }

      id = R.id.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Example: if every view exists except view_devider, all earlier checks pass, and the
      // exception names view_devider, the last id written.
      id = R.id.view_devider;
      View viewDevider = ViewBindings.findChildViewById(rootView, id);
      if (viewDevider == null) {
        break missingId;
      }

      // The root is cast a second time for rootView, giving the same instance as dialogLayout.
      return new MapLayersDlgLayoutBinding((PanelDlgsLn) rootView, applyBtnDlg, bingButton,
          cartoButton, cyclButton, deButton, dialogLayout, frButton, hotButton, hyddaButton,
          mapsforgeButton, osmButton, otmButton, radiogroup, stamenButton, titleText, viewDevider);
    }
    // Only a break reaches this line; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
