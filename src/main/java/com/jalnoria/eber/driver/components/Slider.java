/*
 * A SeekBar used as a slide-to-confirm control. A drag has to start on the thumb. Releasing past a
 * progress threshold reports completion to the SlideListener along with the owning SlideView;
 * otherwise the bar snaps back to zero. setThumb records the thumb so that onTouchEvent can
 * hit-test it, and setSlideCallback has to be called for completion to be reported.
 */
package com.jalnoria.eber.driver.components;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * The Class Slider.
 */
public class Slider extends SeekBar {
    private Drawable thumb;
    private SlideView.SlideListener slideListener;
    private SlideView slideView;

    /**
     * Instantiates a new slider.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public Slider(final Context context, final AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Sets the slide callback.
     *
     * @param slideListener the slide listener
     * @param slideView     the slide view
     */
    void setSlideCallback(SlideView.SlideListener slideListener, SlideView slideView) {
        this.slideListener = slideListener;
        this.slideView = slideView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ProgressBar#getThumb()
     */
    @Override
    public Drawable getThumb() {

        return super.getThumb();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press outside the thumb's bounds returns false, so this view ignores the rest of
            // that gesture and a tap on the track cannot make the progress jump.
            if (!thumb.getBounds().contains((int) event.getX(),
                    (int) event.getY())) {
                return false;
            } else {
                super.onTouchEvent(event);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release with progress 90, onSlideComplete is called and the progress is left at
            // 90; with progress 60, the progress is reset to 0.
            if (getProgress() > 85) {
                if (slideListener != null) {
                    slideListener.onSlideComplete(slideView);
                }
            } else {
                setProgress(0);
            }
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setThumb(Drawable thumb) {
        this.thumb = thumb;
        super.setThumb(thumb);
    }

}
