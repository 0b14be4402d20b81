/*
 * Robolectric tests that drive VideoPlayerManager through its public calls and check the
 * SuperPlayerView it adds to the activity, the focus it takes and gives back, and the listener and
 * delegate calls that GameHost.recorder turns into strings such as "onUserDragTo 4.0". Before each
 * test a new activity is started and the manager's static "instance" field is cleared, so
 * getInstance builds a fresh manager. The URL is registered with ShadowMediaPlayer as a 10,000 ms
 * clip, and the delegate is attached before any player opens. Assertions come after
 * GameHost.settle, so work the player has queued has run before the recorded lists are read.
 */
package com.misarel.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.misarel.GameHost;
import com.misarel.hellolua.MainActivity;
import com.tencent.rtmp.TXLiveBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String URL = "http://127.0.0.1/video.mp4";
    /**
     * Listener calls in arrival order, one string per call with its arguments. The list only fills
     * after open attaches the listener.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<String> delegateCalls = new ArrayList<>();
    private MainActivity activity;
    private VideoPlayerManager manager;

    @Before
    public void start() {
        activity = GameHost.start();
        // Without this reset the singleton kept by getInstance could still hold a player or
        // listener from an earlier test.
        GameHost.reset(VideoPlayerManager.class, "instance");
        // MediaInfo(10000, 0) gives a 10,000 ms duration and no preparation delay, so the player
        // prepares at once. The progress events later report that length as 10.0 seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(10000, 0));
        manager = VideoPlayerManager.getInstance();
        manager.getVideoPlayerLogic().setDelegate(GameHost.recorder(VideoPlayerDelegate.class, delegateCalls));
    }

    /**
     * Opens at x 10, y 20, 320 by 180, with fullWindow as given. The listener is attached only
     * after openVideoPlayer returns, yet the first test expects onPlayStart first, so the tests
     * rely on events not being delivered before settle. The result is null when the view is not in
     * the activity.
     */
    private SuperPlayerView open(boolean fullWindow) throws Exception {
        assertTrue(manager.openVideoPlayer(URL, 10, 20, 320, 180, fullWindow, false, true, true));
        manager.setVideoPlayerListener(GameHost.recorder(VideoPlayerListener.class, calls));
        GameHost.settle();
        return activity.findViewById(R.id.superVodPlayerView);
    }

    /**
     * Walks depth-first, parent before children, in child order. The index of a control in the
     * result therefore follows the player layout's tree order, and moving a control there shifts
     * the get(0), get(1) and get(2) picks in the tests.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    @Test
    public void openPlaysTheUrlInTheGivenRectAndReportsEachEventOnTheGlThread() throws Exception {
        SuperPlayerView view = open(false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(List.of(10, 20, 320, 180), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        assertTrue(view.hasFocus());
        // Moves the main looper's clock 600 ms ahead, so main-thread work posted with a delay
        // during open runs before the controls are clicked.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(600));
        List<ImageButton> buttons = find(view, ImageButton.class, new ArrayList<>());
        // The expected list below shows that the second ImageButton toggles pause (reporting
        // false, then true) and the third restarts.
        buttons.get(1).performClick();
        buttons.get(1).performClick();
        buttons.get(2).performClick();
        SeekBar slider = find(view, SeekBar.class, new ArrayList<>()).get(0);
        // Robolectric plays no drag, so the progress is set and the stop-tracking callback is
        // called by hand. Progress 4000 is expected to come out as onUserDragTo 4.0.
        slider.setProgress(4000);
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        ArrayList<View> speed = new ArrayList<>();
        // The speed control is found by its label. One click steps from 1.0x to the next speed,
        // reported as 1.25.
        view.findViewsWithText(speed, "1.0x", View.FIND_VIEWS_WITH_TEXT);
        speed.get(0).performClick();
        // Twelve seconds runs past the 10 s clip, so playback reaches its end and onPlayComplete
        // is recorded.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(12));
        GameHost.settle();
        assertEquals("onPlayStart", calls.get(0));
        assertTrue(calls.contains("onPlayProgress 0.5 10.0"));
        List<String> user = new ArrayList<>(calls);
        // Progress events are dropped before comparing because how many arrive depends on timing.
        // Only start, the user events and completion must come in this exact order.
        user.removeIf(c -> c.startsWith("onPlayProgress"));
        assertEquals(List.of("onPlayStart", "onUserTogglePauseBtn false", "onUserTogglePauseBtn true",
                "onUserToggleRestartBtn", "onUserDragTo 4.0", "onUserChangeSpeed 1.25", "onPlayComplete"), user);
        // The delegate hears only onPopout while the window is open and not closed.
        assertEquals(List.of("onPopout"), delegateCalls);
    }

    @Test
    public void closeRemovesTheViewReportsAndGivesFocusBack() throws Exception {
        open(false);
        // Closing twice checks that the second call does nothing: onDispose appears once and
        // onPlayStop stays the last listener call.
        manager.closeVideoPlayer();
        manager.closeVideoPlayer();
        GameHost.settle();
        assertNull(activity.findViewById(R.id.superVodPlayerView));
        // Focus must return to the Cocos2dx GL view, since the player view held it while open.
        assertTrue(activity.getCocos2dxGLSurfaceView().hasFocus());
        assertEquals(List.of("onPopout", "onDispose"), delegateCalls);
        assertEquals("onPlayStop", calls.get(calls.size() - 1));
    }

    @Test
    public void backInWindowModeGoesToTheDelegateAndElsewhereCloses() throws Exception {
        // The flag is committed synchronously before a new activity starts, so that activity
        // starts with it already stored. A new activity means a new manager, so the singleton is
        // reset again and the delegate is re-attached on the new manager.
        activity.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_first_alert", true).commit();
        activity = GameHost.start();
        GameHost.reset(VideoPlayerManager.class, "instance");
        manager = VideoPlayerManager.getInstance();
        manager.getVideoPlayerLogic().setDelegate(GameHost.recorder(VideoPlayerDelegate.class, delegateCalls));
        open(false);
        // In window mode the back press reaches the delegate as onWindowBackPress. The player
        // stays alive and the activity does not finish.
        activity.onBackPressed();
        GameHost.settle();
        assertTrue(manager.getVideoPlayerLogic().isAlive());
        assertFalse(activity.isFinishing());

        // Closing through the logic object records onDispose, the same as closeVideoPlayer does.
        manager.getVideoPlayerLogic().closePlayer();
        SuperPlayerView view = open(true);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, view.getLayoutParams().width);
        // In full-window mode the first ImageButton in tree order closes the player, which gives
        // the second onPopout, onDispose pair.
        find(view, ImageButton.class, new ArrayList<>()).get(0).performClick();
        GameHost.settle();
        assertFalse(manager.getVideoPlayerLogic().isAlive());
        assertEquals(List.of("onPopout", "onWindowBackPress", "onDispose", "onPopout", "onDispose"), delegateCalls);
    }

    @Test
    public void liveHostsGetTheirAppIdAndQualitiesAndNetworkChangesReachOnlyAnOpenPlayer() throws Exception {
        // Opened directly rather than through open(), so no listener is attached here. The test
        // expects this host to pick app id 1000000001 for the model and to set it globally on
        // TXLiveBase.
        assertTrue(manager.openVideoPlayer("http://5815.liveplay.myqcloud.com/live/a.flv", 0, 0, 320, 180, false, false, true, true));
        GameHost.settle();
        SuperPlayerModel model = ((SuperPlayerView) activity.findViewById(R.id.superVodPlayerView)).getModel();
        assertEquals(1000000001, model.appid);
        assertEquals("1000000001", TXLiveBase.getAppID());
        // The third quality entry is the same stream with _550 added before .flv, so the check
        // depends on the list order.
        assertEquals("http://5815.liveplay.myqcloud.com/live/a_550.flv", model.multiVideoURLs.get(2).url);
        // Switching to a stream on another host changes the global TXLiveBase app id while the
        // same player stays open.
        manager.getVideoPlayerLogic().playNewVideo("http://3891.liveplay.myqcloud.com/live/b.flv");
        assertEquals("1000000002", TXLiveBase.getAppID());
        manager.closeVideoPlayer();

        SuperPlayerView view = open(false);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(SuperPlayerView.PLAYSTATE_PLAYING, view.getPlayState());
        // A null active network stands for no connection. The broadcast is delivered on the main
        // looper, hence the idle, after which the playing view must be paused.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(SuperPlayerView.PLAYSTATE_PAUSE, view.getPlayState());
        manager.closeVideoPlayer();
        GameHost.settle();
        // After close, the same broadcast must not bring the player back: the logic still reports
        // it as not alive.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(manager.getVideoPlayerLogic().isAlive());
    }
}
