/*
 * Stand-in for the one-key login SDK, a sign-in service: only the members the game calls. It
 * opens a plain auth page and answers with a token made on this device.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class OneKeyLoginManager {
    public static final int SUCCESS = 1000;
    public static final int NOT_INITIALIZED = 1023;
    public static final String VERSION = "stand-in-1";

    private static final OneKeyLoginManager instance = new OneKeyLoginManager();

    private Context context;
    private String appId;
    private ShanYanUIConfig config = new ShanYanUIConfig.Builder().build();
    private OpenLoginAuthListener openListener;
    private OneKeyLoginListener loginListener;
    private OneKeyLoginActivity page;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    /** Needs an app id; answers SUCCESS, or NOT_INITIALIZED without one. */
    public void init(Context context, String appId, InitListener listener) {
        if (appId == null || appId.isEmpty()) {
            this.appId = null;
            listener.getInitStatus(NOT_INITIALIZED, "app id is empty");
            return;
        }
        this.context = context.getApplicationContext();
        this.appId = appId;
        listener.getInitStatus(SUCCESS, "init ok");
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        if (appId == null) {
            listener.getPhoneInfoStatus(NOT_INITIALIZED, "not initialized");
            return;
        }
        listener.getPhoneInfoStatus(SUCCESS, "{\"telecom\":\"" + telecom() + "\"}");
    }

    public void setAuthThemeConfig(ShanYanUIConfig config) {
        this.config = config;
    }

    ShanYanUIConfig getConfig() {
        return config;
    }

    /** Opens the auth page; the open listener hears SUCCESS once it shows. */
    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        if (appId == null) {
            openListener.getOpenLoginAuthStatus(NOT_INITIALIZED, "not initialized");
            return;
        }
        this.openListener = openListener;
        this.loginListener = loginListener;
        context.startActivity(new Intent(context, OneKeyLoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onPageShown(OneKeyLoginActivity page) {
        this.page = page;
        openListener.getOpenLoginAuthStatus(SUCCESS, "auth page shown");
    }

    /** The login button: a token of this app, device and moment, signed by its digest. */
    void onLogin() {
        try {
            // The token is built and signed on this device: the JSON of these fields, plus the
            // SHA-256 hex of that JSON in sign. The real SDK gets its token from the carrier over
            // the network.
            JSONObject token = new JSONObject();
            token.put("appId", appId);
            token.put("telecom", telecom());
            token.put("timestamp", String.valueOf(System.currentTimeMillis()));
            token.put("randoms", UUID.randomUUID().toString());
            token.put("version", VERSION);
            token.put("device", Build.MODEL);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(token.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : digest) {
                sign.append(String.format("%02x", b & 0xff));
            }
            token.put("sign", sign.toString());
            loginListener.getOneKeyLoginStatus(SUCCESS, token.toString());
        } catch (Exception e) {
            loginListener.getOneKeyLoginStatus(NOT_INITIALIZED, e.toString());
        }
    }

    public void finishAuthActivity() {
        if (page != null) {
            page.finish();
            page = null;
        }
    }

    private String telecom() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephony == null ? null : telephony.getSimOperatorName();
        return operator == null || operator.isEmpty() ? "unknown" : operator;
    }
}
