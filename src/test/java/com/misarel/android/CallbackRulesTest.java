/*
 * Checks two callback wrappers against recording delegates. SafeInvokeCallback must forward each
 * call to the game on the GL thread and must drop calls that are still queued when its target is
 * cleared. ResultOnceCallback forwards one result and ignores the rest until set re-arms it.
 */
package com.misarel.android;

import static org.junit.Assert.assertEquals;

import com.misarel.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class CallbackRulesTest {
    /**
     * Written on the GL thread by the safe wrapper, and read on the test thread only after settle
     * has waited for that thread.
     */
    private final List<String> calls = new ArrayList<>();

    private final InvokeCallback game = new InvokeCallback() {
        // The boolean records whether the success ran on a thread whose name starts with GLThread.
        public void onSuccess(Object result) { calls.add("ok " + result + " " + Thread.currentThread().getName().startsWith("GLThread")); }
        public void onError(int code, String message) { calls.add("error " + code + " " + message); }
        public void onCancel() { calls.add("cancel"); }
    };

    @Test
    public void safeCallbackForwardsEachCallOnTheGlThreadUnlessCleared() throws Exception {
        GameHost.start();
        SafeInvokeCallback safe = new SafeInvokeCallback(game);
        safe.onSuccess("a");
        safe.onError(3, "b");
        safe.onCancel();
        GameHost.settle();
        assertEquals(List.of("ok a true", "error 3 b", "cancel"), calls);

        // Holds the GL thread busy, so the late success stays queued while the target is cleared.
        // countDown then lets it run, and it must add nothing to the list.
        CountDownLatch glBusy = new CountDownLatch(1);
        MainActivityHolder.ACTIVITY.runOnGLThread(() -> await(glBusy));
        safe.onSuccess("late");
        safe.set(null);
        glBusy.countDown();
        GameHost.settle();
        assertEquals(3, calls.size());
    }

    @Test
    public void onceCallbackForwardsOnlyTheFirstResultUntilSetAgain() {
        List<String> results = new ArrayList<>();
        ResultCallback<String> delegate = new ResultCallback<String>() {
            public void onSuccess(String result) { results.add(result); }
            public void onFail(Exception ex) { results.add("fail " + ex.getMessage()); }
        };
        ResultOnceCallback<String> once = new ResultOnceCallback<>(delegate);
        // The first result after construction is forwarded and the success after it is dropped;
        // setting the same delegate again allows exactly one more result.
        once.onFail(new Exception("x"));
        once.onSuccess("ignored");
        once.set(delegate);
        once.onSuccess("y");
        once.onFail(new Exception("ignored"));
        assertEquals(List.of("fail x", "y"), results);
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
