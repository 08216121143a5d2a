/*
 * Turns touches on a RecyclerView into row clicks: a single tap reports onItemClick and a long
 * press onItemLongClick, each with the touched row's view and adapter position. Touches are not
 * consumed, so the rows still get them.
 */
package com.jalnoria.eber.driver.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {
    private final ItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView,
                                     ItemClickListener clickListener) {
        listener = clickListener;
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    // Returning true makes the detector report the up event of a single tap, which
                    // is what triggers onItemClick in onInterceptTouchEvent.
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // The row is looked up at the press point; a long press over empty space
                        // reports nothing.
                        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                        if (child != null) {
                            listener.onItemLongClick(child,
                                    recyclerView.getChildAdapterPosition(child));
                        }
                    }
                });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        // The null check comes first, so events outside every row are never passed to the
        // detector.
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition can be RecyclerView.NO_POSITION for a row being removed or
            // not yet laid out; the listener receives it unchanged.
            listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Since nothing is intercepted, the RecyclerView never routes events to onTouchEvent
        // below, which is why it can stay empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
