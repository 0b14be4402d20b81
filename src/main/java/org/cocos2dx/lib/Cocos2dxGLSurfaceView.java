/*
 * A GLSurfaceView that forwards everything to its Cocos2dxRenderer through queueEvent, so the
 * renderer's handlers run on the GL thread in arrival order. Touches are copied out of the
 * MotionEvent before queuing, since the event may be reused once the call returns.
 * setCocos2dxRenderer must be called before the view is used, because every handler dereferences
 * the renderer.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The game's GL view. Touches, keys, pause/resume and text input are handed to the renderer on
 * the GL thread.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    /**
     * Set only by setCocos2dxRenderer; until then input, pause, resume and size changes would hit
     * a null renderer.
     */
    private Cocos2dxRenderer mCocos2dxRenderer;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        // Focusable in touch mode so the view keeps key focus while the user touches it, which
        // onKeyDown relies on.
        setFocusableInTouchMode(true);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mCocos2dxRenderer = renderer;
        // GLSurfaceView allows setRenderer only once, so this too can be called only once per
        // view.
        setRenderer(renderer);
    }

    public Cocos2dxRenderer getCocos2dxRenderer() {
        return mCocos2dxRenderer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Queued after super.onResume has restarted the GL thread, so the renderer's resume runs
        // there.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mCocos2dxRenderer.handleOnResume();
            }
        });
    }

    @Override
    public void onPause() {
        // Queued before super.onPause stops the GL thread, so the renderer's pause is in the queue
        // first.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mCocos2dxRenderer.handleOnPause();
            }
        });
        super.onPause();
    }

    public void insertText(final String text) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mCocos2dxRenderer.handleInsertText(text);
            }
        });
    }

    public void deleteBackward() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mCocos2dxRenderer.handleDeleteBackward();
            }
        });
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Every pointer's id and coordinates are copied into final arrays, which the queued
        // runnables read later.
        final int count = event.getPointerCount();
        final int[] ids = new int[count];
        final float[] xs = new float[count];
        final float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            ids[i] = event.getPointerId(i);
            xs[i] = event.getX(i);
            ys[i] = event.getY(i);
        }
        // For a down or up this is the pointer that changed; with two fingers down and the second
        // lifted, index 1 picks the second pointer's id and position.
        final int index = event.getActionIndex();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCocos2dxRenderer.handleActionDown(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // A move sends all pointers, since any of them may have moved.
                        mCocos2dxRenderer.handleActionMove(ids, xs, ys);
                    }
                });
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCocos2dxRenderer.handleActionUp(ids[index], xs[index], ys[index]);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCocos2dxRenderer.handleActionCancel(ids, xs, ys);
                    }
                });
                break;
        }
        // Always consumes the event, including action types not handled above.
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Only back, menu and enter go to the engine and are consumed; other keys keep the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_ENTER:
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCocos2dxRenderer.handleKeyDown(keyCode);
                    }
                });
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Unlike the input handlers, this calls the renderer directly on the UI thread instead of
        // queuing.
        mCocos2dxRenderer.setScreenWidthAndHeight(width, height);
    }
}
