/*
 * Tests the share and authorize proxies with recorded game callbacks, simulating the Douyin app
 * through the package manager and the two bridge activities. A share call makes the proxy start
 * DouYinShareActivity. runShareActivity builds that activity from the start intent and returns the
 * intent it forwarded to Douyin, and answer builds DouYinShareCallBackActivity with a response
 * bundle to send the result back to the game. Share type 10 selects the Douyin delegate, and the
 * installed version code decides which share actions are allowed.
 */
package com.misarel.android.DouyinShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.misarel.GameHost;
import com.misarel.android.InvokeCallback;
import com.misarel.hellolua.MainActivity;
import com.misarel.hellolua.aps.proxy.APSAuthorizeProxy;
import com.misarel.hellolua.aps.proxy.APSShareProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final List<String> calls = new ArrayList<>();
    private final InvokeCallback game = GameHost.recorder(InvokeCallback.class, calls);
    private MainActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
    }

    /**
     * Registers a package under Douyin's name with the given version code, which decides the
     * outcome of the shares in the tests below.
     */
    private void installDouyin(long version) {
        PackageInfo douyin = new PackageInfo();
        douyin.packageName = DouYinOpenApi.DOUYIN_PACKAGE;
        douyin.setLongVersionCode(version);
        shadowOf(activity.getPackageManager()).installPackage(douyin);
    }

    /** Runs DouYinShareActivity as the proxy starts it; returns what it sent to Douyin. */
    private Intent runShareActivity() throws Exception {
        // Settles first so that the proxy has made its start request before it is read.
        GameHost.settle();
        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(DouYinShareActivity.class.getName(), start.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(DouYinShareActivity.class, start).setup().get();
        // The bridge activity forwards the share and finishes during setup; a null return means it
        // sent nothing to Douyin.
        assertTrue(share.isFinishing());
        return shadowOf(share).getNextStartedActivity();
    }

    /** Plays the Douyin app answering through DouYinShareCallBackActivity. */
    private void answer(Share.Response response) throws Exception {
        Bundle extras = new Bundle();
        // A null response gives empty extras, standing for Douyin returning no result data.
        if (response != null) response.toBundle(extras);
        Intent back = new Intent(activity, DouYinShareCallBackActivity.class).putExtras(extras);
        // The callback activity must also finish at once; settling then delivers the result to the
        // game.
        assertTrue(Robolectric.buildActivity(DouYinShareCallBackActivity.class, back).setup().get().isFinishing());
        GameHost.settle();
    }

    @Test
    public void shareProxyReachesTheDouyinDelegateOrReportsNone() throws Exception {
        APSShareProxy proxy = APSShareProxy.getInstance();
        // Type 99 has no delegate, so the share fails with code 0.
        proxy.setShareType(99);
        proxy.shareImage(true, Map.of(), game);
        GameHost.settle();
        proxy.setShareType(10);
        assertTrue(proxy.getShareDelegate() instanceof DouYinShareDelegate);
        // The Douyin delegate answers -4 for text and invites, and a video share without Douyin
        // installed fails with code 0.
        proxy.shareText(true, Map.of(), game);
        proxy.sendInviteMessage(List.of(), Map.of(), game);
        proxy.shareVideo(true, Map.of("video", "/v.mp4"), game);
        GameHost.settle();
        assertEquals(List.of("onError 0 share delegate is null", "onError -4 not support", "onError -4 not support",
                "onError 0 请先安装抖音"), calls);
    }

    @Test
    public void videoGoesToTheEditOrPublishPageAndTheAnswerComesBack() throws Exception {
        installDouyin(DouYinOpenApi.PUBLISH_MIN_VERSION);
        APSShareProxy.getInstance().setShareType(10);
        APSShareProxy.getInstance().shareVideo(true, Map.of("video", "/v.mp4", "title", "#a#b"), game);
        Intent sent = runShareActivity();
        assertEquals(DouYinOpenApi.ACTION_SHARE, sent.getAction());
        assertEquals(DouYinOpenApi.DOUYIN_PACKAGE, sent.getPackage());
        assertEquals(List.of("/v.mp4"), sent.getStringArrayListExtra("douyin.share.media_paths"));
        // The title #a#b splits on # into an empty first part, a and b, and all three are sent as
        // hashtags.
        assertEquals(List.of("", "a", "b"), sent.getStringArrayListExtra("douyin.share.hashtags"));
        // Without a target, the video goes to the edit page instead of being published.
        assertEquals(false, sent.getBooleanExtra("douyin.share.publish", true));
        // A default response counts as success, with an empty result entry.
        answer(new Share.Response());

        // Target 0 sends the video straight to the publish page.
        APSShareProxy.getInstance().shareVideo(true, Map.of("video", "/v.mp4", "target", "0"), game);
        assertTrue(runShareActivity().getBooleanExtra("douyin.share.publish", false));
        Share.Response cancelled = new Share.Response();
        cancelled.errorCode = -2;
        cancelled.errorMsg = "cancel";
        // An error response passes its code and appends the sub-code to the message, giving
        // cancel.subErrorCode:5; a missing response reports code 0.
        cancelled.subErrorCode = 5;
        answer(cancelled);
        answer(null);
        assertEquals(List.of("onSuccess {result=}", "onError -2 cancel.subErrorCode:5", "onError 0 失败"), calls);
    }

    @Test
    public void linkGoesToContactsOnlyWhereDouyinSupportsIt() throws Exception {
        // At the contacts minimum version, a link goes to the contacts action, with the link as
        // the html extra and the text as the description.
        installDouyin(DouYinOpenApi.CONTACTS_MIN_VERSION);
        APSShareProxy.getInstance().setShareType(10);
        APSShareProxy.getInstance().shareLink(true, Map.of("title", "T", "text", "D", "link", "https://x.example",
                "thumb", "https://x.example/t.png"), game);
        Intent sent = runShareActivity();
        assertEquals(DouYinOpenApi.ACTION_SHARE_TO_CONTACTS, sent.getAction());
        assertEquals("https://x.example", sent.getStringExtra("douyin.contact.html"));
        assertEquals("D", sent.getStringExtra("douyin.contact.description"));

        // One version lower, both link and image shares send nothing and report the
        // unsupported-version error.
        installDouyin(DouYinOpenApi.CONTACTS_MIN_VERSION - 1);
        APSShareProxy.getInstance().shareLink(true, Map.of("link", "https://x.example"), game);
        assertNull(runShareActivity());
        APSShareProxy.getInstance().shareImage(true, Map.of("image", "/i.png"), game);
        assertNull(runShareActivity());
        GameHost.settle();
        assertEquals(List.of("onError 0 当前抖音版本不支持", "onError 0 当前抖音版本不支持"), calls);
    }

    @Test
    public void authorizeProxyWithoutADelegateReportsItOrAnswersNothing() throws Exception {
        APSAuthorizeProxy proxy = APSAuthorizeProxy.getInstance();
        proxy.setAuthorizeType(1);
        proxy.login(game);
        proxy.logout(game);
        proxy.getUserProfile(game);
        proxy.inviteFriends(game);
        // Seven of these calls take the callback, yet only six identical null-delegate errors are
        // expected, so one of them answers nothing; showLeaderBoard and createRole take no
        // callback.
        proxy.getFriends(1, 0, game);
        proxy.submitUserScore(1, 2.0, game);
        proxy.checkLogin(game);
        proxy.showLeaderBoard();
        proxy.createRole("u", "r");
        GameHost.settle();
        assertEquals(6, calls.size());
        assertTrue(calls.stream().allMatch("onError 0 authorize delegate is null"::equals));
        // Without a delegate, the state queries fall back to false and null.
        assertEquals(false, proxy.isLogin());
        assertNull(proxy.getAccountInfo());
    }
}
