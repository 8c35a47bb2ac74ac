/*
 * Holds a widget's name, class name string and checked flag in plain getters and setters, with no
 * null checks.
 */
package com.app.realtimetracker;

public class WidgetInfo {

    private String widget_name;
    private String widget_class;
    private boolean checked;

    public String getWidgetName() {
        return widget_name;
    }

    public String getWidgetClass() {
        return widget_class;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setWidgetName(String wn) {
        widget_name = wn;
    }

    public void setWidgetClass(String wc) {
        widget_class = wc;
    }

    public void setChecked(boolean _checked) {
        checked = _checked;
    }
}
