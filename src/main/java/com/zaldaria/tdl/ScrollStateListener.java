/*
 * Hides a RideListFragment's controls when the user starts dragging the list and shows them once
 * scrolling stops; the settling phase of a fling leaves them as they are.
 */
package com.zaldaria.tdl;

import android.support.v7.widget.RecyclerView;

public class ScrollStateListener extends RecyclerView.OnScrollListener {

    RideListFragment controller;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                controller.showControls();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                controller.hideControls();
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    /**
     * Must be called before any scroll state change, since the handlers use controller without a
     * null check.
     */
    public void setController(RideListFragment controller) {
        this.controller = controller;
    }

}
