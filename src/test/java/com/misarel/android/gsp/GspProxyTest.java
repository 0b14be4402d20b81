/*
 * Exercises GspProxy, which passes game calls into the GSP SDK singletons; the results are read
 * back from GspEnvironment, GspMetaHive, GspConfigManager and HEJiraParams rather than from
 * GspProxy itself. The FAQ test runs a local JDK HttpServer and checks both the requests it
 * receives and the Lua callbacks written to the engine log. HEJiraParams may still hold a user id
 * from an earlier test, so the dialog test checks for one before expecting the dialog to be
 * refused.
 */
package com.misarel.android.gsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.misarel.GameHost;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.MetaInfo;
import com.misarel.android.faq.FeedbackMainActivity;
import com.misarel.android.platform.PlatformType;
import com.misarel.gsp.android.GspEnvironment;
import com.misarel.gsp.android.GspMetaHive;
import com.misarel.gsp.android.HEJiraParams;
import com.misarel.gsp.android.base.crypto.SecretUtils;
import com.misarel.gsp.android.config.GspConfigManager;
import com.misarel.hellolua.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GspProxyTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = GameHost.start();
    }

    @Test
    public void initUsesThePlatformsAppTheDevFlagAndThePushUrl() throws Exception {
        // The "official" name resolves to the CUCM app id with dev mode off, and the push url
        // points at the local test port.
        GspProxy.getInstance().onCreate("official");
        GameHost.settle();
        assertEquals(AppPlatformInfo.CUCM.getAppId(), GspEnvironment.getInstance().getAppId());
        assertFalse(GspEnvironment.getInstance().isDevEnv());
        assertEquals("http://127.0.0.1:18080/action/notification1", GspEnvironment.getInstance().getPushUrl());

        // The platform holder is switched before the second onCreate so that "qq" resolves to the
        // QQ_ZONE app id; the extra true argument turns dev mode on.
        MainActivityHolder.PLATFORM = PlatformType.QQ;
        GspProxy.getInstance().onCreate("qq", true);
        GameHost.settle();
        assertEquals(AppPlatformInfo.QQ_ZONE.getAppId(), GspEnvironment.getInstance().getAppId());
        assertTrue(GspEnvironment.getInstance().isDevEnv());
        assertTrue(ShadowLog.getLogsForTag(GspProxy.TAG).stream().anyMatch(l -> l.msg.equals("init gsp module all success")));
    }

    @Test
    public void settersReachTheSdkAndNullIsIgnored() {
        GspProxy gsp = GspProxy.getInstance();
        // Each null call comes after a real value, and the asserts show that null is ignored
        // rather than clearing the value.
        gsp.setGamePlatfromForGSP("android");
        gsp.setGamePlatfromForGSP(null);
        gsp.setHostForGSP("host.example");
        gsp.setHostForGSP(null);
        assertEquals("android", GspMetaHive.getInstance().getGamePlatform());
        assertEquals("host.example", GspMetaHive.getInstance().getDynamicHost());

        // Starting from a null config shows that extra params alone create nothing: a help url has
        // to be set first.
        GspConfigManager.getInstance().setCustomerServiceConfig(null);
        gsp.setExtraParams(Map.of("a", "1"));
        assertNull(GspConfigManager.getInstance().getCustomerServiceConfig());
        gsp.setHelpUrlForGsp("https://help.example/faq");
        gsp.setExtraParams(Map.of("a", "1"));
        // Once a help url exists, the config holds exactly two keys: the url and the extra params
        // map.
        assertEquals(Map.of("help_url", "https://help.example/faq", "extra_params", Map.of("a", "1")),
                GspConfigManager.getInstance().getCustomerServiceConfig());
    }

    @Test
    public void customerDialogOpensTheHelpPageOnlyOnceAUserIdIsSet() throws Exception {
        GspProxy gsp = GspProxy.getInstance();
        gsp.setHelpUrlForGsp("https://help.example/faq");
        gsp.setExtraParams(Map.of("lang", "zh"));
        // The dialog refuses to open without a user id, but this can only be checked while no id
        // is left over from another test.
        if (HEJiraParams.getInstace().getUid() == null) {
            gsp.showCustomerDiaLog();
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        gsp.setGameUserIdForGSP("42");
        gsp.setGameUserIdForGSP(null);
        assertEquals("42", HEJiraParams.getInstace().getUid());
        gsp.showCustomerDiaLog();
        GameHost.settle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackMainActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackMainActivity feedback = Robolectric.buildActivity(FeedbackMainActivity.class, intent).setup().get();
        android.view.ViewGroup content = feedback.findViewById(android.R.id.content);
        // The extra params are appended to the help url as a query string, so {lang=zh} turns
        // ".../faq" into ".../faq?lang=zh".
        assertEquals("https://help.example/faq?lang=zh", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void faqCountIsTheNumberOfReporterSeparatorsInA200Answer() throws Exception {
        List<String> queries = new ArrayList<>();
        // Status and body are kept in an array so the handler lambda sees the changes made between
        // the calls below.
        String[] answer = {"200", "a reporter b reporter c"};
        // Port 0 lets the system pick a free port, which is read back when the url is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/faq", exchange -> {
            queries.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery());
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/faq";
            String udid = MetaInfo.getUdid();
            // Three requests: a 200 answer with two "reporter" separators (count 2), a 500 answer,
            // and a 200 answer with no separator (count 0).
            GspProxy.getInstance().getFaqRepayCount("7", "100", url);
            answer[0] = "500";
            GspProxy.getInstance().getFaqRepayCount("7", "100", url);
            answer[0] = "200";
            answer[1] = "no replies";
            GspProxy.getInstance().getFaqRepayCount("7", "100", url);
            GameHost.settle();
            // The sign is the MD5 of the sign key followed by udid, uid and updateAfter, here
            // "YOUR_SIGN_KEY" + udid + "7" + "100". unread=1 is added after it.
            assertEquals("POST app=YOUR_APP_ID&udid=" + udid + "&uid=7&updateAfter=100&sign="
                    + SecretUtils.getMD5Str("YOUR_SIGN_KEY" + udid + "7100") + "&unread=1", queries.get(0));
            assertEquals(3, queries.size());
            String log = GameHost.engineLog();
            // split with limit -1 keeps trailing empty parts, so length - 1 counts the occurrences
            // exactly. Exactly one callback, carrying count 2, means neither the 500 answer nor
            // the zero count reached Lua.
            assertEquals(1, log.split("callLuaGlobalFunctionWithString", -1).length - 1);
            assertTrue(log.contains("callLuaGlobalFunctionWithString(refreshFaqMessageCount, 2)"));
        } finally {
            server.stop(0);
        }
    }
}
