/*
 * Gives touch feedback by dimming a view while it is pressed and restoring its alpha on release or
 * cancel. The two alpha levels are fixed per listener instance. They come from the constructor or
 * default to full opacity and half opacity. The listener never consumes the event, so it can sit
 * alongside the view's normal click handling.
 */
package com.velteza.routeoptimizer.ui.listeners;

import android.view.MotionEvent;
import android.view.View;

public class AlphaTouchListener implements View.OnTouchListener {
    public static final float ORIGINAL_ALPHA = 1.0f;
    public static final float BLURRED_ALPHA = 0.5f;

    private float normalStateAlpha = ORIGINAL_ALPHA;
    private float pressedStateAlpha = BLURRED_ALPHA;

    /**
     * Uses ORIGINAL_ALPHA (1.0) at rest and BLURRED_ALPHA (0.5) while pressed.
     */
    public AlphaTouchListener() {}

    public AlphaTouchListener(float normalStateAlpha, float pressedStateAlpha) {
        this.normalStateAlpha = normalStateAlpha;
        this.pressedStateAlpha = pressedStateAlpha;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handling ACTION_CANCEL as well as ACTION_UP keeps the view from staying dimmed when a
        // parent takes over the gesture, for example when a scroll starts. ACTION_MOVE and any
        // other action leave alpha unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(pressedStateAlpha);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(normalStateAlpha);
                break;
        }
        // Returning false lets the view's own touch and click processing still run after the alpha
        // change.
        return false;
    }
}
