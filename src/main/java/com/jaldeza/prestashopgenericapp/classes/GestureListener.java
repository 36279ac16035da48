package com.jaldeza.prestashopgenericapp.classes;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jaldeza.prestashopgenericapp.callbacks.ShowHideListener;

/**
 * Turns horizontal flings on the product page into next/previous product: a swipe to the left
 * calls onShow (next product), a swipe to the right calls onHide (previous product). onDown keeps
 * the default false, so taps still reach the views below.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MIN_VELOCITY = 200;

    private ShowHideListener swipeListener;

    public GestureListener(ShowHideListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        if (start == null || end == null) {
            return false;
        }
        float distanceX = end.getX() - start.getX();
        float distanceY = end.getY() - start.getY();
        // Only mainly horizontal flings count, so vertical scrolling is left alone.
        if (Math.abs(distanceX) > Math.abs(distanceY)
                && Math.abs(distanceX) > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_MIN_VELOCITY) {
            if (distanceX < 0) {
                swipeListener.onShow();
            } else {
                swipeListener.onHide();
            }
            return true;
        }
        return false;
    }
}
