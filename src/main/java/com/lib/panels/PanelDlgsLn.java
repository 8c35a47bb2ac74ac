package com.lib.panels;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** LinearLayout used as the root panel of dialog layouts. */
public class PanelDlgsLn extends LinearLayout {

    /**
     * Two-argument constructor, so the panel can be inflated from XML layouts.
     */
    public PanelDlgsLn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
