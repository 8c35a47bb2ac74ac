/*
 * Binds the instruction layout, whose only required child is a WebView, to a RelativeLayout root.
 * inflate creates the layout and hands its root to bind, which looks up the WebView and throws a
 * NullPointerException naming the id if it is absent, so webviewInstr is never null once an object
 * exists.
 */
package com.app.realtimetracker.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.realtimetracker.R;

public final class InstructionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final WebView webviewInstr;

  private InstructionBinding(@NonNull RelativeLayout rootView, @NonNull WebView webviewInstr) {
    this.rootView = rootView;
    this.webviewInstr = webviewInstr;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InstructionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InstructionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done after inflation, so the value passed to bind is the inflated layout root
    // itself; passing true for attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.instruction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InstructionBinding bind(@NonNull View rootView) {
    WebView webviewInstr = ViewBindings.findChildViewById(rootView, R.id.webview_instr);
    if (webviewInstr == null) {
      String missingId = rootView.getResources().getResourceName(R.id.webview_instr);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new InstructionBinding((RelativeLayout) rootView, webviewInstr);
  }
}
