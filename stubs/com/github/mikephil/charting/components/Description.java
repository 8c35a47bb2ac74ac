// Stand-in for MPAndroidChart (not served by any registry here): the chart's description text.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
