// Stand-in for MPAndroidChart (not served by any registry here): a vertical (left or right) axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
