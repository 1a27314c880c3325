/*
 * Callback contract for reacting to a layout's first and second touch.
 */
package com.interfaces;

public interface OnMeetingScreenTouchEvents {

    void onLayoutTouchedFirstTime();

    void onLayoutTouchedSecondTime();

}
