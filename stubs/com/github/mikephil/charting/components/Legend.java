// Stand-in for MPAndroidChart (not served by any registry here): the chart legend switch; no legend is drawn here.
package com.github.mikephil.charting.components;

public class Legend {

    public void setEnabled(boolean enabled) {
    }
}
