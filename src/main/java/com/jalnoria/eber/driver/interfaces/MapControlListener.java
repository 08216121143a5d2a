/*
 * Map-control events: start, scale, enabled state and zoom.
 */
package com.jalnoria.eber.driver.interfaces;

public interface MapControlListener {
    void onStart();

    void onScale(float mapScale);

    void onEnabledChanged(boolean isEnabled);

    void onZoomChanged(float mapZoom);
}
