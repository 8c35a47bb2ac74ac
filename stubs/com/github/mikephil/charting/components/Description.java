// Stand-in for MPAndroidChart (not served by any registry here): the chart's description text, not drawn here.
package com.github.mikephil.charting.components;

public class Description {

    public void setText(String text) {
    }
}
