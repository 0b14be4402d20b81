/*
 * Starts the activity and checks that its Cocos2dx GL view sits in the activity's frame layout. It
 * then checks that the view hands touches, the back key and text edits to the engine, reading them
 * back in call order from GameHost.engineLog along with the renderer's content text.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.misarel.GameHost;
import com.misarel.hellolua.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Cocos2dxGLSurfaceViewTest {
    @Test
    public void startShowsTheGlViewWhichHandsInputToTheEngine() throws Exception {
        MainActivity activity = GameHost.start();
        Cocos2dxGLSurfaceView view = activity.getCocos2dxGLSurfaceView();
        assertEquals(activity.getFrameLayout(), view.getParent());
        long now = SystemClock.uptimeMillis();
        // Pointer id 0 and the x, y given here are what the log shows. A move is logged as a list
        // of pointers; down and up are logged as a single pointer.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 15, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 25, 0));
        view.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        view.insertText("ab");
        // The delete after the one-character "好" removes it whole, leaving "ab" as content text,
        // even though the log shows both inserts and the delete.
        view.insertText("好");
        view.deleteBackward();
        GameHost.settle();
        assertEquals("ab", view.getCocos2dxRenderer().getContentText());
        assertTrue(GameHost.engineLog().contains("nativeTouchesBegin(0, 10.0, 20.0)\n"
                + "nativeTouchesMove([0, 15.0, 25.0])\nnativeTouchesEnd(0, 15.0, 25.0)\nnativeKeyDown(4)\n"
                + "nativeInsertText(ab)\nnativeInsertText(好)\nnativeDeleteBackward()\n"));
    }
}
