/*
 * Watches the touches passing through a RecyclerView and feeds them to a GestureDetector that
 * reports only single tap-ups. On such a tap over a row, it calls the handler with that row's view
 * and its adapter position. It never intercepts, so scrolling and the rows' own touch handling go
 * on as usual.
 */
package com.galrivio.safetyassistant.presentation.infoblock.fragments;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Hands a tap on a row of a list to the list's ItemClickHandler.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickHandler {
        void onItemClick(View view, int position);
    }

    private final GestureDetector gestureDetector;
    private final ItemClickHandler handler;

    public RecyclerClickListener(Context context, RecyclerView recyclerView, ItemClickHandler handler) {
        this.handler = handler;
        // Only the up event of a single tap makes the detector's onTouchEvent return true, so
        // other gestures do not reach the handler.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (child != null && gestureDetector.onTouchEvent(event)) {
            // The position can be NO_POSITION for a row that is not bound yet, so handlers must
            // check for it, as InfoBlockAdapter does.
            handler.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false leaves every event with the RecyclerView and its rows.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
