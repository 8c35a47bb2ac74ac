/*
 * Callback contract for passing one changed adaptive mode to a listener.
 */
package com.app.rtt.settings.adaptive;

public interface OnAdaptiveModeChanged {
    void onModeChanged(AdaptiveMode mode);
}
