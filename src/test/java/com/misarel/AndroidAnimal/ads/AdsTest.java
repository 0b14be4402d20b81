/*
 * Drives the ad wrappers through Robolectric and the GL thread, checking the exact order of
 * callbacks the game receives. Each test records callbacks into a shared list through a proxy,
 * calls the ad API, settles both threads, then takes the recorded calls and compares them. Setup
 * resets the rewarded-video wrapper, the SDK options and the exit-ad singletons and counters,
 * because they are static and would carry state from an earlier test. Rewarded video, splash and
 * exit-game ads each get a test, and exit ads get a second test with the network switched off.
 */
package com.misarel.AndroidAnimal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.misarel.GameHost;
import com.misarel.android.ads.InvokeCallbackAds;
import com.misarel.android.exitAd.ExitGameAdCallBack;
import com.misarel.android.exitAd.ExitGameAdDialogFragment;
import com.misarel.android.exitAd.ExitGameAdManager;
import com.misarel.android.exitAd.R;
import com.misarel.hellolua.MainActivity;
import com.wind.windad.WindAdError;
import com.wind.windad.WindAds;
import com.wind.windad.rewardedVideo.WindRewardedVideoAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The recorder proxies may fill this list off the test thread, so every read goes through
     * takeCalls, which locks the same list the proxy locks.
     */
    private final List<String> calls = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
        // Clearing the init flags and the ad map makes each test begin uninitialized and with no
        // loaded ads.
        GameHost.set(SigmobAd.INSTANCE, "_videoInited", false);
        GameHost.set(SigmobAd.INSTANCE, "_windInited", false);
        GameHost.set(SigmobAd.INSTANCE, "videoAdMap", new HashMap<>());
        GameHost.set(WindAds.sharedAds(), "options", null);
        GameHost.reset(ExitGameAdManager.class, "_instance");
        GameHost.reset(ExitGameAdDialogFragment.class, "_instance");
        // These exit-manager counters are plain static fields, so they are zeroed directly instead
        // of by reflection.
        ExitGameAdManager.retryTimes = 0;
        ExitGameAdManager.isLoading = false;
    }

    /**
     * Two rounds, so work that one thread's callbacks post back to the other thread has also run
     * before the next assertion.
     */
    private void settle() throws InterruptedException {
        GameHost.settle();
        GameHost.settle();
    }

    /**
     * Returns the calls recorded so far and empties the list, so each assertion sees only what
     * happened since the previous one.
     */
    private List<String> takeCalls() {
        synchronized (calls) {
            List<String> taken = new ArrayList<>(calls);
            calls.clear();
            return taken;
        }
    }

    @Test
    public void rewardedVideoLoadsPlaysRewardsAndReloads() throws Exception {
        SigmobAd ad = SigmobAd.INSTANCE;
        // The recorder goes into the private callback field, so results reach it even before
        // initSdk2 has been called.
        InvokeCallbackAds game = GameHost.recorder(InvokeCallbackAds.class, calls);
        GameHost.set(ad, "callback", game);
        ad.play("p1");
        ad.loadAd("p1");
        settle();
        // Before init, both play and load answer error code 3 with NOT_INIT.
        assertEquals(List.of("onAdsError p1 3 NOT_INIT", "onAdsError p1 3 NOT_INIT"), takeCalls());

        // The two trailing flags turn adult and personalized mode on, as the next assertion shows;
        // the setters below then switch both off in the SDK.
        ad.initSdk2("p1", game, true, true);
        assertTrue(ad.isInitialized());
        assertTrue(WindAds.sharedAds().isAdult());
        ad.setAdult(false);
        ad.setPersonalizedAdvertisingOn(false);
        ad.loadAd("p1");
        settle();
        assertFalse(WindAds.sharedAds().isAdult() || WindAds.sharedAds().isPersonalizedAdvertisingOn());
        // A load now reports its start and then readiness for the same placement.
        assertEquals(List.of("onLoadStart p1", "onAdsReady p1"), takeCalls());

        ad.setSceneName("shop");
        ad.play("p1");
        settle();
        // Playing reports played, then finished with 1, and then a new load for p1 starts without
        // any loadAd call.
        assertEquals(List.of("onAdsPlayed p1", "onAdsFinished p1 1", "onLoadStart p1", "onAdsReady p1"), takeCalls());
        Map<String, WindRewardedVideoAd> ads = getAds();
        // The scene name set before play reaches the SDK as the ad_scene show option of p1's ad,
        // read here through the private map.
        assertEquals(Map.of("ad_scene", "shop"), ads.get("p1").getShowOptions());

        ad.loadAd("");
        settle();
        // An empty placement still reports onLoadStart, which is why that entry ends in a space,
        // then code 5 with the SDK's invalid-slot error appended to REQUEST_ERROR.
        assertEquals(List.of("onLoadStart ", "onAdsError  5 REQUEST_ERROR: " + WindAdError.ERROR_INVALID_ADSLOT_ID),
                takeCalls());
        // The load-error handler is called directly here; a not-ready SDK error maps to code 4
        // with the error's name after NOT_READY.
        ad.onVideoAdLoadError(WindAdError.ERROR_SIGMOB_NOT_READY, "p2");
        settle();
        assertEquals(List.of("onAdsError p2 4 NOT_READY: ERROR_SIGMOB_NOT_READY"), takeCalls());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, WindRewardedVideoAd> getAds() throws Exception {
        // videoAdMap is private, so it is read from the singleton by reflection.
        java.lang.reflect.Field field = SigmobAd.class.getDeclaredField("videoAdMap");
        field.setAccessible(true);
        return (Map<String, WindRewardedVideoAd>) field.get(SigmobAd.INSTANCE);
    }

    @Test
    public void splashStartsTheSdkShowsAndReportsClickAndClose() throws Exception {
        SplashAd.SplashAdCallback game = GameHost.recorder(SplashAd.SplashAdCallback.class, calls);
        // The app id passed first must end up in the shared SDK options, as the next assertion
        // checks.
        SplashAd.INSTANCE.showAds2("app", "key", "splash", "Animal", "a game", game, false, false);
        settle();
        assertEquals("app", WindAds.sharedAds().getOptions().getAppId());
        // The splash view that shows the app name is clicked through its parent, and this must be
        // reported as onSplashAdClicked.
        View decor = activity.getWindow().getDecorView();
        ((View) findText(decor, "Animal").getParent()).performClick();
        // Clicking this label closes the splash; the expected order is presented, clicked, closed.
        findText(decor, "跳过").performClick();
        settle();
        assertEquals(List.of("onSplashAdSuccessPresentScreen", "onSplashAdClicked", "onSplashClosed"), takeCalls());

        // An empty slot id makes the splash fail, passing the SDK error's code and message as two
        // separate arguments.
        SplashAd.INSTANCE.showAds2("app", "key", "", "Animal", "a game", game, false, false);
        settle();
        assertEquals(List.of("onSplashAdFailToPresent " + WindAdError.ERROR_INVALID_ADSLOT_ID.getErrorCode() + " "
                + WindAdError.ERROR_INVALID_ADSLOT_ID.getMessage()), takeCalls());
    }

    /**
     * Uses the first view whose text matches; if no view has the text, get(0) throws
     * IndexOutOfBoundsException.
     */
    private static View findText(View view, String text) {
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /**
     * Sends raw down and up events at point (2, 2) through dispatchTouchEvent, which reaches touch
     * listeners that performClick alone would bypass.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 2, 2, 0));
    }

    /**
     * The first show must succeed and, once settled, a second attempt must fail, so each load
     * gives exactly one showing; the dialog then on screen is returned.
     */
    private Dialog showExitAd() throws Exception {
        assertTrue(ExitGameAdManager.tryShowNativeAd());
        settle();
        assertFalse(ExitGameAdManager.tryShowNativeAd());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void exitGameAdShowsTheNextAdEachTimeAndReportsTheChoices() throws Exception {
        ExitGameAdCallBack game = GameHost.recorder(ExitGameAdCallBack.class, calls);
        ExitGameAdManager.initMgr("app", "key", "exit", game, false, false);
        // After init and one load request, exactly one onLoadAdSuccess is expected.
        ExitGameAdManager.tryLoadNativeAd();
        settle();
        assertEquals(List.of("onLoadAdSuccess"), takeCalls());

        Dialog dialog = showExitAd();
        // Titles advance with each showing: 1-1 here, 1-2 next, and 2-1 only after a later load
        // has been given time to finish.
        assertEquals("广告 1-1", ((TextView) dialog.findViewById(R.id.adTitle)).getText().toString());
        // Clicking the content area counts as an ad click; the leave button then closes the dialog
        // and asks the game to exit.
        dialog.findViewById(R.id.viewViewContent).performClick();
        tap(dialog.findViewById(R.id.imgLeave));
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("onAdExposed", "onAdClicked", "onAdClosed", "onExitGame"), takeCalls());

        ExitGameAdManager.tryLoadNativeAd();
        dialog = showExitAd();
        assertEquals("广告 1-2", ((TextView) dialog.findViewById(R.id.adTitle)).getText().toString());
        ImageView icon = dialog.findViewById(R.id.adIcon);
        // The icon image arrives asynchronously, so the test polls up to 200 rounds of 10 ms plus
        // a settle, about two seconds, before it requires the image.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(icon.getDrawable() != null);
        // The go-level button closes the dialog with onGoLevel, and unlike the first showing no
        // click is reported.
        tap(dialog.findViewById(R.id.imgGoLevel));
        settle();
        assertEquals(List.of("onAdExposed", "onAdClosed", "onGoLevel"), takeCalls());

        ExitGameAdManager.tryLoadNativeAd();
        dialog = showExitAd();
        // A back key down and up close the dialog, and no choice callback follows onAdClosed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals(List.of("onAdExposed", "onAdClosed"), takeCalls());

        ExitGameAdManager.tryLoadNativeAd();
        // Settling before the show lets the new load finish, so onLoadAdSuccess comes before this
        // showing and the title moves on to 2-1.
        settle();
        dialog = showExitAd();
        assertEquals("广告 2-1", ((TextView) dialog.findViewById(R.id.adTitle)).getText().toString());
        // The close icon ends the showing with only onAdClosed.
        dialog.findViewById(R.id.imgClose).performClick();
        settle();
        assertEquals(List.of("onLoadAdSuccess", "onAdExposed", "onAdClosed"), takeCalls());
    }

    @Test
    public void exitGameAdLoadFailuresRetryTwiceAndReportEach() throws Exception {
        // With no active network, every load request fails.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ExitGameAdManager.initMgr("app", "key", "exit", GameHost.recorder(ExitGameAdCallBack.class, calls), false, false);
        // Nothing is requested explicitly here; three settle rounds give the load started by init
        // and its two retries time to run.
        for (int i = 0; i < 3; i++) settle();
        String failed = "onLoadAdFailed " + WindAdError.ERROR_SIGMOB_REQUEST.getErrorCode() + " "
                + WindAdError.ERROR_SIGMOB_REQUEST.getMessage();
        // Each attempt reports the SDK request error's code and message, three times in all.
        assertEquals(List.of(failed, failed, failed), takeCalls());
        // Once the retries have given up, there is nothing to show.
        assertFalse(ExitGameAdManager.tryShowNativeAd());
    }
}
