/*
 * A MapControlListener whose start, scale, enabled and zoom callbacks do nothing, for use where a
 * listener is required but these events are ignored.
 */
package com.jalnoria.eber.driver.adapter;

import com.jalnoria.eber.driver.interfaces.MapControlListener;

public class EmptyCallback implements MapControlListener {

    @Override
    public void onStart() {
    }

    @Override
    public void onScale(float mapScale) {

    }

    @Override
    public void onEnabledChanged(boolean isEnabled) {

    }

    @Override
    public void onZoomChanged(float mapZoom) {

    }
}
