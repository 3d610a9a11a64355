package com.galrivio.safetyassistant.presentation.infoblock.fragments;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tap on a row of a RecyclerView to the handler, with the row's view and position.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface ItemClickHandler {
        void onItemClick(View view, int position);
    }

    private final RecyclerView recyclerView;
    private final ItemClickHandler handler;
    private final GestureDetector gestureDetector;

    public RecyclerClickListener(Context context, RecyclerView recyclerView, ItemClickHandler handler) {
        this.recyclerView = recyclerView;
        this.handler = handler;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            handler.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
