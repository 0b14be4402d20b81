/*
 * Supplies the shared test plumbing: starting the activity, waiting on the UI and GL threads,
 * writing private or static fields, and recording callbacks. Tests call start first, then
 * alternate API calls with settle, then assert on the recorded calls or on the engine log file.
 * settle posts to the GL thread through MainActivityHolder.ACTIVITY, which the tests use only
 * after start.
 */
package com.misarel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misarel.android.MainActivityHolder;
import com.misarel.hellolua.MainActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Plays the game's part in tests: starts MainActivity and waits on its GL thread. */
public final class GameHost {
    /**
     * Read once when the class loads; ENGINE_LOG must be set in the environment, because a null
     * path makes the File constructor throw.
     */
    private static final File ENGINE_LOG = new File(System.getenv("ENGINE_LOG"));

    public static MainActivity start() {
        // Deleting the log first means engineLog reports only what was written during this test.
        ENGINE_LOG.delete();
        reset(com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy.class, "instance");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the UI thread's due work, then waits until the GL thread has run all queued so far. */
    public static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        MainActivityHolder.ACTIVITY.runOnGLThread(done::countDown);
        // Fails the test if the GL thread has not reached the latch within five seconds, for
        // example when it is blocked.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // A second idle runs UI work that the GL tasks posted back.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets a static field back to null, for singletons that live on between tests. */
    public static void reset(Class<?> owner, String field) {
        set(owner, field, null);
    }

    /** Sets a field of an object, or a static one when the target is a class. */
    public static void set(Object target, String field, Object value) {
        try {
            Class<?> owner = target instanceof Class ? (Class<?>) target : target.getClass();
            // getDeclaredField sees only fields declared by that exact class, not inherited ones.
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            // Static fields take a null receiver.
            f.set(target instanceof Class ? null : target, value);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so the test fails without every caller
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Plays the game's callback of the given interface: records each call as "name arg ...". */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            StringBuilder call = new StringBuilder(method.getName());
            // A method with no arguments arrives with null args. Each argument is appended in its
            // string form, so onAdsError("p1", 3, "NOT_INIT") records "onAdsError p1 3 NOT_INIT",
            // and an empty string argument leaves a trailing space.
            for (Object arg : args == null ? new Object[0] : args) call.append(' ').append(arg);
            synchronized (calls) {
                calls.add(call.toString());
            }
            // Returning null only works for void callbacks; an interface method with a primitive
            // return type would throw NullPointerException when called.
            return null;
        }));
    }

    /** What the engine stand-in received since the start. */
    public static String engineLog() throws Exception {
        // A missing file reads as the empty string.
        return ENGINE_LOG.exists() ? new String(Files.readAllBytes(ENGINE_LOG.toPath()), StandardCharsets.UTF_8) : "";
    }
}
