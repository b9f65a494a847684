/*
 * Sends touch and hover events to InputHandler and generic motion to its gamepad, whose result
 * decides whether that event is consumed.
 */
package input;

import android.view.MotionEvent;
import android.view.View;

/**
 * The GL surface's touch, hover and generic-motion listener: hands each event to InputHandler.
 */
public class TouchInputListener implements View.OnTouchListener, View.OnHoverListener, View.OnGenericMotionListener {
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputHandler.handleTouchEvent(event);
        // Returning true consumes the touch, so the view's own touch handling is skipped.
        return true;
    }

    @Override
    public boolean onHover(View v, MotionEvent event) {
        InputHandler.handleTouchEvent(event);
        // Returning false leaves hover unconsumed, so the view may still handle it.
        return false;
    }

    @Override
    public boolean onGenericMotion(View v, MotionEvent event) {
        return InputHandler.gamepad.onMotionEvent(event);
    }
}
