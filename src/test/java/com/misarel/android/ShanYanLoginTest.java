/*
 * Tests one-tap phone login: requestPhone opens the SDK's login page, which the test builds from
 * the started intent and clicks through. Two recorders keep the game's result callback apart from
 * the callback for failures to open the page. The singleton is reset before start so that no init
 * state from an earlier test remains.
 */
package com.misarel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.OneKeyLoginActivity;
import com.misarel.GameHost;
import com.misarel.hellolua.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShanYanLoginTest {
    private final List<String> calls = new ArrayList<>();
    private final List<String> opens = new ArrayList<>();
    private ShanYanInvokeCallback game;
    private ShanYanInvokeCallback gameOpen;
    private MainActivity activity;

    @Before
    public void start() {
        GameHost.reset(ShanYanInterface.class, "inst");
        activity = GameHost.start();
        game = GameHost.recorder(ShanYanInvokeCallback.class, calls);
        gameOpen = GameHost.recorder(ShanYanInvokeCallback.class, opens);
    }

    private Activity openAuthPage() throws Exception {
        // requestPhone starts the login page from the application, so the intent is taken from
        // there and not from the activity.
        ShanYanInterface.getInstance().requestPhone(game, gameOpen);
        Intent page = shadowOf(activity.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(OneKeyLoginActivity.class, page).setup().get();
    }

    private static View byText(Activity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void loginAnswersTheTokenAndOtherNumberAnswersMinusOne() throws Exception {
        // One request comes before init; the assertions below expect calls to hold an onError -1
        // with an empty message first, then the token.
        ShanYanInterface.getInstance().requestPhone(game, gameOpen);
        ShanYanInterface.getInstance().init("app-1", "key-1");
        Activity page = openAuthPage();
        View login = byText(page, "本机号码一键登录");
        // The login button and its container both carry bitmap backgrounds.
        assertTrue(login.getBackground() instanceof BitmapDrawable);
        assertTrue(((View) login.getParent()).getBackground() instanceof BitmapDrawable);
        login.performClick();
        GameHost.settle();
        assertTrue(page.isFinishing());
        assertEquals("onError -1 ", calls.get(0));
        // The success argument is a JSON token after the method name; its appId comes from init
        // and its sign has 64 characters.
        JSONObject token = new JSONObject(calls.get(1).substring("onSuccess ".length()));
        assertEquals("app-1", token.getString("appId"));
        assertEquals(64, token.getString("sign").length());

        page = openAuthPage();
        // Choosing another number closes the page and answers -1, and neither flow reports a
        // failure to open.
        byText(page, "其他号码登录").performClick();
        GameHost.settle();
        assertTrue(page.isFinishing());
        assertEquals("onError -1 ", calls.get(2));
        assertEquals(List.of(), opens);
    }

    @Test
    public void aFailedOpenGoesToTheOpenCallback() throws Exception {
        // Init with an empty id and key leaves the SDK uninitialized, so the open callback gets
        // 1023 and the result callback gets nothing.
        ShanYanInterface.getInstance().init("", "");
        ShanYanInterface.getInstance().requestPhone(game, gameOpen);
        GameHost.settle();
        assertEquals(List.of("onError 1023 not initialized"), opens);
        assertEquals(List.of(), calls);
    }
}
