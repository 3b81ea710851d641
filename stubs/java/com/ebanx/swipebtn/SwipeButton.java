/*
 * Stand-in for the swipe-button library (not served): a plain button that reports
 * onStateChange(true) when the driver swipes it to the right or taps it.
 */
package com.ebanx.swipebtn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class SwipeButton extends Button {
    private OnStateChangeListener listener;
    private float downX;

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 3f) {
            return performClick();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onStateChange(true);
        }
        return true;
    }
}
