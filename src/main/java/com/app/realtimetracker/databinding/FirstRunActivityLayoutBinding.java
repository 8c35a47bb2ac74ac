/*
 * Wraps the tree inflated from first_run_activity_layout in an object holding typed references to
 * twenty-one child views found by id, plus the root card, which is exposed both as getRoot() and
 * as coordsCard. Callers either use inflate, which builds the tree through a LayoutInflater and
 * can add it to a parent, or call bind on a tree they already have; both paths end in bind. bind
 * looks every id up once, in field order, and throws as soon as one is absent, so a returned
 * binding never holds a null view.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, since the constructor is private; all fields are final, so a
 * binding keeps pointing at the same views for as long as it lives.
 */
public final class FirstRunActivityLayoutBinding implements ViewBinding {
  /**
   * Private because the ViewBinding interface exposes it through getRoot; its type is
   * MaterialCardView because bind casts the root to that type.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button agreeButton;

  @NonNull
  public final CheckBox checkPolicy;

  /**
   * Not a child view: bind stores the root itself here, so coordsCard and getRoot() return the
   * same card object.
   */
  @NonNull
  public final MaterialCardView coordsCard;

  @NonNull
  public final ScrollView countryLangLayout;

  @NonNull
  public final RelativeLayout countryLayout;

  @NonNull
  public final AppCompatSpinner countrySpinner;

  @NonNull
  public final TextInputLayout countryTextLayout;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView header;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final RelativeLayout headerLayout;

  @NonNull
  public final RelativeLayout lang1Layout;

  @NonNull
  public final AppCompatSpinner lang1Spinner;

  @NonNull
  public final TextInputLayout lang1TextLayout;

  @NonNull
  public final RelativeLayout langLayout;

  @NonNull
  public final AppCompatSpinner langSpinner;

  @NonNull
  public final TextInputLayout langTextLayout;

  @NonNull
  public final Button manualButton;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView title;

  @NonNull
  public final FloatingActionButton upFab;

  @NonNull
  public final WebView webview;

  /**
   * Only stores references; every null check has already happened in bind, which is what lets each
   * parameter carry NonNull.
   */
  private FirstRunActivityLayoutBinding(@NonNull MaterialCardView rootView,
      @NonNull Button agreeButton, @NonNull CheckBox checkPolicy,
      @NonNull MaterialCardView coordsCard, @NonNull ScrollView countryLangLayout,
      @NonNull RelativeLayout countryLayout, @NonNull AppCompatSpinner countrySpinner,
      @NonNull TextInputLayout countryTextLayout, @NonNull TextView description,
      @NonNull TextView header, @NonNull ImageView headerIcon,
      @NonNull RelativeLayout headerLayout, @NonNull RelativeLayout lang1Layout,
      @NonNull AppCompatSpinner lang1Spinner, @NonNull TextInputLayout lang1TextLayout,
      @NonNull RelativeLayout langLayout, @NonNull AppCompatSpinner langSpinner,
      @NonNull TextInputLayout langTextLayout, @NonNull Button manualButton,
      @NonNull ProgressBar progress, @NonNull TextView title,
      @NonNull FloatingActionButton upFab, @NonNull WebView webview) {
    this.rootView = rootView;
    this.agreeButton = agreeButton;
    this.checkPolicy = checkPolicy;
    this.coordsCard = coordsCard;
    this.countryLangLayout = countryLangLayout;
    this.countryLayout = countryLayout;
    this.countrySpinner = countrySpinner;
    this.countryTextLayout = countryTextLayout;
    this.description = description;
    this.header = header;
    this.headerIcon = headerIcon;
    this.headerLayout = headerLayout;
    this.lang1Layout = lang1Layout;
    this.lang1Spinner = lang1Spinner;
    this.lang1TextLayout = lang1TextLayout;
    this.langLayout = langLayout;
    this.langSpinner = langSpinner;
    this.langTextLayout = langTextLayout;
    this.manualButton = manualButton;
    this.progress = progress;
    this.title = title;
    this.upFab = upFab;
    this.webview = webview;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the root's layout_ attributes are not turned into LayoutParams and nothing
   * is attached, so the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FirstRunActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FirstRunActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent with attachToRoot false lets the parent build matching LayoutParams
    // without adding the view; attaching happens separately below so that root is always the
    // layout's own top view and never the parent, which is what bind expects.
    View root = inflater.inflate(R.layout.first_run_activity_layout, parent, false);
    // attachToParent true with a null parent reaches addView on null and throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the layout's own top view, because it is cast to MaterialCardView; any other
   * type throws ClassCastException.
   */
  @NonNull
  public static FirstRunActivityLayoutBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported after the block.
    int id;
    // Example: if check_policy is absent, agree_button is found, id becomes R.id.check_policy, the
    // break skips every later lookup and the constructor, and the message names check_policy.
    missingId: {
      id = R.id.agree_button;
      // The generic return is checked against the declared type at this assignment, so a view with
      // this id but another class throws ClassCastException here instead of yielding null.
      Button agreeButton = ViewBindings.findChildViewById(rootView, id);
      if (agreeButton == null) {
        break missingId;
      }

      id = R.id.check_policy;
      CheckBox checkPolicy = ViewBindings.findChildViewById(rootView, id);
      if (checkPolicy == null) {
        break missingId;
      }

      // No lookup runs for this field, so this step cannot fail and leaves id unchanged.
      MaterialCardView coordsCard = (MaterialCardView) rootView;

      id = R.id.country_lang_layout;
      ScrollView countryLangLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLangLayout == null) {
        break missingId;
      }

      id = R.id.country_layout;
      RelativeLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.country_spinner;
      AppCompatSpinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.country_text_layout;
      TextInputLayout countryTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryTextLayout == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_icon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.header_layout;
      RelativeLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
      if (headerLayout == null) {
        break missingId;
      }

      id = R.id.lang1_layout;
      RelativeLayout lang1Layout = ViewBindings.findChildViewById(rootView, id);
      if (lang1Layout == null) {
        break missingId;
      }

      id = R.id.lang1_spinner;
      AppCompatSpinner lang1Spinner = ViewBindings.findChildViewById(rootView, id);
      if (lang1Spinner == null) {
        break missingId;
      }

      id = R.id.lang1_text_layout;
      TextInputLayout lang1TextLayout = ViewBindings.findChildViewById(rootView, id);
      if (lang1TextLayout == null) {
        break missingId;
      }

      id = R.id.lang_layout;
      RelativeLayout langLayout = ViewBindings.findChildViewById(rootView, id);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.lang_spinner;
      AppCompatSpinner langSpinner = ViewBindings.findChildViewById(rootView, id);
      if (langSpinner == null) {
        break missingId;
      }

      id = R.id.lang_text_layout;
      TextInputLayout langTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (langTextLayout == null) {
        break missingId;
      }

      id = R.id.manual_button;
      Button manualButton = ViewBindings.findChildViewById(rootView, id);
      if (manualButton == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.up_fab;
      FloatingActionButton upFab = ViewBindings.findChildViewById(rootView, id);
      if (upFab == null) {
        break missingId;
      }

      id = R.id.webview;
      // webview is the last lookup; once it passes, no break remains and control reaches the
      // return.
      WebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // Reached only after all twenty-one lookups returned views; the root is cast again for the
      // private rootView field.
      return new FirstRunActivityLayoutBinding((MaterialCardView) rootView, agreeButton, checkPolicy,
          coordsCard, countryLangLayout, countryLayout, countrySpinner, countryTextLayout,
          description, header, headerIcon, headerLayout, lang1Layout, lang1Spinner,
          lang1TextLayout, langLayout, langSpinner, langTextLayout, manualButton, progress, title,
          upFab, webview);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the message is
    // readable; the exception type is NullPointerException although nothing was dereferenced.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
