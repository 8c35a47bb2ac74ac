/*
 * Holds typed references to the views of the main_port layout so callers can reach them without
 * repeated lookups. A caller either inflates the layout through one of the inflate overloads,
 * which pass the new root to bind, or passes an already inflated root straight to bind. bind finds
 * each view by id under the root and builds the instance through the private constructor. If a
 * required id cannot be found, it throws a NullPointerException naming the first such id. The root
 * must be a DrawerLayout; it is kept privately for getRoot and is also exposed as the drawerLayout
 * field.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;
import com.app.rtt.fragments.LockableViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import eightbitlab.com.blurview.BlurView;

/**
 * Instances cannot change: every field is final and set once by the private constructor, so each
 * inflated tree needs its own binding.
 */
public final class MainPortBinding implements ViewBinding {
  /**
   * Reached only through getRoot, and holds the same object as drawerLayout, because bind passes
   * the cast root for both parameters.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageView EventIcon;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final BlurView blurView;

  @NonNull
  public final ImageButton btnStart;

  @NonNull
  public final ImageButton btnStop;

  /**
   * The only field that may be null: bind stores whatever the btns lookup returns without checking
   * it, so callers must test it before use.
   */
  @Nullable
  public final LinearLayout btns;

  @NonNull
  public final View devider;

  /**
   * Not found by a lookup: bind fills this by casting the root itself, so it is the same instance
   * that getRoot returns.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final RelativeLayout en;

  @NonNull
  public final AppCompatCheckBox enCheck;

  @NonNull
  public final TextView enText;

  @NonNull
  public final RelativeLayout es;

  @NonNull
  public final AppCompatCheckBox esCheck;

  @NonNull
  public final TextView esText;

  @NonNull
  public final RelativeLayout et;

  @NonNull
  public final AppCompatCheckBox etCheck;

  @NonNull
  public final TextView etText;

  @NonNull
  public final CardView eventCard;

  @NonNull
  public final RelativeLayout eventLayout;

  @NonNull
  public final RecyclerView eventRecycler;

  @NonNull
  public final TextSwitcher eventText;

  @NonNull
  public final Button goButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconEn;

  @NonNull
  public final ImageView iconEs;

  @NonNull
  public final ImageView iconEt;

  @NonNull
  public final ImageView iconRu;

  @NonNull
  public final RelativeLayout indicatorLayout;

  @NonNull
  public final RelativeLayout langLayout;

  @NonNull
  public final TextView lastHint;

  @NonNull
  public final TextView lastTime;

  @NonNull
  public final TextView lastTimeDay;

  @NonNull
  public final TextView laterButton;

  @NonNull
  public final RelativeLayout layoutBtns;

  @NonNull
  public final ImageView mode;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final RelativeLayout ru;

  @NonNull
  public final AppCompatCheckBox ruCheck;

  @NonNull
  public final TextView ruText;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final CardView testCard;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ImageView viewGpsState;

  /**
   * Typed as the app's LockableViewPager, so the view with id vpPager must be that class or a
   * subclass, or bind fails with a ClassCastException.
   */
  @NonNull
  public final LockableViewPager vpPager;

  /**
   * Only bind calls this. The arguments follow field order, and every one except btns has been
   * checked non-null or produced by a cast before the call.
   */
  private MainPortBinding(@NonNull DrawerLayout rootView, @NonNull ImageView EventIcon,
      @NonNull AppBarLayout appbar, @NonNull BlurView blurView, @NonNull ImageButton btnStart,
      @NonNull ImageButton btnStop, @Nullable LinearLayout btns, @NonNull View devider,
      @NonNull DrawerLayout drawerLayout, @NonNull RelativeLayout en,
      @NonNull AppCompatCheckBox enCheck, @NonNull TextView enText, @NonNull RelativeLayout es,
      @NonNull AppCompatCheckBox esCheck, @NonNull TextView esText, @NonNull RelativeLayout et,
      @NonNull AppCompatCheckBox etCheck, @NonNull TextView etText, @NonNull CardView eventCard,
      @NonNull RelativeLayout eventLayout, @NonNull RecyclerView eventRecycler,
      @NonNull TextSwitcher eventText, @NonNull Button goButton, @NonNull ImageView icon,
      @NonNull ImageView iconEn, @NonNull ImageView iconEs, @NonNull ImageView iconEt,
      @NonNull ImageView iconRu, @NonNull RelativeLayout indicatorLayout,
      @NonNull RelativeLayout langLayout, @NonNull TextView lastHint, @NonNull TextView lastTime,
      @NonNull TextView lastTimeDay, @NonNull TextView laterButton,
      @NonNull RelativeLayout layoutBtns, @NonNull ImageView mode, @NonNull NavigationView navView,
      @NonNull ProgressBar progress, @NonNull RelativeLayout ru, @NonNull AppCompatCheckBox ruCheck,
      @NonNull TextView ruText, @NonNull TabLayout tabLayout, @NonNull CardView testCard,
      @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull ImageView viewGpsState,
      @NonNull LockableViewPager vpPager) {
    this.rootView = rootView;
    this.EventIcon = EventIcon;
    this.appbar = appbar;
    this.blurView = blurView;
    this.btnStart = btnStart;
    this.btnStop = btnStop;
    this.btns = btns;
    this.devider = devider;
    this.drawerLayout = drawerLayout;
    this.en = en;
    this.enCheck = enCheck;
    this.enText = enText;
    this.es = es;
    this.esCheck = esCheck;
    this.esText = esText;
    this.et = et;
    this.etCheck = etCheck;
    this.etText = etText;
    this.eventCard = eventCard;
    this.eventLayout = eventLayout;
    this.eventRecycler = eventRecycler;
    this.eventText = eventText;
    this.goButton = goButton;
    this.icon = icon;
    this.iconEn = iconEn;
    this.iconEs = iconEs;
    this.iconEt = iconEt;
    this.iconRu = iconRu;
    this.indicatorLayout = indicatorLayout;
    this.langLayout = langLayout;
    this.lastHint = lastHint;
    this.lastTime = lastTime;
    this.lastTimeDay = lastTimeDay;
    this.laterButton = laterButton;
    this.layoutBtns = layoutBtns;
    this.mode = mode;
    this.navView = navView;
    this.progress = progress;
    this.ru = ru;
    this.ruCheck = ruCheck;
    this.ruText = ruText;
    this.tabLayout = tabLayout;
    this.testCard = testCard;
    this.title = title;
    this.toolbar = toolbar;
    this.viewGpsState = viewGpsState;
    this.vpPager = vpPager;
  }

  /**
   * Satisfies ViewBinding with the narrower DrawerLayout return type, so callers can use drawer
   * methods without casting.
   */
  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater turns none of the root's layout_ attributes into layout params,
   * so whoever adds the root to a container must supply them.
   */
  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it
   * directly.
   */
  @NonNull
  public static MainPortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the new root rather than the parent, while the
    // parent still shapes the root's layout params; attaching happens on the next line.
    View root = inflater.inflate(R.layout.main_port, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a required view is missing, the exception is thrown
    // while the root is already inside parent.
    return bind(root);
  }

  /**
   * Works on any tree inflated from this layout, including one inflated elsewhere; it does no
   * inflating of its own.
   */
  @NonNull
  public static MainPortBinding bind(@NonNull View rootView) {
    // Required views are looked up in turn; the first missing one breaks out with its id.
    int id;
    // Each required lookup first writes its id to id, so after a break, id still names the view
    // that failed; the only normal exit is the return at the end of the block.
    missingId: {
      // Example: if this first lookup returns null, id still holds R.id._event_icon when control
      // leaves the block, so the error message names _event_icon.
      id = R.id._event_icon;
      // The found view is cast to the local's type; a view with this id but a different class
      // fails with a ClassCastException, not with the missing-view error.
      ImageView EventIcon = ViewBindings.findChildViewById(rootView, id);
      if (EventIcon == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.blurView;
      BlurView blurView = ViewBindings.findChildViewById(rootView, id);
      if (blurView == null) {
        break missingId;
      }

      id = R.id.btn_start;
      ImageButton btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btn_stop;
      ImageButton btnStop = ViewBindings.findChildViewById(rootView, id);
      if (btnStop == null) {
        break missingId;
      }

      // Optional view: may be absent from this layout variant
      LinearLayout btns = ViewBindings.findChildViewById(rootView, R.id.btns);

      // id is reassigned here because the optional btns lookup above never writes it; since no
      // break follows that lookup, its result never reaches the error path.
      id = R.id.devider;
      View devider = ViewBindings.findChildViewById(rootView, id);
      if (devider == null) {
        break missingId;
      }

      // A child lookup does not match the root itself, so the root is cast instead of found. A
      // root of another type throws a ClassCastException here, but only after the six required
      // lookups above have succeeded.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      // The order of lookups only decides which id the error names when several views are missing:
      // with both en and ru absent, en is checked first and is reported.
      id = R.id.en;
      RelativeLayout en = ViewBindings.findChildViewById(rootView, id);
      if (en == null) {
        break missingId;
      }

      id = R.id.en_check;
      AppCompatCheckBox enCheck = ViewBindings.findChildViewById(rootView, id);
      if (enCheck == null) {
        break missingId;
      }

      id = R.id.en_text;
      TextView enText = ViewBindings.findChildViewById(rootView, id);
      if (enText == null) {
        break missingId;
      }

      id = R.id.es;
      RelativeLayout es = ViewBindings.findChildViewById(rootView, id);
      if (es == null) {
        break missingId;
      }

      id = R.id.es_check;
      AppCompatCheckBox esCheck = ViewBindings.findChildViewById(rootView, id);
      if (esCheck == null) {
        break missingId;
      }

      id = R.id.es_text;
      TextView esText = ViewBindings.findChildViewById(rootView, id);
      if (esText == null) {
        break missingId;
      }

      id = R.id.et;
      RelativeLayout et = ViewBindings.findChildViewById(rootView, id);
      if (et == null) {
        break missingId;
      }

      id = R.id.et_check;
      AppCompatCheckBox etCheck = ViewBindings.findChildViewById(rootView, id);
      if (etCheck == null) {
        break missingId;
      }

      id = R.id.et_text;
      TextView etText = ViewBindings.findChildViewById(rootView, id);
      if (etText == null) {
        break missingId;
      }

      id = R.id.event_card;
      CardView eventCard = ViewBindings.findChildViewById(rootView, id);
      if (eventCard == null) {
        break missingId;
      }

      id = R.id.event_layout;
      RelativeLayout eventLayout = ViewBindings.findChildViewById(rootView, id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.event_recycler;
      RecyclerView eventRecycler = ViewBindings.findChildViewById(rootView, id);
      if (eventRecycler == null) {
        break missingId;
      }

      id = R.id.event_text;
      TextSwitcher eventText = ViewBindings.findChildViewById(rootView, id);
      if (eventText == null) {
        break missingId;
      }

      id = R.id.go_button;
      Button goButton = ViewBindings.findChildViewById(rootView, id);
      if (goButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.icon_en;
      ImageView iconEn = ViewBindings.findChildViewById(rootView, id);
      if (iconEn == null) {
        break missingId;
      }

      id = R.id.icon_es;
      ImageView iconEs = ViewBindings.findChildViewById(rootView, id);
      if (iconEs == null) {
        break missingId;
      }

      id = R.id.icon_et;
      ImageView iconEt = ViewBindings.findChildViewById(rootView, id);
      if (iconEt == null) {
        break missingId;
      }

      id = R.id.icon_ru;
      ImageView iconRu = ViewBindings.findChildViewById(rootView, id);
      if (iconRu == null) {
        break missingId;
      }

      id = R.id.indicator_layout;
      RelativeLayout indicatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (indicatorLayout == null) {
        break missingId;
      }

      id = R.id.lang_layout;
      RelativeLayout langLayout = ViewBindings.findChildViewById(rootView, id);
      if (langLayout == null) {
        break missingId;
      }

      id = R.id.last_hint;
      TextView lastHint = ViewBindings.findChildViewById(rootView, id);
      if (lastHint == null) {
        break missingId;
      }

      id = R.id.last_time;
      TextView lastTime = ViewBindings.findChildViewById(rootView, id);
      if (lastTime == null) {
        break missingId;
      }

      id = R.id.last_time_day;
      TextView lastTimeDay = ViewBindings.findChildViewById(rootView, id);
      if (lastTimeDay == null) {
        break missingId;
      }

      id = R.id.later_button;
      TextView laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.layout_btns;
      RelativeLayout layoutBtns = ViewBindings.findChildViewById(rootView, id);
      if (layoutBtns == null) {
        break missingId;
      }

      id = R.id.mode;
      ImageView mode = ViewBindings.findChildViewById(rootView, id);
      if (mode == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.ru;
      RelativeLayout ru = ViewBindings.findChildViewById(rootView, id);
      if (ru == null) {
        break missingId;
      }

      id = R.id.ru_check;
      AppCompatCheckBox ruCheck = ViewBindings.findChildViewById(rootView, id);
      if (ruCheck == null) {
        break missingId;
      }

      id = R.id.ru_text;
      TextView ruText = ViewBindings.findChildViewById(rootView, id);
      if (ruText == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.test_card;
      CardView testCard = ViewBindings.findChildViewById(rootView, id);
      if (testCard == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.view_gps_state;
      ImageView viewGpsState = ViewBindings.findChildViewById(rootView, id);
      if (viewGpsState == null) {
        break missingId;
      }

      // This is the last required lookup; once it succeeds no break can follow, so the error path
      // below cannot be reached for this call.
      id = R.id.vpPager;
      LockableViewPager vpPager = ViewBindings.findChildViewById(rootView, id);
      if (vpPager == null) {
        break missingId;
      }

      // The root is cast again for the rootView parameter; it already passed the same cast for
      // drawerLayout, so both arguments are the one DrawerLayout.
      return new MainPortBinding((DrawerLayout) rootView, EventIcon, appbar, blurView, btnStart,
          btnStop, btns, devider, drawerLayout, en, enCheck, enText, es, esCheck, esText, et,
          etCheck, etText, eventCard, eventLayout, eventRecycler, eventText, goButton, icon, iconEn,
          iconEs, iconEt, iconRu, indicatorLayout, langLayout, lastHint, lastTime, lastTimeDay,
          laterButton, layoutBtns, mode, navView, progress, ru, ruCheck, ruText, tabLayout,
          testCard, title, toolbar, viewGpsState, vpPager);
    }
    // Reached only through a break, with id holding the missing view's id; getResourceName turns
    // it into the package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps the @NonNull return type true, so a broken
    // layout fails at bind time rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
