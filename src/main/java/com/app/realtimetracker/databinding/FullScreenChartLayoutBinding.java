/*
 * Binds full_screen_chart_layout, holding an MPAndroidChart LineChart, a legend swatch with its
 * label, an image view and a button area, to typed final fields. inflate and bind share one path:
 * bind looks up five ids in order and returns a binding only if every one is present.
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
import com.github.mikephil.charting.charts.LineChart;

public final class FullScreenChartLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout buttonsLayout;

  @NonNull
  public final LineChart chart;

  @NonNull
  public final ImageView fullscreen1;

  /**
   * Bound as a plain View, so any widget class with id legend1 passes the lookup.
   */
  @NonNull
  public final View legend1;

  @NonNull
  public final TextView legend1Text;

  private FullScreenChartLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout buttonsLayout, @NonNull LineChart chart,
      @NonNull ImageView fullscreen1, @NonNull View legend1, @NonNull TextView legend1Text) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.chart = chart;
    this.fullscreen1 = fullscreen1;
    this.legend1 = legend1;
    this.legend1Text = legend1Text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FullScreenChartLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullScreenChartLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies LayoutParams; attaching is done by addView below so
    // the layout's own root reaches bind.
    View root = inflater.inflate(R.layout.full_screen_chart_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullScreenChartLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // Example: if legend1_text is absent, the first four lookups succeed, id becomes
    // R.id.legend1_text, and the break leads to the exception naming legend1_text.
    missingId: {
      id = R.id.buttons_layout;
      RelativeLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.chart;
      LineChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.fullscreen1;
      ImageView fullscreen1 = ViewBindings.findChildViewById(rootView, id);
      if (fullscreen1 == null) {
        break missingId;
      }

      id = R.id.legend1;
      View legend1 = ViewBindings.findChildViewById(rootView, id);
      if (legend1 == null) {
        break missingId;
      }

      id = R.id.legend1_text;
      TextView legend1Text = ViewBindings.findChildViewById(rootView, id);
      if (legend1Text == null) {
        break missingId;
      }

      // The root cast runs only after every lookup passed, so a non-RelativeLayout root throws
      // ClassCastException instead of the missing-view error.
      return new FullScreenChartLayoutBinding((RelativeLayout) rootView, buttonsLayout, chart,
          fullscreen1, legend1, legend1Text);
    }
    // getResourceName gives the package:type/entry form of id, which makes the message readable
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
