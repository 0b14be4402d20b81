/*
 * Stand-in for the Douyin open SDK, which talks to the Douyin app (a host program): only the
 * members the game calls. Requests go to the Douyin app as intents; its answers come back as
 * intents that handleIntent reads.
 */
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    public static final String ACTION_SHARE = "com.ss.android.ugc.aweme.opensdk.SHARE";
    public static final String ACTION_SHARE_TO_CONTACTS = "com.ss.android.ugc.aweme.opensdk.SHARE_TO_CONTACTS";
    /** The first Douyin versions that can share to contacts and to the publish page. */
    public static final int CONTACTS_MIN_VERSION = 160000;
    public static final int PUBLISH_MIN_VERSION = 180000;

    private final Activity activity;
    private final String clientKey;

    public DouYinOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    /** The installed Douyin's version code, or -1 when it is not installed. */
    private long installedVersion() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return info.getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public boolean isAppInstalled() {
        return installedVersion() >= 0;
    }

    /**
     * Only checks that Douyin is installed, with no version test, unlike the real SDK, which also
     * checks that the installed version supports sharing.
     */
    public boolean isAppSupportShare() {
        return isAppInstalled();
    }

    public boolean isAppSupportShareToContacts() {
        return installedVersion() >= CONTACTS_MIN_VERSION;
    }

    public boolean isAppSupportShareToPublish() {
        return installedVersion() >= PUBLISH_MIN_VERSION;
    }

    public boolean share(Share.Request request) {
        return send(ACTION_SHARE, request);
    }

    public boolean shareToContacts(BaseReq request) {
        return send(ACTION_SHARE_TO_CONTACTS, request);
    }

    private boolean send(String action, BaseReq request) {
        if (!isAppInstalled()) {
            return false;
        }
        Bundle extras = new Bundle();
        request.toBundle(extras);
        extras.putString("douyin.client_key", clientKey);
        extras.putString("douyin.caller_package", activity.getPackageName());
        activity.startActivity(new Intent(action).setPackage(DOUYIN_PACKAGE).putExtras(extras));
        return true;
    }

    /** Hands the Douyin app's answer in the intent to the handler; any other intent is an error. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Only Share answers are read here, and every other type goes to onErrorIntent; the real
        // SDK also turns authorization answers into responses for onResp.
        if (extras == null || extras.getInt(BaseResp.EXTRA_TYPE, -1) != Share.TYPE) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.fromBundle(extras);
        handler.onResp(response);
        return true;
    }
}
