/*
 * A slide-to-confirm view. It inflates a layout holding one Slider and hands that Slider the
 * listener given to setSlideListener, together with itself, so the listener hears
 * onSlideComplete(this) when the thumb is released past the Slider's threshold.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.liber.provider.R;

/**
 * The Class SlideView.
 */
public class SlideView extends FrameLayout {
    private Slider slider;

    /**
     * Instantiates a new slide view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_slide_view, this, true);
        slider = (Slider) findViewById(R.id.sliderSlideView);
    }

    /**
     * Sets the slide listener.
     *
     * @param slideListener the slide listener
     */
    public void setSlideListener(SlideListener slideListener) {
        slider.setSlideCallback(slideListener, this);
    }

    /**
     * The listener interface for a completed slide.
     */
    public interface SlideListener {
        void onSlideComplete(SlideView slideView);
    }
}
