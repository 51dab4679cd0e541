/*
 * Tints a touched view: on touch-down a translucent white color filter is laid over its
 * background, and on release, cancel or any other action except movement it is cleared, redrawing
 * the view each time.
 */
package com.bradenor.games.common.effect;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class TouchEffect implements View.OnTouchListener {

    private static final String TAG = "ApertainTouchEffect";

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                try {
                    // SRC_ATOP draws the filter color only where the background already has
                    // pixels, so transparent areas stay untinted; a view with no background throws
                    // here and the exception is only logged.
                    view.getBackground().setColorFilter(0x45ffffff, PorterDuff.Mode.SRC_ATOP);
                    view.invalidate();
                } catch (Exception ex) {
                    Log.e(TAG, "Exception on ActionDown :: " + ex.getMessage(), ex);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                try {
                    view.getBackground().clearColorFilter();
                    view.invalidate();
                } catch (Exception ex) {
                    Log.e(TAG, "Exception on ActionCancel :: " + ex.getMessage(), ex);
                }
                break;
            }
            // The finger still down: the tint stays.
            case MotionEvent.ACTION_MOVE:
                break;
            // Any other action removes the tint.
            default: {
                try {
                    view.getBackground().clearColorFilter();
                    view.invalidate();
                } catch (Exception ex) {
                    Log.e(TAG, "Exception while clearing effect :: " + ex.getMessage(), ex);
                }
            }
        }
        // Returning false leaves the event unconsumed, so the view's own click and touch handling
        // still runs.
        return false;
    }
}
