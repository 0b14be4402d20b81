/*
 * Turns a raw touch stream into a press-and-click. ACTION_DOWN dims the touched view and its
 * companions, ACTION_UP or ACTION_CANCEL restores them, and only an UP inside the view's own
 * bounds fires the click listener.
 */
package com.misarel.android.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Gives an image and its companion views a pressed look while touched, and calls the click
 * listener when the touch is released inside the image.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private static final float PRESSED_ALPHA = 0.6f;

    private final List<View> companions;
    private final View.OnClickListener clickListener;

    public ImageTouchListener(List<View> companions, View.OnClickListener clickListener) {
        this.companions = companions;
        this.clickListener = clickListener;
    }

    /**
     * Null entries in companions are skipped, but the list itself must not be null, since it is
     * iterated.
     */
    private void setPressedLook(View view, boolean pressed) {
        float alpha = pressed ? PRESSED_ALPHA : 1f;
        view.setAlpha(alpha);
        for (View companion : companions) {
            if (companion != null) {
                companion.setAlpha(alpha);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressedLook(view, true);
                // Returning true on DOWN keeps the rest of the gesture, including the UP, coming
                // to this listener.
                return true;
            case MotionEvent.ACTION_UP:
                setPressedLook(view, false);
                // Event coordinates are relative to the view, so the view's own size from 0,0 is
                // the hit area. A finger dragged off before lifting, say to x = -5, gives no
                // click.
                Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
                if (bounds.contains((int) event.getX(), (int) event.getY()) && clickListener != null) {
                    clickListener.onClick(view);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressedLook(view, false);
                return true;
            default:
                return false;
        }
    }
}
