/*
 * Keeps one ShareDelegate picked by numeric share type and relays each share call to it.
 * setShareType must be called before sharing, since it looks the delegate up in APSManager. Each
 * share method checks for a delegate and, when none is set, reports failure through the callback
 * on the GL thread instead.
 */
package com.misarel.hellolua.aps.proxy;

import com.misarel.android.InvokeCallback;
import com.misarel.android.MainActivityHolder;
import com.misarel.android.platform.ShareDelegate;
import com.misarel.hellolua.aps.APSManager;

import java.util.List;
import java.util.Map;

public class APSShareProxy implements ShareDelegate {
    /**
     * Built on the first getInstance call; all callers then use the same instance and so the same
     * selected delegate.
     */
    private static APSShareProxy instance;

    private int shareType;
    private ShareDelegate shareDelegate;

    public static APSShareProxy getInstance() {
        if (instance == null) {
            instance = new APSShareProxy();
        }
        return instance;
    }

    public void setShareType(int type) {
        this.shareType = type;
        // A type that APSManager doesn't know leaves the delegate null, which turns later share
        // calls into errors.
        shareDelegate = APSManager.getInstance().getShareDelegate(type);
    }

    public int getShareType() {
        return shareType;
    }

    private void callOnError(final InvokeCallback callback) {
        // Callers get onError(0, "share delegate is null") on the GL thread, not synchronously
        // inside the share call.
        MainActivityHolder.ACTIVITY.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(0, "share delegate is null");
            }
        });
    }

    @Override
    public void shareVideo(boolean isFriend, Map<String, String> params, InvokeCallback callback) {
        if (shareDelegate != null) {
            shareDelegate.shareVideo(isFriend, params, callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public void shareImage(boolean isFriend, Map<String, String> params, InvokeCallback callback) {
        if (shareDelegate != null) {
            shareDelegate.shareImage(isFriend, params, callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public void shareText(boolean isFriend, Map<String, String> params, InvokeCallback callback) {
        if (shareDelegate != null) {
            shareDelegate.shareText(isFriend, params, callback);
        } else {
            callOnError(callback);
        }
    }

    @Override
    public void shareLink(boolean isFriend, Map<String, String> params, InvokeCallback callback) {
        if (shareDelegate != null) {
            shareDelegate.shareLink(isFriend, params, callback);
        } else {
            callOnError(callback);
        }
    }

    public ShareDelegate getShareDelegate() {
        return shareDelegate;
    }

    @Override
    public void sendInviteMessage(List<String> friends, Map<String, String> params, InvokeCallback callback) {
        // With no delegate, the friends and params are dropped and only the error callback fires.
        if (shareDelegate != null) {
            shareDelegate.sendInviteMessage(friends, params, callback);
        } else {
            callOnError(callback);
        }
    }
}
