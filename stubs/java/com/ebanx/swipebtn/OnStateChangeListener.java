/* Stand-in for the swipe-button library (not served): told when the button is swiped or tapped. */
package com.ebanx.swipebtn;

public interface OnStateChangeListener {
    void onStateChange(boolean active);
}
