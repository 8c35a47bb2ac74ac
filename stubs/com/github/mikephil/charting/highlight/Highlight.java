// Stand-in for MPAndroidChart (not served by any registry here): the selection handed to the listener with the entry.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
