/*
 * Checks how privacy consent in MainActivity decides when platform helpers are created, and which
 * lifecycle events reach them through APSManager and SocialPlatformHelperProxy. A Recorder helper
 * is registered by class name before each test and logs the callbacks it receives in a static
 * list, which the tests compare with the expected order. Consent is either given through the
 * dialog shown on first start or stored in shared preferences before the activity starts.
 */
package com.misarel.hellolua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.misarel.GameHost;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.R;
import com.misarel.android.SocialPlatformHelperEx;
import com.misarel.android.permissions.PermissionProxy;
import com.misarel.android.platform.PlatformType;
import com.misarel.android.privacy.PrivacyProxy;
import com.misarel.android.privacy.SpanTextView;
import com.misarel.hellolua.aps.APSManager;
import com.misarel.hellolua.aps.proxy.SocialPlatformHelperProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    /** A platform helper that records what reaches it. */
    public static class Recorder implements SocialPlatformHelperEx {
        /**
         * Static so the test can read it without a reference to the instance the manager creates
         * from the class name.
         */
        static final List<String> events = new ArrayList<>();
        /** Whether it handles back; only while these tests run, as it stays registered after them. */
        static boolean handlesBack;
        /**
         * Callbacks with empty bodies are ones these tests never assert on.
         */
        public void onAppAttachBaseContext(android.app.Application app, Context base) { }
        public void onApplicationCreate(android.app.Application app) { }
        public void onApplicationTerminate(android.app.Application app) { events.add("terminate"); }
        public void onActivityCreate(Bundle state) { events.add("create"); }
        public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) { events.add("result"); }
        public void onActivityStart() { events.add("start"); }
        public void onActivityRestart() { }
        public void onActivityResume() { events.add("resume"); }
        public void onActivityNewIntent(android.content.Intent intent) { }
        public void onActivityPause() { events.add("pause"); }
        public void onActivityStop() { }
        public void onActivityDestroy() { }
        public boolean onBackPressed() { events.add("back"); return handlesBack; }
        public void onApplicationConfigurationChanged(Configuration config) { }
        public void onActivityConfigurationChanged(Configuration config) { events.add("configuration"); }
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) { events.add("permissions"); }
    }

    @After
    public void stopHandlingBack() {
        Recorder.handlesBack = false;
    }

    @Before
    public void register() {
        Recorder.events.clear();
        // Set to true so the back test sees the helper take the back press and the activity stay
        // open.
        Recorder.handlesBack = true;
        // Registering the same class name twice must still leave exactly one Recorder, as the
        // assert below checks.
        APSManager.getInstance().registerPlatformHelper(Recorder.class.getName());
        APSManager.getInstance().registerPlatformHelper(Recorder.class.getName());
        assertEquals(1, APSManager.getInstance().getPlatformHelpers().stream().filter(h -> h instanceof Recorder).count());
    }

    private static void agreeBeforeStart() {
        // Stores the consent flag in "Cocos2dxPrefsFile" before the activity starts, so the start
        // skips the dialog like a later launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
                .edit().putBoolean("privacy_first_alert", true).commit();
    }

    @Test
    public void firstStartAsksForConsentAndConfirmCreatesTheHelpers() throws Exception {
        MainActivity activity = GameHost.start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The consent text holds four links. The first three open browser intents, and the first
        // and third share one url.
        SpanTextView text = dialog.findViewById(R.id.pricacy_text);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        links[0].onClick(text);
        assertEquals("https://studio.example/site/protocol/", shadowOf(activity).getNextStartedActivity().getDataString());
        links[1].onClick(text);
        assertEquals("https://game.example/policy/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
        links[2].onClick(text);
        assertEquals("https://studio.example/site/protocol/", shadowOf(activity).getNextStartedActivity().getDataString());
        // Before consent nothing reaches the helpers, not even create.
        assertEquals(List.of(), Recorder.events);

        dialog.findViewById(R.id.footer_confirm_button).performClick();
        GameHost.settle();
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyProxy.getInstance().getHasAgreed());
        // Confirming creates the helpers and forwards create only; the start and resume that
        // happened before consent are not replayed.
        assertEquals(List.of("create"), Recorder.events);
    }

    @Test
    public void declineClosesTheGame() {
        MainActivity activity = GameHost.start();
        // Declining finishes the activity and leaves consent unset.
        ShadowDialog.getLatestDialog().findViewById(R.id.footer_close_button).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PrivacyProxy.getInstance().getHasAgreed());
    }

    @Test
    public void laterStartCreatesTheHelpersAtOnceAndAsksForTheInitPermissions() throws Exception {
        agreeBeforeStart();
        MainActivity activity = GameHost.start();
        // With stored consent the helpers get create, start and resume in order. The two init
        // permissions are requested at once, and afterwards shouldQueryInitPermissions is false,
        // so they are not asked again.
        assertEquals(List.of("create", "start", "resume"), Recorder.events);
        assertEquals(List.of("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"),
                List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertFalse(PermissionProxy.getInstance().shouldQueryInitPermissions());

        // The Recorder returns true for back, which keeps the activity from finishing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onConfigurationChanged(new Configuration());
        assertEquals(List.of("create", "start", "resume", "back", "configuration"), Recorder.events);
    }

    @Test
    public void delayedPlatformCreatesTheHelpersOnlyOnGrantAndDropsEarlierEvents() throws Exception {
        MainActivity activity = GameHost.start();
        // On this platform type the helpers are created only once the init permissions are
        // granted.
        MainActivityHolder.PLATFORM = PlatformType.COOLPAD_PRE;
        PrivacyProxy.getInstance().setHasAgreed();

        // Events sent before the grant are dropped, and back reports false because no helper
        // exists yet.
        SocialPlatformHelperProxy.getInstance().onActivityCreate(null);
        SocialPlatformHelperProxy.getInstance().onActivityResume();
        assertEquals(List.of(), Recorder.events);
        assertFalse(SocialPlatformHelperProxy.getInstance().onBackPressed());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // The grant goes through the activity with the init request code. The helpers then get
        // create and the permission result, but not the earlier resume.
        activity.onRequestPermissionsResult(PermissionProxy.REQUEST_CODE_INIT_PERMISSIONS, asked, granted);
        GameHost.settle();
        assertEquals(List.of("create", "permissions"), Recorder.events);
        // Once created, the helpers receive later events normally.
        SocialPlatformHelperProxy.getInstance().onActivityPause();
        assertEquals(List.of("create", "permissions", "pause"), Recorder.events);
    }
}
