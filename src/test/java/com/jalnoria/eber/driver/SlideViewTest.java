/*
 * Tests the slide-to-confirm control by feeding touch events to the Slider inside a SlideView
 * measured and laid out at 1000 by 100 pixels. A release above 85 keeps the progress and reports
 * the view once to the listener. A release at 85 or below springs the progress back to 0 and
 * reports nothing. build must run first, because touch and slide read the slider's thumb bounds.
 */
package com.jalnoria.eber.driver;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalnoria.eber.driver.components.SlideView;
import com.jalnoria.eber.driver.components.Slider;
import com.liber.provider.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SlideViewTest extends Harness {
    /**
     * Every view the listener reports, in order. The tests expect it to hold this view exactly
     * once.
     */
    private final List<SlideView> confirmed = new ArrayList<>();
    private SlideView view;
    private Slider slider;

    private void build() {
        view = new SlideView(context, null);
        view.setSlideListener(confirmed::add);
        // An exact measure and layout give the track a real width. That is what lets x 1000 reach
        // progress 100 in slide(1f).
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
        slider = (Slider) view.findViewById(R.id.sliderSlideView);
    }

    private void touch(int action, float x) {
        // Every event uses the thumb's vertical centre, so only x varies between events.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, slider.getThumb().getBounds().centerY(), 0);
        slider.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Presses the thumb, drags it to the given fraction of the track and lets go. */
    private void slide(float fraction) {
        Rect thumb = slider.getThumb().getBounds();
        touch(MotionEvent.ACTION_DOWN, thumb.centerX());
        // For a fraction of 0.5 the finger moves to x 500 and lifts there. That is well short of
        // the confirm point, so progress returns to 0.
        touch(MotionEvent.ACTION_MOVE, 1000 * fraction);
        touch(MotionEvent.ACTION_UP, 1000 * fraction);
    }

    @Test
    public void slidingToTheEndConfirmsAndHalfWaySpringsBack() {
        build();
        slide(0.5f);
        assertEquals(0, slider.getProgress());
        assertEquals(0, confirmed.size());
        slide(1f);
        assertEquals(100, slider.getProgress());
        assertEquals(Arrays.asList(view), confirmed);
    }

    @Test
    public void releaseConfirmsOnlyAbove85() {
        build();
        // Progress 85 is the edge case: releasing there still resets to 0, while 86 stays and
        // confirms.
        slider.setProgress(85);
        touch(MotionEvent.ACTION_UP, 850);
        assertEquals(0, slider.getProgress());
        slider.setProgress(86);
        touch(MotionEvent.ACTION_UP, 860);
        assertEquals(86, slider.getProgress());
        assertEquals(Arrays.asList(view), confirmed);
    }
}
